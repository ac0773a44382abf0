package com.dralevo.live.params;

/**
 * 课程加入参数
 *
 */

public class JoinCourseParams{

    //查询维度，默认为 0
    public String query_type ="0";
    //课程密码
    public String course_password;
    //支付id
    public String payment_id;

}
