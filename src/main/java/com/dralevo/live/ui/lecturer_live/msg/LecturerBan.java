/*
 * Envelope with msg_type fixed at "2" that carries a ban or unban notice for one user in a course;
 * the nested BanInformation holds the nick name, course id, user id and status as strings.
 */
package com.dralevo.live.ui.lecturer_live.msg;

import java.io.Serializable;

public class LecturerBan implements Serializable {
    public String msg_type = "2";
    public long send_time;
    public BanInformation information;
    public String mid;

    public static class BanInformation {
        public String nick_name;
        public String course_id;
        public String user_id;
        public String ban_status;
    }


}
