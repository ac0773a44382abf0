package com.dralevo.live.entity;

public class CourseCardEntity {
    public String icon_url; // 课程封面
    public String course_title; // 课程标题
    /**
     * Unlike most time fields in these entities, this is a long.
     */
    public long live_start_time; // 开课时间 毫秒
    public String nick_name; // 老师昵称
    public String share_url; // 分享地址
}
