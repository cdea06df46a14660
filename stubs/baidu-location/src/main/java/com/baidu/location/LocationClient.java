/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location), which no registry serves.
 * A small replacement that reports the device's location from Android's LocationManager: at
 * start it gives the newest fix the device kept, then asks the GPS (when the option opens it) and
 * network providers for fixes every scan span. Fixes reach the listeners on the main thread.
 * The coordinates are not transformed: the coordinate type ("bd09ll") is only a label here.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);

        Location newest = null;
        for (String provider : providers) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: nothing kept from it.
            }
        }
        if (newest != null) {
            final Location cached = newest;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(cached, BDLocation.TypeCacheLocation);
                }
            });
        }

        long span = Math.max(0, option.scanSpan);
        for (String provider : providers) {
            long minTime = LocationManager.GPS_PROVIDER.equals(provider) && option.locationNotify
                    ? 1000 : span;
            try {
                locationManager.requestLocationUpdates(provider, minTime, 0, providerListener,
                        Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider: the other provider still reports.
            }
        }
    }

    /** Stops asking the providers; a fix already posted is dropped. */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(providerListener);
    }

    @SuppressWarnings("deprecation")
    private void deliver(Location location, int locType) {
        if (!option.enableSimulateGps && location.isFromMockProvider()) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location, option.coorType, locType);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
