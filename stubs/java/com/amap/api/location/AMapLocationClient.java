// Stand-in for AMap's location SDK (a device). It reports the position that the system properties amap.lat and
// amap.lng give (with the optional amap.province, amap.city, amap.district, amap.address), or a fix without a position
// when none is set; on the main thread, once or every 2 s as the option says. A nonzero amap.error makes it report a
// failed fix with that error code and no position (AMap's codes, e.g. 12: no location permission).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) {
                main.postDelayed(this, 2000);
            }
            if (listener != null) {
                listener.onLocationChanged(readLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readLocation() {
        AMapLocation location = new AMapLocation();
        location.errorCode = Integer.parseInt(System.getProperty("amap.error", "0"));
        if (location.errorCode != 0) {
            return location;
        }
        String lat = System.getProperty("amap.lat"), lng = System.getProperty("amap.lng");
        try {
            double latitude = Double.parseDouble(lat), longitude = Double.parseDouble(lng);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        } catch (RuntimeException e) {
            return location;
        }
        location.province = System.getProperty("amap.province", "");
        location.city = System.getProperty("amap.city", "");
        location.district = System.getProperty("amap.district", "");
        location.address = System.getProperty("amap.address", "");
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
