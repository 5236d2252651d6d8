// Stand-in for AMap's search services (a map-data server): one place of the POI search.
package com.amap.api.services.core;

public class PoiItem {
    private final String title, provinceName, cityName, adName, snippet;
    private final LatLonPoint point;

    /**
     * Unlike AMap's PoiItem constructor (id, point, title, snippet), this one takes place names.
     */
    public PoiItem(String title, String provinceName, String cityName, String adName, String snippet, LatLonPoint point) {
        this.title = title;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
