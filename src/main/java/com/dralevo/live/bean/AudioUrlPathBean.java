/*
 * Pairs a url string with a path string, plus inherited id and time.
 */
package com.dralevo.live.bean;

public class AudioUrlPathBean extends BaseDaoBean {
    public String url;
    public String path;
}
