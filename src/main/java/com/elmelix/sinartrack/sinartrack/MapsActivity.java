/*
 * Shows tracked vehicles and points of interest (POIs) on a Google map, loaded from JSON web
 * services, and keeps the vehicle markers current on a timer. onCreate wires the views, reads the
 * refresh interval preference and asks for the map; onMapReady installs the marker click handler
 * and fires the POI and vehicle requests. The first vehicle response fills mMyMarkersArray and
 * AddMarkerVhc creates one marker per vehicle; later responses fill mMyMarkersTempArray and
 * RefreshData moves and repaints the existing markers instead. The timer runnable re-posts itself
 * on customHandler every iInterval ms between onResume and onPause. Much state is shared through
 * fields: title picks the info window layout, currVname names the followed vehicle, and arrTog
 * keeps picked vehicles visible while the asset switch is off.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.elmelix.sinartrack.sinartrack.model.ClassPoi;
import com.elmelix.sinartrack.sinartrack.model.ClassTrack;
import com.elmelix.sinartrack.sinartrack.utils.ConnectivityReceiver;
import com.elmelix.sinartrack.sinartrack.utils.MyApplication;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives connectivity changes through ConnectivityReceiverListener, which updates isKoneksi
 * so the timer skips requests while offline.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Log tag used when the raw JSON responses are logged.
     */
    private static String TAG = "MapsActivity";
    /**
     * Assigned in onMapReady, so it stays null until the map fragment has finished loading; every
     * marker, camera and traffic call below goes through it.
     */
    private GoogleMap mMap;
    /**
     * Vehicle marker to the ClassTrack record it displays. It is created when the first vehicle
     * response is plotted; RefreshData later swaps the record values while the marker keys stay
     * the same, and setInfo looks records up by marker.
     */
    private HashMap<Marker, ClassTrack> mMarkersHashMap;
    /**
     * POI marker to its ClassPoi record, recreated by the POI response just before AddMarkerPoi
     * fills it; setInfoPoi and SearchPoi read it.
     */
    private HashMap<Marker, ClassPoi> mMarkersPoiHashMap;
    /**
     * Records from the latest vehicle response once the first load is done. Each response clears
     * it before parsing, so RefreshData only compares markers against that one response.
     */
    private ArrayList<ClassTrack > mMyMarkersTempArray = new ArrayList<ClassTrack>();
    /**
     * Records from the first vehicle response only; later responses go to the temp list.
     * getSumList, setGroupData and setChildGroupData read it, so the summary and group dialogs
     * list the vehicles of that first load.
     */
    private ArrayList<ClassTrack>mMyMarkersArray = new ArrayList<ClassTrack>();
    /**
     * Every POI from the POI response, appended in response order. ReverseGeocodingTask and
     * poiDistance scan it for a POI within 201 m of a point.
     */
    public ArrayList<ClassPoi> mMyMarkersPoiArray = new ArrayList<ClassPoi>();
    private CoordinatorLayout coordinatorLayout;
    private AutoCompleteTextView txtSearch;
    private MaterialSearchView searchView;
    private CheckBox swAsset, swPoi, swTraffic;
    private ImageView imgDirection;
    private TextView txtAddress, txtHeader;
    private ImageView imgFolder, imgList, imgSearch, imgLocation;
    /**
     * userId, groupCode and baseUrl are copied from MenuActivity's static fields in onCreate and
     * used to build the request URLs.
     */
    private String userId, groupCode, baseUrl, roleId;
    private Button btnTrace, btnNearby, btnAlert, btnBadGps, btnPoiTrack, btnPlayback, btnSum;
    private Button btnOn, btnOff, btnInactive, btnAll;
    /**
     * Created on the main thread in onCreate, so the posted runnable runs on the UI thread.
     */
    public Handler customHandler;
    /**
     * The self-rescheduling refresh task built in the constructor; onResume posts it and onPause
     * removes it.
     */
    public Runnable runnable;
    /**
     * Title of the last clicked or searched marker. POI markers get their name as title and
     * vehicle markers get none, so a non-empty title makes MarkerInfoWindowAdapter choose the POI
     * layout.
     */
    private String title;
    /**
     * Label of the current map type, used only to preselect the matching radio button in
     * dialogMapType.
     */
    private String sMapType = "Normal";
    private String sTitleCurr = "", sTitlePrev = "";
    private HashMap<String, List<String>> listDataChild;
    private ArrayList<String> listDataHeader;
    private ArrayList<String> poiList, arrTog;
    private ArrayList<String> vhcList;
    private ImageView imgBackDialog, imgCloseDialog;
    private View poiView, vhcView;
    private Integer iJarak = 200;
    /**
     * Refresh period in milliseconds. onCreate replaces this starting value with the "Interval"
     * preference in minutes times 60000.
     */
    public Integer iInterval = 1;
    private ListAdapter adapterOn, adapterOff, adapterAlert, adapterDead, adapterAll, adapterClosed, adapterPlayList, adapterPoiList;
    private ListAdapter adapterSensor, adapterSum;
    private ArrayAdapter<String> adapterVhc, adapterPoi;
    private ProgressDialog PD;
    /**
     * Position of the marker last clicked, searched or picked as current; onMarkerClick compares a
     * clicked marker with it to decide whether to look up the address again.
     */
    private double currLat, currLon;
    /**
     * currVid and currVname name the followed vehicle: RefreshData moves the camera to it,
     * HideMarker leaves it visible, and openPlayback passes it on. currPoiName and sumPoiName
     * receive the results of the POI proximity scans.
     */
    private String currVid, currVname, currTrace, currPoiName, sumPoiName;
    /**
     * bAwal is true until the first plotMarkers pass ends and decides whether getData takes the
     * first-load or refresh path. isKoneksi is set by connectivity callbacks and read by the
     * timer; bAutoRefresh gates the request but not the rescheduling.
     */
    private Boolean bMapCamera, bAwal = true, isKoneksi= true, bTrace = false, bInfo = false, bNearby= true, bAutoRefresh = true;
    /**
     * Output of cekHeaderList, read by setGroupData right after each call.
     */
    private Boolean bHeader = false;
    LocationRequest mLocationRequest;
    Double myLat, myLon;
    PolylineOptions polylineOptions;
    private PolylineOptions lineOptTrace;
    private Polyline polyline = null;
    private Polyline polylineTrace = null;
    private int lastExpandedPosition = -1;
    private ArrayList<LatLng> arrayPoints = null;
    private ArrayList<Polyline> arrLine = null;
    /**
     * groupItem holds distinct group names and childItem holds, at the same index, the list of
     * registration numbers in that group; the expandable list in dialogAll reads both through
     * NewAdapter.
     */
    ArrayList<String> groupItem = new ArrayList<String>();
    ArrayList<Object> childItem = new ArrayList<Object>();
    private ListView lvCounter;
    /**
     * Registration number and GPS time for each vehicle, rebuilt on every vehicle response.
     */
    private ArrayList<HashMap<String, String>> counterAll;
    /**
     * Rows for the summary dialog, rebuilt by getSumList each time the list icon is tapped.
     */
    private ArrayList<HashMap<String, String>> counterSum;
    private RadioButton optNormal, optHybrid, optSatellite, optTerrain;
    private Button btnDialog;
    private TextView txtCounterTitle;
    /**
     * popDialogPlayList holds the summary dialog from dialogSum, popDialogCounter the group
     * dialog, and popDialogSetting the map type dialog; their close buttons and row clicks dismiss
     * them through these fields.
     */
    private AlertDialog popDialogPlayList, popDialogCounter, popDialogClosed, popDialogSetting, popDialogPoiList, popDialogPlay;
    private NewAdapter newAdapter;
    private EditText txtErrorDialog, editRadius, editInterval;
    private MyAppAdapter myAppAdapter;
    private TextView txtTime, txtSpeed, txtAngle, txtOdo, txtAltitude, txtPosition;
    private Toolbar toolbar;
    private String sPointId;
    Marker mCurrLocationMarker;
    private Marker newMarker;
    /**
     * The runnable is built here, before onCreate creates customHandler; it only runs once posted
     * from onResume, and by then the handler exists.
     */
    public MapsActivity() {
        // Periodic refresh of the asset positions
        runnable = new Runnable() {
            @Override
            public void run() {
                // When auto refresh is off, nothing is requested, but the task still re-posts
                // itself below, so the loop keeps running.
                if (bAutoRefresh) {
                    if (isKoneksi) {
                        Log.e("Handlers", "Navigation Act Refresh");
                        getData();
                    }
                    else {
                        // Shown on every tick while offline, so the warning repeats once per
                        // interval until a connectivity callback sets isKoneksi back to true.
                        snackInfo("Internet Connection Not Found !", 1);
                    }
                }
                // Re-posting at the end keeps the loop alive; with the default interval of 60000
                // ms a refresh runs about once a minute until onPause removes the callback.
                customHandler.postDelayed(this, iInterval);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so onCreateOptionsMenu can inflate menu_map into it
        // and the up arrow is shown.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tracking Map");
        getSupportActionBar().setDisplayHomeAsUpEnabled (true);
        toolbar.setTitleTextColor(Color.WHITE);

        arrayPoints = new ArrayList<LatLng>();
        txtSearch = (AutoCompleteTextView)findViewById(R.id.txtSearch);
        arrLine = new ArrayList<Polyline>() ;

        txtAddress = (TextView)findViewById(R.id.txtAddress);
        imgSearch = (ImageView)findViewById(R.id.imgSearch);
        // The search icon starts hidden; its popup menu is the only way to switch the search box
        // between vehicle and POI mode.
        imgSearch.setVisibility(View.GONE);

        // Created in onCreate on the main thread, so it binds to the main looper and the runnable
        // can touch views and the map directly.
        customHandler = new android.os.Handler();

        // Reads static fields of MenuActivity, so that screen must have filled them before this
        // activity starts; the URLs in getData, getDataPoi and openPlayback are built from them.
        baseUrl = MenuActivity.baseUrl;
        userId = MenuActivity.idUser;
        groupCode = MenuActivity.groupCode;

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        swAsset = (CheckBox)findViewById(R.id.swAsset);
        swPoi = (CheckBox)findViewById(R.id.swPoi);
        swTraffic = (CheckBox)findViewById(R.id.swTraffic);
        // Checked before its listener is attached, so no callback fires while mMap is still null;
        // onMapReady then turns traffic on to match.
        swTraffic.setChecked(true);

        imgFolder = (ImageView)findViewById(R.id.imgFolder);
        imgFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the grouped vehicle list; the argument is not used by dialogAll.
                dialogAll("");
            }
        });
        imgList = (ImageView)findViewById(R.id.imgList);
        imgList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSumList must run first because dialogSum binds adapterSum, which getSumList
                // builds from the first-load vehicles.
                getSumList();
                dialogSum();
            }
        });

        arrTog = new ArrayList<String>();
        listDataHeader = new ArrayList<String>();
        arrLine = new ArrayList<Polyline>() ;

        // The preference holds the interval in whole minutes as a string. When it is missing, 1
        // minute is used and saved; when it is "5", iInterval becomes 5 * 60000 = 300000 ms. A
        // value that is not an integer makes parseInt throw here.
        String intervalString = MapsActivity.getPref("Interval", getApplicationContext());
        if (intervalString == null) {
            iInterval = 60000;
            MapsActivity.putPref("Interval", "1", getApplicationContext());
        }
        else {
            iInterval = Integer.parseInt(intervalString) * 60000;
        }

        // Shows the popup that switches the search box between vehicle and POI search.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupSearch(view);
            }
        });

        // Switching on shows every vehicle marker and clears the picked list arrTog. Switching off
        // passes "Not All", which HideMarker does not treat as "ALL", so every vehicle except
        // currVname is hidden.
        swAsset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ShowMarker();
                    arrTog.clear();
                }
                else {
                    HideMarker("Not All");
                }
            }
        });

        // Shows or hides every POI marker; they are all created hidden, so POIs appear only while
        // this box is checked.
        swPoi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    ShowMarkerPoi();
                }
                else {
                    HideMarkerPoi();
                }
            }
        });
        // Toggles the traffic layer on mMap, so it needs the map set by onMapReady.
        swTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    mMap.setTrafficEnabled(true);
                }
                else {
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        // getMapAsync calls onMapReady on this activity once the map is ready; no marker work can
        // happen before that.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady (GoogleMap googleMap){
        mMap = googleMap;
        // Rotation is disabled, which keeps the direction arrows on vehicle markers matching the
        // screen's north-up view.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setTrafficEnabled(true);
        // Records the clicked marker as the current one and looks up its street address for the
        // address label.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Vehicle markers have no title and POI markers carry their name, so this value
                // picks the info window layout for the click.
                title = marker.getTitle();
                // The adapter picks its layout from title when it is made, so a new one follows it.
                mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
                // Looks up the address only when a marker at a different position is clicked, so
                // clicking the same marker again does not start a new lookup.
                if (marker.getPosition().latitude != currLat || marker.getPosition().longitude != currLon ){
                    txtAddress.setText("Address : ");
                    LatLng coord = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    ReverseGeocodingTask execute = new ReverseGeocodingTask(getBaseContext());
                    execute.execute(coord);
                }
                // Retries when the label still shows only its prefix, which is what a lookup that
                // found no address leaves behind. Both tests can hold on the same click, and then
                // two lookups run.
                if (txtAddress.getText().equals("Address : ") ){
                    LatLng coord = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
                    ReverseGeocodingTask execute = new ReverseGeocodingTask(getBaseContext());
                    execute.execute(coord);
                }

                // Stored after the tests above, so the next click is compared with this marker.
                currLat = marker.getPosition().latitude;
                currLon = marker.getPosition().longitude;

                // Returning false keeps the map's default handling, so the camera centres on the
                // marker and its info window opens.
                return false;
            }
        });

        // The POI and vehicle responses both plot onto mMap, so they are requested once it is set.
        getDataPoi();
        getData();
    }

    /**
     * Returns null when the key was never saved, which onCreate treats as first start.
     */
    private static String getPref(String key, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

    @Override
    protected void onPause() {
        // Removing the callback stops the refresh chain while the screen is not visible; onResume
        // starts it again.
        customHandler.removeCallbacks(runnable);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Restarts the refresh chain after one full interval. The first load does not come from
        // here but from onMapReady.
        customHandler.postDelayed(runnable, iInterval);
        // Registers this activity so network changes reach onNetworkConnectionChanged while it is
        // showing.
        MyApplication.getInstance().setConnectivityListener(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the display awake while the live map is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Map type opens the type chooser; playback stops the refresh loop and opens the history
        // screen.
        if (item.getItemId() == R.id.mnMapType){
            dialogMapType();
        }
        else if (item.getItemId() == R.id.mnPlayback){
            openPlayback();
        }
        // Every item also goes to the superclass, whose result is returned, so the up arrow keeps
        // its default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the custom info window for both marker kinds. The constructor inflates only the
     * layout that title selects at that moment, and getInfoWindow fills and returns that view, so
     * a new adapter is set each time title may have changed.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {
        /**
         * With a non-empty title only poiView is inflated, otherwise only vhcView; the other field
         * keeps whatever an earlier adapter left in it.
         */
        public MarkerInfoWindowAdapter(){

            if (title != null && !title.isEmpty()) {
                poiView = getLayoutInflater().inflate(R.layout.info_window_poi, null);
            }
            else{

                vhcView = getLayoutInflater().inflate(R.layout.info_vhc_layout_2, null);
            }
        }
        @Override
        public View getInfoWindow(Marker marker)
        {
            // Any exception while filling the view, such as a marker that is not in the map it is
            // looked up in, makes this return null.
            try {
                if (title != null && !title.isEmpty()) {
                   setInfoPoi(marker, poiView);
                    return poiView;
                }else {

                setInfo(marker, vhcView);
                return vhcView;
                }
            }
            catch (Exception e) {
                return null;
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here as well makes the map draw its default info window whenever
            // getInfoWindow returned null.
            return null;
        }
    }
    /**
     * Fills the vehicle layout from the ClassTrack that mMarkersHashMap holds for this marker; a
     * marker not in that map gives a null record, and the exception that follows is caught in
     * getInfoWindow.
     */
    private void setInfo(Marker marker, View view){

        ClassTrack infoWindowData = mMarkersHashMap.get(marker);
        TextView vname = ((TextView) view.findViewById(R.id.txtVname));
        vname.setText(infoWindowData.getmObjectRegNum());

        TextView txtGpstime = ((TextView) view.findViewById(R.id.txtTime));
        TextView txtSpeed = ((TextView) view.findViewById(R.id.txtSpeed));
        TextView txtOdo = ((TextView) view.findViewById(R.id.txtOdo));
        TextView txtStatus = ((TextView) view.findViewById(R.id.txtStatusDes));

        // Each value gets a ": " prefix and units; speed is shown in kph and mileage in km, using
        // the grouped mileage string built in getData.
        txtGpstime.setText(": " + infoWindowData.getmGpsTime());
        txtSpeed.setText(": " + infoWindowData.getmSpeed() + " kph");
        txtOdo.setText(": " + infoWindowData.getmMileage() + " km");
        txtStatus.setText(": " + infoWindowData.getmStatusDes());

        // After the first plot, opening a vehicle's info window makes that vehicle the current
        // one, which RefreshData then follows and openPlayback uses. During the first plot,
        // plotMarkers sets these fields itself.
        if (bAwal == false) {
            currVid = infoWindowData.getmObjectId();
            currVname = infoWindowData.getmObjectRegNum();
            currLat = infoWindowData.getmLatitude();
            currLon = infoWindowData.getmLongitude();
        }
    }

    /**
     * Fills the POI layout with the name and the raw latitude and longitude from
     * mMarkersPoiHashMap.
     */
    private void setInfoPoi(Marker marker, View view){
        ClassPoi infoWindowData = mMarkersPoiHashMap.get(marker);
        final TextView txtPoi = ((TextView) view.findViewById(R.id.txtPoi));
        final TextView txtPoiLat = ((TextView) view.findViewById(R.id.txtLatPoi));
        final TextView txtPoiLon = ((TextView) view.findViewById(R.id.txtLonPoi));

        txtPoi.setText(infoWindowData.getmPoiName());
        txtPoiLat.setText(String.valueOf(infoWindowData.getmLatitude()));
        txtPoiLon.setText(String.valueOf(infoWindowData.getmLongitude()));
    }
    /**
     * Builds a new map type dialog on each call, preselects the option saved in sMapType, and
     * applies the choice when the button is pressed.
     */
    private void dialogMapType(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The parent passed here is found in the activity layout only so the inflated view can get
        // layout parameters; the dialog hosts the view through setView.
        View popupView = inflater.inflate(R.layout.map_type_layout, (ViewGroup) findViewById(R.id.popup_counter));

        optNormal = (RadioButton)popupView.findViewById(R.id.optNormal);
        optHybrid = (RadioButton)popupView.findViewById(R.id.optHybrid);
        optSatellite = (RadioButton)popupView.findViewById(R.id.optSatellite);
        optTerrain = (RadioButton)popupView.findViewById(R.id.optTerrain);
        btnDialog = (Button)popupView.findViewById(R.id.btnDialog);
        imgCloseDialog = (ImageView) popupView.findViewById(R.id.imgCloseDialog);

        builder.setView(popupView);
        popDialogSetting = builder.create();
        // A transparent window background lets the shape of the inflated layout show instead of
        // the default dialog frame.
        popDialogSetting.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogSetting.show();

        if (sMapType.equals("Normal"))
            optNormal.setChecked(true);
        else if (sMapType.equals("Hybrid"))
            optHybrid.setChecked(true);
        else if (sMapType.equals("Terrain"))
            optTerrain.setChecked(true);
        else if (sMapType.equals("Satellite"))
            optSatellite.setChecked(true);

        btnDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The first checked option wins; with none checked, the map type stays the same
                // but the dialog still closes.
                if (optNormal.isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    sMapType = "Normal";
                }
                else if (optHybrid.isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    sMapType = "Hybrid";
                }
                else if (optTerrain.isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    sMapType = "Terrain";
                }
                else if (optSatellite.isChecked()){
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    sMapType = "Satellite";
                }
                popDialogSetting.dismiss();
            }
        });
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popDialogSetting.dismiss();
            }
        });

    }

    /**
     * Requests the vehicle list for the group through the Volley queue. Volley delivers the
     * response on the main thread; it is parsed into ClassTrack records and then either plotted
     * for the first time or applied to the existing markers.
     */
    private void getData() {

        final String urlVhc = baseUrl + "/androsinar/api/tracks/gettracks?groupid=" + groupCode;
        Log.e("GetData", urlVhc);
        JsonArrayRequest req = new JsonArrayRequest(urlVhc,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // The name list and counter rows are rebuilt, and the temp list
                            // cleared, so they only ever hold this response.
                            counterAll = new ArrayList<HashMap<String, String>>();
                            vhcList = new ArrayList<String>();
                            mMyMarkersTempArray.clear();

                            for (int idx = 0; idx < response.length(); idx++) {

                                JSONObject jsonRespon = (JSONObject) response.get(idx);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // getString, getInt and getDouble throw JSONException when a key
                                // is missing or has the wrong type; that stops the loop and jumps
                                // to the catch, so this response is not plotted.
                                String sVid = jsonRespon.getString("Objectid");
                                String sVname = jsonRespon.getString("ObjectregNum");
                                String sGpstime = jsonRespon.getString("GpsTime");
                                String sStatus = jsonRespon.getString("Statusdes");
                                String sSimcard = jsonRespon.getString("Simcard");
                                Integer iSpeed = jsonRespon.getInt("Speed");
                                // Mileage is cut to whole kilometres, then formatted with
                                // grouping: 12345.9 becomes 12345 and then "12,345", with the
                                // separator of the default locale.
                                String sOdometer = String.format("%,.0f", (double) (int) jsonRespon.getDouble("Mileage"));
                                Integer iDirection = jsonRespon.getInt("Direct");
                                double lat = jsonRespon.getDouble("Lat");
                                double lon = jsonRespon.getDouble("Lon");
                                String sObjecType = jsonRespon.getString("ObjectType");
                                String sAlarm = jsonRespon.getString("Alarm");
                                String sTitle = jsonRespon.getString("Title");
                                // Any status containing "ACC off" becomes exactly "ACC off", and
                                // then any containing "ACC on" becomes exactly "ACC on", so a text
                                // containing both ends as "ACC on". An alarm containing "sos" then
                                // appends it, giving for example "ACC on, sos".
                                if (sStatus.contains("ACC off")){
                                    sStatus = "ACC off";
                                }
                                if (sStatus.contains("ACC on")){
                                    sStatus = "ACC on";
                                }
                                if (sAlarm.contains("sos")){
                                    sStatus = sStatus + ", sos";
                                }

                                vhcList.add(sVname);

                                // The first response fills the lasting list that AddMarkerVhc
                                // plots; later responses fill the temp list that RefreshData
                                // compares against.
                                if (bAwal) {
                                    mMyMarkersArray.add(new ClassTrack(sVid, sVname, sGpstime, sStatus, iSpeed, iDirection, sOdometer, lat, lon, sObjecType, sAlarm, sTitle));
                                } else {
                                    mMyMarkersTempArray.add(new ClassTrack(sVid, sVname, sGpstime, sStatus, iSpeed, iDirection, sOdometer, lat, lon, sObjecType, sAlarm, sTitle));
                                }

                                map.put("vname_key", sVname);
                                map.put("gpstime_key", sGpstime);
                                counterAll.add(map);
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String[] series = new String[vhcList.size()];
                                    // The suggestion adapter is rebuilt on each response so
                                    // vehicle search offers the latest names; autoCompleteVhc also
                                    // puts back the vehicle item-click handler.
                                    adapterVhc = new ArrayAdapter<String>(MapsActivity.this,
                                            R.layout.text_custom_view, vhcList);
                                    autoCompleteVhc();

                                    // Only the first response creates markers; later ones update
                                    // the markers already there, matched by object id, so a
                                    // vehicle that first shows up in a later response gets no
                                    // marker.
                                    if (bAwal) {
                                        mMarkersHashMap = new HashMap<Marker, ClassTrack>();
                                        AddMarkerVhc populate = new AddMarkerVhc();
                                        populate.execute();
                                    } else {
                                        RefreshData populate = new RefreshData();
                                        populate.execute();
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("getData", e.toString());
                            snackInfo("Error on put Assets to Map !", 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getData", error.toString());
                snackInfo("Error on put Assets to Map !", 1);
            }
        });
        // The request goes to the shared queue from MySingleton, which sends it off the main
        // thread.
        MySingleton.getInstance(this).addToRequestque(req);
    }

    /**
     * Starts a fresh POI marker map and replots mMyMarkersPoiArray through AddMarkerPoi on the UI
     * thread.
     */
    private void getPoi() {

        mMarkersPoiHashMap = new HashMap<Marker, ClassPoi>();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AddMarkerPoi populate = new AddMarkerPoi();
                populate.execute();
            }
        });
    }

    /**
     * Requests the user's POIs, adds them to mMyMarkersPoiArray, builds the POI search adapter and
     * then plots them as hidden markers.
     */
    private void getDataPoi(){

        final String urlPoi = baseUrl + "/androsinar/api/poi/getpoi?userid=" + userId;
        Log.e("poiurl", urlPoi);
        JsonArrayRequest req = new JsonArrayRequest(urlPoi,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        try {
                            // A new marker map is created before plotting, so AddMarkerPoi fills
                            // an empty one.
                            mMarkersPoiHashMap = new HashMap<Marker, ClassPoi>();
                            poiList = new ArrayList<String>();

                            for (int idx = 0; idx < response.length(); idx++) {
                                JSONObject jsonRespon = (JSONObject) response.get(idx);
                                HashMap<String, String> map = new HashMap<String, String>();

                                String sPoiName = jsonRespon.getString("PoiName");
                                Double lat = jsonRespon.getDouble("Lat");
                                Double lon = jsonRespon.getDouble("Lon");
                                String sIconLink = jsonRespon.getString("IconLink");

                                // The last constructor argument is always 0 for POIs built from
                                // this response.
                                mMyMarkersPoiArray.add(new ClassPoi(sPoiName, lat, lon, sIconLink, 0));
                               poiList.add(sPoiName);
                            }
                            String[] series = new String[poiList.size()];
                            poiList.toArray(series);
                            // autoCompletePoi binds this adapter, so POI search has no suggestions
                            // until this response has arrived.
                            adapterPoi = new ArrayAdapter<String>(MapsActivity.this,
                                    android.R.layout.simple_list_item_1, poiList);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AddMarkerPoi populate = new AddMarkerPoi();
                                    populate.execute();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // cancleProgress does nothing when no progress dialog was ever shown,
                            // which is the case in this flow.
                            cancleProgress();
                            Log.e("getDataPoi", e.toString());
                            snackInfo("Error on put Poi to Map !", 1);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgress();
                snackInfo("Error on put Poi to Map !", 1);
                Log.e("getDataPoi", error.toString());
            }
        });
        MySingleton.getInstance(this).addToRequestque(req);
    }

    /**
     * An AsyncTask with an empty background step; it is used only so plotMarkersPoi runs in
     * onPostExecute on the UI thread, where map calls must be made.
     */
    private class AddMarkerPoi extends AsyncTask<String, Void, String> {
        String response = "";
        Integer iCount = 0;

        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any failure while plotting is reported as a toast with the exception text
                // instead of stopping the activity.
                plotMarkersPoi(mMyMarkersPoiArray);
            }
            catch (Exception e) {
                Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... urls) {
            return null;
        }

        /**
         * The parameter shadows the activity's vehicle list of the same name; here it is the POI
         * list. Every POI becomes a hidden marker with the building icon and its name as title,
         * and swPoi controls whether they are shown.
         */
        protected void plotMarkersPoi(ArrayList<ClassPoi> mMyMarkersArray) {
            if (mMyMarkersArray.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) MapsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.custom_marker, null);
                ImageView imgMarker = (ImageView) marker.findViewById(R.id.imgMarker);
                TextView txtView = (TextView) marker.findViewById(R.id.num_txt);

                for (ClassPoi cPoi : mMyMarkersArray) {
                    double lat = cPoi.getmLatitude();
                    double lng = cPoi.getmLongitude();

                    MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng));
                    String numberPlate = cPoi.getmPoiName();
                    txtView.setText(numberPlate);
                    // The icon is a fixed drawable, so the text set on the inflated view above
                    // does not appear on the map.
                    options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_buildingpic));
                    double latBase = cPoi.getmLatitude();
                    double lonBase = cPoi.getmLongitude();
                    Marker currentMarker = mMap.addMarker(options);
                    currentMarker.setVisible(false);
                    mMarkersPoiHashMap.put(currentMarker, cPoi);
                    // The POI name as title is what makes onMarkerClick and
                    // MarkerInfoWindowAdapter treat this marker as a POI.
                    currentMarker.setTitle(numberPlate);
                }
            }

            // Installs an adapter built from the current title, so info windows work even before
            // any marker has been clicked.
            mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
            cancleProgress();
        }

    }

    /**
     * Shows a modal "Please Wait..." dialog that the user cannot dismiss; cancleProgress closes
     * it.
     */
    private void showProgress(){
        PD = new ProgressDialog(MapsActivity.this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
    }
    /**
     * Safe to call when no dialog was shown, since a null dialog is skipped.
     */
    public void cancleProgress(){
        if (PD!= null) PD.dismiss();
    }


    /**
     * Shows a long snackbar in the coordinator layout; iKey 0 gives white text and any other value
     * red.
     */
    private void snackInfo(String sMessage, Integer iKey) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, sMessage, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        if (iKey == 0) {
            textView.setTextColor(Color.WHITE);
        }
        else {
            textView.setTextColor(Color.RED);
        }
        snackbar.show();
    }

    /**
     * Updates isKoneksi as well as showing the message, so the next timer tick either requests
     * data or repeats the offline warning.
     */
    private void showSnack(boolean isConnected) {
        String message;
        if (isConnected) {
            isKoneksi = true;
            message = "Internet Connected";
            snackInfo(message, 0);
        }
        else {
            message = "Internet Connection Not Found";
            isKoneksi = false;
            snackInfo(message, 1);
        }
    }

    /**
     * Whole days from a "yyyy-MM-dd HH:mm:ss" time to now, cut toward zero: a time 36 hours ago
     * gives 1, a future time gives a negative number, and text that does not parse gives 0.
     */
    private static int diffDate(String sTglDiff){

        int iDays = 0;
        try {
            // The pattern is parsed in the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = simpleDateFormat.parse(sTglDiff);
            long diff = new Date().getTime() - d1.getTime();
            iDays = (int) (diff / 1000 / 60 / 60 / 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return iDays;
    }

    /**
     * Gives the first vehicle marker whose registration matches exactly a green arrow icon turned
     * to the vehicle's heading, with the plate drawn beside it; when no marker matches, nothing
     * changes.
     */
    private void traceVhc(String sVnameTrace){

        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View marker = inflater.inflate(R.layout.trace_marker_layout, null);
            ImageView imgMarker = (ImageView) marker.findViewById(R.id.imgMarker);
            TextView txtView = (TextView) marker.findViewById(R.id.num_txt);
            for (Map.Entry<Marker,ClassTrack> entry:mMarkersHashMap.entrySet() ) {
                if (entry.getValue().getmObjectRegNum().equals(sVnameTrace))
                {
                    // The integer heading is turned into a float through its text form so it can
                    // be passed to setRotation in degrees.
                    Float angleDirection = Float.parseFloat(String.valueOf(entry.getValue().getmDirect()));
                    txtView.setText(sVnameTrace);
                    // Clearing the image before setting the new one makes sure the view redraws
                    // with the arrow.
                    imgMarker.setImageResource(0);
                    imgMarker.setImageResource(R.drawable.arrow_green);
                    imgMarker.setRotation(angleDirection);
                    Bitmap markerBitmap = createDrawableFromView(MapsActivity.this, marker);
                    entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap)) ;

                    // Only the first match is changed; the iteration order of the HashMap decides
                    // which one if registrations repeat.
                    break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


    }

    /**
     * Renders an inflated view that is not on screen into a bitmap so it can serve as a marker
     * icon.
     */
    private Bitmap createDrawableFromView(Context context, View view) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The raw screen sizes are passed as measure specs; their mode bits are zero, which means
        // UNSPECIFIED, so the view measures to the size of its content.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size, so an icon is only as big as the plate text and
        // arrow need.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    // Haversine distance in meters
    private static float distance(float lat1, float lng1, float lat2, float lng2) {
        // Mean Earth radius; with it, one degree of latitude comes to about 6371000 × π / 180 ≈
        // 111195 m.
        double earthRadius = 6371000; // in meters

        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = sindLat * sindLat
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sindLng * sindLng;
        // The atan2 form stays accurate for the short distances the 201 m POI test needs.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        // Inputs come in as floats, which hold about seven significant digits, so near 100° a
        // coordinate is kept only to about 1e-5 degrees, roughly a metre.
        return (float) dist;
    }

    /**
     * Shows a blocking progress dialog, plots the first-load vehicles on the UI thread in
     * onPostExecute, and closes the dialog.
     */
    private class AddMarkerVhc extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog;
        Marker markerTracks;
        MarkerOptions markeroptions;
        private ProgressDialog loading;


        protected void onPreExecute() {
            loading = ProgressDialog.show(MapsActivity.this, "", "Please Wait..", false,false);
        }

        @Override
        protected void onPostExecute(String result) {

            // Passes the first-load list; later refreshes go through RefreshData, not this task.
            plotMarkers(mMyMarkersArray);
            // Activity.runOnUiThread runs its task at once when called on the UI thread, as it is
            // here, so all markers exist before the dialog closes.
            loading.dismiss();
        }

        protected String doInBackground(String... urls) {
            return null;
        }

        /**
         * With an empty list nothing is plotted and bAwal stays true, so the next vehicle response
         * is handled as a first load again.
         */
        protected void plotMarkers(ArrayList<ClassTrack> markers) {
            final ArrayList<ClassTrack> mMyMarkersArray = markers;
            if (mMyMarkersArray.size() > 0) {
                bMapCamera = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Integer iCount = 0;
                        LayoutInflater inflater = (LayoutInflater) MapsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // One template view is reused for every vehicle; each pass resets its text
                        // and image and turns it into a bitmap before the next pass, so every
                        // marker gets its own picture.
                        View marker = inflater.inflate(R.layout.custom_marker, null);
                        ImageView imgMarker = (ImageView) marker.findViewById(R.id.imgMarker);
                        TextView txtView = (TextView) marker.findViewById(R.id.num_txt);

                        for (ClassTrack cTrack : mMyMarkersArray) {

                            String numberPlate = cTrack.getmObjectRegNum();
                            String sVid = cTrack.getmObjectId();
                            String sAngle = String.valueOf(cTrack.getmDirect());
                            String sStatus = cTrack.getmStatusDes();
                            Float angleDirection = Float.parseFloat(sAngle);
                            MarkerOptions options = new MarkerOptions().position(new LatLng(cTrack.getmLatitude(), cTrack.getmLongitude()));
                            txtView.setText(numberPlate);
                            // Clearing first means a status that matches none of the three cases
                            // shows only the plate text.
                            imgMarker.setImageResource(0);
                            // Exact equality matches only the normalised statuses; a status like
                            // "ACC on, sos" fails both tests and gets the alert icon through the
                            // contains test below.
                            if (sStatus.equals("ACC on")) {
                                imgMarker.setImageResource(R.drawable.ic_on);
                                imgMarker.setRotation(angleDirection);
                            }
                            if (sStatus.equals("ACC off")) {
                                imgMarker.setImageResource(R.drawable.ic_off);
                                imgMarker.setRotation(angleDirection);
                            }
                            if (sStatus.contains("sos")) {
                                imgMarker.setImageResource(R.drawable.ic_alert);
                                imgMarker.setRotation(angleDirection);
                            }

                            options.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapsActivity.this, marker)));
                            // A centred anchor keeps the rotated arrow on the vehicle's real
                            // position.
                            options.anchor(0.5f, 0.5f);

                            double latBase = cTrack.getmLatitude();
                            double lonBase = cTrack.getmLongitude();

                            markerTracks = mMap.addMarker(options);
                            // Every vehicle starts hidden; only the current vehicle is shown here,
                            // and the rest appear through the asset switch, search or the lists.
                            markerTracks.setVisible(false);
                            mMarkersHashMap.put(markerTracks, cTrack);

                            iCount = iCount + 1;

                            // On first load the first vehicle in the response becomes the current
                            // one: its marker is shown, the camera zooms to level 15 on it, its
                            // info window opens and its address is looked up.
                            if (bAwal) {
                                if (iCount == 1) {
                                    currVname = numberPlate;
                                    currLat = latBase;
                                    currLon = lonBase;
                                    currVid = sVid;
                                    markerTracks.setVisible(true);
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latBase, lonBase), 15.0f));
                                    mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
                                    markerTracks.showInfoWindow();
                                    LatLng coord = new LatLng(latBase, lonBase);
                                    ReverseGeocodingTask execute = new ReverseGeocodingTask(getBaseContext());
                                    execute.execute(coord);
                                }
                            } else {
                                // When this runs after the first load, only the current vehicle's
                                // marker is shown with its info window.
                                if (!bAwal && numberPlate.equals(currVname)) {
                                    mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
                                    markerTracks.setVisible(true);
                                    markerTracks.showInfoWindow();
                                }
                            }
                        }

                        // Flipping the flag sends later responses to RefreshData and lets setInfo
                        // make clicked vehicles current.
                        bAwal = false;
                        mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
                    }
                });
            }
        }

    }

    /**
     * Applies the latest response to the existing markers: for each marker it finds the record
     * with the same object id, repaints and moves the marker when it changed, and stores the new
     * record in the map.
     */
    private class RefreshData extends AsyncTask<String, Void, String> {
        MarkerOptions markeroptions;


        protected String doInBackground(String... urls) {
            return null;
        }

        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            refreshData();
        }

        /**
         * Runs on the UI thread because it changes markers and the camera.
         */
        protected void refreshData(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) MapsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // One template view is reused for all repainted markers, as in plotMarkers.
                    View marker = inflater.inflate(R.layout.custom_marker, null);
                    ImageView imgMarker = (ImageView) marker.findViewById(R.id.imgMarker);
                    TextView txtView = (TextView) marker.findViewById(R.id.num_txt);

                    for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                        String sVid = entry.getValue().getmObjectId();
                        String numberPlate = entry.getValue().getmObjectRegNum();
                        String sAngle = String.valueOf(entry.getValue().getmDirect());
                        String sStatus = entry.getValue().getmStatusDes();
                        Float angleDirection = Float.parseFloat(sAngle);
                        double latBase = entry.getValue().getmLatitude();
                        double lonBase = entry.getValue().getmLongitude();
                        for (ClassTrack mTrack1 : mMyMarkersTempArray) {
                            String sVid1 = mTrack1.getmObjectId();
                            String sVname1 = mTrack1.getmObjectRegNum();

                            // Matches by object id, not by registration number, so a renamed
                            // vehicle still updates the same marker.
                            if (sVid1.equals(sVid)) {
                                sAngle = String.valueOf(mTrack1.getmDirect());
                                String sStatus1 = mTrack1.getmStatusDes();
                                Float angleDirection1 = Float.parseFloat(sAngle);
                                double latBase1 = mTrack1.getmLatitude();
                                double lonBase1 = mTrack1.getmLongitude();

                                // Position is compared as exact doubles, so any change in the
                                // reported coordinates counts as a move.
                                if ((latBase != latBase1 || lonBase != lonBase1) || sStatus != sStatus1) {

                                    txtView.setText(numberPlate);
                                    imgMarker.setImageResource(0);
                                    // Unlike plotMarkers, these tests are an else-if chain, so a
                                    // status that is exactly "ACC on" or "ACC off" never reaches
                                    // the alert case.
                                    if (sStatus1.equals("ACC on")) {
                                        imgMarker.setImageResource(R.drawable.ic_on);
                                        imgMarker.setRotation(angleDirection1);
                                    } else if (sStatus1.equals("ACC off")) {
                                        imgMarker.setImageResource(R.drawable.ic_off);
                                        imgMarker.setRotation(angleDirection1);
                                    } else if (sStatus1.contains("sos")) {
                                        imgMarker.setImageResource(R.drawable.ic_alert);
                                        imgMarker.setRotation(angleDirection1);
                                    }

                                    // Visibility follows the asset switch; with it off, the
                                    // current vehicle is shown again below and picked vehicles in
                                    // arrTog at the end.
                                    if (swAsset.isChecked()){
                                        entry.getKey().setVisible(true);
                                    }
                                    else{
                                        entry.getKey().setVisible(false);
                                    }

                                    entry.getKey().setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MapsActivity.this, marker)));
                                    entry.getKey().setAnchor(0.5f, 0.5f);
                                    LatLng latlng = new LatLng(latBase1, lonBase1);
                                    entry.getKey().setPosition(latlng);
                                    // Storing the new record makes setInfo and the search methods
                                    // see the latest values.
                                    entry.setValue(mTrack1);

                                    // The camera follows the current vehicle without changing the
                                    // zoom, and its info window is reopened so it shows the new
                                    // values.
                                    if (sVname1.equals(currVname)) {
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latBase1, lonBase1)));
                                        mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
                                        entry.getKey().setVisible(true);
                                        entry.getKey().showInfoWindow();
                                    }
                                    // Stops at the first record with this id, so if a response
                                    // repeats an id only its first record is used.
                                    break;
                                } else {
                                    // When nothing changed, only the stored record is replaced;
                                    // the icon and position stay as they are.
                                    entry.setValue(mTrack1);
                                }
                            }
                        }
                    }

                    mMap.setInfoWindowAdapter(new MapsActivity.MarkerInfoWindowAdapter());
                    // While the asset switch is off, the markers hidden above are shown again for
                    // vehicles the user picked.
                    if (!swAsset.isChecked()) {
                        showArrTog();
                    }
                }
            });


        }

    }

    /**
     * Makes the marker for each name in arrTog visible, taking the first exact registration match
     * for each name.
     */
    private void showArrTog(){
                for (String str : arrTog) {
                    for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                        if ((entry.getValue().getmObjectRegNum().equals(str))) {
                            entry.getKey().setVisible(true);
                            break;
                        }
                    }
                }
    }

    /**
     * Shows every vehicle marker; before the first vehicle response the map is null, and the
     * exception that follows ends in a toast instead of a crash.
     */
    void ShowMarker() {
        try {
            for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                entry.getKey().setVisible(true);
            }
        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The exact text "ALL" hides every vehicle marker; any other argument hides all but the
     * current vehicle.
     */
    void HideMarker(String sVname) {
        try {
            if (sVname.equals("ALL")){
                for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                    entry.getKey().setVisible(false);
                }
            }
            else{
                for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                    if (!entry.getValue().getmObjectRegNum().equals(currVname)) {
                        entry.getKey().setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Remembers a picked vehicle only while the asset switch is off and only once, so showArrTog
     * can keep it visible across refreshes.
     */
    private void setArrTog(String sVname){
        if (!swAsset.isChecked() && !arrTog.contains(sVname)){
            arrTog.add(sVname);
        }

    }
    /**
     * Shows the first vehicle marker whose registration contains the text and opens its info
     * window. bInfoWindow also moves the camera to it. The address is looked up and the keyboard
     * closed.
     */
    public void SearchVhc(String sVname, Boolean bInfoWindow) {
        try {
            for (Map.Entry<Marker, ClassTrack> entry : mMarkersHashMap.entrySet()) {
                // A substring test in HashMap order, so "B 12" may match "B 123" or "AB 12",
                // whichever comes first.
                if (entry.getValue().getmObjectRegNum().contains(sVname)) {
                    Double latVhc = entry.getValue().getmLatitude();
                    Double lngVhc = entry.getValue().getmLongitude();
                    // Vehicle markers have no title, so this sets title to null and the next
                    // adapter built picks the vehicle layout.
                    title = entry.getKey().getTitle();
                    entry.getKey().setVisible(true);
                    entry.getKey().showInfoWindow();

                    if (bInfoWindow){
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latVhc, lngVhc)));
                    }

                    LatLng coord = new LatLng(latVhc, lngVhc);
                    ReverseGeocodingTask execute = new ReverseGeocodingTask(getBaseContext());
                    execute.execute(coord);

                    // The keyboard is hidden only when some view has focus, which after typing in
                    // the search box is the box itself.
                    View view = this.getCurrentFocus();
                    if(view != null){
                        InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Only the first match is shown.
                    break;
                }
            }

        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Turns the search box into vehicle search: suggestions start after one typed character, and
     * picking one searches for it and adds it to the picked list.
     */
    private void autoCompleteVhc() {

        txtSearch.setThreshold(1);
        txtSearch.setAdapter(adapterVhc);
        txtSearch.setTextColor(getResources().getColor(R.color.colorPrimary));
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // By the time the item click fires, the box holds the chosen suggestion, so its
                // text is used as the name.
                currVname = txtSearch.getText().toString();
                SearchVhc(currVname, true);
                setArrTog(currVname);
                bInfo = true;
            }
        });
    }

    /**
     * Shows every POI marker; before the POI response the map is null and the failure ends in a
     * toast.
     */
    void ShowMarkerPoi() {
        try {
            for (Map.Entry<Marker, ClassPoi> entry : mMarkersPoiHashMap.entrySet()) {
                entry.getKey().setVisible(true);
            }
        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Hides every POI marker, with the same toast if POIs are not loaded yet.
     */
    void HideMarkerPoi() {
        try {
            for (Map.Entry<Marker, ClassPoi> entry : mMarkersPoiHashMap.entrySet()) {
                entry.getKey().setVisible(false);
            }
        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Unlike SearchVhc there is no break, so every POI whose name contains the text is shown and
     * the camera moves to each in turn, ending on the last match.
     */
    void SearchPoi(String sPoi) {
        try {
            for (Map.Entry<Marker, ClassPoi> entry : mMarkersPoiHashMap.entrySet()) {
                if (entry.getValue().getmPoiName().contains(sPoi)) {
                    Double latVhc = entry.getValue().getmLatitude();
                    Double lngVhc = entry.getValue().getmLongitude();
                    title = entry.getKey().getTitle();

                    entry.getKey().setVisible(true);
                    entry.getKey().showInfoWindow();
                    // currLat and currLon end on the last match, so a later click on that marker
                    // does not trigger a new address lookup.
                    currLat = latVhc;
                    currLon = lngVhc;

                    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latVhc, lngVhc)));
                }
            }
        } catch (Exception e) {
            Toast.makeText(MapsActivity.this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Looks up a street address off the UI thread and writes it to the address label, and also
     * records the name of a POI within 201 m of the point.
     */
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        Context mContext;

        public ReverseGeocodingTask(Context mContext) {
            super();
            this.mContext = mContext;
        }

        // Finding address using reverse geocoding
        @Override
        protected String doInBackground(LatLng... params) {
            // The Geocoder needs a network-backed service; when it throws or finds nothing, the
            // text stays empty and the label shows only its prefix.
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;
            // Float copies are taken because distance works in floats.
            float latf = (float)latitude;
            float lonf = (float)longitude;
            List<Address> addresses = null;
            String addressText = "";

            try {
                // Asks for at most one result, so only the closest match is used.
                addresses = geocoder.getFromLocation(latitude, longitude,
                        1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != addresses && addresses.size() > 0) {

                Address address = addresses.get(0);

                String sAddress =  address.getAddressLine(0);
                String sVillage = address.getLocality();
                String sCity = address.getSubAdminArea();

                // Missing parts are formatted as the text "null", since %s prints null references
                // that way.
                addressText = String.format(
                        "%s, %s, %s",
                        sAddress, sVillage, sCity);

            }

            for (ClassPoi cPoi : mMyMarkersPoiArray) {

                // Reset on every pass, so the name is cleared unless a POI matches; with an empty
                // POI list it keeps the value from the last lookup.
                currPoiName = "";
                float latPoi = (float)cPoi.getmLatitude().doubleValue();
                float lngPoi = (float)cPoi.getmLongitude().doubleValue();

                // The test is less than 201 m, so a POI 200.5 m away counts and one exactly 201 m
                // away does not; only the first in list order is kept.
                if (distance(latf, lonf, latPoi, lngPoi) < 201) {
                   currPoiName = cPoi.getmPoiName();
                    break;
                }
            }

            return addressText;
        }
        @Override
        protected void onPostExecute(String addressText) {
            // setting the address to text view
            txtAddress.setText("");
            txtAddress.setText("Address : " + addressText);
        }
    }

    /**
     * Shows the search mode popup from the search icon and switches the search box according to
     * the chosen item.
     */
    void showPopupSearch(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        try {
            // PopupMenu does not show icons by default; this reaches its private mPopup helper
            // through reflection and calls setForceShowIcon(true). Any failure is only printed,
            // and the menu still opens without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.getMenuInflater().inflate(R.menu.search_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An item title containing "Search Vehicle" selects vehicle search; any other item
                // selects POI search.
                if (item.getTitle().toString().contains("Search Vehicle")) {
                    txtSearch.setText("");
                    txtSearch.setHint("Search Vehicle");
                    autoCompleteVhc();
                     }
                else {

                    txtSearch.setText("");
                    txtSearch.setHint("Search Poi");
                    autoCompletePoi();
                }
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Turns the search box into POI search using adapterPoi, which exists only after the POI
     * response; picking a suggestion runs SearchPoi with that name.
     */
    private void autoCompletePoi(){
        txtSearch.setThreshold(1);
        txtSearch.setAdapter(adapterPoi);
        txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String sPoiName = txtSearch.getText().toString();
                SearchPoi(sPoiName);
                bInfo = true;
            }
        });
    }

    /**
     * commit writes synchronously on the calling thread and returns only when the value is stored.
     */
    public static void putPref(String key, String value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Called through the listener registered in onResume whenever connectivity changes.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Checks connectivity once and updates isKoneksi and the snackbar the same way a change
     * callback would.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Returns true when the Google Maps package is installed; a missing package makes the lookup
     * throw NameNotFoundException, which gives false.
     */
    public boolean isGoogleMapsInstalled(){
        try{
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        }catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns a dialog button handler that opens the Maps app's page in the app store through an
     * ACTION_VIEW intent.
     */
    public DialogInterface.OnClickListener getGoogleMapsListener(){
        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
            }
        };
    }

    /**
     * Reports through the bHeader field, not a return value, whether groupItem already contains
     * the header text.
     */
    private void cekHeaderList(String sHeader){

        bHeader = false;

        for (String sHeaderItem : groupItem) {
            if (sHeader.equals(sHeaderItem)){
                bHeader = true;
            }
        }
    }

    /**
     * Sets sumPoiName to the first POI within 201 m of the point, or to empty text when none is
     * close; with no POIs loaded it keeps its previous value.
     */
    private void poiDistance(float latSp, float lngSp){
                for (ClassPoi cPoi : mMyMarkersPoiArray) {

                    float latPoi = (float)cPoi.getmLatitude().doubleValue();
                    float lngPoi = (float)cPoi.getmLongitude().doubleValue();
                    sumPoiName = "";

                    if (distance(latSp, lngSp, latPoi, lngPoi) < 201) {
                        sumPoiName = cPoi.getmPoiName();
                        break;
                    }
                }
    }

    /**
     * Shows the summary list in a dialog held in popDialogPlayList; tapping a row searches for
     * that vehicle, adds it to the picked list and closes the dialog.
     */
    private void dialogSum(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.counter_popup_layout, (ViewGroup) findViewById(R.id.popup_counter));
        lvCounter = (ListView)popupView.findViewById(R.id.lvCounter);
        imgCloseDialog =(ImageView) popupView.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              popDialogPlayList.dismiss();
            }
        });

        // Uses the adapter getSumList built just before; if the first load had no vehicles,
        // getSumList never assigns one and the list stays empty.
        lvCounter.setAdapter(adapterSum);
        builder.setView(popupView);
        popDialogPlayList = builder.create();
        popDialogPlayList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogPlayList.show();

        lvCounter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // SimpleAdapter returns the row's own map, so the registration is read back by the
                // same key getSumList stored it under.
                HashMap<String, String> itemMap = (HashMap<String, String>)adapterSum.getItem(position);
                String sVname = itemMap.get("vname_key");
                SearchVhc(sVname, true);
                setArrTog(sVname);
                popDialogPlayList.dismiss();
            }
        });

    }

    /**
     * Builds one summary row per first-load vehicle with its registration, GPS time, status, speed
     * and odometer.
     */
    private void getSumList(){

        counterSum = new ArrayList<HashMap<String, String>>();

        for (ClassTrack cTrack : mMyMarkersArray) {

            HashMap<String, String> map = new HashMap<String, String>();
            String sVname = cTrack.getmObjectRegNum();
            String sGpstime = cTrack.getmGpsTime();
            String sSpeed = String.valueOf(cTrack.getmSpeed());
            String sOdo  = cTrack.getmMileage();
            String sStatus  = cTrack.getmStatusDes();
            float latSp = (float)cTrack.getmLatitude().doubleValue();
            float lngSp = (float)cTrack.getmLongitude().doubleValue();
            // Computes the nearest POI name into sumPoiName for this vehicle.
            poiDistance(latSp, lngSp);

            map.put("vname_key", sVname);
            map.put("gpstime_key", sGpstime );
            map.put("status_key", sStatus );
            map.put("speed_key", "Speed : " + sSpeed);
            map.put("odo_key", "Odo : " + sOdo);

            counterSum.add(map);

            String[] from = {"vname_key", "gpstime_key", "status_key", "speed_key", "odo_key"};
            // The adapter wraps counterSum itself, so the one built on the last pass shows every
            // row.
            adapterSum = new SimpleAdapter(MapsActivity.this, counterSum, R.layout.row_sum_list ,
                    from, new int[] {R.id.txtVname, R.id.txtGpsTimePlay, R.id.txtStatusDes, R.id.txtSpeedPlay,
                    R.id.txtOdo});
        }
    }

    /**
     * Stops the refresh loop and opens PlaybackActivity with the current vehicle's id, name and
     * today's history URL; onResume restarts the loop on return.
     */
    private void openPlayback(){
        customHandler.removeCallbacks(runnable);
        Intent i = new Intent(this, PlaybackActivity.class);
        i.putExtra("CURR_VID", currVid);
        i.putExtra("CURR_VNAME", currVname);
        // Today's route of the followed vehicle, 00:00 to 23:59.
        String sToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // %20 is an encoded space, so the server receives the date, a space, then the time.
        i.putExtra("URL", baseUrl + "/androsinar/api/history?objectid=" + currVid
                + "&starttime=" + sToday + "%2000:00&endtime=" + sToday + "%2023:59");
        startActivity(i);
    }

    /**
     * Adds each first-load group name not yet in groupItem; groupItem is kept across calls, so
     * later calls only add names that are new.
     */
    public void setGroupData() {

        for (ClassTrack cTrack : mMyMarkersArray) {

            String sGroup = cTrack.getmGroup();

            // cekHeaderList reports through bHeader, so it must run right before this test.
            cekHeaderList(sGroup);

            if (bHeader == false) {
                groupItem.add(sGroup);
            }
        }
    }
    /**
     * Adds to childItem one list per header, holding the registrations of every first-load vehicle
     * in that group, in groupItem order so index i belongs to header i.
     */
    public void setChildGroupData() {

        ArrayList<String> childItems = new ArrayList<String>();

        for (String sHeader : groupItem) {

            for (ClassTrack cTrack : mMyMarkersArray) {
               String sGroup = cTrack.getmGroup();
                String sVname = cTrack.getmObjectRegNum();

                if (sGroup.equals(sHeader)){
                    childItems.add(sVname);
                }
            }

            childItem.add(childItems);
            // A new list is started for the next header so the lists added above stay separate.
            childItems = new ArrayList<String>();
        }
    }

    /**
     * Builds the grouped vehicle dialog: it fills the group data, wraps it in NewAdapter and opens
     * with the first group expanded.
     */
    private void dialogAll(String sFilter){
        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.counter_all_layout, (ViewGroup) findViewById(R.id.popup_counter));
        ExpandableListView expListView = (ExpandableListView) popupView.findViewById(R.id.lvExp);
        expListView.setDividerHeight(2);
        expListView.setGroupIndicator(null);
        expListView.setClickable(true);

        setGroupData();
        setChildGroupData();
        // The adapter keeps references to the activity's groupItem and childItem lists, not
        // copies.
        newAdapter = new NewAdapter(groupItem, childItem);
        newAdapter.setInflater((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), this);
        expListView.setAdapter(newAdapter);
        // getChildView gives every child row its own click listener, and that listener is what
        // runs when a row is tapped.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String sChild = ((TextView) v.findViewById(R.id.textView1)).getText().toString();
                Toast.makeText(MapsActivity.this, sChild, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        // Opens the first group when the dialog appears.
        expListView.expandGroup(0);

        txtCounterTitle = (TextView) popupView.findViewById(R.id.txtCounterTitle);
        imgCloseDialog = (ImageView) popupView.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popDialogCounter.dismiss();
            }
        });

        builder.setView(popupView);
        popDialogCounter = builder.create();
        popDialogCounter.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogCounter.show();
    }

    /**
     * Expandable list adapter over group names and, for each group, a list of registration numbers
     * at the same index. Tapping a child row shows that vehicle on the map and closes the group
     * dialog.
     */
    public class NewAdapter extends BaseExpandableListAdapter {

        public Activity activity;
        public LayoutInflater minflater;
        public ArrayList<String> groupItem, tempChild;
        public ArrayList<Object> Childtem = new ArrayList<Object>();
        public String sVname;

        public String getsVname() {
            return sVname;
        }

        public NewAdapter(ArrayList<String> grList, ArrayList<Object> childItem) {
            groupItem = grList;
            this.Childtem = childItem;
        }

        public void setInflater(LayoutInflater mInflater, Activity act) {
            this.minflater = mInflater;
            activity = act;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // Each child list is stored as an Object and cast back to a list of names for the row.
            tempChild = (ArrayList<String>) Childtem.get(groupPosition);

            if (convertView == null) {
                convertView = minflater.inflate(R.layout.childrow, null);
            }

            TextView tv = ((TextView) convertView.findViewById(R.id.textView1));
            tv.setText(tempChild.get(childPosition));

            // A new listener is set each time a row is bound, so a recycled row always acts on the
            // vehicle it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                 public void onClick(View v) {
                     // The name is read again from the data at click time for the captured
                     // positions.
                     sVname = ((ArrayList<String>) Childtem.get(groupPosition)).get(childPosition);
                     SearchVhc(sVname, true);
                     setArrTog(sVname);
                     popDialogCounter.dismiss();
                    }

            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Child lists are stored as Objects, so each is cast back to read its size.
            return ((ArrayList<String>) Childtem.get(groupPosition)).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // Returns null, and the ids below are 0; the rows here read childItem directly
            // instead.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = minflater.inflate(R.layout.grouprow, null);
            }

            // The grouprow layout's root view must be a CheckedTextView; its checked state follows
            // whether the group is expanded.
            CheckedTextView ct = ((CheckedTextView) convertView);
            ct.setText(groupItem.get(groupPosition));
            ct.setChecked(isExpanded);

            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupItem.size();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        }

    /**
     * List adapter over ClassTrack records with a ViewHolder per row and a case-insensitive
     * registration filter.
     */
    public class MyAppAdapter extends BaseAdapter
    {
        /**
         * Holds a row's child views so they are looked up once per inflated row; it is stored in
         * the row's tag.
         */
        public class ViewHolder
        {
            TextView txtTitle;
            TextView txtGpstime;
            TextView txtStatus;
            TextView txtOdo;
            TextView txtSpeed;
            TextView txtPoi;
            TextView txtFuel;
            TextView txtTemp1;
            TextView txtTemp2;
            ImageView imgType;
            ImageView imgStatus;
            RelativeLayout rIcon;
            String sType;

        }


        public List<ClassTrack> shownList;

        public Context context;

        ArrayList<ClassTrack> fullList;



        /**
         * shownList is the caller's list, and filter() edits it in place. fullList is a
         * separate copy of the full set, used to rebuild it.
         */
        private MyAppAdapter(List<ClassTrack> apps, Context context)

        {

            this.shownList = apps;

            this.context = context;



            fullList = new ArrayList<ClassTrack>();

            // The copy is taken once here, so records added to the caller's list afterwards are
            // not in fullList.
            fullList.addAll(shownList);

        }



        @Override

        public int getCount()

        {

            return shownList.size();

        }



        @Override

        public Object getItem(int position)

        {

            return position;

        }



        @Override

        public long getItemId(int position)

        {

            return position;

        }



        @Override

        public View getView(final int position, View convertView, ViewGroup parent)

        {

            final ViewHolder viewHolder;



            if (convertView == null)

            {

                LayoutInflater layoutInflater = getLayoutInflater();

                convertView = layoutInflater.inflate(R.layout.row_asset_test, null);



                viewHolder = new ViewHolder();

                viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.txtGpstime = (TextView) convertView.findViewById(R.id.txtGpsTime);
                viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatusDes);
                viewHolder.txtOdo= (TextView) convertView.findViewById(R.id.txtOdo);
                viewHolder.txtSpeed = (TextView) convertView.findViewById(R.id.txtSpeed);
                viewHolder.txtPoi = (TextView) convertView.findViewById(R.id.txtPoi);
                viewHolder.txtTemp1 = (TextView) convertView.findViewById(R.id.txtTemp1);
                viewHolder.txtTemp2 = (TextView) convertView.findViewById(R.id.txtTemp2);
                viewHolder.txtFuel = (TextView) convertView.findViewById(R.id.txtFuel);
                viewHolder.imgType = (ImageView) convertView.findViewById(R.id.imgStart);
                viewHolder.rIcon     = (RelativeLayout) convertView.findViewById(R.id.rIcon);

                // The font asset is loaded each time a new row is inflated and applied to the
                // title only.
                Typeface typeface = Typeface.createFromAsset(MapsActivity.this.getAssets(), "fonts/ExpletusSans-Regular.ttf");
                viewHolder.txtTitle.setTypeface(typeface);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // GET DATA FROM THE ArrayList AT THE GIVEN POSITION
            viewHolder.txtTitle.setText(shownList.get(position).getmObjectRegNum());
            viewHolder.txtGpstime.setText(shownList.get(position).getmGpsTime());
            viewHolder.txtOdo.setText("Odo : " + shownList.get(position).getmMileage() + " Km");
            viewHolder.txtSpeed.setText(String.valueOf(shownList.get(position).getmSpeed()));

            // setBackground exists from API 16 on; older versions use setBackgroundDrawable for
            // the same green circle.
            if (Build.VERSION.SDK_INT < 16) {
                viewHolder.rIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgr_circle_green_asset));
            } else {
                viewHolder.rIcon.setBackground(getResources().getDrawable(R.drawable.bgr_circle_green_asset));
            }
            // Every row shows the same truck icon and green background, whatever the status.
            viewHolder.imgType.setImageResource(R.drawable.truck_icon);
            return convertView;
        }

        /**
         * Rebuilds shownList from fullList: empty text restores every record, and otherwise only
         * registrations containing the text, ignoring case, stay; "b1" matches "B123" but not "B
         * 1".
         */
        public void filter(String charText)

        {

            // The text is lowercased in the default locale, like the registrations it is compared
            // with.
            charText = charText.toLowerCase(Locale.getDefault());

            shownList.clear();

            if (charText.length() == 0)

            {

                shownList.addAll(fullList);

            }

            else

            {

                for (ClassTrack obj : fullList)

                {

                    if (charText.length() != 0 && obj.getmObjectRegNum().toLowerCase(Locale.getDefault()).contains(charText))

                    {

                        shownList.add(obj);

                    }

                }

            }

            // Tells the list view to redraw because shownList was changed in place.
            notifyDataSetChanged();

        }

    }
}
