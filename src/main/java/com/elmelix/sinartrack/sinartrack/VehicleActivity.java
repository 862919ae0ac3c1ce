/*
 * Shows the group's vehicles in a searchable list and opens a detail screen for the tapped
 * vehicle. onCreate reads the server base URL, user id and group code from static fields on
 * MenuActivity, then getData queues a Volley request. The response is parsed into ClassTrack
 * objects in mAssetArray and bound to the ListView through MyAppAdapter. The action-bar search box
 * calls MyAppAdapter.filter on every text change, narrowing that same list by registration number.
 * A row tap starts VehicleDetailActivity with the vehicle's object id, progress dialogs cover the
 * load, and a snackbar reports a failed connection.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.elmelix.sinartrack.sinartrack.model.ClassTrack;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleActivity extends AppCompatActivity {

    public static final String DATA_URL = "http://tracking.example/sinartrack1/api/tracks?groupid=25";
    private static String TAG = "VehicleActivity";
    /**
     * Created in the constructor so it exists before any response arrives. Each parsed track is
     * appended here, and filtering later edits this list in place through the adapter.
     */
    private ArrayList<ClassTrack> mAssetArray;
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    private String baseUrl, userId, groupCode;
    private String roleId;
    /**
     * Holds only the dialog from the most recent showProgress call, and cancleProgress dismisses
     * just that one.
     */
    private ProgressDialog PD;
    CoordinatorLayout coordinatorLayout;
    private String currPoiName = "";
    MenuItem poiItem;
    private ListView listView;
    /**
     * Stays null until the first successful response, which is why the search listener checks it
     * before filtering.
     */
    private MyAppAdapter myAppAdapter;
    /**
     * Written by showSnack to record the last reported connection state.
     */
    private Boolean isKoneksi = false;

    public VehicleActivity(){
        mAssetArray = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData only queues the network request and returns, so this dialog is dismissed right
        // after setup. The wait for the server is covered by the dialog that showProgress opens.
        ProgressDialog myDialog = ProgressDialog.show(this, "Getting Vehicle List", "Please Wait..", false, false);
        setContentView(R.layout.activity_vehicle);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.ab_vehicle);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //==================Ambil data dari MenuActivity========================//
        baseUrl = MenuActivity.baseUrl;
        userId = MenuActivity.idUser;
        groupCode = MenuActivity.groupCode;

        listView = (ListView) findViewById(R.id.listView);
        // Must run after baseUrl and groupCode are read above, because the request URL is built
        // from them. The call returns at once, and the list fills in later inside the Volley
        // callback.
        getData();

        myDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must contain menu_search with a support SearchView as its action view,
        // as the cast below requires.
        getMenuInflater().inflate(R.menu.menu1, menu);

        // Get the search menu.
        final MenuItem searchMenu = (MenuItem) menu.findItem(R.id.menu_search);

        // Get SearchView object.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        // Removing the width cap lets the expanded search field take all the width the toolbar
        // offers.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Set OnQueryTextFocusChange listener
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.hasFocus();
            }
        });



        // Set the OnQueryChangeListener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // This method is activated when the search button is pressed.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling, since
                // onQueryTextChange already filters on each keystroke.
                return false;
            }

            // This method is activated when the content has changed
            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter exists only after the vehicle list has loaded
                if (myAppAdapter != null) {
                    // The text is trimmed before matching, e.g. "  b12 " becomes "b12", and an
                    // empty result restores the full list.
                    myAppAdapter.filter(newText.toString().trim());
                }
                listView.invalidate();

                // Returning true tells SearchView the change was handled here.
                return true;
            }
        });

        // Both callbacks return true so the search item is allowed to expand and collapse;
        // returning false would block that change.
        MenuItemCompat.setOnActionExpandListener(searchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_search:
                // Guarded because poiItem may still be null when the search item is chosen.
                if (poiItem != null)
                    poiItem.setVisible(false);
                return true;
        }
        // Every other item, including the up button enabled in onCreate, goes to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    private void getData() {
        // The dialog opened here stays up until cancleProgress runs on the success, parse-failure
        // or error path.
        showProgress();
        String url = baseUrl + "/androsinar/api/tracks/gettracks?groupid=" + groupCode;
        Log.e("URL",url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());

                String objectId = "";
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // Each element must be a JSON object carrying every field read below. A
                        // missing or mistyped field throws JSONException, which ends the loop.
                        JSONObject trackObject = (JSONObject) response.get(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        objectId = trackObject.getString("Objectid");
                        String objectRegNum = trackObject.getString("ObjectregNum");
                        String gpsTime = trackObject.getString("GpsTime");
                        String statusDes = trackObject.getString("Statusdes");
                        String simCard = trackObject.getString("Simcard");
                        Integer speed = trackObject.getInt("Speed");
                        Double dMileage = trackObject.getDouble("Mileage");
                        // Mileage is truncated to a whole number, then printed with the default
                        // locale's grouping separator. For example, 12345.7 becomes 12345 and then
                        // "12,345" in an English locale.
                        String odo = String.format("%,.0f", (double) dMileage.intValue());
                        Integer direct = trackObject.getInt("Direct");
                        double latitude = trackObject.getDouble("Lat");
                        double longitude = trackObject.getDouble("Lon");
                        String objectType = trackObject.getString("ObjectType");
                        String alarm = trackObject.getString("Alarm");
                        // Status text is cut down to just the ignition state when it mentions one,
                        // e.g. "ACC on, moving" becomes "ACC on". The "ACC off" result cannot
                        // match the "ACC on" test that follows. An alarm containing lowercase
                        // "sos" then turns the status into "ACC on, sos".
                        if (statusDes.contains("ACC off")) { statusDes = "ACC off";}
                        if (statusDes.contains("ACC on")) { statusDes = "ACC on"; }
                        if (alarm.contains("sos")) {statusDes = statusDes+", sos";}
                        ClassTrack trk = new ClassTrack(objectId, objectRegNum, gpsTime, statusDes, speed, direct, odo, latitude, longitude, objectType, alarm, "");
                        mAssetArray.add(trk);
                    }

                    // The adapter is built only after the whole loop succeeds, so its fullList
                    // snapshot holds every parsed track.
                    myAppAdapter = new MyAppAdapter(mAssetArray, VehicleActivity.this);
                    listView.setAdapter(myAppAdapter);

                    cancleProgress();

                } catch (JSONException e) {
                    e.printStackTrace();
                    cancleProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure closes the progress dialog and shows a red snackbar,
                // because level 1 selects red.
                cancleProgress();
                snackInfo("Sorry, Can't Connect to Server !",1);
            }
        });

        // Volley delivers both listeners on the main thread, so they can touch the ListView and
        // dialogs directly.
        MySingleton.getInstance(this).addToRequestque(jsonArrayRequest);
    }

    /**
     * shownList is the very list passed in (here mAssetArray) and is what the ListView shows.
     * fullList is a snapshot taken at construction that filter rebuilds from.
     */
    public class MyAppAdapter extends BaseAdapter {
        public List<ClassTrack> shownList;
        public Context context;
        ArrayList<ClassTrack> fullList;

        /**
         * The constructor copies the current entries into fullList once, so tracks added to the
         * shown list later are never seen by filter.
         */
        private MyAppAdapter(List<ClassTrack> apps, Context context) {
            this.shownList = apps;
            this.context = context;
            fullList = new ArrayList<ClassTrack>();
            fullList.addAll(shownList);
        }

        @Override
        public int getCount() {
            return shownList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when the ListView has no recycled view to offer. Its child
            // views are looked up once and cached in a ViewHolder stored as the view's tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_object, null);
                viewHolder = new ViewHolder();
                viewHolder.txtName  = (TextView) convertView.findViewById(R.id.title);
                viewHolder.txtGpstime = (TextView) convertView.findViewById(R.id.txtGpsTime);
                viewHolder.txtSpeed = (TextView) convertView.findViewById(R.id.txtSpeed);
                viewHolder.txtStatusDes = (TextView) convertView.findViewById(R.id.txtStatusDes);
                viewHolder.txtOdo = (TextView) convertView.findViewById(R.id.txtOdo);
                viewHolder.rIcon = (RelativeLayout) convertView.findViewById(R.id.rIcon);

                viewHolder.imgStart = (ImageView) convertView.findViewById(R.id.imgStart);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A recycled row still shows its old contents, so every text field is set again for
            // the current position.
            viewHolder.txtName.setText(shownList.get(position).getmObjectRegNum());
            viewHolder.txtGpstime.setText(shownList.get(position).getmGpsTime());
            viewHolder.txtStatusDes.setText(shownList.get(position).getmStatusDes());
            viewHolder.txtSpeed.setText(shownList.get(position).getmSpeed() + " kph");
            viewHolder.txtOdo.setText(shownList.get(position).getmMileage() + " km");

            // The vehicle type code picks the icon: 15 gives ic_motorbike, 13 or 14 gives
            // ic_truck_grey, 11 or 12 gives ic_bus_grey, and any other code gives ic_car_grey.
            Integer nType = Integer.valueOf(shownList.get(position).getmType());
            String StatusDes = shownList.get(position).getmStatusDes();
            int sdk = Build.VERSION.SDK_INT;
            if (nType == 15) {
                viewHolder.imgStart.setImageResource(R.drawable.ic_motorbike);
            } else if (nType == 13 || nType == 14) {
                viewHolder.imgStart.setImageResource(R.drawable.ic_truck_grey);
            } else if (nType == 11 || nType  == 12) {
                viewHolder.imgStart.setImageResource(R.drawable.ic_bus_grey);
            } else {
                viewHolder.imgStart.setImageResource(R.drawable.ic_car_grey);
            }

            // A fresh listener is attached on each bind, so a recycled row opens the vehicle it
            // now shows. The item is read from shownList at click time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String IMEI = shownList.get(position).getmObjectId();

                    Intent intDetilDriver = new Intent(VehicleActivity.this, VehicleDetailActivity.class);
                    intDetilDriver.putExtra("IMEI", IMEI);
                    intDetilDriver.putExtra("Poi_Name", currPoiName);
                    VehicleActivity.this.startActivity(intDetilDriver);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            TextView txtName, txtGpstime, txtSpeed, txtStatusDes, txtOdo;
            ImageView imgStart;
            RelativeLayout rIcon;
        }

        /**
         * The query is lowercased with the default locale and shownList is cleared. The list is
         * then refilled from fullList, either with every entry when the query is empty or with
         * only entries whose lowercased registration number contains the query. For example, "b12"
         * keeps "B1234XY".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            shownList.clear();
            if (charText.length() == 0) {
                shownList.addAll(fullList);
            }else{
                for (ClassTrack wh : fullList) {
                    if (charText.length() != 0 && wh.getmObjectRegNum().toLowerCase(Locale.getDefault()).contains(charText)) {
                        shownList.add(wh);
                    }
                }
            }
            // Makes the ListView re-read getCount and rebind its rows; without it the screen would
            // keep showing the old rows.
            notifyDataSetChanged();

        }

    }

    /**
     * The dialog is not cancelable, so back cannot dismiss it while the request is pending. Each
     * call replaces the reference held in PD.
     */
    private void showProgress() {
        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
    }

    private void cancleProgress() {
        // The null check covers a call made before showProgress has ever run.
        if (PD != null) {
            PD.dismiss();
        }
    }

    /**
     * Level 0 gives white text and any other value gives red. The text view is found by the
     * support library's snackbar_text id so its colour can be changed, and the bar is anchored to
     * coordinatorLayout.
     */
    private void snackInfo(String chMessage, Integer Level){
        final Snackbar snackBar = Snackbar.make(coordinatorLayout, chMessage, Snackbar.LENGTH_LONG);
        TextView mainTextView = (TextView) snackBar.getView().findViewById(R.id.snackbar_text);

        if (Level == 0){
            mainTextView.setTextColor(Color.WHITE);
        }else{
            mainTextView.setTextColor(Color.RED);
        }

        snackBar.show();
    }

    /**
     * Records the connection state in isKoneksi and reports it, white when connected and red when
     * not.
     */
    private void showSnack(boolean isConnected){
        if(isConnected){
            isKoneksi = true;
            snackInfo("Internet Connected",0);

        }else{
            isKoneksi = false;
            snackInfo("Internet Connection Not Found", 1);
        }
    }


}
