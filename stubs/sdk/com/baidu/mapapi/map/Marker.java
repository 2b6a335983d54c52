// Stand-in for the Baidu map SDK's Marker: a marker on the map, drawn by MapView as a clickable
// image; a higher z-index draws it above (and lets it take the touch before) lower ones.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final LatLng position;
    final ImageView view;
    private int zIndex;

    Marker(LatLng position, ImageView view) {
        this.position = position;
        this.view = view;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        view.setZ(zIndex);
    }

    public int getZIndex() {
        return zIndex;
    }
}
