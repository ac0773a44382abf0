/*
 * Payload of getWithdrawInfo; balance and withdrawing_count arrive as strings, the other figures
 * as numbers.
 */
package com.dralevo.live.entity;

public class WithdrawEntity {

    public float total_income;//总收入
    public String balance;//可提现金额
    public float today_amount;//今日金额
    public long today_visit;//今日访问(pv)
    public long today_pay;//今日付款

    public String withdrawing_count;

}
