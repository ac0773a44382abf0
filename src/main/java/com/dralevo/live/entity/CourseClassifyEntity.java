/*
 * Holds a list of course templates, each with an id, a name, a creation time and an is_use flag
 * kept as a string.
 */
package com.dralevo.live.entity;

import java.util.List;

public class CourseClassifyEntity {

    public List<CourseClassifyBean> classify_info; // 模板列表

    public static class CourseClassifyBean {
        public String create_time;
        public String classify_id; // 课程模板id
        public String classify_name; // 分类名称
        public String is_use; // 是否使用 false true

    }
}
