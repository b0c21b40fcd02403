/*
 * Singleton wrapper over the private "EZ_ERTC" SharedPreferences file. getInstance returns null
 * until init has run once, which is why callers check it and call init first. Plain string and int
 * accessors read and write values directly. The Aes pair stores both the key and the value
 * encrypted with a key derived from the package name, so an entry written by setDataWithAes can
 * only be found again through getDataWithAes.
 */
package com.ez.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 使用SharedPreferences作为缓存，简单存储一些数据
 */
public class SPUtils {
    private static String TAG = "SPUtils";
    private static final String SETTING_PREFERENCES = "EZ_ERTC";
    private static SPUtils instance;
    private SharedPreferences mSharePref;
    private Context context;

    private SPUtils(Context context) {
        this.context = context;
        mSharePref = context.getSharedPreferences(SETTING_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the Context of later calls
     * is ignored.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new SPUtils(context);
        }
    }


    /**
     * Both the key and the value are encrypted, and getDataWithAes locates the entry by encrypting
     * its key the same way.
     */
    public void setDataWithAes(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "setDataWithAes: invalid key!");
            return;
        }

        if (TextUtils.isEmpty(value)) {
            // A null or empty value is stored as an encrypted empty string.
            value = "";
        }

        try {
            // AES key: first 16 hex chars of the package name without dots
            String dynamicKey = context.getPackageName().replace(".", "");
            dynamicKey = AESCipher.parseByte2HexStr(dynamicKey.getBytes());
            // If the hex text is shorter than 16 characters, substring throws and the catch below
            // drops the write.
            dynamicKey = dynamicKey.substring(0, 16);

            String setKey = AESCipher.encrypt(dynamicKey, key);
            String setValue = AESCipher.encrypt(dynamicKey, value);

            mSharePref
                    .edit()
                    .putString(setKey, setValue)
                    .apply();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that nothing was stored.
            e.printStackTrace();
        }
    }


    /**
     * Returns null for an empty key, a missing entry, or any failure during derivation or
     * decryption.
     */
    public String getDataWithAes(String key) {
        if (TextUtils.isEmpty(key)) {
            LogUtil.e(TAG, "getDataWithAes: invalid key!");
            return null;
        }

        try {
            String dynamicKey = context.getPackageName().replace(".", "");
            dynamicKey = AESCipher.parseByte2HexStr(dynamicKey.getBytes());
            dynamicKey = dynamicKey.substring(0, 16);

            String getKey = AESCipher.encrypt(dynamicKey, key);
            // A missing entry reads as "", which the next check turns into null.
            String value = mSharePref.getString(getKey, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            value = AESCipher.decrypt(dynamicKey, value);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getStringValue(String key, String defaultValue) {
        if (mSharePref == null)
            return null;
        return mSharePref.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        if (mSharePref == null)
            return;
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        mSharePref.edit().putString(key, value).apply();
    }

    /**
     * Returns -1 rather than defaultValue when no preferences object exists, so callers cannot
     * tell that case from a stored -1.
     */
    public int getIntValue(String key, int defaultValue) {
        if (mSharePref == null)
            return -1;
        return mSharePref.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        if (mSharePref == null)
            return;
        mSharePref.edit().putInt(key, value).apply();
    }
}
