package com.dralevo.live.params;

/**
 * 客户端信息参数
 *
 */

public class ClientInfoParams {

    //平台方
    public String plateform;
    //网络运营商
    public String network_operators;
    //设备型号
    public String device_model;
    //设备生产商
    public String device_oem;
    //手机系统版本号(OS version)
    public String os_version;
    //屏幕尺寸(screen size)
    public String screen_size;
    //设备标识
    public String device_id;
    //网络状态
    public String net_status;
    //app version
    public String version;
    //下载渠道
    public String download_channel;
    //纬度
    public String latitude;
    //经度
    public String longitude;
    //手机号
    public String phone_num;
    /**
     * Field names are kept in snake_case, presumably to match the keys sent to the server.
     */
    public String webchat_authorization;
    //登录类型
    public String login_type;
    /**
     * Paired with login_type, and like every field here held as a String, even numeric ones.
     */
    public String login_id;
    public String status;

}
