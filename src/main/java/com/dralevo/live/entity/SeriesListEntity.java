/*
 * Wraps a list of SeriesBean entries under series_list.
 */
package com.dralevo.live.entity;

import com.dralevo.live.bean.SeriesBean;

import java.util.List;

public class SeriesListEntity {
	public List<SeriesBean> series_list;
}
