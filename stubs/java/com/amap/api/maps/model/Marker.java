// Stand-in for AMap's map marker (a renderer): keeps title and position (one pinned to a screen point is where the
// camera is); the info window goes to the map view.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private String title;
    private LatLng position;
    private int pixelY;

    public Marker(AMap map) {
        this.map = map;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return pixelY > 0 ? map.getCameraPosition().target : position;
    }

    public void setPositionByPixels(int x, int y) {
        pixelY = y;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
