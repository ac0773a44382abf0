/*
 * Holds guest and course ids, profit type, reward amount and platform.
 */
package com.dralevo.live.params;

/**
 *微信预打赏入参
 *
 */

public class WxPrePayParams {

    public String guest_id;
    public String course_id;
    public int profit_type;
    public double reward_amount;
    public String platform;

}
