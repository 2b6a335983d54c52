// Stand-in for the Baidu location SDK's LocationClient: takes fixes from Android's
// LocationManager (the newest last-known location of its providers) and the city from the map
// services' android.location.Geocoder (SDKInitializer), and hands them to the listeners on the
// main thread, once or every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(scan);
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one fix now, besides the scan. */
    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        BDLocation fix = takeFix();
        // When no provider has a last-known location, the listeners are not called at all; the
        // Baidu SDK instead reports a failed fix through the listener with an error location type.
        if (fix == null) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }

    /**
     * Only reads Android's last-known locations and never asks for a new one, so a fix can be old
     * or absent; the Baidu SDK runs its own positioning.
     */
    private BDLocation takeFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider: ask the next one
            }
        }
        if (best == null) {
            return null;
        }
        String city = null;
        if (option.needAddress && SDKInitializer.getGeocoder() != null) {
            try {
                List<Address> found = SDKInitializer.getGeocoder()
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                }
            } catch (Exception e) {
                // geocoder unreachable: the fix goes without its city
            }
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), city);
    }
}
