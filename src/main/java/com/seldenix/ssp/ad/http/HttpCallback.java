package com.seldenix.ssp.ad.http;

/**
 * The result of an AdRequestAction: on success an SAAllianceEngineData.
 */
public interface HttpCallback extends AdLoadCallback<Object> {
}
