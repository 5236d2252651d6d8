// Stand-in for AMap's location SDK (a device): one position fix, as read by AMapLocationClient from settings.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String province = "", city = "", district = "", address = "";
    int errorCode;

    AMapLocation() {
        super("lbs");
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
