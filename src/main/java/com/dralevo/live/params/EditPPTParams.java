/*
 * Wraps a list of image edits, each naming an image by id with its position and URL.
 */
package com.dralevo.live.params;

import java.util.List;

/**
 * 更换图片参数
 *
 */

public class EditPPTParams {

    public List<PPTParams> ppt_list;//图片列表
    /**
     * The list is kept as passed in, so later changes to it by the caller show through this
     * object.
     */
    public EditPPTParams(List<PPTParams> ppt_list) {
        super();
        this.ppt_list = ppt_list;
    }

    /**
     * 修改PPT参数
     */

    public static class PPTParams {
        //图片id
        public String image_id;
        //图片位置
        public String image_pos;
        //图片地址
        public String image_url;

    }
}
