// Stand-in for AMap's marker options (a renderer): markers are not drawn, so icon and perspective have no effect.
package com.amap.api.maps.model;

public class MarkerOptions {
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }
}
