/*
 * Wraps one value of type T, set once through the constructor.
 */
package com.dralevo.live.params;

/**
 * 业务参数基类
 *
 */

public class BaseParams<T> {

    private T clazz;

    public BaseParams(T clazz) {
        super();
        this.clazz = clazz;
    }

}
