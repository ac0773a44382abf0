/*
 * Envelope for sending a course audio entity as JSON: msg_type is fixed at "3", alongside the send
 * time, the message id and the audio itself as information.
 */
package com.dralevo.live.ui.lecturer_live.msg;

import com.dralevo.live.entity.CourseInfoEntity;

import java.io.Serializable;

public class LecturerAudio implements Serializable {
    public String msg_type = "3";
    public long send_time;
    public CourseInfoEntity.CourseAudio information;
    public String mid;
}
