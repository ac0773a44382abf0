/*
 * Response payload of createWxPrepay: WeChat payment parameters, all as strings.
 */
package com.dralevo.live.entity;

public class WXPrePayEntity {
    public String appId;
    public String nonceStr;
    public String paySign;
    public String prepayId;
    public String signType;
    public String timeStamp;
}
