/*
 * Envelope that wraps one chat message entity with its send time and message id, for delivery to a
 * group as JSON.
 */
package com.dralevo.live.ui.lecturerlive.msg;

import com.dralevo.live.entity.CourseMessageEntity;

import java.io.Serializable;

public class LecturerMsg implements Serializable{

  public String msg_type = "1";//	消息类型  1:聊天消息  2:禁言消息
  public long send_time;
  public CourseMessageEntity.ChatMessage information;
  public String mid;
}
