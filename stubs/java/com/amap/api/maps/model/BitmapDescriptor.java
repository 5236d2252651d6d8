// Stand-in for AMap's marker icon (a renderer): markers are not drawn, so an icon holds nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
