// Stand-in for the Baidu location SDK's GeofenceClient. The app only creates it and adds no
// geofence, so it has nothing to watch.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
