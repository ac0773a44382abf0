/*
 * Class-level annotation, kept at runtime, that must name the table because name has no default.
 */
package com.talrera.common.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
    // 表名
    String name();
}
