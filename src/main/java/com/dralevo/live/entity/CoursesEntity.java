/*
 * Holds a list of course summaries. Each Course combines display data, status codes, earnings and
 * the viewer's role for one course. LivingCourseEntity reuses the same type for a single course.
 */
package com.dralevo.live.entity;

import java.util.List;

public class CoursesEntity {

    public List<Course> course_list;

    public static class Course {

        public String position;//课程在课程桌子的位置（从1开始的整数）
        public String course_id;//课程id
        public String course_image;//课程封面图片地址
        public String course_title;//课程标题
        public String nick_name;//课程归属用户的昵称
        public String lecturer_nick_name;//讲师昵称
        public String course_updown;// 课程上下架(0-未上架 1-已上架)
        public String course_type;// 0：单次直播，1：专题课直播
        public String update_time;// 更新时间
        public long live_start_time;// 课程开始时间
        /**
         * An int here, unlike the String count in CourseInfoEntity.
         */
        public int student_num; // 听课学员数量
        public String series_id; // 专题课id
        public String series_course_updown; // 专题课上下架
        public String live_course_status;// 课程状态(1-未直播、2-直播中、3-暂停、4-已结课、5-违规下课)
        public String total_amount; // 课程总收益
        public String course_amount; // 课程报课收益(旁听学员无)
        public boolean guest_status; // 是否货主
        public String guest_tag; // 货主标签
        public boolean student; // 是否登录用户为旁听学员

        /**
         * Prints only the image, title and nick name, so the other fields never appear in the
         * printed form.
         */
        @Override
        public String toString() {
            return "Course{" +
                    "course_image='" + course_image + '\'' +
                    ", course_title='" + course_title + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    '}';
        }
    }
}
