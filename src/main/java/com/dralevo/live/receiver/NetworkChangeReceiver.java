/*
 * Tracks connectivity broadcasts and posts a "network_change" event on EventBus when the network
 * comes up, switches type, or drops. It keeps the last known connected state and network type in
 * two fields and compares each broadcast against them, so a repeated "connected, same type"
 * broadcast posts nothing. Only a new or changed connection also uploads client info with "2".
 */
package com.dralevo.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.util.DeviceUtils;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts false, so the first connected broadcast always counts as a change.
     */
    private boolean hasNetState;
    /**
     * Set to -1 on disconnect so that any reconnection reads as a type change.
     */
    private int lastNetType;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 如果网络状态类型改变, 更新网络类型, 发送网络状态改变消息
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            LogUtil.log("原本的状态：" + hasNetState + ",mCurNetType:" + lastNetType);

            if (info != null && info.isConnected()) {
                LogUtil.log("网络连接成功");
                int curNetType = NetworkUtil.getNetType(context);
                LogUtil.log("curNetType:" + curNetType);

                //如果网络状态是有，则判断网络类型是否变化
                if (!hasNetState || (lastNetType != curNetType)) {//无网变有网   或者连接的网络发生变化
                    LogUtil.log("网络变化了,可能是wifi和gprs互切");
                    hasNetState = true;
                    lastNetType = curNetType;
                    EventBus.getDefault().post(new EventEntity("network_change", null));
                    DeviceUtils.uploadClientInfo("2");
                }
            } else {
                LogUtil.log("网络断开连接");
                lastNetType = -1;
                //网络状态有变为没有
                if (hasNetState) {
                    hasNetState = false;
                }
                // Posted on every disconnect broadcast, even when the previous state was already
                // disconnected.
                EventBus.getDefault().post(new EventEntity("network_change", null));
            }
        }
    }
}
