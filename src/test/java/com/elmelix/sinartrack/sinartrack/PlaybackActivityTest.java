/*
 * Tests the playback screen end to end. Each test opens the live map from the menu, waits for its
 * info window, taps the Playback item and waits until the day's route is drawn as one polyline.
 * Queries go through the query dialog, whose error label is read back. Loading and playback run
 * asynchronously, so the tests wait on polyline points, camera latitude, markers and snackbar
 * texts instead of asserting at once.
 */
package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlaybackActivityTest extends AppTestBase {

    /**
     * Set by openPlayback and read by query, waitForCamera and waitForSnackbar, so each test must
     * call openPlayback first.
     */
    private PlaybackActivity activity;
    private GoogleMap map;

    /** Opens playback from the live map's menu, for the vehicle the map follows. */
    private void openPlayback() {
        MapsActivity maps = openFromMenu(R.id.btnMap, MapsActivity.class);
        final GoogleMap liveMap = mapOf(maps);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return liveMap.getInfoWindow() != null;
            }
        });
        shadowOf(maps).clickMenuItem(R.id.mnPlayback);
        activity = startNext(maps, PlaybackActivity.class);
        map = mapOf(activity);
        // Today's route loads first, behind a progress dialog.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // One polyline is drawn even when today's route has no points; the first test
                // checks that it is empty.
                return map.getPolylines().size() == 1;
            }
        });
    }

    /** Fills the query dialog and taps its button; returns the dialog's message. */
    private String query(String dateFrom, String from, String dateTo, String to) {
        shadowOf(activity).clickMenuItem(R.id.mnQuery);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtDate)).setText(dateFrom);
        ((TextView) dialog.findViewById(R.id.editStart)).setText(from);
        ((TextView) dialog.findViewById(R.id.txtDateEnd)).setText(dateTo);
        ((TextView) dialog.findViewById(R.id.editEnd)).setText(to);
        dialog.findViewById(R.id.btnPopPlay).performClick();
        // The label is read after the click, so an empty string means the range passed the
        // dialog's checks and the query went ahead.
        return ((TextView) dialog.findViewById(R.id.txtErrorRadius)).getText().toString();
    }

    private void waitForCamera(final double latitude) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares with == and no tolerance, so callers pass the exact latitudes the
                // route's points carry, such as -6.02.
                return map.getCameraTarget().latitude == latitude;
            }
        });
    }

    private void waitForSnackbar(final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(snackbar(activity));
            }
        });
    }

    @Test
    public void playbackDrawsTodayThenTheQueriedDayAndPlaysIt() {
        openPlayback();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The first load spans today from 00:00 to 23:59, and %20 is the encoded space between
        // date and time, so starttime=<today>%2000:00 reads as "<today> 00:00".
        assertEquals(MenuActivity.baseUrl + "/androsinar/api/history?objectid=1&starttime=" + today
                + "%2000:00&endtime=" + today + "%2023:59", activity.getIntent().getStringExtra("URL"));
        assertEquals(0, map.getPolylines().get(0).getPoints().size());
        assertNull(snackbar(activity));

        // A whole day from 00:00 to 23:59 is accepted, and the route is redrawn with three points,
        // the last at latitude -6.03.
        assertEquals("", query("2026-01-10", "00:00", "2026-01-10", "23:59"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 3;
            }
        });
        assertEquals(-6.03, map.getPolylines().get(0).getPoints().get(2).latitude, 0);

        ((SeekBar) activity.findViewById(R.id.seekSpeed)).setProgress(0);
        activity.findViewById(R.id.imgPlay).performClick();
        // While the run plays, Pause is shown in place of Play; Play shows again once the run has
        // finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPause).getVisibility());
        waitForSnackbar("Playback Finished !");
        // A finished run leaves one marker per route point (three), the camera on the last point
        // and an info window with the last record's time.
        assertEquals(3, map.getMarkers().size());
        assertEquals(-6.03, map.getCameraTarget().latitude, 0);
        assertTrue(texts(map.getInfoWindow()).contains(": 2026-01-10 23:59:30|"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPlay).getVisibility());

        activity.findViewById(R.id.imgPlay).performClick();
        // Stop right after Play gives the stopped snackbar; a Pause right after Play leaves fewer
        // than three markers, because the run was cut short.
        activity.findViewById(R.id.imgStop).performClick();
        waitForSnackbar("Playback Stopped!");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPlay).getVisibility());
        activity.findViewById(R.id.imgPlay).performClick();
        activity.findViewById(R.id.imgPause).performClick();
        waitForSnackbar("Playback Paused!");
        assertTrue(map.getMarkers().size() < 3);

        // Resumed, paused once the second record shows, stopped after the run ended: Play starts over.
        activity.findViewById(R.id.imgPlay).performClick();
        waitForCamera(-6.02);
        activity.findViewById(R.id.imgPause).performClick();
        waitForCamera(-6.03);
        activity.findViewById(R.id.imgStop).performClick();
        // The first marker at -6.01 is the route's first point, which shows the run began again
        // from the start.
        activity.findViewById(R.id.imgPlay).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMarkers().isEmpty();
            }
        });
        assertEquals(-6.01, map.getMarkers().get(0).getPosition().latitude, 0);

        shadowOf(activity).clickMenuItem(R.id.mnMapType);
        Dialog types = ShadowDialog.getLatestDialog();
        ((RadioButton) types.findViewById(R.id.optTerrain)).setChecked(true);
        // The checked radio button takes effect only when the dialog's button is tapped.
        types.findViewById(R.id.btnDialog).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
    }

    @Test
    public void queryRangeIsAtMostOneDayAndEndsAfterItsStart() {
        openPlayback();
        // 08:00 to 08:01 on the next day is one minute over 24 hours and is refused, while 08:00
        // to 08:00 on the next day is exactly 24 hours and passes; 12:00 to 11:59 on the same day
        // ends before it starts.
        assertEquals("*Can't Query more than 1 day !", query("2026-01-10", "08:00", "2026-01-11", "08:01"));
        assertEquals("*End Time Must be Higher than StartTime !", query("2026-01-10", "12:00", "2026-01-10", "11:59"));
        assertEquals("", query("2026-01-10", "08:00", "2026-01-11", "08:00"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The accepted 24-hour range, which spans two dates, draws four points.
                return map.getPolylines().size() == 1 && map.getPolylines().get(0).getPoints().size() == 4;
            }
        });
    }
}
