/*
 * Holds a phone number and a list of live rooms, each with a name, an avatar, a listener or topic
 * count, the last profit and a paid-course count.
 */
package com.dralevo.live.entity;

import java.util.List;

public class GetRoomsInfo {

    public String phone_number;
    public List<RoomListData> room_list;

    public static class RoomListData {
        public String room_id;//直播间ID
        public String room_name;//直播间名称
        public String avatar_address;//OSS地址
        public String fans_num;//听课人数（累计听课不重复的人数）|专题数
        public String last_course_amount;//本次分润金额
        public String update_time;//直播间更新时间（01-11 12:24）

        public int pay_course_num;
    }
}
