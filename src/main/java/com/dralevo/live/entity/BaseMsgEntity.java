/*
 * Envelope for a pushed message: a type string, the send time and a typed payload.
 */
package com.dralevo.live.entity;

public class BaseMsgEntity<T> {
    public String msg_type; // 消息类型: 1直播进度更新推送通知、2直播室分润推送通知
    public long send_time;
    public T information;
}
