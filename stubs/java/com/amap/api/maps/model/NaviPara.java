// Stand-in for AMap's navigation parameters (target point and route style).
package com.amap.api.maps.model;

public class NaviPara {
    public void setTargetPoint(LatLng targetPoint) {
    }

    public void setNaviStyle(int naviStyle) {
    }
}
