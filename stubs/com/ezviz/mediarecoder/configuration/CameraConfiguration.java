// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.configuration;

/** Camera preview settings, made with {@link Builder}. */
public class CameraConfiguration {
    public Facing facing;
    public Orientation orientation;
    public int fps;
    public int height;
    public int width;

    private CameraConfiguration(Builder builder) {
        facing = builder.facing;
        orientation = builder.orientation;
        fps = builder.fps;
        height = builder.height;
        width = builder.width;
    }

    public enum Facing {
        FRONT,
        BACK
    }

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    public static class Builder {
        private Facing facing = Facing.FRONT;
        private Orientation orientation = Orientation.PORTRAIT;
        private int fps;
        private int height;
        private int width;

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        /** Preview size; height comes first. */
        public Builder setPreview(int height, int width) {
            this.height = height;
            this.width = width;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
