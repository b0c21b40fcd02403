/*
 * Routes tagged log messages to a single registered ErtcLogCallback, filtered by a global level
 * threshold that defaults to INFO. A message passes only when the threshold is at or below the
 * message's level and a callback is set. The two-argument v, d, i, w and e also append the line to
 * a file through LogFileService. The overloads that take a Throwable or Exception only reach the
 * callback. printErrStackTrace bypasses the callback and writes only the throwable's message to
 * the Android log.
 */
package com.ez.baselib.utils;

import android.util.Log;

public class LogUtil {

    public static final int ERTC_LOG_LEVEL_VERBOSE = 0;
    public static final int ERTC_LOG_LEVEL_DEBUG = 1;
    public static final int ERTC_LOG_LEVEL_INFO = 2;
    public static final int ERTC_LOG_LEVEL_WARN = 3;
    public static final int ERTC_LOG_LEVEL_ERROR = 4;
    public static final int ERTC_LOG_LEVEL_FATAL = 5;
    public static final int ERTC_LOG_LEVEL_NULL = 6;

    private static int logLevel = ERTC_LOG_LEVEL_INFO;

    private static ErtcLogCallback mLogCallback;

    /**
     * Example: with the level set to ERTC_LOG_LEVEL_WARN (3), i() is dropped because 3 <= 2 is
     * false, while w() and e() pass; ERTC_LOG_LEVEL_NULL (6) silences every method, since none
     * logs above ERROR (4).
     */
    public static void setLogLevel(int logLevel) {
        LogUtil.logLevel = logLevel;
    }

    public static void setErtcLogCallback(ErtcLogCallback callback) {
        mLogCallback = callback;
    }


    public static void v(String tag, String content) {
        if ((logLevel <= ERTC_LOG_LEVEL_VERBOSE) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_VERBOSE, tag, content);

            // Because this sits inside the callback check, nothing reaches the file while no
            // callback is registered.
            LogFileService.writeLogToFile("V", tag, content);
        }
    }

    public static void d(String tag, String content) {
        if ((logLevel <= ERTC_LOG_LEVEL_DEBUG) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_DEBUG, tag, content);

            LogFileService.writeLogToFile("D", tag, content);
        }
    }

    public static void i(String tag, String content) {
        if ((logLevel <= ERTC_LOG_LEVEL_INFO) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_INFO, tag, content);

            LogFileService.writeLogToFile("I", tag, content);
        }
    }

    public static void w(String tag, String content) {
        if ((logLevel <= ERTC_LOG_LEVEL_WARN) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_WARN, tag, content);

            LogFileService.writeLogToFile("W", tag, content);
        }
    }

    public static void e(String tag, String content) {
        if ((logLevel <= ERTC_LOG_LEVEL_ERROR) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_ERROR, tag, content);

            LogFileService.writeLogToFile("E", tag, content);
        }
    }

    /**
     * Only the message goes to Log.d, not the stack trace, and a throwable with a null message
     * prints nothing; no callback is needed here.
     */
    public static void printErrStackTrace(String tag, Throwable throwable) {
        if (logLevel <= ERTC_LOG_LEVEL_ERROR && throwable != null && throwable.getMessage() != null) {
            Log.d(tag, throwable.getMessage());
        }
    }

    /**
     * The Throwable is ignored: only content reaches the callback, and nothing is written to the
     * file.
     */
    public static void e(String tag, String content, Throwable e) {
        if ((logLevel <= ERTC_LOG_LEVEL_ERROR) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_ERROR, tag, content);
        }
    }

    public static void w(String tag, String content, Throwable e) {
        if ((logLevel <= ERTC_LOG_LEVEL_WARN) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_WARN, tag, content);
        }
    }

    /**
     * Sends the full stack trace text of ex as the message, at WARN level.
     */
    public static void w(String tag, Exception ex) {
        if ((logLevel <= ERTC_LOG_LEVEL_WARN) && mLogCallback != null) {
            mLogCallback.onLog(ERTC_LOG_LEVEL_WARN, tag, Log.getStackTraceString(ex));
        }
    }

    public interface ErtcLogCallback {
        void onLog(int level, String tag, String msg);
    }
}
