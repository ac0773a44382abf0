/*
 * Serializable snapshot of download progress, current and total bytes, tagged MAIN or SET by its
 * type; toString prints every field.
 */
package com.dralevo.live.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public float progress;
    public long currentBytes;
    public long totalBytes;
    public TYPE type;

    public static enum TYPE {MAIN, SET}

    @Override
    public String toString() {
        return "VersionInfo{" +
                "type=" + type +
                ", progress=" + progress +
                ", currentBytes=" + currentBytes +
                ", totalBytes=" + totalBytes +
                '}';
    }
}
