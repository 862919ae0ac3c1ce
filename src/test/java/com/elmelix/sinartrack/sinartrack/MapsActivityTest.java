/*
 * Opens the live map from the menu against the stub server and waits until all six markers exist
 * before checking what the screen shows. The tests drive the refresh timer by moving the looper
 * clock, edit the served data between refreshes, toggle the layer boxes, pick vehicles through the
 * screen's search and dialogs, and send connectivity broadcasts. Markers are found by latitude, as
 * every vehicle and POI in the test data has its own.
 */
package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MapsActivityTest extends AppTestBase {

    private MapsActivity activity;
    private GoogleMap map;

    private void openMap() {
        activity = openFromMenu(R.id.btnMap, MapsActivity.class);
        map = mapOf(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Six is four vehicles plus two POIs: the vehicle box later shows four markers,
                // and the POI box adds two to the one followed vehicle.
                return map.getMarkers().size() == 6;
            }
        });
    }

    /** The marker at the given latitude, vehicle or POI. */
    private Marker markerAt(double latitude) {
        for (Marker marker : map.getMarkers()) {
            // An exact double comparison, so callers pass the latitude exactly as the map holds
            // it.
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + latitude);
    }

    private int visibleMarkers() {
        int visible = 0;
        for (Marker marker : map.getMarkers()) {
            visible += marker.isVisible() ? 1 : 0;
        }
        return visible;
    }

    private void waitForInfoWindow(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A prefix match lets a test check only the first fields of the window.
                return map.getInfoWindow() != null && texts(map.getInfoWindow()).startsWith(text);
            }
        });
    }

    @Test
    public void liveMapShowsFirstVehicleFollowedAndPoisHidden() {
        openMap();
        assertEquals(1, visibleMarkers());
        assertTrue(markerAt(-5.9982).isVisible());
        assertEquals(-5.9982, map.getCameraTarget().latitude, 0);
        assertEquals(15f, map.getCameraZoom(), 0);
        // Mileage 1234.9 in the data shows as "1,234 km", so the fraction is dropped rather than
        // rounded.
        assertEquals("AB 100 CD|: 2026-01-10 10:00:00|: 40 kph|: 1,234 km|: ACC on|", texts(map.getInfoWindow()));
        // The POI marker already exists, with its name as title, but stays hidden while the POI
        // box is off.
        assertFalse(markerAt(-6.0).isVisible());
        assertEquals("Depot Alpha", markerAt(-6.0).getTitle());
        assertTrue(map.isTrafficEnabled());
    }

    @Test
    public void refreshMovesTheFollowedMarkerEveryIntervalMinutes() throws Exception {
        MapsActivity.putPref("Interval", "2", RuntimeEnvironment.getApplication());
        openMap();
        // Rewrites the first vehicle's status, speed, mileage and position in the served file; the
        // screen sees it only at its next fetch.
        editData("vehicles.csv", "ACC on, GPS ok|0811|40|1234.9|90|-5.9982|106.0", "ACC off|0811|0|1240|90|-5.9|106.2");
        pass(Duration.ofMinutes(1));
        idle();
        // One minute into a two-minute interval nothing has been fetched yet.
        assertEquals(-5.9982, markerAt(-5.9982).getPosition().latitude, 0);
        pass(Duration.ofMinutes(1));
        waitForInfoWindow("AB 100 CD|: 2026-01-10 10:00:00|: 0 kph|: 1,240 km|: ACC off|");
        assertEquals(106.2, map.getInfoWindowMarker().getPosition().longitude, 0);
        assertEquals(-5.9, map.getCameraTarget().latitude, 0);
        // Still six markers: the refresh moves the existing markers instead of adding new ones.
        assertEquals(6, map.getMarkers().size());
    }

    @Test
    public void intervalDefaultsToOneMinuteAndIsStored() throws Exception {
        openMap();
        // No Interval was stored before this test, so the screen writes its default "1" itself.
        assertEquals("1", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("Interval", null));
        editData("vehicles.csv", "-5.9982|106.0", "-5.9|106.2");
        // With that default, one minute is enough for the camera to follow the moved vehicle.
        pass(Duration.ofMinutes(1));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getCameraTarget().latitude == -5.9;
            }
        });
    }

    @Test
    public void layerBoxesShowAndHideVehiclesPoisAndTraffic() {
        openMap();
        ((CheckBox) activity.findViewById(R.id.swAsset)).setChecked(true);
        assertEquals(4, visibleMarkers());
        ((CheckBox) activity.findViewById(R.id.swAsset)).setChecked(false);
        // Unchecking hides the other vehicles but keeps the followed one visible.
        assertEquals(1, visibleMarkers());
        assertTrue(markerAt(-5.9982).isVisible());
        ((CheckBox) activity.findViewById(R.id.swPoi)).setChecked(true);
        // Three is the followed vehicle plus both POIs.
        assertEquals(3, visibleMarkers());
        ((CheckBox) activity.findViewById(R.id.swPoi)).setChecked(false);
        assertEquals(1, visibleMarkers());
        ((CheckBox) activity.findViewById(R.id.swTraffic)).setChecked(false);
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void findingAVehicleShowsItsMarkerAndInfoWindow() {
        openMap();
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.txtSearch);
        search.setText("QQ 400");
        // The listener is called directly with no views and position 0, as a tap on the first
        // suggestion would.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The found vehicle becomes visible although the vehicle box is off.
        assertTrue(markerAt(-7.6).isVisible());
        assertEquals(-7.6, map.getCameraTarget().latitude, 0);
        waitForInfoWindow("QQ 400|");

        activity.findViewById(R.id.imgList).performClick();
        idle();
        ListView summary = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvCounter);
        // The summary dialog lists one row per vehicle; row 2 is ZZ 300 at latitude -7.5.
        assertEquals(4, summary.getCount());
        shadowOf(summary).performItemClick(2);
        assertEquals(-7.5, map.getCameraTarget().latitude, 0);
        waitForInfoWindow("ZZ 300|");

        activity.findViewById(R.id.imgFolder).performClick();
        idle();
        Dialog groups = ShadowDialog.getLatestDialog();
        ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.lvExp);
        // Two groups; the first child of group 1 is ab 200 xy.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(1);
        View southFirst = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        // Binding another child after southFirst checks that a child view keeps its own vehicle
        // and does not take the one bound last.
        list.getExpandableListAdapter().getChildView(0, 1, true, null, list);
        southFirst.performClick();
        assertFalse(groups.isShowing());
        assertEquals(-5.99818, map.getCameraTarget().latitude, 0);
        waitForInfoWindow("ab 200 xy|");
    }

    @Test
    public void tappingAMarkerOpensItsVehicleOrPoiInfoWindow() {
        openMap();
        ((CheckBox) activity.findViewById(R.id.swPoi)).setChecked(true);
        map.clickMarker(markerAt(-7.0));
        // A POI window shows only the name and coordinates, here -7.0 and 107.0.
        assertEquals("depot beta|-7.0|107.0|", texts(map.getInfoWindow()));
        assertEquals(-7.0, map.getCameraTarget().latitude, 0);
        map.clickMarker(markerAt(-5.99818));
        waitForInfoWindow("ab 200 xy|: 2026-01-10 10:00:00|: 0 kph|: 2,000 km|: ACC off, sos|");
    }

    @Test
    public void mapTypeDialogSetsTheMapType() {
        openMap();
        // The dialog opens with Normal checked; the choice takes effect when the dialog's button
        // is tapped.
        shadowOf(activity).clickMenuItem(R.id.mnMapType);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.optNormal)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.optSatellite)).setChecked(true);
        dialog.findViewById(R.id.btnDialog).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void offlineShowsSnackbarAndPausesRefresh() throws Exception {
        openMap();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnected() answers false.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast reaches the receiver that MyApplication registers at run time, which tells
        // the screen.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Internet Connection Not Found", snackbar(activity));
        editData("vehicles.csv", "-5.9982|106.0", "-5.9|106.2");
        pass(Duration.ofMinutes(1));
        idle();
        // The camera stays put: no refresh moved it during the offline minute.
        assertEquals(-5.9982, map.getCameraTarget().latitude, 0);

        // A connected Wi-Fi network makes isConnected() true again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Internet Connected", snackbar(activity));
        pass(Duration.ofMinutes(1));
        // The next minute's refresh picks up the edited position.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getCameraTarget().latitude == -5.9;
            }
        });
    }

    @Test
    public void serverErrorOnVehiclesShowsError() throws Exception {
        // Only the vehicle request fails (a speed that is no number answers 400), so the POI
        // request's own error snackbar can't replace this one.
        editData("vehicles.csv", "|40|1234.9|", "|forty|1234.9|");
        final MapsActivity maps = openFromMenu(R.id.btnMap, MapsActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Error on put Assets to Map !".equals(snackbar(maps));
            }
        });
    }
}
