/*
 * Groups a course id and reward details with the nickname, avatar URL and id of a user.
 */
package com.dralevo.live.params;

import com.dralevo.live.entity.CourseInfoEntity;

public class RewardParams{

    public String course_id;
    public CourseInfoEntity.Reward reward_info;
    public String nick_name;
    public String avatar_url;
    public String user_id;
}
