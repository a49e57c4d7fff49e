/*
 * Plain list row holding the title CustomAdapter shows for non-ad items.
 */
package com.torvolio.ad.adapter;

public class FlowDataBean {
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
