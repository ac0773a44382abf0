/*
 * Holds a shop's income records, each with a product title, a float amount, an order time and a
 * source marker.
 */
package com.dralevo.live.entity;

import java.util.List;

public class ShopIncomeListEntity {

    public List<ShopIncomeBean> record_list; // 商家收益列表

    public static class ShopIncomeBean {
        public String title; // 商品标题
        public float profit_amount; // 收益金额
        public long create_time; // 下单时间
        public String position; // 商家来源标识
    }
}
