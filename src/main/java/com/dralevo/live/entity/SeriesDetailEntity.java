/*
 * Builds a series detail from a SeriesBean by copying eight shared fields into a new
 * SeriesDetailInfo.
 */
package com.dralevo.live.entity;

import com.dralevo.live.bean.SeriesBean;

import java.io.Serializable;

public class SeriesDetailEntity implements Serializable {
	public boolean is_lecturer; // 是否为专题课所属用户
	public boolean is_join;//	是否加入直播间
	public boolean is_bought;//	成为学员
	public SeriesDetailInfo series_info;

	/**
	 * Shorthand for the two-argument form with is_lecturer set to false.
	 */
	public static SeriesDetailEntity from(SeriesBean mSeriesBean) {
		return from(mSeriesBean, false);
	}

	/**
	 * Fields that SeriesBean lacks, such as remarks and avatar, stay null or zero, and is_join and
	 * is_bought stay false. A null bean throws NullPointerException on the first read.
	 */
	public static SeriesDetailEntity from(SeriesBean mSeriesBean, boolean is_lecturer) {
		SeriesDetailEntity obj = new SeriesDetailEntity();
		SeriesDetailInfo info = new SeriesDetailInfo();
		info.series_id = mSeriesBean.series_id;
		info.series_title = mSeriesBean.series_title;
		info.series_price = mSeriesBean.series_price;
		info.series_status = mSeriesBean.series_status;
		info.series_img = mSeriesBean.series_img;
		info.course_num = mSeriesBean.course_num;
		info.series_student_num = mSeriesBean.series_student_num;
		info.updown = mSeriesBean.updown;
		obj.series_info = info;
		obj.is_lecturer = is_lecturer;
		return obj;
	}
}
