/*
 * Eagerly created singleton holding mutable process-wide settings. appId and accessToken are
 * volatile, so a value set on one thread is seen by threads building requests without locking. The
 * hardware code is cached lazily under the instance lock. Only the fallback device id outlives the
 * process, through SharedPreferences.
 */
package com.ez.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.ez.ertcengine.BuildConfig;

import java.util.UUID;

/**
 * Process-wide values shared by the requests and the log reports: app id, access token, SDK
 * version and device id.
 */
public class BaseRTC {

    private static final String DEVICE_PREFERENCES = "EZ_ERTC_DEVICE";
    private static final String KEY_HARDWARE_CODE = "KEY_HARDWARE_CODE";

    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static final BaseRTC INSTANCE = new BaseRTC();

    private volatile String appId = "";
    private volatile String accessToken = "";
    /**
     * Not volatile; it is read and written only inside the synchronized getHardwareCode.
     */
    private String hardwareCode;

    private BaseRTC() {
    }

    public static BaseRTC getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Requests built after this call carry the new token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getVersion() {
        return BuildConfig.SDKVersion;
    }

    /**
     * Returns a stable id of the device, never null: ANDROID_ID when the system has one, else a
     * UUID generated once and kept in SharedPreferences.
     */
    @SuppressLint("HardwareIds")
    public synchronized String getHardwareCode(Context context) {
        // Cached after the first call, so later calls ignore their context. If the first call
        // passed null, its in-memory UUID is kept even when a later call brings a context.
        if (!TextUtils.isEmpty(hardwareCode)) {
            return hardwareCode;
        }
        String code = null;
        if (context != null) {
            try {
                code = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (RuntimeException e) {
                // A failing content resolver falls through to the stored UUID instead of failing
                // the call.
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(code)) {
                SharedPreferences sp = context.getSharedPreferences(DEVICE_PREFERENCES,
                        Context.MODE_PRIVATE);
                code = sp.getString(KEY_HARDWARE_CODE, null);
                if (TextUtils.isEmpty(code)) {
                    code = UUID.randomUUID().toString();
                    // apply writes in the background. The value is cached in memory below, so this
                    // process does not wait on the write.
                    sp.edit().putString(KEY_HARDWARE_CODE, code).apply();
                }
            }
        }
        if (TextUtils.isEmpty(code)) {
            // No context to store it in: kept in memory for the life of the process.
            code = UUID.randomUUID().toString();
        }
        hardwareCode = code;
        return code;
    }
}
