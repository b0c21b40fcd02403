/*
 * Encrypts and decrypts strings with AES in CBC mode and exchanges the ciphertext as hex text.
 * init builds the Cipher for both directions, and the two hex helpers convert between bytes and
 * text.
 */
package com.ez.baselib.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the settings store. The IV is derived from the key, so the same key and text always
 * give the same upper-case hex; SPUtils relies on this to find entries by their encrypted key.
 */
public class AESCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * key must be 16, 24 or 32 bytes in UTF-8; SPUtils passes 16 hex characters.
     */
    public static String encrypt(String key, String text) throws GeneralSecurityException {
        Cipher cipher = init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 always adds padding, so 5 bytes of text become 16 bytes, or 32 hex characters, and
        // 16 bytes become 32 bytes, or 64 hex characters.
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return parseByte2HexStr(out);
    }

    /**
     * Reverses encrypt; hexText may be upper or lower case.
     */
    public static String decrypt(String key, String hexText) throws GeneralSecurityException {
        Cipher cipher = init(Cipher.DECRYPT_MODE, key);
        // Bad hex throws IllegalArgumentException, which is unchecked and outside the throws
        // clause. A wrong key most often ends in BadPaddingException.
        byte[] out = cipher.doFinal(parseHexStr2Byte(hexText));
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * Upper-case hex of the bytes, two characters per byte.
     */
    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        if (buf == null) {
            return "";
        }
        for (byte b : buf) {
            // Masking turns the signed byte into 0 to 255: -1 becomes 255, then "ff", then "FF".
            String hex = Integer.toHexString(b & 0xFF);
            // Single digits get a leading zero: 10 gives "a", written as "0A".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    private static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr == null || hexStr.length() % 2 != 0) {
            throw new IllegalArgumentException("invalid hex text");
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hexStr.charAt(i * 2), 16);
            int low = Character.digit(hexStr.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("invalid hex text");
            }
            // Example: "7F" gives 7*16+15 = 127; "FF" gives 255, stored as -1.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    private static Cipher init(int mode, String key) throws GeneralSecurityException {
        // A key whose UTF-8 length is not 16, 24 or 32 makes cipher.init throw
        // InvalidKeyException. Multi-byte characters count as several bytes.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"),
                new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
        return cipher;
    }
}
