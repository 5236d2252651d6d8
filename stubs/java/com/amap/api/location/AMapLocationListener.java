// Stand-in for AMap's location SDK (a device): receives the fixes of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
