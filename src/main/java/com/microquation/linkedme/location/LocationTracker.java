/*
 * Receives Android LocationManager updates as a LocationListener. It buffers each non-null fix
 * that is not at exactly 0,0 and keeps a copy of the newest one. drainLocations hands the buffer
 * to the caller and empties it, so a fix appears in at most one drain. GPS and network
 * provider-disabled events are forwarded to the LocationCallback, and other provider events are
 * ignored.
 */
package com.microquation.linkedme.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.microquation.linkedme.util.LinkedMeLogger;

import java.util.ArrayList;

/**
 * 位置信息追踪
 */
public class LocationTracker implements LocationListener {

    private LocationCallback callback;
    private ArrayList<Location> locations;
    private Location lastLocation;

    public LocationTracker(LocationCallback callback) {
        this.callback = callback;
        this.locations = new ArrayList<>();
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Copies the buffer before clearing it, so the returned list keeps its items after the
     * tracker's own list is emptied.
     */
    public ArrayList<Location> drainLocations() {
        ArrayList<Location> ret = new ArrayList<>();
        ret.addAll(this.locations);
        this.locations.clear();
        return ret;
    }

    @Override
    public void onLocationChanged(Location location) {
        LinkedMeLogger.log("更新地理位置数据onLocationChanged()");
        if (location != null) {
            LinkedMeLogger.log("onLocationChanged = " + location.getLongitude() + "," + location.getLatitude());
            // A fix is dropped only when both latitude and longitude are exactly 0.0. One nonzero
            // value is enough to keep it.
            if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
                this.locations.add(location);

                // The first fix is copied into a new Location, and later fixes are copied into
                // that same object with set. Once set, getLastLocation returns one instance
                // holding the latest values.
                if (lastLocation == null) {
                    this.lastLocation = new Location(location);
                } else {
                    this.lastLocation.set(location);
                }
                // The callback is told of the change only when its isEnabled() returns false.
                if (!callback.isEnabled()) {
                    this.callback.onLocationChanged(lastLocation);
                    LinkedMeLogger.log("onLocationChanged()，通知地理位置信息变更！");
                }
            }

        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider names other than GPS and network trigger no callback.
        if (TextUtils.equals(provider, LocationManager.GPS_PROVIDER))
            this.callback.onGpsDisabled();
        if (TextUtils.equals(provider, LocationManager.NETWORK_PROVIDER))
            this.callback.onNetworkDisabled();
    }


    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
