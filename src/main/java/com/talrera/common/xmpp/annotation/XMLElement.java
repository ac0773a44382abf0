package com.talrera.common.xmpp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an IQ bean class or field to an XML element. The element name is value, or the lower-cased
 * class or field name when value is empty. A List field becomes an element holding one child per
 * item.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface XMLElement {
    // An empty value means the lower-cased class or field name; for example, class RoomInfo gives
    // the element roominfo.
    String value() default "";
}
