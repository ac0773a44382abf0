/*
 * Serializable description of one reward: amount, unit, message, and payer and receiver names, all
 * as strings.
 */
package com.dralevo.live.entity;

import java.io.Serializable;

public class RewardEntity implements Serializable {
    public String money_num; // 打赏金币: 1、2、5、8
    public String money_unit; // 价格单位
    public String pay_message;
    public String pay_user; // 打赏用户昵称
    public String collect_user; // 收款用户昵称
}
