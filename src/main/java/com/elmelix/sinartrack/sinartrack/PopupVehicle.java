/*
 * Shows a searchable list of tracked objects fetched from the server and returns the one picked to
 * the activity that started it. onCreate takes the base URL from MenuActivity statics and calls
 * getData, which blocks the screen with a progress dialog while a Volley JSON array request runs.
 * Parsed ClassObject entries back MyAppAdapterAsset, and every query change in the action bar
 * search view passes to the adapter's filter, which rebuilds the visible rows from a saved full
 * copy. A tap on a row's card puts the registration number under "MyData" and the object id under
 * "VID" in a RESULT_OK intent and finishes.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.elmelix.sinartrack.sinartrack.model.ClassObject;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupVehicle extends AppCompatActivity {
    /**
     * Log tag for the response dump in getData; it holds PlaybackActivity's simple name, so those
     * entries log under that name.
     */
    private static String TAG = PlaybackActivity.class.getSimpleName();
    private ListView listView;

    private ListView listviewAsset;
    /**
     * Null until a response parses fully; the search listener guards against this.
     */
    private MyAppAdapterAsset myAppAdapterAsset;

    private String baseUrl;
    private String userId;

    private Double lat;
    private Double lon;
    private Integer iAltitude;

    private String sSpeed;
    private String sName;
    private String sAngle;
    private String sTime;
    private String sPosition;
    private String sTypeEvent;

    String sImei;
    String s;
    ProgressDialog PD;

    CoordinatorLayout coordinatorLayout;

    EditText editStart;
    EditText editEnd;
    EditText editDate;
    EditText editDateEnd;

    TextView txtHeader;
    Button btnPopPlay;
    ImageView imgCloseDialog;

    String sDate;

    Calendar calendar;
    int Year, Month, Day, CalendarHour, CalendarMinute;
    String formattedDate;
    String sGpsTime;

    Animation animFadein;

    private RelativeLayout rBottom;

    private Boolean isKoneksi = false;

    private AlertDialog popDialogPlay;

    String sVname;
    String sVid;

    private String currVid;
    String currPoiName;

    private Integer iAsset = 0;

    TextView txtErrorRadius;
    TextView txtCounter;

    TextView txtStartTime;
    TextView txtEndTime;

    String sStarttime = "00:00";
    String sEndtime = "23:59";

    String sdate1;
    String sdate2;

    String formattedDate2;

    Boolean bEnd;

    TextView txtVname;

    private MenuItem dateItem;
    private MenuItem assetItem;
    private MenuItem searchItem;


    /**
     * Filled in getData and given to the adapter as assetList, so filter clears and refills this
     * very list.
     */
    private ArrayList<ClassObject> mAssetArray = new ArrayList<ClassObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popup_vehicle);

        getSupportActionBar().setTitle("Select Vehicle");

        // Read once; getData uses it to build the request URL.
        baseUrl = MenuActivity.baseUrl;
        userId = MenuActivity.idUser;

        listviewAsset = (ListView) findViewById(R.id.listViewAsset);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // The request runs asynchronously, so the list is empty when onCreate returns and is
        // populated later in the response callback.
        getData();

        // Selection is handled by the card click listener set in getView, not by this listener.
        listviewAsset.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
            }
        });




    }

    /**
     * The dialog cannot be cancelled, so it stays until cancleProgress runs on any of the three
     * outcomes of getData; each call replaces PD with a new dialog.
     */
    private void showProgress() {

        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();

    }

    /**
     * The null check allows a call before showProgress has ever run.
     */
    public void cancleProgress() {
        if (PD != null) {
            PD.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu1, menu );
        // Mendapatkan Menu Search dari XML
        searchItem = menu. findItem (R.id. menu_search) ;

        // This cast needs the menu item to declare a SearchView action view.
        SearchView searchView = (SearchView) MenuItemCompat. getActionView (searchItem) ;
        // Lifts the default width limit so the search field can fill the action bar.
        searchView.setMaxWidth (Integer. MAX_VALUE) ;
        searchView.setOnQueryTextFocusChangeListener (new View.OnFocusChangeListener () {
            @Override
            public void onFocusChange (View v, boolean hasFocus) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the list as the query text changes
                if (myAppAdapterAsset != null) {
                    myAppAdapterAsset.filter(query.toString().trim());
                }
                listviewAsset.invalidate();

                // Returning true marks the text change as handled.
                return true;
            }
        });

        // Returning true from both callbacks lets the search item expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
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
        int id = item.getItemId();

        // The search item hides the date and asset items if they are set and consumes the event;
        // every other item goes to the superclass.
        if (id == R.id.menu_search) {
            if (dateItem != null)
                dateItem.setVisible(false);
            if (assetItem != null)
                assetItem.setVisible(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getData() {

        showProgress();

        // Built from the base URL, the fixed tracks path and a groupid parameter taken from
        // MenuActivity.groupCode.
        String url = this.baseUrl+"/androsinar/api/tracks/gettracks?groupid="+MenuActivity.groupCode;
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());

                        try {

                            // Every element needs Objectid, ObjectregNum and GpsTime; a missing
                            // key throws JSONException, which skips the adapter setup and leaves
                            // only the entries parsed so far in mAssetArray.
                            for(int i = 0; i < response.length(); i++){
                                JSONObject gData = (JSONObject) response.get(i);

                                HashMap<String, String> map = new HashMap<String, String>();

                                String objectId = gData.getString("Objectid");
                                String regNum = gData.getString("ObjectregNum");
                                String gpsTime = gData.getString("GpsTime");

                                mAssetArray.add(new ClassObject(objectId,regNum,gpsTime));

                            }

                            // Created only after the full array parses, so any parse error leaves
                            // the list empty.
                            myAppAdapterAsset = new MyAppAdapterAsset(mAssetArray, PopupVehicle.this);
                            listviewAsset.setAdapter(myAppAdapterAsset);
                            // The title changes from "Select Vehicle" to "Select Object" once data
                            // is shown.
                            getSupportActionBar().setTitle("Select Object");
                            cancleProgress();

                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // Dismisses the non-cancelable dialog so a bad response does not leave
                            // the screen blocked.
                            cancleProgress();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the dialog; the list stays empty and no message
                // appears.
                cancleProgress();
            }
        });

        // Volley runs the listeners on the main thread, which lets them update views directly.
        MySingleton.getInstance(this).addToRequestque(jsObjRequest);



    }

    /**
     * assetList is what is shown, possibly filtered. fullList holds the full set that filter
     * rebuilds it from.
     */
    public class MyAppAdapterAsset extends BaseAdapter {

        /**
         * Holds the row's child views so they are looked up only when the row is inflated.
         */
        public class ViewHolder {
            CardView card1;
            TextView title;
            TextView txtVid;
            ImageView img;
        }

        public List<ClassObject> assetList;

        public Context context;
        ArrayList<ClassObject> fullList;
        /**
         * assetList is the very list passed in; fullList is a new ArrayList holding the same
         * elements as they stood at construction.
         */
        private MyAppAdapterAsset(List<ClassObject> apps, Context context) {
            this.assetList = apps;
            this.context = context;
            fullList = new ArrayList<ClassObject>();
            fullList.addAll(assetList);
        }

        @Override
        public int getCount() {
            // Follows the filtered list, so the row count shrinks as the query narrows.
            return assetList.size();
        }

        @Override
        public Object getItem(int position) {

            return assetList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Ids are positions in the filtered list and shift when the filter changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            MyAppAdapterAsset.ViewHolder viewHolder;



            // With no recycled row, a new one is inflated and its holder stored as the tag;
            // otherwise the stored holder is reused.
            if (rowView == null) {

                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.row_asset_report_layout, null);
                // cache view fields into the holder
                viewHolder = new MyAppAdapterAsset.ViewHolder();
                viewHolder.title =(TextView) rowView.findViewById(R.id.txtName);
                viewHolder.txtVid = (TextView) rowView.findViewById(R.id.txtGpsTime);
                viewHolder.img = (ImageView) rowView.findViewById(R.id.imgStatus);
                viewHolder.card1 = (CardView) rowView.findViewById(R.id.card1);

                // associate the holder with the view for later lookup
                rowView.setTag(viewHolder);
            } else {
                // view already defined, retrieve view holder
                viewHolder = (MyAppAdapterAsset.ViewHolder) rowView.getTag();
            }

            viewHolder.title.setText(assetList.get(position).getmObjectRegNum());

            String imgVal = assetList.get(position).getmGpsTime();
            // A GpsTime of "X" is shown as "Last Update : X".
            viewHolder.txtVid.setText("Last Update : "+imgVal);

            // return the selected object to the caller
            viewHolder.card1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position points into the filtered list, so the object returned is the one
                    // the user sees.
                    sVid = assetList.get(position).getmObjectId();

                    currVid = assetList.get(position).getmObjectId();

                    sVname = assetList.get(position).getmObjectRegNum();

                    Intent intent = new Intent();

                    intent.putExtra("MyData", sVname);
                    intent.putExtra("VID", sVid);

                    // The result must be set before finish for the caller to get it.
                    setResult(RESULT_OK, intent);
                    finish();

                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return rowView;
        }

        // Filter the list by registration number
        public  void filter(String charText) {
            // Query and registration number are both lowercased in the default locale, giving a
            // case-insensitive match: "b12" finds "AB1234" since "ab1234" contains "b12".
            charText = charText.toLowerCase(Locale.getDefault());
            // assetList is the activity's mAssetArray, so clearing and refilling it changes that
            // list too.
            assetList.clear();
            // An empty query, also one that was only spaces before trimming, restores all entries.
            if (charText.length() == 0) {
                assetList.addAll(fullList);
            }
            else
            {
                for (ClassObject wp : fullList)
                {
                    if (charText.length() != 0 && wp.getmObjectRegNum().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        assetList.add(wp);
                    }

                }
            }
            // Makes the ListView redraw from the rebuilt list.
            notifyDataSetChanged();
        }
    }
}
