/*
 * Shows a searchable list of points of interest (POIs) shared with MenuActivity. Each row shows
 * how many tracked assets lie within 201 metres of the POI. At start and on refresh, getData
 * fetches the group's tracks with Volley and fills mAssetArray, then setPoi recounts each POI with
 * the haversine distance and builds a new adapter. Tapping a row gathers the nearby assets through
 * getDetailPoi and opens PoiDetailActivity, and tapping the count button shows them in a popup.
 * Much state lives in fields shared between these steps (mAssetArray, mDetailArray, adapterDetail,
 * currPoiName, iAssetCount), so getDetailPoi has to run before the detail screen or popup reads
 * it.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.model.LatLng;
import com.elmelix.sinartrack.sinartrack.model.ClassPoi;
import com.elmelix.sinartrack.sinartrack.model.ClassTrack;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poi2Activity extends AppCompatActivity {

    private static String TAG = PoiActivity.class.getSimpleName();
    /**
     * Tracks of the user's group, rebuilt by getData; every distance count and detail list is
     * computed from this list.
     */
    private ArrayList<ClassTrack> mAssetArray = new ArrayList<ClassTrack>();
    private ArrayList<ClassPoi> mPoiArray = new ArrayList<ClassPoi>();
    /**
     * Assets within 201 m of the last tapped POI, refilled by getDetailPoi and sent to
     * PoiDetailActivity as "ASSET_LIST".
     */
    private ArrayList<ClassTrack> mDetailArray = new ArrayList<ClassTrack>();

    private ListView listView;
    private MyAppAdapter myAppAdapter;
    /**
     * A new dialog is created on each showProgress call, so cancleProgress dismisses only the most
     * recent one.
     */
    private ProgressDialog PD;
    CoordinatorLayout coordinatorLayout;

    private String userId;
    private String userName;
    private String groupCode;
    private String roleId;
    private String baseUrl;

    /**
     * Rows for the popup list, keyed by vname_key, gpstime_key and status_key to match the
     * SimpleAdapter mapping.
     */
    private ArrayList<HashMap<String, String>> counterDetail;
    private ListView lvCounter;
    private AlertDialog popDialogCounter;
    private ImageView imgCloseDialog;
    private ListAdapter adapterDetail;

    private double currLat;
    private double currLon;
    /**
     * Set from the tapped row before getDetailPoi runs, which copies it into each detail
     * ClassTrack; ReverseGeocodingTask also writes it.
     */
    private String currPoiName = "";
    /**
     * Accumulator that assetDistance only adds to; setPoi resets it to 0 before counting each POI.
     */
    private Integer iAssetCount=0;

    private Boolean isKoneksi=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This dialog closes as soon as getData has queued its request, and the network wait is
        // covered by the dialog from showProgress.
        ProgressDialog loading = ProgressDialog.show(this, "Getting POI List", "Please Wait..", false, false);

        setContentView(R.layout.activity_poi2);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.ab_poi);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        listView = (ListView) findViewById(R.id.listView);
        // This holds the same list object as MenuActivity.mPoiArray, not a copy. The adapter
        // filters its own copy, so the list itself stays whole.
        mPoiArray = MenuActivity.mPoiArray;
        // The URL parts come from MenuActivity's static fields, which have to be set before this
        // screen starts or the request URLs are built from nulls.
        baseUrl = MenuActivity.baseUrl;
        userId =MenuActivity.idUser;
        groupCode=MenuActivity.groupCode;

        listView = (ListView) findViewById(R.id.listView);

        // Asynchronous: the list stays empty until the track response reaches setPoi.
        getData();

        loading.dismiss();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu1, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Integer.MAX_VALUE lets the expanded search view span the whole action bar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        //listening to search query text change
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering already happens on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //filter as you type
                String text = newText;
                // myAppAdapter stays null until setPoi has run, so typing before the first
                // response filters nothing.
                if (myAppAdapter != null) {
                    myAppAdapter.filter(text.toString().trim());
                }
                listView.invalidate();
                return true;
            }
        });


        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                return true;
            }

            // Called when SearchView is expanding
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_search) {
            // The search item is handled by its action view, so the click is consumed here.
            return true;
        }

        // Refresh refetches only the tracks and recounts; the POI list is reused as it is, and the
        // call then falls through to super.
        if (id == R.id.menu_refresh){
            getData();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the user's POIs and appends them to mPoiArray. That list is the one shared with
     * MenuActivity, so the entries land there too.
     */
    private void getDataPoi() {
        showProgress();
        String urlJsonArry = baseUrl
                + "/androsinar/api/poi/getpoi?userid=" + userId;


        Log.e("URL", urlJsonArry);
        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());


                        try {
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                HashMap<String, String> hm = new HashMap<String, String>();
                                String poiname = jsonObject.getString("PoiName");
                                double lat = jsonObject.getDouble("Lat");
                                double lon = jsonObject.getDouble("Lon");
                                // The icon value is later used as a GIF file name under the POI
                                // icon path.
                                String iconlink=jsonObject.getString("IconLink");

                                    // Counts start at 0 until setPoi computes them.
                                    mPoiArray.add(new ClassPoi(poiname
                                            , lat, lon,iconlink,0));
                            }

                            myAppAdapter = new MyAppAdapter(mPoiArray, Poi2Activity.this);
                            listView.setAdapter(myAppAdapter);

                            cancleProgress();



                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSONException stops the loop, so POIs parsed before the bad
                            // element remain in the list.
                            cancleProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgress();
                snackInfo("Sorry, Can't Connect to Server !",1);
            }
        });

        // Adding request to volley request queue
        MySingleton.getInstance(Poi2Activity.this).addToRequestque(req);
    }

    /**
     * Collects the assets within 201 m of the given point into two forms: counterDetail rows for
     * the popup adapter and ClassTrack copies in mDetailArray for the detail screen. currPoiName
     * is passed where getData passes objectType, and the last two text fields are left empty.
     */
    private void getDetailPoi(float lat1, float lon1) {
        if (mDetailArray.size() > 0) {
            mDetailArray.clear();
        }

        // A fresh list is made on each call, so a previously built adapterDetail keeps its own
        // rows.
        counterDetail = new ArrayList<HashMap<String, String>>();

        for (ClassTrack obj : mAssetArray) {
            HashMap<String, String> hh = new HashMap<String, String>();
            double lat2 = obj.getmLatitude();
            double lon2 = obj.getmLongitude();
            String regnum = obj.getmObjectRegNum();
            String time = obj.getmGpsTime();
            String status = obj.getmStatusDes();
            String objectid = obj.getmObjectId();
            Integer speed = obj.getmSpeed();
            Integer direct = obj.getmDirect();
            String mileage = obj.getmMileage();
            double newlat = obj.getmLatitude();
            double newlon = obj.getmLongitude();

            // Coordinates are narrowed to float. Near 106.8 degrees one float step is 2^-17 ≈
            // 7.6e-6 degrees, roughly 0.85 m, which is small against the 201 m threshold.
            float distance = distance(lat1, lon1, (float) lat2, (float) lon2);
            // The same < 201 test is used in assetDistance and ReverseGeocodingTask, so a row's
            // count matches the length of its detail list. For example, 200.9 m is counted and
            // 201.0 m is not.
            if (distance < 201) {
                hh.put("vname_key", regnum);
                hh.put("gpstime_key", time);
                hh.put("status_key", status);

                counterDetail.add(hh);
                //Adding to detail array
                mDetailArray.add(new ClassTrack(objectid
                        , regnum, time, status, speed, direct, mileage
                        , newlat, newlon, currPoiName, "", ""));
            }
        }

        // from and to are paired by index: name to title, status to status, GPS time to
        // description.
        String[] from = {"vname_key", "status_key", "gpstime_key"};
        int[] to = {R.id.txtViewTitle, R.id.txtStatus, R.id.txtViewDescription};
        adapterDetail = new SimpleAdapter(Poi2Activity.this, counterDetail, R.layout.row_dialog_poi, from, to);

    }


    /**
     * Adds, rather than returns, the number of assets within 201 m of the point, so the caller
     * must zero iAssetCount first.
     */
    private void assetDistance(float lat1, float lon1){


        for (ClassTrack obj : mAssetArray) {
            double lat2 = obj.getmLatitude();
            double lon2 = obj.getmLongitude();

            float distance = distance(lat1, lon1, (float) lat2, (float) lon2);
            if (distance < 201) {
                iAssetCount =iAssetCount +1 ;
            }
        }
    }

    /**
     * Haversine great-circle distance in metres. Example: two points 0.001 degrees of latitude
     * apart give distLat ≈ 1.745e-5 rad, a ≈ 7.6e-11, c ≈ 1.745e-5, so distance ≈ 111.2 m, which
     * is inside range; 0.002 degrees gives about 222.4 m, which is outside.
     */
    private static float distance(float lat1, float lon1, float lat2, float lon2) {
        // Mean Earth radius in metres, which sets the unit of the result.
        double R = 6371000; // m
        double distLat = Math.toRadians(lat2 - lat1);
        double diffLon = Math.toRadians(lon2 - lon1);
        double lat1Rd = Math.toRadians(lat1);
        double lat2Rd = Math.toRadians(lat2);
        double a = Math.sin(distLat / 2) * Math.sin(distLat / 2) +
                Math.sin(diffLon / 2) * Math.sin(diffLon / 2) * Math.cos(lat1Rd) * Math.cos(lat2Rd);
        // The atan2 form stays numerically stable when a is near 0 or near 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = ((R * c));
        return (float) distance;
    }

    private void showProgress(){
        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        // Not cancelable, so the back key cannot close it; only cancleProgress does.
        PD.setCancelable(false);
        PD.show();
    }

    private void cancleProgress(){
        // The null check covers a call made before any showProgress.
        if (PD != null) {
            PD.dismiss();
        }
    }

    /**
     * iType 0 gives white text and any other value gives red, which the code uses for errors.
     */
    private void snackInfo(String tittle, Integer iType) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, tittle, Snackbar.LENGTH_LONG);


        // Changing message color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        if (iType==0){
            textView.setTextColor(Color.WHITE);
        }else{
            textView.setTextColor(Color.RED);
        }

        snackbar.show();
    }

    private void showSnack(boolean isConnected){
        if (isConnected) {
            // The connection state is recorded in isKoneksi as well as shown to the user.
            isKoneksi=true;
            snackInfo("Internet Connected", 0);
        }
        else {
            isKoneksi=false;
            snackInfo("Internet Connection Not Found", 1);
        }
    }


    /**
     * Shows adapterDetail, which getDetailPoi must have built just before. The dialog is kept in
     * popDialogCounter so that the close icon can dismiss it.
     */
    private void dialogDetail() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Poi2Activity.this);

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) Poi2Activity.this
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        View dialogLayout = inflater.inflate(R.layout.counter_popup_layout, (ViewGroup) findViewById(R.id.popup_counter));

        lvCounter = (ListView) dialogLayout.findViewById(R.id.lvCounter);

        imgCloseDialog = (ImageView) dialogLayout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // popDialogCounter is assigned further down, before the dialog is shown, so the
                // reference is set by the time this can be clicked.
                popDialogCounter.dismiss();
            }
        });

        lvCounter.setAdapter(adapterDetail);

        alertDialog.setView(dialogLayout);
        popDialogCounter= alertDialog.create();
        // A transparent window background lets the inflated layout's own shape show without the
        // dialog frame.
        popDialogCounter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogCounter.show();

    }


    /**
     * Finds the name of the first POI within 201 m of a point on a background thread and stores it
     * in currPoiName.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        // Finding the name of the POI within 201 m of the given location
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;
            float lat = (float) latitude;
            float lon = (float) longitude;
            for (ClassPoi obj : mPoiArray) {

                // Reset on each pass, so a point with no POI in range ends with an empty name.
                currPoiName = "";
                double latp = obj.getmLatitude();
                double lonp = obj.getmLongitude();

                float distanceP = distance(lat, lon, (float) latp, (float) lonp);
                if (distanceP < 201) {
                    currPoiName = obj.getmPoiName();
                    // When several POIs are in range, the first one in list order wins.
                    break;
                }

            }

            return currPoiName;
        }

        @Override
        protected void onPostExecute(String addressText) {

        }
    }



    private void getData() {
        showProgress();

        // Cleared before the new request so that a refresh does not duplicate tracks; until the
        // response arrives, the list is empty.
        if (mAssetArray.size() > 0) {
            mAssetArray.clear();
        }
        String urlJsonArry = baseUrl + "/androsinar/api/tracks/gettracks?groupid=" + groupCode;

        Log.e("URL", urlJsonArry);
        JsonArrayRequest req = new JsonArrayRequest(urlJsonArry,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {
                            // Parsing json array response
                            // loop through each json object
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                HashMap<String, String> hm = new HashMap<String, String>();

                                // getString and the other getters throw JSONException on a missing
                                // key, which ends parsing and skips setPoi.
                                String objectId = jsonObject.getString("Objectid");
                                String objectregnum = jsonObject.getString("ObjectregNum");
                                String gpstime = jsonObject.getString("GpsTime");
                                String statusdes = jsonObject.getString("Statusdes");
                                String simcard = jsonObject.getString("Simcard");
                                Integer speed = jsonObject.getInt("Speed");
                                // Mileage is truncated to a whole number, then formatted with
                                // grouping and no decimals: 12345.9 becomes 12345, then "12,345"
                                // (the separator depends on the default locale).
                                String mileage = String.format("%,.0f", (double) (int) jsonObject.getDouble("Mileage"));
                                Integer direct = jsonObject.getInt("Direct");
                                double lat = jsonObject.getDouble("Lat");
                                double lon = jsonObject.getDouble("Lon");
                                String objectType = jsonObject.getString("ObjectType");
                                String alarm = jsonObject.getString("Alarm");
                                String title = jsonObject.getString("Title");

                                // Reduces a longer status text to just its ACC state. If both
                                // phrases appear, the second check runs last, so the result is
                                // "ACC on".
                                if (statusdes.contains("ACC off") == true) {
                                    statusdes = "ACC off";
                                }

                                if (statusdes.contains("ACC on") == true) {
                                    statusdes = "ACC on";
                                }


                                // The match is case-sensitive, and the suffix is added after the
                                // reduction, giving for example "ACC off, sos".
                                if (alarm.contains("sos") == true) {
                                    statusdes = statusdes + ", sos";
                                }

                                //Adding To Main Asset Array (mAssetArray)
                                mAssetArray.add(new ClassTrack(objectId
                                        , objectregnum, gpstime, statusdes, speed, direct, mileage
                                        , lat, lon, objectType, alarm, title));


                            }

                                // Counting runs only after every track is parsed, so each POI sees
                                // the complete asset list.
                                setPoi();
                            cancleProgress();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancleProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgress();
                snackInfo("Sorry, Can't Connect to Server !",1);
            }
        });

        // Adding request to volley request queue
        MySingleton.getInstance(Poi2Activity.this).addToRequestque(req);
    }

    private void setPoi()
    {

        // runOnUiThread runs the block immediately when already on the UI thread and posts it
        // otherwise. Touching listView and the action bar requires the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (ClassPoi obj : mPoiArray) {
                    // Must be reset here, because assetDistance accumulates into the field instead
                    // of returning a count.
                    iAssetCount =0;

                    double lat = obj.getmLatitude();
                    double lon = obj.getmLongitude();
                    assetDistance((float) lat,(float) lon);
                    obj.setmCountAsset(iAssetCount);
                }

                // A new adapter is built so that its full-list snapshot (fullList) holds the
                // fresh counts.
                myAppAdapter = new MyAppAdapter(mPoiArray, Poi2Activity.this);
                listView.setAdapter(myAppAdapter);

                // The title shows the total number of POIs, not the filtered count.
                getSupportActionBar().setTitle("Poi List : "+mPoiArray.size());
            }
        });
    }



    /**
     * Binds POIs to rows with their name, icon and nearby-asset count, and filters them by name.
     */
    public class MyAppAdapter extends BaseAdapter {
        public List<ClassPoi> shownList;
        public Context context;

        ArrayList<ClassPoi> fullList;
        /**
         * shownList is a copy of the caller's list and changes with filtering. fullList is a
         * copy of its contents at construction and stays the full set to filter from.
         */
        private MyAppAdapter(List<ClassPoi> apps, Context context) {
            this.shownList = new ArrayList<ClassPoi>(apps);
            this.context = context;
            fullList = new ArrayList<ClassPoi>();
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

        /**
         * Reuses recycled rows through the ViewHolder stored in the row's tag. Positions always
         * index shownList, the filtered list.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            ViewHolder viewHolder;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_poi_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
                viewHolder.btnCount = (Button) rowView.findViewById(R.id.btnCount);
                viewHolder.imgType = (CircleImageView) rowView.findViewById(R.id.imgType);


                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            viewHolder.txtTitle.setText(shownList.get(position).getmPoiName());

            String sCount =   String.valueOf(shownList.get(position).getmCountAsset());      //  "0", "1", "2" ...;
            viewHolder.btnCount.setText(sCount);

            String fileName=shownList.get(position).getmIcon();

            // For example, an icon value "x" loads baseUrl + "/styles/iconimgs/POI/x.gif"; if
            // loading fails, ic_error_image_pic is shown instead.
            String imgUrl = baseUrl+"/styles/iconimgs/POI/"+fileName+".gif";
            Log.e("link", imgUrl);
            Picasso.with(Poi2Activity.this)
                    .load(imgUrl)
                    .error(R.drawable.ic_error_image_pic)
                    .tag(Poi2Activity.this)
                    .into(viewHolder.imgType);

            // Both branches set the text colour and background so that a recycled row does not
            // keep the previous row's style.
            if(sCount.equals("0")) {
                viewHolder.btnCount.setTextColor(Color.parseColor("#e6e5e5"));
                viewHolder.btnCount.setBackgroundResource(R.drawable.bgr_circle_poi) ;
            }
            else {
                viewHolder.btnCount.setTextColor(Color.parseColor("#FF606060"));
                viewHolder.btnCount.setBackgroundResource(R.drawable.bgr_circle_poi_green);
            }

            // The listener captures the final position. Filtering calls notifyDataSetChanged,
            // which rebinds rows so each position stays current.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shownList.get(position).getmCountAsset();
                    currLat = shownList.get(position).getmLatitude();
                    currLon =shownList.get(position).getmLongitude();
                    currPoiName=shownList.get(position).getmPoiName();

                    float lat1=(float)currLat;
                    float lon1=(float)currLon;
                    String sCurrLat=String.valueOf(currLat);
                    String sCurrLon=String.valueOf(currLon);

                    // Has to run before the intent is built, because it fills the mDetailArray
                    // that goes into the extra.
                    getDetailPoi(lat1, lon1);

                    Intent intent = new Intent(Poi2Activity.this, PoiDetailActivity.class);
                    intent.putExtra("ASSET_LIST", mDetailArray);

                    // Coordinates are passed as decimal strings made by String.valueOf, not as
                    // numbers.
                    intent.putExtra("Curr_Lat", sCurrLat);
                    intent.putExtra("Curr_Lon", sCurrLon);

                    intent.putExtra("Poi_Name", currPoiName);

                    startActivity(intent);
                }
            });

            viewHolder.btnCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // This is the count from the last setPoi run, so it matches what the button
                    // shows.
                    int iCount = shownList.get(position).getmCountAsset() ;

                    if(iCount>0) {
                        currLat = shownList.get(position).getmLatitude();
                        currLon = shownList.get(position).getmLongitude();
                        currPoiName = shownList.get(position).getmPoiName();

                        float lat1 = (float) currLat;
                        float lon1 = (float) currLon;

                        getDetailPoi(lat1, lon1);


                        dialogDetail();
                    } else snackInfo("No Asset Found", 0);

                }
            });

            return rowView;
        }

        /**
         * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            TextView txtTitle;
            Button btnCount;
            TextView txtType;
            TextView txtRemark;
            String sType;
            CircleImageView imgType;

        }

        /**
         * Case-insensitive substring match on the POI name, using the default locale, over
         * fullList. For example, "ma" matches "Main Gate". An empty query restores every POI.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            shownList.clear();
            if (charText.length() == 0) {
                shownList.addAll(fullList);
            } else {
                for (ClassPoi wp : fullList) {
                    if (charText.length() != 0 && wp.getmPoiName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        shownList.add(wp);
                    }
                }
            }
            // Tells the ListView to redraw from the new shownList; counts shown are the ones
            // present when the adapter was built.
            notifyDataSetChanged();
        }
    }



}
