// Stand-in for AMap's map controller (a renderer): keeps the camera, reports camera moves on the main
// thread, and runs the LocationSource while the view is resumed and my-location is enabled.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled, resumed, locating;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    AMap(MapView view) {
        this.view = view;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * The options are ignored: the marker gets no position or title from them, unlike AMap, which
     * builds the marker from its options.
     */
    public Marker addMarker(MarkerOptions options) {
        return new Marker(this);
    }

    public void animateCamera(CameraUpdate update) {
        final CameraPosition moved = camera = update.position;
        main.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
                cameraChangeListener.onCameraChangeFinish(moved);
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateLocating();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    /**
     * Ignored here, whereas AMap uses the type to set how the my-location layer behaves.
     */
    public void setMyLocationType(int type) {
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocating();
    }

    private void updateLocating() {
        boolean on = resumed && myLocationEnabled && locationSource != null;
        if (on != locating) {
            locating = on;
            if (on) {
                // Positions passed to this listener are discarded, so no my-location dot is drawn,
                // as AMap would draw one.
                locationSource.activate(location -> { });
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void showInfoWindow(final Marker marker) {
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window != null) {
            window.setOnClickListener(v -> {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            view.showInfoWindow(window);
        }
    }
}
