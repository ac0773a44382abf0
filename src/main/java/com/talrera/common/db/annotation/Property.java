/*
 * Field annotation, kept at runtime, that gives a stored property an optional column name and
 * default value.
 */
package com.talrera.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Property {
    // 列名
    String column() default "";

    String defaultValue() default "";
}
