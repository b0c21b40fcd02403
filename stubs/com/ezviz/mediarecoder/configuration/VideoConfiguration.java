// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.configuration;

/** Video encode settings, made with {@link Builder}. */
public class VideoConfiguration {
    public int width;
    public int height;
    public int fps;
    /** Key-frame interval. */
    public int ifi;
    /** Minimum bitrate. */
    public int bps;
    public int maxBps;
    public String mime;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        fps = builder.fps;
        ifi = builder.ifi;
        bps = builder.bps;
        maxBps = builder.maxBps;
        mime = builder.mime;
    }

    public static class Builder {
        private int width;
        private int height;
        private int fps;
        private int ifi;
        private int bps;
        private int maxBps;
        private String mime = "video/avc";

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIfi(int ifi) {
            this.ifi = ifi;
            return this;
        }

        public Builder setBps(int minBps, int maxBps) {
            this.bps = minBps;
            this.maxBps = maxBps;
            return this;
        }

        public Builder setMime(String mime) {
            this.mime = mime;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
