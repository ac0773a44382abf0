/*
 * Groups search hits into course, series and room lists. Rooms compare equal by room_id alone, so
 * duplicates can be collapsed in sets.
 */
package com.dralevo.live.entity;

import com.dralevo.live.bean.SeriesBean;

import java.io.Serializable;
import java.util.List;

/**
 * description: search result entity
 */

public class SearchResultEntity {

    public List<SearchCourseBean> course_list;
    public List<SeriesBean> series_list;
    public List<SearchRoomBean> room_list;

    public static class SearchCourseBean {

        public String course_id; // 课程id
        public String course_title; // 课程标题
        public String lecturer_nick_name; // 讲师昵称
        public String start_time; // 课程开始时间
        public String status; // 课程状态 1-未直播 2-直播中 3-暂停中 4-已结课
        public String course_type; // 课程类型 1-直播中 2未开始
        public String student; // 是否登录用户旁听课程
        public String course_url; // 课程跳转url
        public String query_time; // 时间戳
    }


    public static class SearchRoomBean implements Serializable {
        public String avatar_address;
        public String room_address; // 房间头像OSS地址
        public String room_id; // 直播间id
        public String room_name; // 直播间名称
        public String rq_code; // 二维码
        public String status; // 直播间状态 1-俱乐部直播间 2-专题课直播间

        /**
         * Equality uses room_id only. Two rooms with the same id but different names are equal,
         * and two rooms with null ids are equal. The getClass check keeps subclasses unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SearchRoomBean that = (SearchRoomBean) o;

            return room_id != null ? room_id.equals(that.room_id) : that.room_id == null;
        }

        /**
         * Matches equals: the same room_id gives the same hash, and a null id gives 0.
         */
        @Override
        public int hashCode() {
            return room_id != null ? room_id.hashCode() : 0;
        }
    }
}
