/*
 * Field marker carrying the wire name. Without RUNTIME retention, getAnnotation would return null
 * and every field would be skipped.
 */
package com.ez.network.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a request parameter or header; name is the name sent on the wire. Kept at run
 * time so ReflectionUtils can read it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HttpParam {
    String name();
}
