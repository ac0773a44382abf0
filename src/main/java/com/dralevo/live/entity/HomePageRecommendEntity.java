/*
 * Holds the home page's recommended courses, each with an id, title, start time, link, lecturer
 * name, student count and status strings.
 */
package com.dralevo.live.entity;

import java.util.List;

public class HomePageRecommendEntity {

    public List<RecommendBean> recommend_courses; // 推荐课程列表

    public static class RecommendBean{

        public String course_id;
        public String course_type; // 1直播中 2未开始
        public String start_time;
        public String course_title;
        public String course_url;
        public String status; // {"ok","禁播"}
        public String query_time;
        public String recommend_seat;
        public boolean student;
        public int student_num;
        public String lecturer_nick_name;

    }
}
