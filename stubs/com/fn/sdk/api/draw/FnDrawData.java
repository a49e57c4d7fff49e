// Stand-in for the ad SDK's FnDrawData: one placeholder draw ad.
package com.fn.sdk.api.draw;

import android.content.Context;
import android.view.View;

import com.fn.sdk.AdStub;

public class FnDrawData<T> {
    /** The placeholder; tapping it reports onClick. */
    final View view;

    FnDrawData(Context context, FnDrawAdListener listener) {
        view = AdStub.view(context, null, () -> listener.onClick(this), null);
    }
}
