/*
 * Collects device, location and app details into a ClientInfoParams and uploads it to the server
 * once a location fix arrives. postClientInfo starts the location client and sends the request
 * from its callback. uploadClientInfo supplies an observer that stores the returned server time.
 * buildClientInfo gathers its values from Build, the display, cached user info and PhoneInfoUtils.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dralevo.live.MyApplication;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.ClientInfoEntity;
import com.dralevo.live.params.ClientInfoParams;
import com.dralevo.live.rx.SimpleObserver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DeviceUtils {
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // Removes every whitespace character, not just the ends, so a model "Ab Cd 1" becomes
            // "AbCd1". A null model becomes an empty string.
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSdkVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowMgr.getDefaultDisplay().getMetrics(dm);
        // Height comes before width, so a 1080 by 2340 portrait display gives "2340*1080".
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    public static String getLongitude() {
        return CommonDataManager.getInstance().getUserInfoCache().getLongitude();
    }

    public static String getLatitude() {
        return CommonDataManager.getInstance().getUserInfoCache().getLatitude();
    }

    public static ClientInfoParams buildClientInfo(Context context) {
        ClientInfoParams params = new ClientInfoParams();
        params.longitude = getLongitude();
        params.latitude = getLatitude();
        params.login_id = CommonDataManager.getInstance().getUserInfoCache().getLoginId();
        // login_type and webchat_authorization are fixed strings. version is the package version
        // code, not the version name.
        params.login_type = "0";
        params.phone_num = PhoneInfoUtils.getPhoneNumber(context);
        // The device id is read through the application context rather than the given one, passed
        // through PhoneInfoUtils.encode and then upper-cased.
        params.device_id = PhoneInfoUtils.encode(PhoneInfoUtils.getDeviceId(MyApplication.getInstance())).toUpperCase();
        params.device_model = getModel();
        params.device_oem = getManufacturer();
        params.screen_size = getScreenSize(context);
        params.os_version = getSdkVersion();
        params.version = String.valueOf(PackageUtils.getVersionCode(context));
        params.net_status = PhoneInfoUtils.getNetStatus();
        params.network_operators = PhoneInfoUtils.getNetworkOperator();
        params.webchat_authorization = "1";
        params.download_channel = MyApplication.getInstance().umengChannel;
        return params;
    }

    public static void uploadClientInfo(final String page) {
        postClientInfo(page, new SimpleObserver<BaseEntity<ClientInfoEntity>>() {
            @Override
            public void onNext(BaseEntity<ClientInfoEntity> infoEntity) {
                super.onNext(infoEntity);
                if (infoEntity.isSuccess() && infoEntity.res_data != null) {
                    // server_time is parsed with Long.valueOf, which throws NumberFormatException
                    // for non-numeric text. This runs on the main thread, where postClientInfo
                    // delivers results.
                    CommonDataManager.getInstance().setServerTime(Long.valueOf(infoEntity.res_data.server_time));
                    LogUtil.debug("DeviceUtils", "================上传客户端信息成功 状态码==>" + page);
                } else {
                    LogUtil.debug("DeviceUtils", "================上传客户端信息失败 状态码==>" + page);
                }
            }
        });
    }

    // Waits for a location fix before sending the client info, then stops locating.
    public static void postClientInfo(final String page, final Observer<BaseEntity<ClientInfoEntity>> observer) {
        // The callback is set before the client starts and requests a location, so the first fix
        // finds it. Because the callback clears itself, each call produces a single upload.
        MyApplication.getInstance().locationListener.setCallback(() -> {
            ClientInfoParams params = buildClientInfo(MyApplication.getInstance());
            // The request runs on the IO pool, and the observer receives the result on the main
            // thread.
            ServiceProvider.getGroupApi().updateClientInfo("1", page, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
            MyApplication.getInstance().locationListener.setCallback(null);
            MyApplication.getInstance().locationClient.stop();
        });
        MyApplication.getInstance().locationClient.start();
        MyApplication.getInstance().locationClient.requestLocation();
    }


}
