/*
 * Serializable bundle of share content: title, text, icon, link, course id, profit percentage and
 * an intent type string.
 */
package com.dralevo.live.entity;

import java.io.Serializable;

/**
 * 功能：分享的东西
 */
public class ShareInfoEntity implements Serializable {
	public String id;
	public String content;
	public String title;
	public String time;
	public String simple_content;
	public String icon_url; // 图标
	public String activeTime; // 活动时间
	public String share_url; // 链接地址

	public String course_id;
	//分润百分比(数值型)
	public String distributePercent;

	//分享文本判断
	public String intentType;

	/**
	 * Leaves out id, activeTime and distributePercent, so those never appear in the printed form.
	 */
	@Override
	public String toString() {
		return "ShareInfoEntity{" +
				"title='" + title + '\'' +
				", content='" + content + '\'' +
				", time='" + time + '\'' +
				", icon_url='" + icon_url + '\'' +
				", simple_content='" + simple_content + '\'' +
				", share_url='" + share_url + '\'' +
				", course_id='" + course_id + '\'' +
				", intentType='" + intentType + '\'' +
				'}';
	}
}
