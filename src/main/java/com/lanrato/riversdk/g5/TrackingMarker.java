/*
 * Runtime-retained marker annotation for methods; it has no elements.
 */
package com.lanrato.riversdk.g5;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TrackingMarker {
}
