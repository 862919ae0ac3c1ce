/*
 * Drives the alarm report as a user does: opens it from the menu, picks a vehicle through the
 * picker popup, sets a date and time range, taps query and reads each row as its TextViews' texts
 * joined by '|'. Expected rows come from the stub server's test data, and each wait polls until
 * the asynchronous answer shows. The last test starts both pickers directly and checks their list,
 * search filter and result extras.
 */
package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AlarmActivityTest extends AppTestBase {

    private AlarmActivity activity;
    private ListView list;

    private void openReport() {
        activity = openFromMenu(R.id.btnAlarm, AlarmActivity.class);
        list = (ListView) activity.findViewById(R.id.listView);
    }

    /** Picks a vehicle as the user does: the asset menu item opens PopupVehicle, a card is tapped. */
    private void pickVehicle(int position) {
        shadowOf(activity).clickMenuItem(R.id.menu_asset);
        // The asset item starts the popup for a result, so the popup is built from that intent and
        // its result is fed back below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        final PopupVehicle popup = Robolectric.buildActivity(PopupVehicle.class, request.intent).setup().get();
        final ListView vehicles = (ListView) popup.findViewById(R.id.listViewAsset);
        // The popup's adapter appears only after its request to the stub server answers.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return vehicles.getAdapter() != null;
            }
        });
        // The tap goes to the row's card1 view, not to the ListView item, and that is enough for
        // the popup to finish.
        vehicles.getAdapter().getView(position, null, vehicles).findViewById(R.id.card1).performClick();
        assertTrue(popup.isFinishing());
        // Delivers the popup's result code and intent to the report's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    private void query(int y, int m, int d, int hour, int minute, int yEnd, int mEnd, int dEnd, int hourEnd, int minuteEnd) {
        // Months are zero-based: m = 0 with d = 10 yields rows dated 2026-01-10; both dates are
        // set in one call, then both times.
        activity.onDateSet(null, y, m, d, yEnd, mEnd, dEnd);
        activity.onTimeSet(null, hour, minute, hourEnd, minuteEnd);
        activity.findViewById(R.id.btnQuery).performClick();
    }

    private String rows() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private void waitForRows(final String rows) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole text, so rows left from an earlier query keep the wait going
                // until the new ones replace them.
                return list.getAdapter() != null && rows().equals(rows);
            }
        });
    }

    @Test
    public void reportListsThePickedVehiclesAlarmsInTheRange() {
        openReport();
        pickVehicle(1);
        // The picked vehicle shows as its name and its id, here "ab 200 xy" with id 2.
        assertEquals("ab 200 xy, 2", ((TextView) activity.findViewById(R.id.txtVname)).getText().toString());
        query(2026, 0, 10, 0, 0, 2026, 0, 10, 23, 59);
        waitForRows("door open|ACC off|2026-01-10 12:00:00|0 kph|2,000|\n");

        pickVehicle(0);
        // Only the vehicle changed; the query reuses the date and time set before.
        activity.findViewById(R.id.btnQuery).performClick();
        // The sos row at 23:59:30 falls inside a range ending at 23:59, so the end time covers its
        // whole minute.
        waitForRows("overspeed|ACC off|2026-01-10 09:00:00|0 kph|1,210|\nsos|ACC on|2026-01-10 23:59:30|20 kph|1,220|\n");

        // A range with no alarms takes the old rows off the screen.
        query(2026, 0, 9, 0, 0, 2026, 0, 9, 23, 59);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "No Data Found !".equals(snackbar(activity));
            }
        });
        // The earlier rows are not just replaced: the list view itself is hidden.
        assertFalse(list.isShown());
    }

    @Test
    public void queryRangeIsAtMostOneDayAndEndsAfterItsStart() {
        openReport();
        pickVehicle(0);
        // 08:00 to 08:01 the next day spans 24 h 1 min, one minute over the limit.
        query(2026, 0, 10, 8, 0, 2026, 0, 11, 8, 1);
        idle();
        assertEquals("Can't Query more than 1 day !", snackbar(activity));
        // Same day, with the end at 11:59 before the 12:00 start.
        query(2026, 0, 10, 12, 0, 2026, 0, 10, 11, 59);
        idle();
        assertEquals("End Time Must be Higher than StartTime !", snackbar(activity));
        // Exactly 24 h, 08:00 to 08:00 the next day, is accepted and returns three rows.
        query(2026, 0, 10, 8, 0, 2026, 0, 11, 8, 0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
    }

    @Test
    public void pickersListGroupObjectsFilterAndReturnTheTappedOne() {
        // The pickers rely on MenuActivity's static session values, so the menu is created first.
        Robolectric.buildActivity(MenuActivity.class).setup();
        for (Class<? extends Activity> picker : new Class[] {PopupVehicle.class, PopupAlarm.class}) {
            Activity popup = Robolectric.buildActivity(picker, new Intent()).setup().get();
            final ListView vehicles = (ListView) popup.findViewById(R.id.listViewAsset);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return vehicles.getAdapter() != null;
                }
            });
            assertEquals(4, vehicles.getAdapter().getCount());
            assertEquals("Select Object", ((android.support.v7.app.AppCompatActivity) popup).getSupportActionBar().getTitle());
            shadowOf(popup).clickMenuItem(R.id.menu_search);
            // Of the four vehicles only "ZZ 300" contains these letters, and only when case is
            // ignored, so one row left shows the filter ignores case.
            search(popup, "zz");
            assertEquals(1, vehicles.getAdapter().getCount());
            search(popup, "");
            assertEquals(4, vehicles.getAdapter().getCount());
            // With the filter cleared, row 2 is "ZZ 300", whose id is 3.
            vehicles.getAdapter().getView(2, null, vehicles).findViewById(R.id.card1).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
            assertEquals("ZZ 300", shadowOf(popup).getResultIntent().getStringExtra("MyData"));
            assertEquals("3", shadowOf(popup).getResultIntent().getStringExtra("VID"));
        }
    }
}
