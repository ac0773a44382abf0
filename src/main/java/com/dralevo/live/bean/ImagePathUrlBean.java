/*
 * Holds an image's url, key and path, plus inherited id and time.
 */
package com.dralevo.live.bean;

public class ImagePathUrlBean  extends BaseDaoBean{
    public String url;
    public String key;
    public String path;//本地路径
}
