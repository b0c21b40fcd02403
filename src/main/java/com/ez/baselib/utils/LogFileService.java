/*
 * Writes log lines to one file under a configurable directory, opening it for each line and
 * closing it again. The enable flag and the path are static state set by setLogEnable and
 * setLogPath. writeLogToFile checks both, builds the line and appends it. All three methods lock
 * on the class, so lines from different threads do not interleave.
 */
package com.ez.baselib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to LOG_FILE_NAME inside the directory set by setLogPath, while file logging
 * is on. Off by default; I/O failures are swallowed, so logging never throws.
 */
public class LogFileService {

    public static final String LOG_FILE_NAME = "ertc_log.txt";

    private static boolean logEnable = false;
    private static String logPath;
    /**
     * SimpleDateFormat keeps mutable state; it is used only inside the synchronized
     * writeLogToFile, so two callers never format at once.
     */
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /**
     * dir is a directory; it is created on the first write if missing.
     */
    public static synchronized void setLogPath(String dir) {
        logPath = dir;
    }

    /**
     * Writes one line: time, level, tag and content.
     */
    public static synchronized void writeLogToFile(String level, String tag, String content) {
        if (!logEnable || logPath == null || logPath.isEmpty()) {
            return;
        }
        Writer writer = null;
        try {
            File dir = new File(logPath);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            String line = DATE_FORMAT.format(new Date()) + " " + level + "/" + tag + ": "
                    + content + "\n";
            // true opens the file for append, so lines build up across calls and runs.
            writer = new OutputStreamWriter(
                    new FileOutputStream(new File(dir, LOG_FILE_NAME), true), StandardCharsets.UTF_8);
            writer.write(line);
        } catch (Exception e) {
            // Logging must never throw.
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
