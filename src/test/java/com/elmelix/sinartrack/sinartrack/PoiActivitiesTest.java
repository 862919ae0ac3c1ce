/*
 * Tests the two POI screens opened from the menu: the vehicle count per POI, with its
 * nearby-vehicles dialog, icons, detail map and search, and the plain POI list. openList opens a
 * screen, keeps its ListView in the shared field and waits until an adapter is set. row then
 * builds row views from that adapter for the text and icon checks.
 */
package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PoiActivitiesTest extends AppTestBase {

    private ListView list;

    private <T extends android.app.Activity> T openList(int button, Class<T> screen) {
        T activity = openFromMenu(button, screen);
        list = (ListView) activity.findViewById(R.id.listView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return activity;
    }

    private View row(int position) {
        // Passing no recycled view builds a new row on each call, so assertions see the adapter's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Depot Alpha counts one vehicle and depot beta none; tapping a zero count shows a snackbar
     * instead of the dialog.
     */
    @Test
    public void poiCountsVehiclesWithin201mAndCountOpensThem() throws Exception {
        Poi2Activity activity = openList(R.id.btnPoiCount, Poi2Activity.class);
        assertEquals("Depot Alpha|1|", texts(row(0)));
        assertEquals("depot beta|0|", texts(row(1)));
        row(0).findViewById(R.id.btnCount).performClick();
        idle();
        ListView nearby = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvCounter);
        assertEquals(1, nearby.getCount());
        assertEquals("AB 100 CD|ACC on|2026-01-10 10:00:00|", texts(nearby.getAdapter().getView(0, null, nearby)));
        row(1).findViewById(R.id.btnCount).performClick();
        idle();
        assertEquals("No Asset Found", snackbar(activity));

        // A refresh while filtered recounts every POI, and clearing the query shows them all.
        search(activity, "DEPOT B");
        assertEquals(1, list.getAdapter().getCount());
        // Depot Alpha lies at latitude -6.0, the detail map's camera target. In latitude alone,
        // the old gap of 0.00182 degrees is about 202 m and the new gap of 0.0015 is about 167 m.
        // The edit therefore brings the vehicle inside the 201 m that the test name gives, and
        // Alpha's count rises from 1 to 2 after the refresh.
        editData("vehicles.csv", "|-5.99818|106.0|", "|-5.9985|106.0|");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(row(0)).equals("Depot Alpha|2|");
            }
        });
        search(activity, "");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void poiIconComesFromTheServerOrShowsTheErrorImage() {
        openList(R.id.btnPoiCount, Poi2Activity.class);
        final View alpha = row(0), beta = row(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return iconOf(alpha) != null && iconOf(beta) != null;
            }
        });
        // A served icon is loaded through Picasso, recognised by its drawable's class name; beta's
        // icon falls back to the error image resource.
        assertTrue(iconOf(alpha).getClass().getName().contains("Picasso"));
        assertEquals(R.drawable.ic_error_image_pic, shadowOf(iconOf(beta)).getCreatedFromResId());
    }

    private static android.graphics.drawable.Drawable iconOf(View row) {
        return ((android.widget.ImageView) row.findViewById(R.id.imgType)).getDrawable();
    }

    @Test
    public void poiRowOpensItsMapWithNearbyVehicles() {
        Poi2Activity activity = openList(R.id.btnPoiCount, Poi2Activity.class);
        row(0).performClick();
        PoiDetailActivity detail = startNext(activity, PoiDetailActivity.class);
        final GoogleMap map = mapOf(detail);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        // The POI marker is added first and the vehicle second, so the indexes pick each one.
        Marker poi = map.getMarkers().get(0), vehicle = map.getMarkers().get(1);
        assertEquals("Depot Alpha", poi.getTitle());
        assertEquals(-6.0, map.getCameraTarget().latitude, 0);
        assertEquals(18f, map.getCameraZoom(), 0);
        assertEquals(-5.9982, vehicle.getPosition().latitude, 0);
        map.clickMarker(vehicle);
        // The info window shows speed in kph and distance with grouped digits, such as 1,234 km.
        assertEquals("AB 100 CD| : 2026-01-10 10:00:00| : 40 kph| : 1,234 km| : ACC on|", texts(map.getInfoWindow()));
    }

    @Test
    public void poiListShowsUserPoisAndSearchFilters() {
        PoiActivity activity = openList(R.id.btnPoiList, PoiActivity.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Depot Alpha|", texts(row(0)));
        // Search ignores case: ALPHA matches Depot Alpha.
        search(activity, "ALPHA");
        assertEquals(1, list.getAdapter().getCount());
        search(activity, "");
        assertEquals(2, list.getAdapter().getCount());
    }
}
