/*
 * Serializable holder of live room details; CourseDetailActivity reads its avatar, name and remark
 * from liveroom_edit events.
 */
package com.dralevo.live.entity;

import java.io.Serializable;

/**
 * 直播间详情
 */
public class LiveroomDetailEntity implements Serializable
{

    public String room_address;
    public String room_name;
    public String room_remark;
    public String rq_code;
    public String update_time;
    public String avatar_address;

}
