/*
 * Card data for sharing a live room: the owner's name and avatar, the room name and a link.
 */
package com.dralevo.live.entity;

public class LiveroomCardEntity {
    public String nick_name; // 用户昵称
    public String avatar_address; // 头像OSS地址
    public String room_name; // 直播间名称
    public String share_url; // 直播间分享地址
}
