/*
 * Holds one course's earnings: title, start time, a total split into course and extra parts, and a
 * list of individual profit records.
 */
package com.dralevo.live.entity;

import java.util.List;

public class CourseProfitEntity {

    public String course_title; // 课程标题
    public long start_time; // 课程开始时间
    /**
     * Amounts are kept as strings, so any arithmetic needs parsing first.
     */
    public String total_amount; // 课程收益总额
    public String course_amount; // 报课部分收益
    public String extra_amount; // 额外部分收益
    public String course_id; // 课程id
    public List<CourseProfit> profit_list;
    public String student_num; // 听课学员数量


    public static class CourseProfit {
        public String profit_type; // 收益类型 1微信扫码入驻、2报课用户购物、3报课介绍入驻、4普通会员直接购物、5普通会员间接购物、6线下用户购物
        public String profit_amount; // 收益金额
        public String profit_desc; // 收益描述
        public long position; // 收益所分配到的桌子位置
        public long record_time; // 交易时间
    }
}
