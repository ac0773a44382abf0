/*
 * Pairs a payment id with a platform name for a payment check.
 */
package com.dralevo.live.params;

/**
 * 微信支付检查参数
 *
 */

public class WxCheckParams{

    public String payment_id;
    public String platform;//平台
}
