// Stand-in for AMap's POI search (a map-data server). It searches pois.txt beside this class, loaded from the class
// path (one place a line: title|province|city|district|address|latitude|longitude), by keyword (in the title or
// address), city (when given) and distance from the bound's centre (nearest first when the bound asks for it), one
// page of the query at a time (pages count from 0); it answers the listener on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keyword, city;
        int pageSize = 20, pageNum;

        /**
         * The type argument is ignored, while AMap's search uses it to filter places by category.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.city = city == null ? "" : stripCity(city);
        }

        /**
         * Ignored here, whereas AMap then returns sub-places with each result.
         */
        public void requireSubPois(boolean require) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Thread(() -> {
            PoiResult result = null;
            int code = AMapException.CODE_AMAP_SUCCESS;
            try {
                result = new PoiResult(query, search());
            } catch (Exception e) {
                code = 1900;
            }
            final PoiResult answer = result;
            final int rCode = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onPoiSearched(answer, rCode);
                }
            });
        }).start();
    }

    private ArrayList<PoiItem> search() throws Exception {
        List<PoiItem> found = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PoiSearch.class.getResourceAsStream("pois.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split("\\|");
                if (fields.length < 7) {
                    continue;
                }
                PoiItem poi = new PoiItem(fields[0], fields[1], fields[2], fields[3], fields[4],
                        new LatLonPoint(Double.parseDouble(fields[5]), Double.parseDouble(fields[6])));
                boolean inCity = query.city.isEmpty() || stripCity(fields[2]).equals(query.city)
                        || stripCity(fields[1]).equals(query.city);
                if ((fields[0] + fields[4]).contains(query.keyword) && inCity
                        && (bound == null || distance(bound.center, poi.getLatLonPoint()) <= bound.radius)) {
                    found.add(poi);
                }
            }
        }
        if (bound != null && bound.distanceSort) {
            found.sort(Comparator.comparingDouble(p -> distance(bound.center, p.getLatLonPoint())));
        }
        int from = Math.min(found.size(), Math.max(0, query.pageNum) * query.pageSize);
        return new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize)));
    }

    private static String stripCity(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
