package com.dralevo.live.entity;

import java.io.Serializable;

/**
 * The fields from series_pay_remark down are never filled by SeriesDetailEntity.from.
 */
public class SeriesDetailInfo implements Serializable {

	public String series_id; //	精选训练营ID
	public String series_img;//	精选训练营图片
	public String series_title;//	精选训练营标题
	/**
	 * A float price; status is a string "0"–"2".
	 */
	public float series_price;//	精选训练营价格
	public long series_student_num;//	学员数量
	public String series_status;//	精选训练营状态(0: 未上架 1:已上架 2:已下架)
	public int course_num;// 训练营课程数量
	public String series_course_type;

	// 下面不是直接给的就在SeriesBean里
	public String updown;

	public String series_pay_remark;//	购买须知
	public String series_remark;//	课程简介

	public String series_type;
	public String target_user;
	public String series_amount;// 系列专题课已获得金额
	public String avatar_address;//	讲师头像OSS地址

	public int update_plan;
}
