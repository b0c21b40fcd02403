/*
 * Checked error carrying a numeric code, plus an optional server message in msg.
 */
package com.ez.network;

public class BaseException extends Throwable {
    private int errorCode;

    public BaseException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String msg;
}
