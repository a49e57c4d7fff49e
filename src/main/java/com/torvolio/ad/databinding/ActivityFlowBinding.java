/*
 * Holds the views of layout activity_flow, whose root is itself the RecyclerView. inflate inflates
 * it without a parent, and getRoot returns it for the caller to attach.
 */
package com.torvolio.ad.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.torvolio.ad.R;

/**
 * View binding for layout activity_flow (written as the viewbinding generator would).
 */
public final class ActivityFlowBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ActivityFlowBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFlowBinding inflate(@NonNull LayoutInflater inflater) {
        RecyclerView rootView = (RecyclerView) inflater.inflate(R.layout.activity_flow, null, false);
        // The root and recyclerView are the same object, because the layout's root element is the
        // RecyclerView itself.
        return new ActivityFlowBinding(rootView, rootView);
    }
}
