/*
 * Wraps one shop's profile: name, phone, logo, remarks, and links to the shop, the company
 * introduction and the usage guide.
 */
package com.dralevo.live.entity;

public class ShopInfoEntity {
    public ShopInfo shop_info;

    public static class ShopInfo {
        public String shop_name; // 商家名称
        public String phone_number; // 商家电话
        public String shop_logo; // 商家logo链接地址
        public String shop_url; // 商家链接地址
        public String shop_remark; // 商家备注信息
        public String pc_introduce_url; // PC公司介绍链接地址
        public String use_url; // 平台使用链接地址
    }
}
