/*
 * Login result: access token, user and shop ids, profile data and chat-account JSON.
 */
package com.dralevo.live.entity;

public class LoginEntity {

    public String access_token;
    public String user_id;
    public String shop_id;
    public String nick_name;
    public String avatar_address;
    public String m_user_id;
    public String im_account_info; // 天聊信息（json） 登录天聊用到
}
