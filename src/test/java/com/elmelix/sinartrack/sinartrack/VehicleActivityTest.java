/*
 * Tests the vehicle list against the stub server's group data: row texts, the IMEI passed to the
 * detail screen, status text, type icons, case-insensitive search and the snackbar shown when the
 * server is down. openList opens the screen from the menu and waits until the list has an adapter.
 * row renders a new row view and returns its texts with fields separated by '|'.
 */
package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;

public class VehicleActivityTest extends AppTestBase {

    private VehicleActivity activity;
    private ListView list;

    private void openList() {
        activity = openFromMenu(R.id.btnVehicle, VehicleActivity.class);
        list = (ListView) activity.findViewById(R.id.listView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
    }

    private String row(int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void listShowsGroupVehiclesAndTapOpensDetail() {
        openList();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("AB 100 CD|2026-01-10 10:00:00|ACC on|40 kph|1,234 km|", row(0));
        list.getAdapter().getView(1, null, list).performClick();
        Object detail = startNext(activity, VehicleDetailActivity.class);
        // Tapping the second row starts the detail screen with IMEI "2" in its intent.
        assertEquals("2", ((VehicleDetailActivity) detail).getIntent().getStringExtra("IMEI"));
    }

    @Test
    public void statusIsReducedToAccStateWithSosAppended() {
        openList();
        assertEquals("ACC on", statusOf(0));
        assertEquals("ACC off, sos", statusOf(1));
        assertEquals("idle", statusOf(2));
        assertEquals("ACC off", statusOf(3));
    }

    private String statusOf(int position) {
        // Field 2 of the row text is the status, after the plate and the time; for row 0 it is
        // "ACC on".
        return row(position).split("\\|")[2];
    }

    @Test
    public void iconFollowsVehicleType() {
        openList();
        // Icons are expected in row order (motorbike, truck, bus, car) and compared by the
        // resource each drawable was created from.
        int[] icons = {R.drawable.ic_motorbike, R.drawable.ic_truck_grey, R.drawable.ic_bus_grey, R.drawable.ic_car_grey};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.imgStart);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void searchFiltersIgnoringCaseAndEmptyRestores() {
        openList();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // "AB " with its trailing space matches two rows, one of them the lower-case "ab 200 xy";
        // "zz" matches one row, and an empty query restores all four.
        search(activity, "AB ");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("ab 200 xy", row(1).split("\\|")[0]);
        search(activity, "zz");
        assertEquals(1, list.getAdapter().getCount());
        search(activity, "");
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void unreachableServerShowsSnackbar() {
        // The server is stopped before the screen opens, so its first load ends in the
        // connect-error snackbar that the test waits for.
        stopServerNow();
        final VehicleActivity vehicles = openFromMenu(R.id.btnVehicle, VehicleActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Sorry, Can't Connect to Server !".equals(snackbar(vehicles));
            }
        });
    }
}
