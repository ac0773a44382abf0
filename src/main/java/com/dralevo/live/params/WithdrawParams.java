/*
 * Withdrawal request: Alipay account, amount, user name and verification code, all strings.
 */
package com.dralevo.live.params;

/**
 * 提现申请参数
 *
 */

public class WithdrawParams {

    public String alipay_account_number;
    public String initial_amount;
    public String user_name;
    public String verification_code;
}
