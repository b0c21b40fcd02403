/*
 * Generic single-method callback handing a query's result of type T back.
 */
package com.ez.basertc;

/**
 * Result callback of a query.
 */
public interface RTCCallBack<T> {
    void invoke(T result);
}
