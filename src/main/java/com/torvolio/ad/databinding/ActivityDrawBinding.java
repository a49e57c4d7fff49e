/*
 * Holds the views of layout activity_draw. inflate builds the FrameLayout root without a parent
 * and looks up the TextView with id tv_info inside it. getRoot returns that root, which the caller
 * attaches, for example through setContentView.
 */
package com.torvolio.ad.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.torvolio.ad.R;

/**
 * View binding for layout activity_draw (written as the viewbinding generator would).
 */
public final class ActivityDrawBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView tvInfo;

    private ActivityDrawBinding(@NonNull FrameLayout rootView, @NonNull TextView tvInfo) {
        this.rootView = rootView;
        this.tvInfo = tvInfo;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDrawBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout params are not resolved
        // against any container.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.activity_draw, null, false);
        return new ActivityDrawBinding(rootView, rootView.findViewById(R.id.tv_info));
    }
}
