/*
 * Wraps a server reply as a code, a message and a typed payload; isSuccess is true only when the
 * code is "0".
 */
package com.dralevo.live.entity;

import java.io.Serializable;

public class BaseEntity<T> implements Serializable {
    public String code; // 状态码
    public String msg; // 提示消息
    public T res_data; // 数据

    public boolean isSuccess() {
        return "0".equals(code); // 请求成功
    }
}
