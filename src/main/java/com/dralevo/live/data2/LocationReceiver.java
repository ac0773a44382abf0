/*
 * Receives Baidu location results: on a GPS, network or offline fix it stores the longitude and
 * latitude as strings in the user-info cache of CommonDataManager. It then writes a multi-line
 * debug log of the result, with extra fields for the fix type and a line of text for known failure
 * codes. A callback set through setCallback fires on the next result received, whether it
 * succeeded or failed, and is then cleared, so each registration fires at most once.
 */
package com.dralevo.live.data2;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.LogUtil;

import java.util.List;

public class LocationReceiver implements BDLocationListener {


    /**
     * One-shot listener; onReceiveLocation nulls it after calling it, so setCallback must be
     * called again before each wanted notification.
     */
    private LocationCallback callback;

    /**
     * Coordinates are saved only for successful GPS, network or offline results.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        //保存经纬度
        if (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation
                || location.getLocType() == BDLocation.TypeOffLineLocation) {
            CommonDataManager.getInstance().getUserInfoCache().setLongitude(String.valueOf(location.getLongitude()));
            CommonDataManager.getInstance().getUserInfoCache().setLatitude(String.valueOf(location.getLatitude()));
        }
        // Builds the log text; the coordinate lines are written even for failed results, whatever
        // values the SDK reports for those.
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        // Only a GPS fix adds speed, satellite count, altitude, direction and address; a network
        // fix adds address and operator instead.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            //运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());// 位置语义化信息
        List<Poi> list = location.getPoiList();// POI数据
        // The POI list can be null, in which case no POI lines are written.
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        LogUtil.debug("BaiduLocationApiDem", sb.toString());
        // Runs after the cache update, so a callback can read the new coordinates; clearing it
        // afterwards makes later results call nothing.
        if (callback != null) {
            callback.onLocationReceived();
            callback = null;
        }
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }


    public interface LocationCallback {
        public void onLocationReceived();
    }
}
