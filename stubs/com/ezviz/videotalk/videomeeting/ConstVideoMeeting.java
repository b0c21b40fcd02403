// Stand-in for the native media-engine SDK, used only so the project's code can build and run under Robolectric.
package com.ezviz.videotalk.videomeeting;

/** The engine's constants, each with the numeric value the engine uses. */
public final class ConstVideoMeeting {
    private ConstVideoMeeting() {
    }

    /** Stream bits: 1 big video, 2 audio, 4 small video, 8 screen share. */
    public enum StreamState {
        BAV_STREAM_INVALID(0),
        BAV_SUB_STREAM_BIG_VIDEO(1),
        BAV_SUB_STREAM_AUDIO(2),
        BAV_SUB_STREAM_MIN_VIDEO(4),
        BAV_SUB_STREAM_SHARE_VEDIO(8);

        private final int value;

        StreamState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** How a remote picture fills its view. */
    public enum ScaleType {
        PLAYM4_ENUM_SCALE_FILL(0),
        PLAYM4_ENUM_SCALE_FIT(1);

        private final int value;

        ScaleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Why the local client was moved out of the room. */
    public enum MoveRoomReason {
        BAV_MOVE_ROOM_NORMAL(0),
        BAV_MOVE_ROOM_KICKED_OUT(1),
        BAV_MOVE_ROOM_DISSOLVED(2);

        private final int value;

        MoveRoomReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Log verbosity, from off (0) to trace (5). */
    public enum BavLogLevel {
        BAV_LOG_LEVEL_OFF(0),
        BAV_LOG_LEVEL_ERROR(1),
        BAV_LOG_LEVEL_WARN(2),
        BAV_LOG_LEVEL_INFO(3),
        BAV_LOG_LEVEL_DEBUG(4),
        BAV_LOG_LEVEL_TRACE(5);

        private final int value;

        BavLogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Network quality of a client, as reported by the engine. */
    public enum NetQuality {
        BAV_QUALITY_UNKNOWN(0),
        BAV_QUALITY_EXCELLENT(1),
        BAV_QUALITY_GOOD(2),
        BAV_QUALITY_POOR(3),
        BAV_QUALITY_BAD(4),
        BAV_QUALITY_VBAD(5),
        BAV_QUALITY_DOWN(6),
        BAV_QUALITY_UNSUPPORTED(7),
        BAV_QUALITY_DETECTING(8);

        private final int value;

        NetQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
