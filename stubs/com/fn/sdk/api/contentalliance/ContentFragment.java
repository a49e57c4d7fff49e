// Stand-in for the ad SDK's content page: a placeholder fragment, no real content.
package com.fn.sdk.api.contentalliance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fn.sdk.AdStub;

/**
 * Reports its page and video events to listener; a fragment re-created by the FragmentManager
 * has none and reports nothing.
 */
public class ContentFragment extends Fragment {
    AllianceListener listener;
    private final FnContentAllianceData.ContentItem item = new FnContentAllianceData.ContentItem();
    private boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = AdStub.view(requireContext(), "完成", null, () -> {
            if (listener != null) {
                listener.onVideoPlayCompleted(item);
            }
        });
        if (listener != null) {
            listener.onPageEnter(item);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onPageResume(item);
            if (started) {
                listener.onVideoPlayResume(item);
            } else {
                started = true;
                listener.onVideoPlayStart(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onPagePause(item);
            listener.onVideoPlayPaused(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onPageLeave(item);
        }
    }
}
