/*
 * Immutable set of view resource IDs for an ad layout. It holds a layout ID plus IDs for the main
 * image, the download app name, the logo, the description, the video and the button. Values are
 * gathered on the Builder, which requires only the layout ID, and build() copies them into final
 * fields. Any ID that is never set stays 0.
 */
package com.seldenix.ssp.ad.impl.nativefeed;

public class LMViewBinder {
    public final int layoutId;
    public final int mainImageId;
    public final int downloadApkNameId;
    public final int logoId;
    public final int AdDescId;
    public final int mainVideoId;
    public final int buttonId;

    /**
     * Copies every field from the builder, so changing the builder afterwards does not alter this
     * instance.
     */
    public LMViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.mainImageId = builder.mainImageId;
        this.downloadApkNameId = builder.downloadApkNameId;
        this.logoId = builder.logoId;
        this.AdDescId = builder.AdDescId;
        this.mainVideoId = builder.mainVideoId;
        this.buttonId = builder.buttonId;
    }


    public static class Builder {
        protected int layoutId;
        protected int mainImageId;
        protected int downloadApkNameId;
        protected int logoId;
        protected int AdDescId;
        protected int mainVideoId;
        protected int buttonId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Each call creates a new binder from the builder's current values, so one builder can
         * yield several binders.
         */
        public LMViewBinder build() {
            return new LMViewBinder(this);
        }

        /**
         * Each setter returns the same builder so calls can be chained before build(). Calling a
         * setter twice keeps only the last value.
         */
        public Builder AdDescId(int AdDescId) {
            this.AdDescId = AdDescId;
            return this;
        }

        public Builder buttonId(int buttonId) {
            this.buttonId = buttonId;
            return this;
        }

        public Builder downloadApkNameId(int downloadApkNameId) {
            this.downloadApkNameId = downloadApkNameId;
            return this;
        }

        public Builder logoId(int logoId) {
            this.logoId = logoId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder mainVideoId(int mainVideoId) {
            this.mainVideoId = mainVideoId;
            return this;
        }


    }
}
