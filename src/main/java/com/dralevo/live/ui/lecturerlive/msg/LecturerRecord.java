/*
 * Envelope with msg_type "4" for a course's automatic replay recording: RecordInformation holds
 * the course id, creation time and record state, wrapped with send time and id.
 */
package com.dralevo.live.ui.lecturerlive.msg;

import java.io.Serializable;

public class LecturerRecord implements Serializable {

  public String msg_type = "4";//	消息类型  4:上课自动录制回放
  public long send_time;
  public String mid;
  public RecordInformation information;

  public static class RecordInformation {

    public String course_id;
    public long create_time;
    public String record_state;
  }


}
