/*
 * Holds mutable settings for location listening: a minimum distance, a start delay and fast,
 * medium and slow intervals. The delay and intervals are in milliseconds. Defaults are distance 0,
 * delay 0, fast 10000, medium 60000 and slow 30000. Setters store values exactly as given, with no
 * range checks.
 */
package com.microquation.linkedme.location;

import android.annotation.TargetApi;

import java.util.concurrent.TimeUnit;

/**
 * 位置监听配置信息
 */
@TargetApi(9)
public class LocationConfig {

    /**
     * 最小距离精度
     */
    private float minDistance = 0;

    /**
     * 延迟时间
     */
    private long startDelay = TimeUnit.MINUTES.toMillis(0);

    /**
     * 最快间隔时间 10s
     */
    private long fastInterval = TimeUnit.SECONDS.toMillis(10);

    /**
     * 适中间隔时间 60s
     */
    private long mediumInterval = TimeUnit.SECONDS.toMillis(60);

    /**
     * 最慢间隔时间
     */
    private long slowInterval = TimeUnit.SECONDS.toMillis(30);

    /**
     * Defaults to 30000 ms, which is below the 60000 ms medium default.
     */
    public long getSlowInterval() {
        return slowInterval;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public long getMediumInterval() {
        return mediumInterval;
    }

    public void setSlowInterval(long slowInterval) {
        this.slowInterval = slowInterval;
    }

    public long getFastInterval() {
        return fastInterval;
    }

    public void setMediumInterval(long mediumInterval) {
        this.mediumInterval = mediumInterval;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setFastInterval(long fastInterval) {
        this.fastInterval = fastInterval;
    }
}
