/*
 * Empty base type for header objects read through ReflectionUtils.
 */
package com.ez.network;

/**
 * Base of the header objects; subclasses declare each header as an @HttpParam field. It has no
 * headers of its own.
 */
public class HeaderInfo {

    public HeaderInfo() {
    }
}
