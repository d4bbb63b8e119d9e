/*
 * Method annotation, readable by reflection at runtime, carrying a key, an event name and a
 * properities string that defaults to "{}".
 */
package com.lanrato.riversdk.g5;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventTrack {
    String key() default "";

    String eventName() default "";

    String properities() default "{}";
}
