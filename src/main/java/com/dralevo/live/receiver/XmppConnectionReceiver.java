/*
 * Mirrors XMPP connection broadcasts into the shared MyApplication.connectedIm flag. Successful
 * login and reconnection set it true, while closing, a closing error, reconnecting in progress,
 * and failed login or reconnection set it false. Other actions leave the flag unchanged.
 */
package com.dralevo.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevo.live.MyApplication;
import com.dralevo.live.util.LogUtil;

public class XmppConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.log("XmppConnectionReceiver action:" + action);
        // A switch on a String throws NullPointerException when the action is null.
        switch (action) {
            case "com.talrera.common.action.dralevo_live_connection_closed_error":
                // The conflict flag is only logged; the connection is treated as down either way.
                boolean conflict = intent.getBooleanExtra("conflict", false);
                MyApplication.connectedIm = false;
                LogUtil.log("XmppConnectionReceiver conflict:" + conflict);
                break;

            // A reconnection in progress counts as not connected until a success broadcast
            // arrives.
            case "com.talrera.common.action.rreconnection_in":
                MyApplication.connectedIm = false;
                break;
            case "com.talrera.common.action.reconnection_successful":
                MyApplication.connectedIm = true;
                break;
            case "com.talrera.common.action.reconnection_failed":
                MyApplication.connectedIm = false;
                break;

            case "com.talrera.common.action.connection.closed":
                MyApplication.connectedIm = false;
                break;

            case "com.talrera.common.action.login_success":
                MyApplication.connectedIm = true;
                break;

            case "com.talrera.common.action.login_fail":
                MyApplication.connectedIm = false;
                break;
        }
    }
}
