package com.welrovia.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Follows the device's location through the GPS and network providers.
 */
public class GpsTracker implements LocationListener {
    private LocationManager locationManager;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    /**
     * requestLocationUpdates without a Looper delivers on the calling thread, so that thread needs
     * one, e.g. the main thread.
     */
    public GpsTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startUpdates();
    }

    private void startUpdates() {
        try {
            // Both providers are registered, and whichever reports last sets the position.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Updates at most once a minute, or after 10 metres.
                locationManager.requestLocationUpdates(provider, 60000, 10, this);
                // A stored fix gives a position at once, before the first update arrives. It may
                // be old.
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
        } catch (SecurityException notPermitted) {
            // Asked again by canGetLocation once the user has granted the permission.
        }
    }

    /** Whether a location is known; tries again to start updates while none is. */
    public boolean canGetLocation() {
        // Registering the same listener again replaces its earlier request for that provider.
        if (!canGetLocation) {
            startUpdates();
        }
        return canGetLocation;
    }

    /**
     * 0 until a location is known, so check canGetLocation first.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Stops updates from every provider. canGetLocation still reports the last fix afterwards.
     */
    public void stopUsingGps() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        canGetLocation = true;
    }
}
