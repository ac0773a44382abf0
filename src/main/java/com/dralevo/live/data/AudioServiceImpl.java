/*
 * Keeps one process-wide AudioServiceImpl that forwards each of its four calls straight to the
 * AudioService passed on first creation. None of the methods applies the held SchedulerProvider,
 * so threading follows whatever the delegate's Observables use.
 */
package com.dralevo.live.data;

import com.dralevo.live.bean.AudioPositionBean;
import com.dralevo.live.bean.AudioReadStateEntity;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.util.List;

/**
 * 音频状态数据接口实现
 */
public class AudioServiceImpl implements AudioService {

    private static AudioServiceImpl instance = null;

    /**
     * Creates the instance once under the class lock; later calls return it and ignore their
     * arguments.
     */
    public static AudioServiceImpl getInstance(AudioService audioService, SchedulerProvider schedulerProvider) {
        if (null == instance) {
            synchronized (AudioServiceImpl.class) {
                if (null == instance) {
                    instance = new AudioServiceImpl(audioService, schedulerProvider);
                }
            }
        }
        return instance;
    }

    /**
     * Every method forwards here, so the delegate decides where and when the work runs.
     */
    private final AudioService audioService;

    @SuppressWarnings("all")
    private final SchedulerProvider schedulerProvider;

    private AudioServiceImpl(AudioService audioService, SchedulerProvider schedulerProvider) {
        this.audioService = audioService;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Observable<AudioPositionBean> getAudioPosition(String courseId) {
        // Returned unchanged; a caller that needs background work must add its own subscribeOn.
        return audioService.getAudioPosition(courseId);
    }

    @Override
    public Observable<Boolean> saveAudioPosition(String courseId, String messageImid) {
        return audioService.saveAudioPosition(courseId, messageImid);
    }

    @Override
    public Observable<List<AudioReadStateEntity>> getReadStates(String courseId) {
        return audioService.getReadStates(courseId);
    }

    @Override
    public Observable<Boolean> saveReadState(String courseId, String messageImid, int status) {
        return audioService.saveReadState(courseId, messageImid, status);
    }
}
