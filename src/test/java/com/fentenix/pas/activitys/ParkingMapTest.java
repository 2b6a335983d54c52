/*
 * Drives ParkingActivity and SearchParkingActivity under Robolectric against the StubSession
 * backend, and checks the parking list, the map markers, the place search and the no-city rules.
 * Parkings reach the list adapter from background work posted to the main looper, so each test
 * polls with waitFor until the row count is the one expected. setUp stores a last known GPS fix,
 * and places() sets the address the shadowed SDKInitializer geocoder gives back. City, name and
 * coordinates seen by the screens come from that address. Tests that need another place call
 * places() again before the action that should see it.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.fentenix.pas.R;
import com.fentenix.pas.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The parking map loads the parkings around a fix or a searched place; then the
 * rules of the map screen and the place search.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingMapTest extends StubSession {

    @Before
    public void setUp() throws Exception {
        // The fix uses the same coordinates as the geocoder answer on the next line, so the
        // location and the geocoded place agree.
        lastKnownFix(39.9100, 116.4000);
        places("北京市", "天安门", 39.9100, 116.4000);
    }

    /** What the geocoder behind the location and search stand-ins answers. */
    private static void places(String city, String name, double lat, double lon) {
        // Locality and feature name are set one by one. Callers that pass a null city get an
        // address whose getLocality() is null, which the screens treat as having no city.
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        address.setFeatureName(name);
        address.setLatitude(lat);
        address.setLongitude(lon);
        // From here on, the screens' geocoder lookups get this one-element list, until places() is
        // called again.
        shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));
    }

    private static ListView list(Activity activity) {
        // This list holds the rows even while map mode hides it, so counts can be read without
        // switching to list mode.
        return activity.findViewById(R.id.parking_list_mode);
    }

    private static String rowName(ListView list, int position) {
        // A fresh row is built through the adapter with a null convertView, so the check works
        // even when the list is hidden and has laid out no children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.parking_name)).getText().toString();
    }

    private static CheckBox modeBox(Activity activity) {
        // The mode checkbox is looked up in the action bar's custom view.
        return activity.getActionBar().getCustomView().findViewById(R.id.cb_parking_mode);
    }

    @Test
    public void fixLoadsNearbyParkingsAsMarkersAndRowsThatOpenTheDetail() throws Exception {
        Activity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        // Three parkings come back for the fix at 39.91, 116.40. waitFor keeps idling the main
        // looper until they reach the adapter.
        waitFor(() -> list(parking).getAdapter().getCount() == 3);

        // Loading also stores the geocoded city, and the latitude as the string 39.91 (39.9100
        // with its trailing zeros dropped).
        assertEquals("北京市", PrefUtils.getString(app, "city"));
        assertEquals("39.91", PrefUtils.getString(app, "latitude"));
        assertEquals("天安门", rowName(list(parking), 0));
        assertEquals("王府井", rowName(list(parking), 1));

        ListView rows = list(parking);
        // Position 0 and id 0 run the item listener as a tap on the first row.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent detail = shadowOf(parking).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("parking_id"));
        assertEquals("天安门", detail.getStringExtra("name"));
        // From the fix to 天安门 (39.9087, 116.3975): about 255 m.
        double distance = detail.getDoubleExtra("distance", -1);
        assertTrue(String.valueOf(distance), distance > 240 && distance < 270);

        // One marker a parking; the one drawn for list position 1 opens that parking.
        ViewGroup map = parking.findViewById(R.id.map_view);
        assertEquals(3 + 1, map.getChildCount()); // and the my-location point
        for (int i = 0; i < map.getChildCount(); i++) {
            // Markers are told apart only by their Z value. The loop taps the first view at Z 1
            // and then stops.
            if (map.getChildAt(i).getZ() == 1f) {
                map.getChildAt(i).performClick();
                break;
            }
        }
        // A marker tap starts the detail just as a row tap does, and 1002 is the id of the second
        // row.
        assertEquals("1002", shadowOf(parking).getNextStartedActivity()
                .getStringExtra("parking_id"));
    }

    @Test
    public void rowsAndTapsWorkWhereTheDecimalSeparatorIsAComma() throws Exception {
        // Saved here and restored in finally, because Locale.setDefault is JVM-wide and would
        // carry over into later tests.
        Locale locale = Locale.getDefault();
        // GERMANY writes a decimal as 255,3 rather than 255.3. The test passes only if the
        // distance still reaches the detail as a number in range.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
            waitFor(() -> list(parking).getAdapter().getCount() == 3);
            ListView rows = list(parking);
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            double distance = shadowOf(parking).getNextStartedActivity().getDoubleExtra("distance", -1);
            assertTrue(String.valueOf(distance), distance > 240 && distance < 270);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void searchedPlaceReloadsTheParkingsThere() throws Exception {
        Activity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        waitFor(() -> list(parking).getAdapter().getCount() == 3);

        // The search field opens SearchParkingActivity for a result. The intent is kept so the
        // result can be handed back to this screen later.
        parking.findViewById(R.id.search_field).performClick();
        ShadowActivity.IntentForResult open = shadowOf(parking).getNextStartedActivityForResult();
        // Built from the intent the map started, so the extras the map passed reach the search
        // screen.
        Activity search = Robolectric.buildActivity(SearchParkingActivity.class, open.intent)
                .setup().get();
        // Swapped after the map has loaded, so the search for 人民广场 geocodes to 31.2304, 121.4737.
        places("上海市", "人民广场", 31.2304, 121.4737);
        EditText field = search.findViewById(R.id.search_field);
        field.setText("人民广场");
        // Sends the keyboard's search action rather than clicking a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lv_before_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The item listener is given a null view and works from the position alone.
        found.performItemClick(null, 0, 0);

        assertTrue(search.isFinishing());
        Intent place = shadowOf(search).getResultIntent();
        assertEquals(121.4737, place.getDoubleExtra("longitude", 0), 1e-6);
        // Robolectric does not link the two activities, so the result code and intent are passed
        // to the map by hand. The map then reloads around the chosen place and finds a single
        // parking.
        shadowOf(parking).receiveResult(open.intent, shadowOf(search).getResultCode(), place);
        waitFor(() -> list(parking).getAdapter().getCount() == 1);
        assertEquals("人民广场", rowName(list(parking), 0));
    }

    @Test
    public void voiceSearchTakesTheRecognisedWords() throws Exception {
        // The search screen needs a stored city. It is set directly because no map screen runs
        // before this one.
        PrefUtils.putString(app, "city", "北京市");
        Activity search = Robolectric.buildActivity(SearchParkingActivity.class,
                new Intent(app, SearchParkingActivity.class).putExtra("VOICEEARCH", 1)).setup().get();
        ShadowActivity.IntentForResult speech = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

        ArrayList<String> words = new ArrayList<>(Collections.singletonList("王府井"));
        // Returns one recognised phrase with RESULT_OK. The screen puts it in the search field and
        // searches it, which gives one result.
        shadowOf(search).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
        ListView found = search.findViewById(R.id.lv_before_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("王府井", ((EditText) search.findViewById(R.id.search_field)).getText().toString());
    }

    @Test
    public void withoutACityNothingIsSearchedAndRelocationIsOffered() throws Exception {
        // The address has no locality: the fix resolves, but no city comes out of it.
        places(null, "天安门", 39.9100, 116.4000);
        Activity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        // Nothing should arrive here, so a single idle runs only the main looper work that is
        // already due.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, parking.findViewById(R.id.layout_relocation).getVisibility());
        assertEquals("暂时无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertNull(PrefUtils.getString(app, "city"));
        ((TextView) parking.findViewById(R.id.search_field)).setText("王府井");
        // Setting text on the map's search field while no city is stored shows this toast.
        assertEquals("无法获取城市信息，请重新定位", ShadowToast.getTextOfLatestToast());

        // Built without an intent, the search screen also checks for a city before it searches.
        Activity search = Robolectric.buildActivity(SearchParkingActivity.class).setup().get();
        EditText field = search.findViewById(R.id.search_field);
        field.setText("王府井");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("无法获取城市信息，请重新定位", ShadowToast.getTextOfLatestToast());
        // No adapter at all means no search was made, not just that a search came back empty.
        assertNull(((ListView) search.findViewById(R.id.lv_before_search)).getAdapter());
    }

    @Test
    public void listModeShowsTheListAndTheEmptyHintOnlyWithoutParkings() throws Exception {
        places(null, "天安门", 39.9100, 116.4000);
        Activity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        View hint = parking.findViewById(R.id.parking_list_empty);
        // The screen starts in map mode, with the list GONE.
        assertEquals(View.GONE, list(parking).getVisibility());

        // Each checkbox click toggles between map and list. The empty hint is shown only while the
        // list is visible and has no rows.
        modeBox(parking).performClick();
        assertEquals(View.VISIBLE, list(parking).getVisibility());
        assertEquals(View.VISIBLE, hint.getVisibility());
        modeBox(parking).performClick();
        assertEquals(View.GONE, list(parking).getVisibility());
        assertEquals(View.GONE, hint.getVisibility());

        // With parkings loaded the list shows without the hint.
        places("北京市", "天安门", 39.9100, 116.4000);
        // Relocation runs the lookup again, this time with the Beijing answer, and loads three
        // parkings while map mode is still on.
        parking.findViewById(R.id.btn_relocation).performClick();
        waitFor(() -> list(parking).getAdapter().getCount() == 3);
        modeBox(parking).performClick();
        assertEquals(View.VISIBLE, list(parking).getVisibility());
        assertEquals(View.GONE, hint.getVisibility());
    }
}
