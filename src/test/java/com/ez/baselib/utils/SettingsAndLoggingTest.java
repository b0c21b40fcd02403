/*
 * Robolectric tests of the settings stores, the encrypted preferences, the Gson helpers and the
 * log pipeline. Each test exercises a static utility and checks what it stores or emits. The
 * utilities keep process-wide state, so tests that change it restore the defaults in finally
 * blocks to keep later tests independent.
 */
package com.ez.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ez.ezrtc.model.NetLine;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLoggingTest {
    /**
     * The Robolectric application, which gives the tests working SharedPreferences and file
     * directories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives the log-file test a fresh directory that is removed after the test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appSettingsKeepHostAppIdTokenAndAudioCodec() {
        // Read before any setter in this test, so these calls check the getters' defaults.
        assertEquals("", AppSpUtils.getAppId(context));
        assertEquals("", AppSpUtils.getToken(context));
        assertEquals(1, AppSpUtils.getAudioCodeType(context));
        // Nothing is saved yet in this JVM, so this is the code's default host.
        String defaultHost = AppSpUtils.getHost(context);
        assertTrue(defaultHost.startsWith("https://"));

        AppSpUtils.saveHost(context, "http://localhost:8080");
        assertEquals("http://localhost:8080", AppSpUtils.getHost(context));
        // An empty host is not kept: the getter falls back to the default, so saving an empty
        // value acts as a reset.
        AppSpUtils.saveHost(context, "");
        assertEquals(defaultHost, AppSpUtils.getHost(context));
        AppSpUtils.setAppId(context, "app-77");
        AppSpUtils.setToken(context, "tok-77");
        AppSpUtils.setAudioCodeType(context, 3);

        assertEquals("app-77", AppSpUtils.getAppId(context));
        assertEquals("tok-77", AppSpUtils.getToken(context));
        assertEquals(3, AppSpUtils.getAudioCodeType(context));
    }

    @Test
    public void netLineIdsDefaultToOutsideAndGroupIsStored() throws Exception {
        // Checks that an invalid id falls back to the outside group instead of being returned as
        // -1.
        NetLineConfigUtils.saveNetLineId(context, -1);
        assertEquals(NetLineConfigUtils.LINE_GROUP_ID_OUTSIDE, NetLineConfigUtils.getNetLineId(context));
        NetLineConfigUtils.saveNetLineId(context, 201);
        assertEquals(201, NetLineConfigUtils.getNetLineId(context));

        // The group id is also cached in a private static field. Reflection lets the test clear
        // that cache and prove the value is read from the persisted store.
        Field cache = NetLineConfigUtils.class.getDeclaredField("curLineGroupId");
        cache.setAccessible(true);
        try {
            NetLineConfigUtils.setNetGroupLineId(context, NetLineConfigUtils.LINE_GROUP_ID_INSIDE);
            assertEquals(2, NetLineConfigUtils.getNetGroupLineId(context));
            cache.setInt(null, -1); // as after a restart: read back from the store
            assertEquals(2, NetLineConfigUtils.getNetGroupLineId(context));
        } finally {
            // Restores the outside group so the static cache and the store do not leak into other
            // tests.
            NetLineConfigUtils.setNetGroupLineId(context, NetLineConfigUtils.LINE_GROUP_ID_OUTSIDE);
        }
    }

    @Test
    public void encryptedDataRoundTripsAndEmptyKeyIsRefused() throws Exception {
        // Binds SPUtils to this context before getInstance hands out the shared instance.
        SPUtils.init(context);
        SPUtils sp = SPUtils.getInstance();
        Field prefs = SPUtils.class.getDeclaredField("mSharePref"); // the store SPUtils really writes
        prefs.setAccessible(true);
        // A copy of the keys already present, so the test can isolate exactly what its own writes
        // add.
        Map<String, ?> before = new HashMap<>(((SharedPreferences) prefs.get(sp)).getAll());

        sp.setDataWithAes("roomSecret", "pass-1");
        // The second write to the same key must replace the first. The non-ASCII characters check
        // that the round trip keeps Unicode intact.
        sp.setDataWithAes("roomSecret", "pass-2-\u5bc6\u7801");
        // An empty key must be refused: nothing is stored, and reading it back gives null.
        sp.setDataWithAes("", "lost");

        assertEquals("pass-2-\u5bc6\u7801", sp.getDataWithAes("roomSecret"));
        assertNull(sp.getDataWithAes("otherKey"));
        assertNull(sp.getDataWithAes(""));
        Map<String, Object> added = new HashMap<>(((SharedPreferences) prefs.get(sp)).getAll());
        // Only one new entry is left, because the overwrite reuses the first key's entry and the
        // empty key added nothing.
        added.keySet().removeAll(before.keySet());
        assertEquals(added.toString(), 1, added.size());
        Map.Entry<String, Object> entry = added.entrySet().iterator().next();
        // Both the stored key and the stored value are uppercase hex in whole 32-character runs,
        // that is 16-byte blocks, so neither the key name nor the plaintext appears in the store.
        assertTrue(entry.getKey(), entry.getKey().matches("([0-9A-F]{32})+"));
        assertTrue(entry.getValue().toString(), entry.getValue().toString().matches("([0-9A-F]{32})+"));
    }

    @Test
    public void gsonGivesNullOnBadInputAndWritesNetLine() {
        // Gson writes only the public field, giving compact JSON without spaces.
        assertEquals("{\"lineId\":201}", GsonUtils.toJson(new NetLine(201)));
        assertEquals(201, GsonUtils.fromJson("{\"lineId\":201}", NetLine.class).lineId);
        // Malformed, empty and wrongly shaped input each give null instead of throwing. The last
        // case supplies an object where a list is expected.
        assertNull(GsonUtils.fromJson("{lineId:", NetLine.class));
        assertNull(GsonUtils.fromJson("", NetLine.class));
        assertNull(GsonUtils.fromJson("{\"a\":1}", new TypeToken<List<NetLine>>() { }.getType()));
    }

    /**
     * Installs a callback that appends level, tag and message to a list, so tests can assert which
     * lines passed the level filter and in what order.
     */
    private List<String> recordLogs() {
        List<String> seen = new ArrayList<>();
        LogUtil.setErtcLogCallback((level, tag, msg) -> seen.add(level + " " + tag + " " + msg));
        return seen;
    }

    @Test
    public void logLevelsFilterWhatReachesCallback() {
        List<String> seen = recordLogs();
        try {
            // At the default INFO level, verbose and debug are dropped. The expected strings show
            // levels numbered from 0 for verbose to 4 for error.
            LogUtil.v("T", "v1");
            LogUtil.d("T", "d1");
            LogUtil.i("T", "i1");
            LogUtil.w("T", "w1");
            LogUtil.e("T", "e1");
            // Lowering the level to DEBUG lets d2 through but still drops v2.
            LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_DEBUG);
            LogUtil.v("T", "v2");
            LogUtil.d("T", "d2");
            LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_VERBOSE);
            LogUtil.v("T", "v3");
            // The NULL level turns everything off, even errors, so e3 never appears.
            LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_NULL);
            LogUtil.e("T", "e3");

            assertEquals(List.of("2 T i1", "3 T w1", "4 T e1", "1 T d2", "0 T v3"), seen);
        } finally {
            // Resets to INFO, the level the first assertions rely on, and removes the callback so
            // other tests see the default logger.
            LogUtil.setLogLevel(LogUtil.ERTC_LOG_LEVEL_INFO);
            LogUtil.setErtcLogCallback(null);
        }
    }

    @Test
    public void logLinesReachFileOnlyWhileFileLoggingIsOn() throws Exception {
        // The test never creates this directory, so the log service must create it before writing.
        File dir = new File(folder.getRoot(), "logs");
        recordLogs();
        LogFileService.setLogPath(dir.getPath());
        try {
            // Logged while file logging is off, so it must not reach the file.
            LogUtil.i("T", "before");
            LogFileService.setLogEnable(true);
            LogUtil.i("T", "hello");
            // Below INFO, so it is filtered before it reaches either the callback or the file.
            LogUtil.d("T", "filtered");
            LogUtil.e("T", "broken");
            LogFileService.setLogEnable(false);
            // Logged after file logging is turned off, so exactly two lines remain in the file.
            LogUtil.w("T", "after");

            List<String> lines = Files.readAllLines(
                    new File(dir, LogFileService.LOG_FILE_NAME).toPath(), StandardCharsets.UTF_8);
            assertEquals(2, lines.size());
            // Each line ends with the level letter, tag and message, after a prefix the test does
            // not check.
            assertTrue(lines.get(0), lines.get(0).endsWith(" I/T: hello"));
            assertTrue(lines.get(1), lines.get(1).endsWith(" E/T: broken"));
        } finally {
            LogFileService.setLogEnable(false);
            // Clearing the path and the callback keeps later tests from logging into this folder
            // after it is deleted.
            LogFileService.setLogPath(null);
            LogUtil.setErtcLogCallback(null);
        }
    }
}
