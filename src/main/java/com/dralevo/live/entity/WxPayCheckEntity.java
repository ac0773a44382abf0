/*
 * Result of checkWxPayment: a state string and its description.
 */
package com.dralevo.live.entity;

public class WxPayCheckEntity {
    public String state;
    public String desc;
}
