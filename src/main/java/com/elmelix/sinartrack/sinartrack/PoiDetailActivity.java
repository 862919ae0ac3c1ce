/*
 * Shows one point of interest on a Google Map together with the vehicles passed in by the calling
 * screen. onCreate reads the POI coordinates, the POI name and a serialized ClassTrack list from
 * the intent extras, then requests the map. onMapReady places the POI marker, zooms to it and
 * starts AddMarkerVhc. That task draws each vehicle as a marker whose icon is a bitmap rendered
 * from the custom_marker layout, and records each marker against its ClassTrack in
 * mMarkersHashMap. MarkerInfoWindowAdapter reads that map through setInfo to fill the info window
 * of a tapped vehicle marker.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elmelix.sinartrack.sinartrack.model.ClassTrack;

import java.util.ArrayList;
import java.util.HashMap;

public class PoiDetailActivity  extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Maps each vehicle marker to its track so the info window can look up its data; the POI
     * marker is not added.
     */
    private HashMap<Marker,ClassTrack> mMarkersHashMap;
    private GoogleMap mMap;
    private ArrayList<ClassTrack> mAssetArray = new ArrayList<>();
    String sPointType,sPoiName;
    Double currLat,currLon;
    String title;
    private View poiView;
    private View vhcView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_detail);

        // A custom layout, inflated without a parent, is shown in place of the action bar title.
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(
                R.layout.ab_poidetail_layout, null);
        // Set up your ActionBar
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null under a theme without an action bar, so this activity
        // needs a theme that has one.
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(actionBar);



        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs after onCreate has read the extras below, so currLat and currLon are
        // already set when it runs.
        mapFragment.getMapAsync(this);

        // plotMarkers calls size() on this list, so the ASSET_LIST extra must be present.
        mAssetArray = (ArrayList<ClassTrack>) getIntent().getSerializableExtra("ASSET_LIST");

        String lat = getIntent().getStringExtra("Curr_Lat");
        String lon = getIntent().getStringExtra("Curr_Lon");
        // The coordinates arrive as strings; Double.valueOf throws if an extra is missing or not a
        // number, while for example "-6.2" parses to -6.2.
        currLat = Double.valueOf(lat);
        currLon = Double.valueOf(lon);
        sPointType = getIntent().getStringExtra("Poi_Type");
        sPoiName = getIntent().getStringExtra("Poi_Name");
        mMarkersHashMap = new HashMap<>();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Turns off the my-location button, the map toolbar and the compass.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        final MarkerOptions poiticon = new MarkerOptions()
                .position(new LatLng(currLat, currLon));
        poiticon.icon((BitmapDescriptorFactory.fromResource(R.drawable.ic_buildingpic)));
        // The POI uses a fixed drawable and gets no entry in mMarkersHashMap.
        final Marker marker = mMap.addMarker(poiticon);

        marker.setTitle(sPoiName);
        // Zoom level 18 is a close, street-level view centered on the POI.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currLat, currLon), 18));
        // Opens the POI name window at once, before any vehicles are drawn.
        marker.showInfoWindow();
        // doInBackground does nothing, so the markers are plotted in onPostExecute on the UI
        // thread. That code uses mMap, so the task starts only once the map is ready.
        new AddMarkerVhc().execute();

    }

    private class AddMarkerVhc extends AsyncTask<String, Void, String> {
        MarkerOptions markeroptions;
        Marker markerTracks;
        private ProgressDialog Dialog;
        private ProgressDialog loading;

        protected void onPreExecute() {
            // A non-cancelable dialog stays up on the UI thread while markers are added, and
            // onPostExecute dismisses it.
            loading = ProgressDialog.show(PoiDetailActivity.this,"","Please Wait..",false,false);
        }
        protected String doInBackground(String... params) {
            return null;
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread, where the GoogleMap calls inside plotMarkers must run.
            plotMarkers(mAssetArray);
            loading.dismiss();
        }
        protected void plotMarkers(ArrayList<ClassTrack> markersArray) {

            // An empty list adds nothing, and a null list throws here.
            if (markersArray.size() > 0) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs this block
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Integer j = 0;
                        LayoutInflater layoutinflater = null;
                        layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // One marker view is inflated and reused for every vehicle. Each pass
                        // resets its text and image and then renders it into a new bitmap, so
                        // earlier icons are not affected.
                        View v = layoutinflater.inflate(R.layout.custom_marker,null/*Root view*/);
                        ImageView custommarker = (ImageView) v.findViewById(R.id.imgMarker);
                        TextView custommarkertext = (TextView) v.findViewById(R.id.num_txt);

                        for(ClassTrack Mrk : mAssetArray) {

                            final String VhcName = Mrk.getmObjectRegNum() ;
                            final String VhcId = Mrk.getmObjectId();
                            String status = Mrk.getmStatusDes();
                            // The direction is converted through its string form into a float,
                            // which is used as the rotation in degrees.
                            float direction = Float.parseFloat(String.valueOf(Mrk.getmDirect()));

                            final MarkerOptions markeroptions = new MarkerOptions()
                                    .position(
                                            new LatLng(Mrk.getmLatitude(), Mrk
                                                    .getmLongitude()));

                            //set icon
                            custommarkertext.setText(VhcName);
                            // Because the image is cleared first, a status other than "ACC on" or
                            // "ACC off" shows only the name label, with no arrow.
                            custommarker.setImageResource(0);

                            // Example: status "ACC on" with direction 90 gives a green arrow
                            // turned 90 degrees clockwise; "ACC off" gives a blue arrow instead.
                            if (status.equals("ACC on")) {
                                custommarker.setImageResource(R.drawable.arrow_green);
                                custommarker.setRotation(direction);

                            } else if (status.equals("ACC off")) {
                                custommarker.setImageResource(R.drawable.arrow_blue);
                                custommarker.setRotation(direction);
                            }
                            markeroptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(PoiDetailActivity.this,v)));

                            double latitude = Mrk.getmLatitude();
                            double longitude = Mrk.getmLongitude();

                        // Stores the marker in the map so setInfo can find its ClassTrack when the
                        // info window opens.
                        markerTracks = mMap.addMarker(markeroptions);
                        mMarkersHashMap.put(markerTracks, Mrk);
                        // The adapter is set on every pass, so the last one wins and applies to
                        // all markers on the map, the POI marker included.
                        mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());



                            j++;
                        }

                    }
                });


            }
        }
    }

    private void setInfo(Marker marker, View view) {

        //Get our item.
        final ClassTrack asset = mMarkersHashMap.get(marker);
        // Fills the vehicle info window from the ClassTrack stored for this marker; a marker with
        // no entry gives a null asset, and the first setText then throws.
        TextView vName,vTime,vSpeed,vOdo,vStatus;
        vName = (TextView)view.findViewById(R.id.txtVname);
        vTime = (TextView)view.findViewById(R.id.txtTime);
        vSpeed = (TextView)view.findViewById(R.id.txtSpeed);
        vOdo = (TextView)view.findViewById(R.id.txtOdo);
        vStatus = (TextView)view.findViewById(R.id.txtStatusDes);
        vName.setText(asset.getmObjectRegNum());
        vTime.setText(" : "+asset.getmGpsTime());
        // Speed and mileage are shown as received, with kph and km suffixes and no unit
        // conversion.
        vSpeed.setText(" : "+asset.getmSpeed() + " kph");
        vOdo.setText(" : "+   asset.getmMileage()+" km");
        vStatus.setText(" : "+asset.getmStatusDes());


    }

    private Bitmap createDrawableFromView(Context context, View view) {

        // Lays the view out against the screen size and draws it into an ARGB_8888 bitmap of its
        // measured size. The context must be an Activity because of the cast.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The width and height come from the measure pass, so the bitmap fits the marker content.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


        public MarkerInfoWindowAdapter()
        {
            // Only one of poiView or vhcView is inflated, chosen by whether title is non-empty
            // when the adapter is constructed.
            if (title != null && !title.isEmpty()) {
                poiView = getLayoutInflater().inflate(R.layout.info_window_poi, null);
            } else {
                vhcView = getLayoutInflater().inflate(R.layout.info_poi_layout, null);
            }

        }

        @Override
        public View getInfoWindow(Marker marker) {

            try {
                // Example: when the POI marker is tapped and title is empty, setInfo throws on the
                // missing map entry and the catch returns null. Since getInfoContents also returns
                // null, the map shows its default window with the POI name.
                if (title != null && !title.isEmpty()) {
                    return poiView;
                } else {
                    setInfo(marker, vhcView);
                    return vhcView;
                }

            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Returning null here leaves the default contents for any marker that getInfoWindow
            // did not handle.
            return null;
        }
    }
}
