/*
 * Wraps a single CoursesEntity.Course under course_info.
 */
package com.dralevo.live.entity;

public class LivingCourseEntity {
	public CoursesEntity.Course course_info;
}
