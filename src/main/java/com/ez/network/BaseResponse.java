/*
 * Abstract reply parser. Subclasses decide how reply text maps to a result object and to a success
 * code, and signal errors by throwing.
 */
package com.ez.network;

import org.json.JSONException;

/**
 * Turns the text of a server reply into a result. A JSONException from parse is reported by
 * RestfulUtils as 200001.
 */
public abstract class BaseResponse {

    public abstract Object parse(String response) throws BaseException, JSONException;

    /**
     * Returns the success code, or throws a BaseException carrying the error.
     */
    public abstract int parseCode(String response) throws BaseException;
}
