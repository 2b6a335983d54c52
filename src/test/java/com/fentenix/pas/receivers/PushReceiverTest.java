/*
 * Feeds JSON payloads through PushManager and reads the activity intent started on the
 * application. Type 1 with a stored position opens ParkingDetailActivity carrying the id, name,
 * city and a distance. Type 2 opens BillingDetailActivity carrying the order id. Type 1 without a
 * stored position, and type 3, start nothing.
 */
package com.fentenix.pas.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fentenix.pas.activitys.BillingDetailActivity;
import com.fentenix.pas.activitys.ParkingDetailActivity;
import com.fentenix.pas.utils.PrefUtils;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message's payload opens the parking detail (type 1) or the bill detail (type 2).
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().initialize(app);
    }

    private Intent push(String json) throws Exception {
        PushManager.getInstance().deliverMessage(app, json.getBytes("UTF-8"));
        // Idling the main looper runs any work the delivery posted before the intent is read.
        // getNextStartedActivity also consumes the intent, so each push sees only its own, and it
        // returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void typeOneOpensParkingDetailWithDistanceAndTypeTwoTheBill() throws Exception {
        // Stored position against the pushed one: Δlat 0.0013° ≈ 145 m and Δlon 0.0025° × cos
        // 39.9° ≈ 213 m, so the distance is about √(145² + 213²) ≈ 258 m, inside the asserted
        // range of 240–270.
        PrefUtils.putString(app, "latitude", "39.9100");
        PrefUtils.putString(app, "longitude", "116.4000");
        PrefUtils.putString(app, "city", "北京市");

        Intent parking = push("{\"type\":\"1\",\"latitude\":\"39.9087\",\"longitude\":\"116.3975\","
                + "\"parking_id\":\"1001\",\"alias\":\"天安门\"}");
        assertEquals(ParkingDetailActivity.class.getName(), parking.getComponent().getClassName());
        assertEquals("1001", parking.getStringExtra("parking_id"));
        assertEquals("天安门", parking.getStringExtra("name"));
        assertEquals("北京市", parking.getStringExtra("city"));
        double distance = parking.getDoubleExtra("distance", -1);
        assertTrue(String.valueOf(distance), distance > 240 && distance < 270);
        // The activity is started from the application rather than from an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((parking.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent bill = push("{\"type\":\"2\",\"pay_order_id\":\"P42\"}");
        assertEquals(BillingDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("P42", bill.getStringExtra("pay_order_id"));
    }

    @Test
    public void parkingPushWithoutAStoredPositionOpensNothing() throws Exception {
        // Robolectric gives each test fresh preferences, so no latitude or longitude is stored
        // here and no distance can be computed.
        assertNull(push("{\"type\":\"1\",\"latitude\":\"39.9087\",\"longitude\":\"116.3975\","
                + "\"parking_id\":\"1001\",\"alias\":\"天安门\"}"));
        assertNull(push("{\"type\":\"3\"}"));
    }
}
