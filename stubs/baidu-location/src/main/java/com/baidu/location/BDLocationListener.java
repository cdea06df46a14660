/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location), which no registry serves.
 * LocationClient calls it on the main thread with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
