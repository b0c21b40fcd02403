/*
 * Because accessToken is a field initializer, each instance captures the token current at
 * construction. An object reused after refreshAccessToken keeps sending the old token.
 */
package com.ez.network;

import android.content.Context;

import com.ez.network.anotation.HttpParam;

/**
 * Base of the request parameter objects; subclasses declare each parameter as an @HttpParam field.
 * Carries the parameters common to every request.
 */
public class BaseInfo {

    /**
     * Read from BaseRTC when this object is built, so a token set by refreshAccessToken reaches
     * every request built after it.
     */
    @HttpParam(name = "accessToken")
    private final String accessToken = BaseRTC.getInstance().getAccessToken();

    public BaseInfo(Context context) {
    }
}
