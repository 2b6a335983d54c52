// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView (map status, my-location
// data, markers) and its listeners. MapView draws that state; a marker's click reaches the
// marker-click listener.
package com.baidu.mapapi.map;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private MyLocationData locationData;
    boolean myLocationEnabled;
    MyLocationConfiguration locationConfig;
    OnMapClickListener mapClickListener;
    OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Marker addOverlay(OverlayOptions options) {
        // Only markers can be added here. Any other OverlayOptions fails this cast with a
        // ClassCastException, whereas Baidu's BaiduMap also takes other overlays such as polylines
        // and circles.
        MarkerOptions markerOptions = (MarkerOptions) options;
        ImageView image = new ImageView(view.getContext());
        if (markerOptions.icon != null) {
            image.setImageBitmap(markerOptions.icon.bitmap);
        }
        final Marker marker = new Marker(markerOptions.position, image);
        marker.setZIndex(markerOptions.zIndex);
        image.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        markers.add(marker);
        view.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.place();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : markers) {
            view.removeView(marker.view);
        }
        markers.clear();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The new status applies at once, and markers are re-placed in the same call, with none of
        // the animated move that Baidu's animateMapStatus makes.
        status = update.status;
        view.place();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.place();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        locationConfig = config;
        view.place();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        view.place();
    }

    /** The last my-location data set, or null before any. */
    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
