/*
 * Marker annotation for methods or types, kept in class files but not visible through runtime
 * reflection.
 */
package com.lanrato.riversdk.g5;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface NoTrack {
}
