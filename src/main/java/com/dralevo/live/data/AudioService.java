/*
 * Declares course audio state calls, each as an Observable: reading and saving a playback
 * position, and reading and saving per-message read states.
 */
package com.dralevo.live.data;

import com.dralevo.live.bean.AudioPositionBean;
import com.dralevo.live.bean.AudioReadStateEntity;

import io.reactivex.Observable;

import java.util.List;

/**
 * 音频状态数据接口定义
 */
public interface AudioService {
    Observable<AudioPositionBean> getAudioPosition(String courseId);

    Observable<Boolean> saveAudioPosition(String courseId, String messageImid);

    /**
     * Returns the read states recorded for one course.
     */
    Observable<List<AudioReadStateEntity>> getReadStates(String courseId);

    /**
     * status is a plain int; like saveAudioPosition, saving reports its outcome as an emitted
     * Boolean.
     */
    Observable<Boolean> saveReadState(String courseId, String messageImid, int status);
}
