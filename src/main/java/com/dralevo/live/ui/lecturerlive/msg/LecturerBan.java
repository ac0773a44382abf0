/*
 * Envelope with msg_type "2" for muting or unmuting one student in a course; BanInformation names
 * the student, the course and the ban status.
 */
package com.dralevo.live.ui.lecturerlive.msg;

import java.io.Serializable;

public class LecturerBan implements Serializable {

  public String msg_type = "2";
  public long send_time;
  public BanInformation information;
  public String mid;

  public static class BanInformation {

    public String ban_status;//禁止状态  0:取消禁言  1:禁言
    public String course_id;
    public String user_id;
    public String nick_name;
  }
}
