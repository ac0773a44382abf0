package com.dralevo.live.entity;

import java.util.List;

public class CourseListenerEntity {
    public int student_num; // 听课学员数量
    public List<CourseListenerData> student_list;

    /**
     * Codes such as data_source and ban_status are strings; ban_status is "0" or "1".
     */
    public static class CourseListenerData {
        public String student_pos; // 学员在课程桌子的位置
        public String data_source; // 播课用户：0-普通用户、1-商城商家用户、2-报课用户、3-货主(推荐入驻商家)
        public String guest_tag; // 货主标签 未加入直播间的话以该tag为准
        public String ban_status; // 禁言状态 0-否 1-是
        public String user_id; // 用户id
        public String create_time; // 创建时间
        public String nick_name; // 用户昵称 商家以昵称为准
        public String avatar_address; // 用户头像
        /**
         * Boolean, while ban_status beside it is a string flag.
         */
        public boolean guest_status; // 是否货主
    }
}
