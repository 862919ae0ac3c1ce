/*
 * Loads the user's points of interest from the server and lists them by name, with a live search
 * filter. onCreate takes the base URL, user id and group code from static fields on MenuActivity.
 * getData then queues a Volley request whose response fills mPoiArray, and only after that creates
 * the adapter. Search text goes through onQueryTextChange to MyAppAdapter.filter, which rebuilds
 * the shown list from the adapter's full copy. A progress dialog covers the request, and a
 * Snackbar reports a failed connection.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.elmelix.sinartrack.sinartrack.model.ClassPoi;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiActivity extends AppCompatActivity{

    public static final String DATA_URL = "http://tracking.example/sinartrack1/api/tracks?groupid=25";
    AppBarLayout appBar;
    CollapsingToolbarLayout collapsingToolbar;
    CoordinatorLayout coordinatorLayout;
    MenuItem poiItem;
    private static String TAG = VehicleActivity.class.getSimpleName();
    private String baseUrl ;
    private String userId;
    /**
     * Progress dialog for the POI request; showProgress creates it and cancleProgress dismisses it
     * on both the success and the failure path.
     */
    private ProgressDialog PD;
    private MyAppAdapter myAppAdapter;
    private String groupCode;
    /**
     * Backing list of parsed POIs; the adapter shows and filters this same list object, so its
     * contents change as the search text changes.
     */
    private ArrayList<ClassPoi> mPoiArray = new ArrayList<>();
    private String currPoiName = "";
    private Boolean isKoneksi = false;
    private String roleId;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This dialog is dismissed at the end of onCreate, right after getData queues the request
        // and returns, so the wait for the server is covered by the separate PD dialog.
        ProgressDialog load = ProgressDialog.show(this, "Getting Poi List",
                "Please Wait..", false, false);
        setContentView(R.layout.activity_poi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appBar = (AppBarLayout)findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("Poi List");
        // Alpha 00 makes the title invisible while the toolbar is expanded, so it appears only
        // once the toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(Color.parseColor("#00FFFFFF"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);

        // These static values must already be set on MenuActivity, because getData builds its URL
        // from baseUrl and userId.
        baseUrl = MenuActivity.baseUrl;
        userId = MenuActivity.idUser;
        groupCode = MenuActivity.groupCode;
        listView = (ListView)findViewById(R.id.listView);

        getData();
        load.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu1, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Lets the expanded search field take the full toolbar width instead of the default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Collapses the app bar as soon as the search field gains focus.
                if (view.hasFocus())
                    appBar.setExpanded(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // has already run on each text change.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter exists only after the POI list has loaded
                if (myAppAdapter == null)
                    return true;
                // Example: typing "  dep " filters with "dep", which filter lowercases and matches
                // anywhere in each name.
                myAppAdapter.filter(s.toString().trim());
                listView.invalidate();
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true from both callbacks lets the search action view expand and
                // collapse normally.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case  R.id.menu_search :
                // Hides poiItem while searching when it has been set, and reports the search item
                // as handled.
                if (poiItem != null)
                    poiItem.setVisible(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getData() {
        showProgress();
        // The endpoint is built from the MenuActivity base URL and user id, and the response must
        // be a JSON array of objects.
        String url = baseUrl+"/androsinar/api/poi/getpoi?userid="+userId;
        Log.e("URL",url);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray arr) {
                    Log.d(TAG, arr.toString());
                    try {
                        // Each object must carry PoiName, Lat and Lon. A missing or mistyped key
                        // throws JSONException, which ends the loop and skips the adapter creation
                        // below, so nothing is listed and searches are ignored.
                        for(int i=0;i<arr.length();i++) {
                            JSONObject json = (JSONObject) arr.get(i);
                            String poiname;
                            Double plat, plon;
                            HashMap<String, String> list = new HashMap<>();
                            poiname = json.getString("PoiName");
                            plat = json.getDouble("Lat");
                            plon = json.getDouble("Lon");
                            // The last two constructor arguments are fixed to an empty string and
                            // zero for every POI.
                            mPoiArray.add(new ClassPoi(poiname,plat,plon,"",0));
                        }
                        // The adapter is built only after every row has been added, so its full
                        // copy holds all the parsed POIs.
                        myAppAdapter = new MyAppAdapter(mPoiArray, PoiActivity.this);
                        listView.setAdapter(myAppAdapter);
                        cancleProgress();
                    } catch (JSONException err) {
                        err.printStackTrace();
                        cancleProgress();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any network or HTTP failure the dialog closes and a red Snackbar (type 1)
                    // is shown, and the list stays empty.
                    cancleProgress();
                    snackInfo("Sorry, Can't Connect to Server !", 1);
                }

            });

        // Requests go through the shared queue from MySingleton, and Volley runs the listeners
        // later on the main thread, after onCreate has returned.
        MySingleton.getInstance(this).addToRequestque(jsonArrayRequest);

    }


    private void showProgress(){
        // Each call creates a new dialog and replaces the reference, so cancleProgress can dismiss
        // only the latest one.
        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();

    }
    private void cancleProgress(){
        // The null check covers a call made before showProgress has run.
        if (PD != null)
            PD.dismiss();
    }

    /**
     * shownList is the very list passed in (mPoiArray here), so filtering rewrites the
     * activity's own list. fullList is the full copy that filtering restores from.
     */
    public  class MyAppAdapter extends BaseAdapter {

        public List<ClassPoi> shownList;
        public Context context;
        /**
         * filter rebuilds only from this copy, so items added to shownList from outside after
         * construction would drop out on the next filter.
         */
        ArrayList<ClassPoi> fullList;


        private MyAppAdapter(List<ClassPoi> apps, Context context) {
            this.shownList = apps;
            this.context = context;
            fullList = new ArrayList<ClassPoi>();
            // Copying before any filtering runs guarantees that an empty query can restore every
            // item.
            fullList.addAll(shownList);
        }

        @Override
        public int getCount() {

            // Reports the filtered count, since filter edits shownList in place.
            return shownList.size();

        }

        @Override
        public Object getItem(int i) {
            // This returns the position, not the ClassPoi, so callers must index shownList
            // themselves.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public class ViewHolder {
            CircleImageView imgThumb;
            TextView txtName;

        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final MyAppAdapter.ViewHolder viewHolder;

            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeated findViewById calls on recycled views.
            if (view == null) {

                LayoutInflater mInflater = getLayoutInflater();
                // Inflating with a null parent means the ListView supplies the layout params when
                // it adds the row.
                view = mInflater.inflate(R.layout.row_poi, null);

                viewHolder = new MyAppAdapter.ViewHolder();

                viewHolder.txtName = (TextView) view.findViewById(R.id.txtName);
                viewHolder.imgThumb = (CircleImageView) view.findViewById(R.id.thumb);

                view.setTag(viewHolder);

            } else {

                viewHolder = (MyAppAdapter.ViewHolder) view.getTag();
            }

            // Only the name is bound; the thumbnail keeps whatever the row layout gives it.
            viewHolder.txtName.setText(shownList.get(position).getmPoiName());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });


            return view;
        }


        // Filters the list by POI name
        public void filter(String charText) {
            // Matching ignores case, using the device's default locale for both the query and each
            // name.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing shownList also empties mPoiArray, because they are the same list object.
            shownList.clear();
            if (charText.length() == 0) {
                // An empty query restores every item from fullList in its original order.
                shownList.addAll(fullList);
            } else {
                // Example: fullList ["Depot North", "Office"] with query "dep" leaves only "Depot
                // North"; matches keep their order from fullList.
                for (ClassPoi wp : fullList) {
                    if (charText.length() != 0 && wp.getmPoiName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        shownList.add(wp);
                    }
                }
            }
            // Notifies the ListView so that getCount and getView read the rebuilt list.
            notifyDataSetChanged();
        }

    }

    private void snackInfo(String s, Integer type){
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, s, Snackbar.LENGTH_LONG);

        // Looks up the Snackbar's own message TextView by its support library id so it can be
        // recolored.
        TextView ets2 = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Type 0 gives white text; any other value, such as the 1 used for connection errors,
        // gives red.
        if (type == 0)
            ets2.setTextColor(Color.WHITE);
        else
            ets2.setTextColor(Color.RED);


        snackbar.show();
    }
    private void showSnack(boolean isConnected) {

        // Records the connection state in isKoneksi and shows a matching white or red message.
        if (isConnected) {
            isKoneksi = true;
            snackInfo("Internet Connected", 0);
        } else {
            isKoneksi = false;
            snackInfo("Internet Connection Not Found", 1);
        }

    }


}
