/*
 * Envelope with msg_type fixed at "4" that reports a course's recording state; the nested
 * RecordInformation holds the course id, the creation time and the state string.
 */
package com.dralevo.live.ui.lecturer_live.msg;

import java.io.Serializable;

public class LecturerRecord implements Serializable {
    public String msg_type = "4";
    public long send_time;
    public RecordInformation information;
    public String mid;

    public static class RecordInformation {
        public String course_id;
        public long create_time;
        public String record_state;
    }
}
