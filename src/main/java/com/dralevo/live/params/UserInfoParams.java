/*
 * Holds a nickname, avatar address and update time, all as strings.
 */
package com.dralevo.live.params;

public class UserInfoParams{

    public String nick_name;//昵称
    public String avatar_address;//头像
    public String update_time;
}
