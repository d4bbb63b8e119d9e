/*
 * Annotation kept at runtime, so its two required string values can be read by reflection from the
 * annotated method; neither value has a default, so both must be given.
 */
package com.lanrato.riversdk.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a network error callback with the event name and key under which its error is tracked.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TrackNetErrorEvent {
    String eventName();

    String key();
}
