package com.dralevo.live.util;

import com.dralevo.live.MyApplication;

import java.util.Map;

/**
 * Url工具类
 */
public class UrlUtils {

    /**
     * 给Url添加参数
     * @param url
     * @param params
     * @return
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (url != null && url.length() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!url.contains("?")) {//先判断字符是否包含"?",如果没有,那后续的参数需要添加"?"
                    url += "?" + key + "=" + value;
                } else {//如果有 "?" 符号,那么后续的参数key 要跟上 & 而不是 ?
                    url += "&" + key + "=" + value;
                }
            }
        }
        return url;
    }


    /**
     * 为网络图片加上吻合屏幕的大小参数
     *
     * @param url
     * @return
     */
    public static String appendImageWidthParam(String url) {
        if (url != null) {
            int screenWidth = PriceUtil.getScreenWidth(MyApplication.getInstance());
            if (url.contains("?")) {
                url += "&imageView2/2/w/" + screenWidth + "/format/jpg";
            } else {
                url += "?imageView2/2/w/" + screenWidth + "/format/jpg";
            }
        }
        return url;
    }


    /**
     * The url without the size parameter that appendImageWidth adds, so the original image loads.
     */
    public static String formatUrl(String url) {
        int index = url.indexOf("imageView2/");
        return index <= 0 ? url : url.substring(0, index - 1);
    }

    /**
     * 给网络图片添加指定大小 px 参数的url
     *
     * @param url
     * @param width 默认的 px 宽度
     * @return
     */
    public static String appendImageWidth(String url, int width) {
        if (url != null) {
            if (url.contains("?")) {
                url += "&imageView2/2/w/" + width + "/format/jpg";
            } else {
                url += "?imageView2/2/w/" + width + "/format/jpg";
            }
        }
        return url;
    }

    /**
     * 给网络图片添加指定大小 dp 参数的url
     *
     * @param url
     * @param dp  默认的 dp 尺寸
     * @return
     */
    public static String appendImageWidthDp(String url, int dp) {
        return appendImageWidth(url, PriceUtil.dpToPx(MyApplication.getInstance(), dp));
    }


    /**
     * 过滤不合理的图片尺寸,特别是超过5000像素(像素指的是高宽中的长边)的一些图片
     * 返回值 true 尺寸不合理, 解析失败时返回 false
     *
     * @param minWidth
     * @param itemHeight
     */
    public static boolean isInvalidImageSize(String minWidth, String itemHeight) {
        boolean isInvalid = true;
        try {
            int minwidth = Integer.valueOf(minWidth);
            int itemheight = Integer.valueOf(itemHeight);
            if (minwidth > 5000
                    || itemheight > 5000
                    || minwidth > itemheight
                    && minwidth / itemheight > 3
                    || itemheight > minwidth
                    && itemheight / minwidth > 3) {
            } else {
                isInvalid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInvalid = false;
        }
        return isInvalid;
    }
}
