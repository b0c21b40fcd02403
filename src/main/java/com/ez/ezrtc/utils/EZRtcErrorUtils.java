/*
 * Normalizes any incoming code to an RTCError value in a fixed order. Codes RTCError already names
 * pass through, then a few request failures are mapped by value, then whole ranges are folded into
 * room-entry failure or unknown, and anything else becomes 0. The set of named codes is built once
 * by reflection when the class loads.
 */
package com.ez.ezrtc.utils;

import com.ez.basertc.RTCError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Maps media-engine and request (BaseException) codes to the {@link RTCError} codes the app gets.
 */
public class EZRtcErrorUtils {

    /**
     * Every error code that RTCError names; these reach the app unchanged.
     */
    private static final Set<Integer> NAMED_ERRORS = new HashSet<>();

    static {
        // getFields returns only public fields, inherited ones included. Fields ending in _BASE
        // are skipped, so a code equal to one of them is not passed through by the set check.
        for (Field field : RTCError.class.getFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())
                    && !field.getName().endsWith("_BASE")) {
                try {
                    // getInt(null) works because only static fields reach this line.
                    NAMED_ERRORS.add(field.getInt(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the RTCError code, or 0 for a code the app is not told of
     */
    public static int getError(int code) {
        // Checked first, so a named code that also lies inside one of the ranges below keeps its
        // own value.
        if (NAMED_ERRORS.contains(code)) {
            return code;
        }
        switch (code) {
            case 300012:
                // request timed out
                return RTCError.ERR_ROOM_SERVICE_TIMEOUT;
            case 300009:
            case 300010:
            case 300011:
                // request failed, SSL handshake failed, unknown host
                return RTCError.ERR_ROOM_INVALID_SERVICE;
            default:
                break;
        }
        // 200000 + an HTTP status or a server's own code: the server refused the request.
        if (code > 200000 && code < 300000) {
            return RTCError.ERR_ROOM_ENTER_FAIL;
        }
        // The media engine's own codes: above 50000 the room failed (EZRtc marks it FAILED), and
        // between 10000 and 30000 are the notifications it passes on as errors.
        if (code > 50000 && code < RTCError.ERR_BASE) {
            return RTCError.ERR_ROOM_ENTER_FAIL;
        }
        if (code > 10000 && code < 30000) {
            return RTCError.ERR_UNKNOWN;
        }
        // Reached by 50000 itself, by 30000 to 50000, by 10000 and below, and by negatives; for
        // example 40000 returns 0.
        return 0;
    }
}
