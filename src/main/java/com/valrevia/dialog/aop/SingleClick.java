/*
 * Marks a click handler with a quick-click interval in value, defaulting to 1000, kept for reading
 * at runtime.
 */
package com.valrevia.dialog.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleClick {

    /**
     * 快速点击间隔
     */
    long value() default 1000;

}
