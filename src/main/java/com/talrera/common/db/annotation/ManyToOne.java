/*
 * Field annotation for a many-to-one link, kept at runtime for reflection, carrying an optional
 * column name.
 */
package com.talrera.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *    标记多对一关联字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ManyToOne {
    String column() default "";

}
