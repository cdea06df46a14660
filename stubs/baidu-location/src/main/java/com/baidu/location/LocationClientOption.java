/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location), which no registry serves.
 * Only the setters the app calls; LocationClient reads them when it starts.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network together. */
        Hight_Accuracy
    }

    String coorType = "wgs84";
    int scanSpan;
    boolean openGps;
    boolean locationNotify;
    boolean enableSimulateGps;

    /** The one mode there is, GPS with network, is what LocationClient.start() does. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The label put on each fix; the coordinates are not transformed. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** When true, GPS fixes come once a second while GPS has them, whatever the scan span. */
    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    /** No separate location process runs here, so there is nothing to keep alive or kill. */
    public void setIgnoreKillProcess(boolean ignore) {
    }

    /** When false, fixes from a mock (simulated) provider are dropped. */
    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }
}
