/*
 * Reads the session values into static fields when the screen is created, starts one asynchronous
 * POI request and wires five buttons, each opening another screen with a plain Intent. The static
 * fields outlive the activity, so screens opened later see what the last onCreate stored. The POI
 * list changes only when Volley's answer arrives, which may come after a button was already
 * tapped.
 */
package com.elmelix.sinartrack.sinartrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.elmelix.sinartrack.sinartrack.model.ClassPoi;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: holds the session values every screen reads and opens each screen.
 */
public class MenuActivity extends AppCompatActivity {

    private static String TAG = "MenuActivity";
    /**
     * No initial value, so all three read null before the first onCreate; each later onCreate
     * overwrites them.
     */
    public static String baseUrl, idUser, groupCode;
    /**
     * The user's POIs, loaded once here. Poi2Activity counts the vehicles near each of them.
     */
    public static ArrayList<ClassPoi> mPoiArray = new ArrayList<ClassPoi>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The session comes from res unless a preference of the same name is set.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        baseUrl = prefs.getString("BaseUrl", getString(R.string.base_url));
        idUser = prefs.getString("UserId", getString(R.string.user_id));
        groupCode = prefs.getString("GroupCode", getString(R.string.group_code));

        // Must follow the three assignments above, since the request URL is built from baseUrl and
        // idUser.
        getDataPoi();

        openOnClick(R.id.btnMap, MapsActivity.class);
        openOnClick(R.id.btnVehicle, VehicleActivity.class);
        openOnClick(R.id.btnPoiCount, Poi2Activity.class);
        openOnClick(R.id.btnPoiList, PoiActivity.class);
        openOnClick(R.id.btnAlarm, AlarmActivity.class);
    }

    /**
     * screen is final so the anonymous listener can capture it; each tap builds a new Intent and
     * starts the screen again.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, screen));
            }
        });
    }

    private void getDataPoi() {
        String urlPoi = baseUrl + "/androsinar/api/poi/getpoi?userid=" + idUser;
        Log.e("URL", urlPoi);
        JsonArrayRequest req = new JsonArrayRequest(urlPoi,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Clearing first replaces the list rather than appending, so a second
                            // onCreate does not double the entries.
                            mPoiArray.clear();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                // Each element needs PoiName, Lat, Lon and IconLink; the vehicle
                                // count starts at 0.
                                mPoiArray.add(new ClassPoi(jsonObject.getString("PoiName"), jsonObject.getDouble("Lat"),
                                        jsonObject.getDouble("Lon"), jsonObject.getString("IconLink"), 0));
                            }
                        } catch (JSONException e) {
                            // A missing key or a non-object element ends the loop here, keeping
                            // the POIs added before it.
                            Log.e(TAG, e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged: the list keeps what it held, which is empty on the first run.
                Log.e(TAG, error.toString());
            }
        });
        MySingleton.getInstance(this).addToRequestque(req);
    }
}
