package com.dralevo.live.entity;

/**
 * 描述: 分销卡片
 */

public class DistributeCardEntity {
    public String avatar_address;//头像OSS地址
    public String nick_name;//用户昵称
    public String room_name;//直播间名称
    public String room_share_url;//分润地址
    /**
     * A number, unlike the string amounts in other entities.
     */
    public double profit_share_rate;//分润比例（旁听/直播）
}
