package com.ez.ertcengine.model;

import androidx.annotation.Keep;

/**
 * The "data" object of the RTC token reply.
 */
@Keep
public class TokenInfo {
    public String token;

    public String getToken() {
        return token;
    }
}
