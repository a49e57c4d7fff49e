package com.seldenix.ssp.ad.api.unifiedfeed;

/**
 * Kept by feed ads for video events; no feed ad reports any yet.
 */
public interface SAUnifiedFeedAdVideoListener {
}
