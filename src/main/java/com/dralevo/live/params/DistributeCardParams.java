package com.dralevo.live.params;

/**
 * 分发卡片参数
 *
 */

public class DistributeCardParams {
    //推广类型
    public String type;
    //推广时长
    public String effective_time;
    //分成比例
    public String profit_share_rate;
}
