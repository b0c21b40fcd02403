/*
 * Turns a server reply's status into either the success code 200 or a BaseException carrying
 * 200000 plus the server's code. The code is read from a nested "meta" object first, then from a
 * top-level "code" field if that fails.
 */
package com.ez.network;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse extends BaseResponse {

    private static final String META = "meta";
    private static final String CODE = "code";
    public static final int SUSCCEED = 200;

    @Override
    public Object parse(String response) throws BaseException, JSONException {
        return null;
    }


    @Override
    public int parseCode(String response) throws BaseException {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject meta = json.optJSONObject(META);
            if (meta == null) {
                // Thrown into the catch below on purpose, so a reply without "meta" falls back to
                // the top-level "code" lookup.
                throw new JSONException("meta not exist");
            } else {
                int code = meta.optInt(CODE);
                if (code == SUSCCEED) {
                    return code;
                } else {
                    // For example, a meta code of 401 becomes error 200401, and a missing code
                    // reads as 0, giving 200000.
                    BaseException be = new BaseException(200000 + code);
                    if (meta.has("message")) {
                        be.msg = meta.getString("message");
                    }
                    throw be;
                }
            }
        } catch (JSONException e) {
            try {
                return parseSecondCode(response);
            } catch (JSONException e1) {
                // Reached when the text is not JSON at all.
                throw new BaseException(200001);
            }
        }
    }

    private int parseSecondCode(String response) throws BaseException, JSONException {
        JSONObject json = new JSONObject(response);
        int code = json.optInt(CODE);
        if (code == SUSCCEED) {
            return code;
        } else {
            throw new BaseException(200000 + code);
        }
    }
}
