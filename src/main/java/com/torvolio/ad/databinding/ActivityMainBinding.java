/*
 * Holds the views of layout activity_main, whose root FrameLayout is itself the container. inflate
 * builds it without a parent, and getRoot returns it for the caller to attach.
 */
package com.torvolio.ad.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.torvolio.ad.R;

/**
 * View binding for layout activity_main (written as the viewbinding generator would).
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.activity_main, null, false);
        // The same FrameLayout serves as both root and container, so content added to container
        // fills the whole layout.
        return new ActivityMainBinding(rootView, rootView);
    }
}
