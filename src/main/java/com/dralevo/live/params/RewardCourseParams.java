/*
 * Holds a course id, payment id and reward amount as a double.
 */
package com.dralevo.live.params;

/**
 * 打赏提交参数
 *
 */

public class RewardCourseParams {

    public String course_id;
    public String payment_id;
    public double profit_amount;

}
