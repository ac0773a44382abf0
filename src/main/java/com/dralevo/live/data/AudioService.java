package com.dralevo.live.data;

import com.dralevo.live.bean.AudioPositionBean;
import com.dralevo.live.bean.AudioReadStateEntity;

import io.reactivex.Observable;

import java.util.List;

/**
 * 音频状态数据接口定义
 */
public interface AudioService {
    /**
     * Reads the saved playback position for one course.
     */
    Observable<AudioPositionBean> getAudioPosition(String courseId);

    Observable<Boolean> saveAudioPosition(String courseId, String position);

    /**
     * Returns the read states recorded for one user.
     */
    Observable<List<AudioReadStateEntity>> getReadStates(String userId);

    Observable<Boolean> saveReadState(String courseId, String userId, int status);
}
