/*
 * Serializable envelope with msg_type "3" that carries a lecturer's recorded course audio, its
 * send time and its message id.
 */
package com.dralevo.live.ui.lecturerlive.msg;

import com.dralevo.live.entity.CourseInfoEntity;

import java.io.Serializable;

public class LecturerAudio implements Serializable{
  public String msg_type = "3";
  public long send_time;
  public CourseInfoEntity.CourseAudio information;
  public String mid;


}
