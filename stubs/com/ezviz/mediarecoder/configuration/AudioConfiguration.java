// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.mediarecoder.configuration;

/** Audio capture and encode settings, made with {@link Builder}. */
public class AudioConfiguration {
    public boolean aec;
    /** Null when no noise reduction was set. */
    public ANRParam anrParam;
    public int audioType;

    private AudioConfiguration(Builder builder) {
        aec = builder.aec;
        anrParam = builder.anrParam;
        audioType = builder.audioType;
    }

    /** Noise-reduction input and level. */
    public static class ANRParam {
        public int inout;
        public int level;

        public ANRParam() {
        }
    }

    public static class Builder {
        private boolean aec;
        private ANRParam anrParam;
        private int audioType;

        public Builder setAec(boolean aec) {
            this.aec = aec;
            return this;
        }

        public Builder setAnrParam(ANRParam anrParam) {
            this.anrParam = anrParam;
            return this;
        }

        public Builder setAudioType(int audioType) {
            this.audioType = audioType;
            return this;
        }

        public AudioConfiguration build() {
            return new AudioConfiguration(this);
        }
    }
}
