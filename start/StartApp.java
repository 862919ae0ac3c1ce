/*
 * Starts the app as a user would on this machine: the stub server on stubs/data, then MenuActivity
 * in Robolectric (the Android host here) with baseUrl pointing at that server. It taps the menu's
 * button for -Dscreen (map, vehicles, poi, poilist, alarm), waits for the server's answer, prints
 * what the screen shows and writes target/screen-<screen>.png. Not a test: it asserts nothing.
 * -Dgroup and -Duser choose the session; for alarm, -Dobject, -Dfrom and -Dto ("yyyy-MM-dd HH:mm").
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.sinartrack.sinartrack.AlarmActivity;
import com.elmelix.sinartrack.sinartrack.MapsActivity;
import com.elmelix.sinartrack.sinartrack.MenuActivity;
import com.elmelix.sinartrack.sinartrack.PopupVehicle;
import com.elmelix.sinartrack.sinartrack.R;
import com.elmelix.sinartrack.sinartrack.model.ClassObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * SCREENS and BUTTONS are parallel arrays: the index of -Dscreen in SCREENS picks the button
     * at the same index, so poi is 2, btnPoiCount. An unknown name gives -1, and the array access
     * throws.
     */
    private static final List<String> SCREENS = Arrays.asList("map", "vehicles", "poi", "poilist", "alarm");
    private static final int[] BUTTONS = {R.id.btnMap, R.id.btnVehicle, R.id.btnPoiCount, R.id.btnPoiList, R.id.btnAlarm};
    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "map");
        StubServer server = new StubServer(new File("stubs/data"));
        // The server's start result becomes the port in BaseUrl. All three preferences are written
        // before the menu is built, so they are in place when the activities start.
        MapsActivity.putPref("BaseUrl", "http://localhost:" + server.start(0), RuntimeEnvironment.getApplication());
        MapsActivity.putPref("GroupCode", System.getProperty("group", "25"), RuntimeEnvironment.getApplication());
        MapsActivity.putPref("UserId", System.getProperty("user", "1"), RuntimeEnvironment.getApplication());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // One second of idling lets the menu finish its startup work before the tap.
        idle(1000);
        menu.findViewById(BUTTONS[SCREENS.indexOf(screen)]).performClick();
        // Under Robolectric the menu only records the intent it starts. The next activity is built
        // here from the intent's class name and the intent itself, so its extras reach it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The alarm screen needs a vehicle and a range before it queries: a vehicle is picked in
        // PopupVehicle, then the date and time callbacks are called directly, as the range pickers
        // would call them.
        if (activity instanceof AlarmActivity) {
            waitForAnswer(pickVehicle((AlarmActivity) activity, System.getProperty("object")));
            // Splitting "yyyy-MM-dd HH:mm" on '-', ' ' and ':' gives five parts: year, month, day,
            // hour and minute. The month is 1-based in the property but goes in 0-based, as
            // DatePicker months do, hence the -1.
            String[] from = System.getProperty("from", "2026-12-16 00:00").split("[- :]");
            String[] to = System.getProperty("to", "2026-12-16 23:59").split("[- :]");
            ((AlarmActivity) activity).onDateSet(null, Integer.parseInt(from[0]), Integer.parseInt(from[1]) - 1,
                    Integer.parseInt(from[2]), Integer.parseInt(to[0]), Integer.parseInt(to[1]) - 1, Integer.parseInt(to[2]));
            ((AlarmActivity) activity).onTimeSet(null, Integer.parseInt(from[3]), Integer.parseInt(from[4]),
                    Integer.parseInt(to[3]), Integer.parseInt(to[4]));
            activity.findViewById(R.id.btnQuery).performClick();
        }
        // For other screens this waits for the first load; for alarm, for the answer to the query.
        waitForAnswer(activity);
        print(activity);
        View root = activity.getWindow().getDecorView();
        // Needs the native graphics mode set on the class to draw real pixels, and a laid-out
        // root: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        File png = new File("target/screen-" + screen + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Picks the vehicle with the given object id (or the first) in PopupVehicle, as a tap does. */
    private static Activity pickVehicle(AlarmActivity alarm, String objectId) throws Exception {
        shadowOf(alarm).clickMenuItem(R.id.menu_asset);
        // The menu item starts PopupVehicle for a result; Robolectric records the request instead
        // of launching it, so the popup is built here from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(alarm).getNextStartedActivityForResult();
        PopupVehicle popup = Robolectric.buildActivity(PopupVehicle.class, request.intent).setup().get();
        ListView list = waitForAnswer(popup);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null object id takes the first row; otherwise the first row whose object id is
            // equal. If no row matches, nothing is clicked.
            if (objectId == null || ((ClassObject) list.getAdapter().getItem(i)).getmObjectId().equals(objectId)) {
                // The tap goes to the card1 view inside the row, as a user's tap would.
                list.getAdapter().getView(i, null, list).findViewById(R.id.card1).performClick();
                break;
            }
        }
        // The popup's result code and data are handed back to AlarmActivity by hand, since nothing
        // delivers them otherwise here.
        shadowOf(alarm).receiveResult(request.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        return alarm;
    }

    /** Idles until a list is filled, the map shows a vehicle or a snackbar shows; at most 10 s. */
    private static ListView waitForAnswer(Activity activity) throws Exception {
        // 200 rounds of 50 ms make the 10 s limit.
        for (int i = 0; i < 200; i++) {
            idle(50);
            ListView list = find(activity.getWindow().getDecorView(), ListView.class);
            // Any of three signs ends the wait: a non-empty list, an info window on the live map,
            // or a snackbar text anywhere in the activity.
            if ((list != null && list.getAdapter() != null && !list.getAdapter().isEmpty())
                    || (activity instanceof MapsActivity && mapOf(activity).getInfoWindow() != null)
                    || activity.findViewById(android.support.design.R.id.snackbar_text) != null) {
                // The list is returned even when the map or the snackbar ended the wait, so it may
                // then be null or empty.
                return list;
            }
        }
        return null;
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        // The title is printed only when there is a support action bar and it has a title.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        // texts skips ListViews, so the rows are printed one by one below from the adapter.
        System.out.println("Texts: " + texts(activity.getWindow().getDecorView()));
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be one that has already closed; isShowing filters it out.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (activity instanceof MapsActivity) {
            GoogleMap map = mapOf(activity);
            for (Marker marker : map.getMarkers()) {
                // Markers with no title are printed as "(vehicle)".
                System.out.println("Marker: " + (marker.getTitle() == null ? "(vehicle)" : marker.getTitle()) + " at "
                        + marker.getPosition() + (marker.isVisible() ? "" : " hidden"));
            }
            System.out.println("Camera: " + map.getCameraTarget() + " zoom " + map.getCameraZoom());
            System.out.println("Info window: " + (map.getInfoWindow() == null ? "" : texts(map.getInfoWindow())));
        }
    }

    /**
     * Written by the map-ready callback in mapOf and read right after; being static, it keeps the
     * last map seen across calls.
     */
    private static GoogleMap shownMap;

    private static GoogleMap mapOf(Activity activity) throws Exception {
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                shownMap = googleMap;
            }
        });
        // Idling the main looper lets an onMapReady that was posted run before shownMap is read;
        // if it has not run, the previous value, or null, is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shownMap;
    }

    /** The texts of the shown TextViews under the view, list rows aside, joined by " | ". */
    private static String texts(View view) {
        // A hidden or gone view, or a ListView, contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped so no empty entries appear; Buttons count, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        // Children are visited depth first in index order, so the texts appear in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first match in depth-first order, checking the view itself before its
        // children, or null when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        // The main looper's clock is advanced in 50 ms steps, with a real sleep of the same
        // length, so work on other threads also gets time to answer. A span that is not a multiple
        // of 50 rounds up: 60 gives two steps, 1000 gives 20, and 0 gives none.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
