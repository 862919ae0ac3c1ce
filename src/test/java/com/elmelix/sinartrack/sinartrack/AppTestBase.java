package com.elmelix.sinartrack.sinartrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelix.sinartrack.sinartrack.utils.MySingleton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app on the stub server with the test data: MenuActivity opens each screen as a user's
 * tap does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected File data;

    /** Serves a fresh copy of the test data, which a test may edit. */
    @Before
    public void startServer() throws Exception {
        data = Files.createTempDirectory("stubdata").toFile();
        new File(data, "icons").mkdir();
        for (String name : new String[] {"vehicles.csv", "pois.csv", "points.csv", "icons/alpha.gif"}) {
            Files.copy(new File("src/test/resources/stubdata", name).toPath(), new File(data, name).toPath());
        }
        MenuActivity.mPoiArray.clear();
        server = new StubServer(data);
        MapsActivity.putPref("BaseUrl", "http://localhost:" + server.start(0), RuntimeEnvironment.getApplication());
        MapsActivity.putPref("UserId", "9", RuntimeEnvironment.getApplication());
        MapsActivity.putPref("GroupCode", "7", RuntimeEnvironment.getApplication());
    }

    protected void editData(String file, String from, String to) throws Exception {
        Path path = new File(data, file).toPath();
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private boolean serverDown;

    protected void stopServerNow() {
        server.stop();
        serverDown = true;
    }

    @After
    public void stopServer() throws Exception {
        Field instance = MySingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object singleton = instance.get(null);
        if (singleton != null) {
            Field queue = MySingleton.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(singleton)).stop();
            instance.set(null, null);
        }
        if (!serverDown) {
            server.stop();
        }
    }

    /** Starts MenuActivity, taps one of its buttons and starts the screen that the tap asks for. */
    protected <T extends Activity> T openFromMenu(int buttonId, Class<T> screen) {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverDown || !MenuActivity.mPoiArray.isEmpty();
            }
        });
        menu.findViewById(buttonId).performClick();
        return startNext(menu, screen);
    }

    protected <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most five seconds and 250 steps of 20 ms. */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 250; i++) {
                // The clock moves too: Picasso's dispatcher batches its results 200 ms apart.
                pass(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 5 s");
    }

    /** Lets the given time pass on the main looper, running what falls due. */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    protected static void idle() {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    private static GoogleMap map;

    /** The stand-in map of the screen's map fragment, once the screen has it. */
    protected static GoogleMap mapOf(Activity activity) {
        map = null;
        OnMapReadyCallback callback = new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        };
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.map);
        if (fragment != null) {
            ((MapFragment) fragment).getMapAsync(callback);
        } else {
            ((SupportMapFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMapAsync(callback);
        }
        idle();
        return map;
    }

    /** The texts of all TextViews under the view, joined by '|'. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Types the query into the search box that the screen's menu puts in its bar. */
    protected static void search(Activity activity, String query) {
        idle();
        searchView(activity.getWindow().getDecorView()).setQuery(query, false);
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the snackbar the screen shows, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
