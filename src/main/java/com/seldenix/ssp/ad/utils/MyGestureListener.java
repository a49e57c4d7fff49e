package com.seldenix.ssp.ad.utils;

import android.view.GestureDetector;

/**
 * Reads the touches on an ad view; it consumes none of them, so taps still reach the view's
 * click listener.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
}
