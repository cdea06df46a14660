/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location), which no registry serves.
 * It carries one fix of Android's LocationManager. The coordinates are the device's own (WGS-84);
 * the coordinate type is the label the app asked for (for example "bd09ll"): no transform is made.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    /** A fresh fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** The last fix the device kept, given at start. */
    public static final int TypeCacheLocation = 65;
    /** A fix worked out offline; this stand-in gives none. */
    public static final int TypeOffLineLocation = 66;
    /** A fresh fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String coorType;
    private final int locType;

    BDLocation(Location location, String coorType, int locType) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.radius = location.getAccuracy();
        this.coorType = coorType;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The fix's accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    /** 61 GPS fix, 161 network fix, 65 the last kept fix. */
    public int getLocType() {
        return locType;
    }
}
