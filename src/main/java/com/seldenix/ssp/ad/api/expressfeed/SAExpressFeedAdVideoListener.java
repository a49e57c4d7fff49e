package com.seldenix.ssp.ad.api.expressfeed;

/**
 * Kept by native feed ads for video events; no loader reports any yet.
 */
public interface SAExpressFeedAdVideoListener {
}
