/*
 * Basic user profile: nickname, avatar address and update time.
 */
package com.dralevo.live.entity;

public class UserInfoEntity {
    public String nick_name;
    public String avatar_address;
    public String update_time;
}
