// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that draws its BaiduMap without
// base map tiles. Markers are clickable image children and the my-location point a dot, placed
// by Web Mercator projection around the map status' centre and zoom; a tap elsewhere reports
// its point to the map-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final ImageView myLocationView;
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.rgb(30, 110, 230));
        dot.setIntrinsicWidth(24);
        dot.setIntrinsicHeight(24);
        myLocationView = new ImageView(context);
        myLocationView.setImageDrawable(dot);
        myLocationView.setVisibility(GONE);
        addView(myLocationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This map draws no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    /** Nothing is drawn between frames, so there is nothing to pause or resume. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
        if (!loaded) {
            loaded = true;
            post(() -> {
                if (map.mapLoadedCallback != null) {
                    map.mapLoadedCallback.onMapLoaded();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.mapClickListener != null) {
            MapStatus status = map.getMapStatus();
            double world = 256 * Math.pow(2, status.zoom);
            double x = (event.getX() - getWidth() / 2.0) / world + mercatorX(status.target.longitude);
            double y = (event.getY() - getHeight() / 2.0) / world + mercatorY(status.target.latitude);
            map.mapClickListener.onMapClick(new LatLng(
                    Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180));
        }
        return true;
    }

    /** Puts every marker (its bottom centre) and the my-location dot (its centre) on its point. */
    void place() {
        for (Marker marker : map.markers) {
            put(marker.view, marker.position, 1f);
        }
        MyLocationData data = map.getLocationData();
        boolean show = map.myLocationEnabled && data != null;
        myLocationView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            if (map.locationConfig != null && map.locationConfig.customMarker != null) {
                myLocationView.setImageDrawable(new BitmapDrawable(getResources(),
                        map.locationConfig.customMarker.bitmap));
            }
            put(myLocationView, new LatLng(data.latitude, data.longitude), 0.5f);
        }
    }

    private void put(View child, LatLng point, float anchorY) {
        if (point == null) {
            return;
        }
        MapStatus status = map.getMapStatus();
        double world = 256 * Math.pow(2, status.zoom);
        double x = (mercatorX(point.longitude) - mercatorX(status.target.longitude)) * world + getWidth() / 2.0;
        double y = (mercatorY(point.latitude) - mercatorY(status.target.latitude)) * world + getHeight() / 2.0;
        child.setTranslationX((float) x - child.getMeasuredWidth() / 2f);
        child.setTranslationY((float) y - child.getMeasuredHeight() * anchorY);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
