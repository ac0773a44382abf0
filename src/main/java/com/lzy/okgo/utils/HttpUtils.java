/*
 * Helpers for building OkHttp requests and naming downloaded files. appendUrlParams turns a
 * multi-valued parameter map into a query string on a URL, and createRequestBuilder copies a
 * request's header map into a new Request.Builder. getFileName tries the Content-Disposition
 * header, then the URL, then a fixed fallback, and both lookups pass their candidate through
 * getBaseName to drop directory parts.
 */
package com.lzy.okgo.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    /**
     * 把参数添加到 URL 的末尾
     */
    public static String appendUrlParams(String url, Map<String, List<String>> params) {
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            // Uses & when the URL already has ? or & after its first character; otherwise it
            // starts a query with ?.
            if (url.indexOf('&') > 0 || url.indexOf('?') > 0) urlBuilder.append("&");
            else urlBuilder.append("?");

            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                // Each value of a key becomes its own key=value pair. Only the value is encoded,
                // so a value of "a b" is written as a+b.
                for (String value : entry.getValue()) {
                    //对参数进行 utf-8 编码
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    urlBuilder.append(entry.getKey()).append("=").append(encodedValue).append("&");
                }
            }
            // Drops the trailing &. With an empty map it drops the separator just added, so the
            // URL comes back unchanged.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            return urlBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            OkLogger.printStackTrace(e);
        }
        return url;
    }

    /**
     * 用请求中的 Header 创建 Request.Builder
     */
    public static Request.Builder createRequestBuilder(com.lzy.okgo.request.BaseRequest params) {
        Request.Builder requestBuilder = new Request.Builder();
        if (!params.headers.isEmpty()) {
            //对添加的 Header 进行非空判断
            Headers.Builder builder = new Headers.Builder();
            // If add throws for a pair, the loop stops there, but pairs added earlier still go
            // into the built headers.
            try {
                for (Map.Entry<String, String> entry : params.headers.entrySet()) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                OkLogger.printStackTrace(e);
            }
            requestBuilder.headers(builder.build());
        }
        return requestBuilder;
    }

    /**
     * 从 http 头信息或 URL 中获取文件名
     */
    public static String getFileName(Response response, String url) {
        String fileName = getHeaderFileName(response);
        if (TextUtils.isEmpty(fileName)) fileName = getUrlFileName(url);
        if (TextUtils.isEmpty(fileName)) fileName = "nofilename";
        return fileName;
    }

    private static String getHeaderFileName(Response response) {
        String dispositionHeader = response.header("Content-Disposition");
        if (dispositionHeader != null) {
            String split = "filename=";
            int indexOf = dispositionHeader.indexOf(split);
            // Takes everything after the first filename= and removes all quotes, so
            // filename="a/b.txt" yields b.txt.
            if (indexOf != -1)
                return getBaseName(dispositionHeader.substring(indexOf + split.length(), dispositionHeader.length()).replaceAll("\"", ""));
        }
        return null;
    }

    private static String getBaseName(String name) {
        // With no separator, lastIndexOf gives -1, so the whole name is kept. A result of . or ..
        // becomes null, which makes the caller fall back.
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String baseName = name.substring(separator + 1);
        if (".".equals(baseName) || "..".equals(baseName)) return null;
        return baseName;
    }

    private static String getUrlFileName(String url) {
        int index = url.lastIndexOf('?');
        if (index > 1) {
            return getBaseName(url.substring(0, index));
        } else {
            return getBaseName(url.substring(url.lastIndexOf('/') + 1));
        }
    }
}
