/*
 * Receives either a speed test's result or its error code; CallExample treats each as the end of
 * the test.
 */
package com.ez.basertc;

/**
 * Outcome of a network speed test.
 */
public interface RTCSpeedTestListener {
    void onSpeedTestResult(RTCConstant.SpeedTestResult result);

    void onError(int errorCode);
}
