/*
 * Serializable series record whose identity is its series_id alone, plus a factory that builds one
 * from a SeriesDetailInfo.
 */
package com.dralevo.live.bean;

import com.dralevo.live.entity.SeriesDetailInfo;

import java.io.Serializable;

public class SeriesBean implements Serializable {
    public String series_id;
    public String series_title;
    public String series_img;
    public String lecturer_nick_name;
    public String series_course_type;
    public float series_price;
    public float series_amount;
    public String updown;
    public String series_status;
    public long series_student_num;

    public int update_plan;
    public int course_num;

    /**
     * Flag with no part in equals or hashCode, so two beans with the same id match whatever their
     * selection.
     */
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SeriesBean that = (SeriesBean) o;

        // Two beans with null series_id count as equal, matching hashCode, which returns 0 for a
        // null id.
        return series_id != null ? series_id.equals(that.series_id) : that.series_id == null;

    }

    @Override
    public int hashCode() {
        return series_id != null ? series_id.hashCode() : 0;
    }

    /**
     * Copies only id, title, update plan, course count and status; the price, image, lecturer and
     * other fields keep their defaults (null or 0).
     */
    public static SeriesBean from(SeriesDetailInfo info) {
        SeriesBean bean = new SeriesBean();
        bean.series_id = info.series_id;
        bean.series_title = info.series_title;
        bean.update_plan = info.update_plan;
        bean.course_num = info.course_num;
        bean.series_status = info.series_status;

        return bean;
    }

    @Override
    public String toString() {
        return "SeriesBean{" +
                "series_id='" + series_id + '\'' +
                ", series_title='" + series_title + '\'' +
                '}';
    }
}
