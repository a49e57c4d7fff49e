package com.seldenix.ssp.ad.api.nativead;

/**
 * Kept by native feed ads for their events; no loader reports any yet.
 */
public interface SANativeFeedAdInteractionListener {
}
