// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils.http): cancels a running request; a
// cancelled request calls back no more.
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
