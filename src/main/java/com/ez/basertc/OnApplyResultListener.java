/*
 * Single callback reporting whether a request succeeded.
 */
package com.ez.basertc;

/**
 * Result of a request, such as the screen-share initialisation.
 */
public interface OnApplyResultListener {
    void onResult(boolean success);
}
