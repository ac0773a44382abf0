package com.dralevo.live.entity;

import java.util.List;

/**
 * 功能：banner entity
 */
public class HomePageBannerEntity {
	public List<BannerBean> banner_info;

	public static class BannerBean {
		public String banner_img_url;     // banner图片大图地址
		// 广告跳转类型, 0:无跳转, 1:H5课程, 2:H5直播间,
		// 3:APP直播间, 4:网页广告,5: APP课程
		public String banner_type;
		public String banner_id;          // 广告id
		public String create_time;        // 创建时间
		public String banner_remarks;     // 广告备注
		public String jump_url;           // 广告跳转地址
	}
}
