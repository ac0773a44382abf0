// Stand-in for Baidu location's LocationClient (com.baidu.location, a location service): no Baidu
// server is asked. start() and requestLocation() report the newest last-known location of the
// platform's LocationManager (GPS or network type), or a failed fix (TypeCriteriaException) when
// it knows none or may not be asked; listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    /**
     * Reports again; does nothing before start.
     */
    public void requestLocation() {
        if (started) report();
    }

    private void report() {
        BDLocation result = locate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(result);
            }
        });
    }

    private BDLocation locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        BDLocation result = new BDLocation();
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(best != null ? best.getTime() : System.currentTimeMillis()));
        if (best == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(best.getProvider());
        result.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        result.radius = best.getAccuracy();
        result.altitude = best.getAltitude();
        result.direction = best.getBearing();
        // Baidu reports speed in km/h.
        result.speed = best.getSpeed() * 3.6f;
        result.satelliteNumber = best.getExtras() != null ? best.getExtras().getInt("satellites") : 0;
        return result;
    }
}
