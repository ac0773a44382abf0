/*
 * Envelope with msg_type fixed at "1" that carries one chat message entity, its send time and its
 * message id.
 */
package com.dralevo.live.ui.lecturer_live.msg;

import com.dralevo.live.entity.CourseMessageEntity;

import java.io.Serializable;

public class LecturerMsg implements Serializable {
    public String msg_type = "1";
    public long send_time;
    public CourseMessageEntity.ChatMessage information;
    public String mid;

}
