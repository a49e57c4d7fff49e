// Stand-in for the ad SDK's FnContentAllianceData: holds the loaded item.
package com.fn.sdk.api.contentalliance;

public class FnContentAllianceData<T> {
    private final T item;

    FnContentAllianceData(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    /** The content that a page or video event is about. */
    public static class ContentItem {
    }
}
