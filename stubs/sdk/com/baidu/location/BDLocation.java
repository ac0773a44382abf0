// Stand-in for Baidu location's BDLocation (com.baidu.location): one fix, or a failed one, as
// getLocType tells.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time;
    double latitude;
    double longitude;
    float radius;
    double altitude;
    float direction;
    float speed;
    int satelliteNumber;

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    /**
     * No address lookup is made, so null.
     */
    public String getAddrStr() {
        return null;
    }

    /**
     * The mobile operator; 0 is unknown.
     */
    public int getOperators() {
        return 0;
    }

    public String getLocationDescribe() {
        return null;
    }

    /**
     * No places are looked up, so null.
     */
    public List<Poi> getPoiList() {
        return null;
    }
}
