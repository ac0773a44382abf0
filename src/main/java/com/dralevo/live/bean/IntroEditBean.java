/*
 * One block of intro content, with a type string that is checked against the text and image codes
 * below.
 */
package com.dralevo.live.bean;

public class IntroEditBean {
    public String content;
    public String type;

    public static final String TYPE_TEXT = "0";//文本
    public static final String TYPE_IMAGE = "1";//图片
}
