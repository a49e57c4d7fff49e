package com.seldenix.ssp.ad.manager;

/**
 * Loader constructors take it for serial requests over several platforms; every loader passes null.
 */
public interface AdSerialRequestCallback {
}
