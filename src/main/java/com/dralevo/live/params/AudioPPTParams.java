package com.dralevo.live.params;

/**
 * 音频相关参数
 *
 */

public class AudioPPTParams {

    //图片id
    public String image_id;
    //音频偏移量
    public String offset;
}
