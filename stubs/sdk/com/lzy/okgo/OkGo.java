// Stand-in for OkGo 2 (com.lzy.net:okgo, not served): the entry point of its HTTP requests.
package com.lzy.okgo;

import com.lzy.okgo.request.BaseRequest;

public class OkGo {

    public static BaseRequest get(String url) {
        return new BaseRequest(url);
    }
}
