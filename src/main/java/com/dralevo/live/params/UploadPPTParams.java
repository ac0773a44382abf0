/*
 * Wraps a list of image uploads, each with a position and URL but, unlike the edit form, no image
 * id.
 */
package com.dralevo.live.params;

import java.util.List;

public class UploadPPTParams {
    public List<PPTParams> ppt_list;

    /**
     * The list is kept as passed in, not copied.
     */
    public UploadPPTParams(List<PPTParams> ppt_list) {
        super();
        this.ppt_list = ppt_list;
    }

    public static class PPTParams {
        //图片位置
        public String image_pos;
        //图片地址
        public String image_url;
    }
}
