/*
 * Key-value pair posted on the event bus: the key names the event and the value carries its data.
 */
package com.dralevo.live.entity;

import java.io.Serializable;

public class EventEntity implements Serializable {
    public String key;

    public Object value;

    public EventEntity(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
