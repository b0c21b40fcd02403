/*
 * Groups the parameter types for an RTC session: enums for join state, stream kinds and
 * transparent message kinds, with each constant carrying a fixed int code in a public field, plus
 * mutable holder classes whose field initializers supply the default video encode and camera
 * settings.
 */
package com.ez.ezrtc.model;

public class EZRtcParam {
    public enum State {
        INIT,
        JOINING,
        SUCCEED,
        FAILED,
    }
    public enum StreamType {
        NONE(0),
        MAIN(1),
        SUB(2);

        public int value;

        StreamType(int value) {
            this.value = value;
        }
    }
	public enum LogStreamType {
		BIG(0),
		MIN(1),
		SHARE(2);
		
		public int value;
		LogStreamType(int value) {
        this.value = value;
    }
	}
    public static class EncodeParam {
        public int width = 480;
        public int height = 640;
        public int fps = 15;
        /**
         * 400 * 1024 gives 409,600.
         */
        public int bitrate = 400 * 1024;
        public int ifi = 4;
        /**
         * Returns a new instance holding the field defaults, so each caller can change its copy
         * without touching another's.
         */
        public static EncodeParam createDefault() {
            return new EncodeParam();
        }
    }
	
	public static class ScreenEncodeParam {
		public int width = 480;
		public int height = 640;
		public int fps = 10;
		/**
		 * 1 * 1024 * 1024 gives 1,048,576, above the camera default of 409,600, while the screen
		 * fps of 10 is lower.
		 */
		public int bitrate = 1 * 1024 * 1024;
		public int ifi = 4;
	}
    public static class CameraParam {
        public boolean front = true;
        public boolean portrait = true;
        public int fps = 15;
        public static CameraParam createDefault() {
            return new CameraParam();
        }
    }
    public enum TransparentType {
        RECONNECT_STATE(0),
        RECONNECT_STATICS(1),
        REMOTE_REJOIN(2),
        SUBSCRIBE_PERMISSION(3),
        SUBSCRIBE_RESULT(4);
        public int value;
        TransparentType(int value) {
            this.value = value;
        }
    }
}
