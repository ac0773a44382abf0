/*
 * Base for records, giving each an int id and a creation timestamp.
 */
package com.dralevo.live.bean;

public class BaseDaoBean {
    public transient int id;
    /**
     * Set to the wall-clock milliseconds when the object is built; both fields are transient, so
     * Java serialization skips them.
     */
    public transient long longtime= System.currentTimeMillis();
}
