/*
 * Display data for one course: a cover image, counts, live type, time, title and type, all held as
 * strings.
 */
package com.dralevo.live.bean;

public class MyCourseBean {
    /**
     * Chinese label constants for public, private, live, preview and paid, for comparison with the
     * course's string fields.
     */
    public static final String PUBLIC = "公共";
    public static final String PRIVATE = "私有";
    public static final String LIVE = "直播";
    public static final String PREVIEW = "预告";
    public static final String EXPENSE = "付费";


    public String cover_url;            //封面图
    public String income_count;
    public String join_count;
    public String live_type;
    public String time;
    public String title;
    public String type;

    public MyCourseBean(String cover_url, String income_count, String join_count, String live_type, String time, String title, String type) {
        this.cover_url = cover_url;
        this.income_count = income_count;
        this.join_count = join_count;
        this.live_type = live_type;
        this.time = time;
        this.title = title;
        this.type = type;
    }
}
