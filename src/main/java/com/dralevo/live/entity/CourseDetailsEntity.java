package com.dralevo.live.entity;

import java.io.Serializable;
import java.util.List;

/**
 * description: 课程详情
 */

public class CourseDetailsEntity implements Serializable {

    public boolean is_lecturer; // 听者身份标识（true 是直播间所有者 false不是直播间拥有者）

    public boolean is_join; //是否加入直播间

    public boolean is_join_series;

    public boolean is_bought;

    /**
     * CourseDetail and QrCode must stay Serializable, or serializing this entity throws
     * NotSerializableException.
     */
    public CourseDetail course_info; // 课程详细

    public static class CourseDetail implements Serializable {
        public String course_id; // 课程id
        public String im_course_id; // 课程天聊id
        public String course_image; // 课程封面
        public String course_title; // 课程标题
        public String course_remark; // 课程介绍
        public String course_password; // 课程密码
        /**
         * Price arrives as a string; parse before arithmetic.
         */
        public String course_price; // 课程价格
        public String course_updown;//  0-未上架 1-已上架
        public String course_type;//  0：单次直播，1：专题课直播
        public String update_time; // 更新时间
        public long live_start_time;// 课程开始时间
        public String series_id; // 专题课id
        public String series_title; // 专题课标题
        public String series_course_updown; // 专题课上下架
        /**
         * Status is a string code "1"–"5"; compare with equals, not ==.
         */
        public String live_course_status; // 直播课状态：1-未直播、2-直播中、3-暂停、4-已结课、5-违规下课
        public int student_num; // 课程听课人数
        public String avatar_address; // 头像OSS地址
        public QrCode qr_code; // 二维码对象

        /**
         * The list implementation must also be serializable for this entity to serialize.
         */
        public List<String> student_list; // 听课学员头像列表
    }

    public static class QrCode implements Serializable {
        public String qr_code_ad; // 二维码广告
        public String qr_code_url; // 二维码广告地址
        public String qr_code_title; // 二维码标题
        public String qr_code_message; // 二维码副标题
    }
}
