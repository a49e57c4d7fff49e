// Stand-in for the ad SDK's AdCallback (only used as a parameter type).
package com.fn.sdk.api;

public interface AdCallback {
}
