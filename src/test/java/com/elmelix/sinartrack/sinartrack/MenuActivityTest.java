/*
 * Checks that every screen starts without failing: the menu's five buttons each open their screen,
 * and the rest are built directly with the extras they need. Map screens must have received their
 * map in onMapReady, and DetailAlarm must show its single marker.
 */
package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuActivityTest extends AppTestBase {

    /** The screen got the stand-in map of its fragment in onMapReady. */
    private static GoogleMap assertMapReady(Activity activity) throws Exception {
        GoogleMap map = mapOf(activity);
        // Reads the screen's private mMap by reflection, so a screen with no such field fails
        // here.
        Field field = activity.getClass().getDeclaredField("mMap");
        field.setAccessible(true);
        assertSame(map, field.get(activity));
        return map;
    }

    @Test
    public void menuOpensEveryScreenAndEveryScreenOpens() throws Exception {
        // MapsActivity can't be read by reflection (its LocationRequest field's type is incomplete):
        // onMapReady turns traffic on.
        assertTrue(mapOf(openFromMenu(R.id.btnMap, MapsActivity.class)).isTrafficEnabled());
        openFromMenu(R.id.btnVehicle, VehicleActivity.class);
        openFromMenu(R.id.btnPoiCount, Poi2Activity.class);
        openFromMenu(R.id.btnPoiList, PoiActivity.class);
        openFromMenu(R.id.btnAlarm, AlarmActivity.class);
        // Five menu screens opened, so five MenuActivity creations and POI fetches, still leave
        // the two POIs of the test data, as each answer clears the list before filling it.
        assertEquals(2, MenuActivity.mPoiArray.size());
        assertMapReady(Robolectric.buildActivity(PlaybackActivity.class, new Intent()).setup().get());
        Intent poi = new Intent().putExtra("ASSET_LIST", new ArrayList<Object>())
                .putExtra("Curr_Lat", "-6").putExtra("Curr_Lon", "106");
        assertMapReady(Robolectric.buildActivity(PoiDetailActivity.class, poi).setup().get());
        Robolectric.buildActivity(VehicleDetailActivity.class).setup();
        Robolectric.buildActivity(PopupAlarm.class).setup();
        // Lets work queued by these screens run, so a failure in it fails this test.
        idle();
    }

    @Test
    public void detailAlarmShowsItsMarker() throws Exception {
        GoogleMap map = assertMapReady(Robolectric.buildActivity(DetailAlarm.class).setup().get());
        Marker marker = map.getMarkers().get(0);
        assertEquals("Marker in Sydney", marker.getTitle());
        assertEquals(-34, marker.getPosition().latitude, 0);
        assertEquals(151, map.getCameraTarget().longitude, 0);
    }
}
