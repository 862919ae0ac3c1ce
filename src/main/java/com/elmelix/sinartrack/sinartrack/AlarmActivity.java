/*
 * Lets the user pick a vehicle, a date range and a time range, then fetches that vehicle's alarms
 * for that window as a JSON array and lists them. The toolbar menu opens a vehicle picker activity
 * and two range dialogs. Their callbacks write the vehicle label and the four start and end text
 * views, and the query button reads those views back. The button checks that the window is no
 * longer than 1440 minutes and ends after it starts, then builds the request URL from baseUrl,
 * currVid and the two timestamps. getAlarm shows a blocking progress dialog, refills mAlarmArray
 * from the response and gives it to MyAppAdapter, and its success, empty, parse-failure and error
 * paths all dismiss that dialog.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.elmelix.sinartrack.sinartrack.model.ClassAlarm;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for both range dialogs, so onDateSet and onTimeSet each get the
 * start and end picks in one call.
 */
public class AlarmActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {


    private boolean mAutoHighlight;

    private ListView listView;
    CoordinatorLayout coordinatorLayout;
    private Button btnQuery;
    private TextView txtVhc;

    SimpleDateFormat simpleDateFormat;
    SimpleDateFormat simpleTimeFormat;
    SimpleDateFormat simpleDateOnlyFormat;


    private MenuItem dateItem;
    private MenuItem assetItem;
    private MenuItem timeItem;

    /**
     * Vehicle id set by onActivityResult from the picker's "VID" extra, and sent as objectid in
     * the alarm query.
     */
    private String currVid;
    private Boolean bEnd = false;

    private static final boolean USE_BUILDERS = false;
    private static final String TAG = "AlarmActivity";
    private MyAppAdapter myAppAdapter;
    /**
     * One list is reused across queries: getAlarm clears and refills it, and each MyAppAdapter
     * holds this same list as its shownList.
     */
    private ArrayList<ClassAlarm> mAlarmArray = new ArrayList<>();

    String dateStart;
    String dateEnd;
    int Year;
    int Month;
    int Day;
    /**
     * The default window covers the whole day. The query adds ":00" to the start and ":59" to the
     * end, so the last minute is included.
     */
    String sStarttime="00:00";
    String sEndtime="23:59";

    String formattedDate;
    String formattedDate2;
    private TextView txtStartDate;
    Calendar calendar;
    private TextView txtStartTime;
    private TextView txtEndDate;
    private TextView txtEndTime ;

    String sdate1;
    String sdate2;
    Date date1;
    Date date2;

    ProgressDialog PD;

    /**
     * Copied from MenuActivity in onCreate and used as the prefix of every alarm query URL.
     */
    private String baseUrl="";

    private FloatingActionButton fab;
    private CollapsingToolbarLayout collapsingToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);

        simpleDateFormat = new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault());
        simpleTimeFormat = new SimpleDateFormat("HH:mm aa", Locale.getDefault());
        simpleDateOnlyFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

        btnQuery = (Button) findViewById(R.id.btnQuery);
        txtVhc = (TextView) findViewById(R.id.txtVname);
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        listView = (ListView) findViewById(R.id.listView);

        txtVhc.setVisibility(View.GONE);

        // Today's date. Month comes from Calendar, so it is zero-based.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);



        // Both date views start at today in yyyy-MM-dd. onDateSet writes the same pattern, and the
        // query parses it back with "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = sdf.format(calendar.getTime());
        formattedDate2 = sdf.format(calendar.getTime());

        txtStartDate.setText(formattedDate);
        txtEndDate.setText(formattedDate2);
        txtStartTime.setText(sStarttime);
        txtEndTime.setText(sEndtime);

        baseUrl = MenuActivity.baseUrl;


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 only when the app bar is fully expanded, so the query button
                // is visible only in that state.
                if (verticalOffset == 0) {
                    btnQuery.setVisibility(View.VISIBLE);

                } else {
                    btnQuery.setVisibility(View.GONE);
                }
            }
        });


        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "%20" is the URL-encoded space, so each timestamp reaches the server as the
                // date, an encoded space, then HH:mm.
                String sStart = txtStartDate.getText().toString()+"%20"+txtStartTime.getText().toString();
                String sEnd = txtEndDate.getText().toString()+"%20"+txtEndTime.getText().toString();

                formattedDate = txtStartDate.getText().toString();
                formattedDate2 = txtEndDate.getText().toString();
                sStarttime = txtStartTime.getText().toString();
                sEndtime = txtEndTime.getText().toString();

                // Seconds are added so the end covers its whole minute. The defaults 00:00 and
                // 23:59 become 00:00:00 and 23:59:59.
                sdate1 = formattedDate+" "+sStarttime+":00";
                sdate2 = formattedDate2+" "+sEndtime+":59";

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date1 = dateFormat.parse(sdate1);
                    date2 = dateFormat.parse(sdate2);
                }catch (ParseException e){
                    e.printStackTrace();
                }

                // The gap is in whole minutes. For 00:00:00 to 23:59:59 on one day it is 86399
                // seconds, so 1439 minutes, which is allowed. For 08:00 to 08:01 on the next day
                // it is 1441 minutes, which is rejected.
                long difference = date2.getTime() - date1.getTime();
                long longDiff= difference / 1000 / 60;
                // When the end is before the start, the gap is negative and passes this check, so
                // the next branch has to catch it.
                if(longDiff>1440){
                    snackInfo("Can't Query more than 1 day !", 0);
                }else {
                    if (date2.before(date1)) {
                        snackInfo("End Time Must be Higher than StartTime !", 0);
                    } else {


                        // The URL uses the raw "%20" forms of sStart and sEnd, not the parsed
                        // dates. currVid is inserted as it stands.
                        String sAlarmUrl = baseUrl + "/androsinar/api/alarm?objectid=" + currVid + "&starttime=" + sStart + "&endtime=" + sEnd;

                        Log.e("AlarmURL", sAlarmUrl);

                        getAlarm(sAlarmUrl);
                    }
                }
            }
        });


        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("Alarm");
        // An alpha of 00 makes the expanded title invisible, so the "Alarm" title is seen only
        // when the toolbar is collapsed.
        collapsingToolbar.setExpandedTitleColor(Color.parseColor("#00FFFFFF")); //hex color expanded toolbar






    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the asset menu item, which starts PopupVehicle. Any other code or
        // a result other than RESULT_OK leaves the vehicle unchanged.
        if (requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                // "MyData" and "VID" are joined into the label, which onCreate hid. The label is
                // shown once a vehicle is picked.
                String myValue = data.getStringExtra("MyData");
                String vsub = data.getStringExtra("VID");
                txtVhc.setVisibility(View.VISIBLE);

                txtVhc.setText(myValue+", "+vsub);
                currVid = vsub;

            }
        }
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {



        // Months arrive zero-based and are padded to two digits. A monthOfYear of 2 with
        // dayOfMonth 5 gives "03" and "05".
        String month = String.valueOf(monthOfYear + 1);
        String day = String.valueOf(dayOfMonth);
        String monthE = String.valueOf(monthOfYearEnd + 1);
        String dayE = String.valueOf(dayOfMonthEnd);
        if (month.length() < 2)
            month = "0" + month;
        if (day.length() < 2)
            day = "0" + day;
        if (monthE.length() < 2)
            monthE = "0" + monthE;
        if (dayE.length() < 2)
            dayE = "0" + dayE;

        // Written in yyyy-MM-dd so the query's parser accepts the text views as they stand.
        dateStart = year + "-" + month + "-" + day;
        dateEnd = yearEnd+"-"+monthE+"-"+dayE;

        txtStartDate.setText(dateStart);
        txtEndDate.setText(dateEnd);


    }


    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {

        // Each part is padded to two digits. Hour 9 and minute 5 give "09:05", which matches the
        // HH:mm part of the query parser.
        String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String min = minute < 10 ? "0" + minute : "" + minute;
        String hourE = hourOfDayEnd < 10 ? "0" + hourOfDayEnd : "" + hourOfDayEnd;
        String minE =  minuteEnd < 10 ? "0" + minuteEnd : "" + minuteEnd;
        String sStart = hour+":"+min;
        String sEnd = hourE+":"+minE;
        txtStartTime.setText(sStart);
        txtEndTime.setText(sEnd);

    }

    /**
     * The start and end pages both open on today. The picked range comes back through onDateSet.
     */
    private void showDate() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                AlarmActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setAutoHighlight(true);
        dpd.setStartTitle("Start");
        dpd.setEndTitle("End");
        dpd.show(getFragmentManager(), "Select Date");
    }

    /**
     * The dialog runs in 24-hour mode and opens at the current time. Its tabs are labelled Start
     * and End, and the result comes back through onTimeSet.
     */
    private void showTime() {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                AlarmActivity.this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
        );
        tpd.setTabIndicators("Start", "End");
        tpd.show(getFragmentManager(),"Select Time");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);

        dateItem = menu.findItem(R.id.menu_date);
        assetItem = menu.findItem(R.id.menu_asset);
        timeItem = menu.findItem(R.id.menu_time);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_date) {
            showDate();
        }else if (id == R.id.menu_asset) {
            Intent intent = new Intent(this, PopupVehicle.class);
            startActivityForResult(intent, 1);
        }else if (id == R.id.menu_time) {
            showTime();
        }

        // Every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }


   /**
    * Sends the alarm request through the shared Volley queue. The response listener rebuilds the
    * row list, and the error listener reports a connection failure.
    */
   private void getAlarm(String sUrl){
       showProgress();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(sUrl, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                String sAlarm;
                String sStatusDes;
                String sGpsTime;
                Integer iSpeed;
                double dLa;
                double dLo;
                JSONObject obj = null;


                Log.d(TAG, response.toString());

                try {

                    // Old rows are dropped before parsing, so the list holds only the current
                    // response.
                    if(mAlarmArray.size() > 0)
                        mAlarmArray.clear();

                    // Each element must carry Alarm, Statusdes, GpsTime, Speed, Mileage, Lat and
                    // Lon. A missing or mistyped key throws JSONException and ends the loop.
                    for (int i = 0; i < response.length(); i++) {

                        obj = (JSONObject) response.get(i);

                        sAlarm = obj.getString("Alarm");

                        sStatusDes = obj.getString("Statusdes");

                        sGpsTime = obj.getString("GpsTime");

                        iSpeed = obj.getInt("Speed");

                        // Mileage is read as an int and printed with no decimals and with
                        // grouping. 12345 shows as "12,345" in a locale that groups with commas.
                        String amount = String.format("%,.0f", (double) obj.getInt("Mileage"));

                        dLa = obj.getDouble("Lat");

                        dLo = obj.getDouble("Lon");



                        mAlarmArray.add(new ClassAlarm(sGpsTime, sStatusDes, iSpeed, 0, amount, dLa, dLo, sAlarm));


                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A new adapter is built for each non-empty result, so its fullList
                            // copy always matches the newest query.
                            if (mAlarmArray.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                myAppAdapter = new MyAppAdapter(mAlarmArray, AlarmActivity.this);
                                listView.setAdapter(myAppAdapter);
                                cancleProgress();
                            }else{
                                // mAlarmArray, cleared above, backs the old adapter, so the
                                // list is hidden.
                                listView.setVisibility(View.GONE);
                                snackInfo("No Data Found !", 0);
                                cancleProgress();
                            }
                        }


                    });


                } catch (JSONException e) {
                    // A JSONException on any element lands here. Rows parsed before it stay in
                    // mAlarmArray, which the old adapter shows, so the list is hidden and the
                    // progress dialog dismissed.
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    cancleProgress();

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts that outlast the retry policy end here. The
                // snackbar code 1 shows the message in red.
                error.printStackTrace();
                cancleProgress();
                snackInfo("Can't Connect to Server !", 1);


            }
        });
        // Sets a 30000 ms timeout, one retry and a backoff multiplier of 1.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // Requests go through the app-wide MySingleton queue, which gets this activity as its
        // context.
        MySingleton.getInstance(AlarmActivity.this).addToRequestque(jsonArrayRequest);

    }


    private void showProgress(){
       // A new, non-cancelable dialog is made for each query. Only cancleProgress, called from the
       // response and error listeners, closes it.
       PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
   }
    public void cancleProgress(){
        // The null check lets this run even if no query has shown a dialog yet.
        if (PD != null)
            PD.dismiss();

    }

    /**
     * i selects the text colour. 0 gives white for validation and empty-result notices, and any
     * other value gives red, which the error listener uses.
     */
    private void snackInfo(String sMsg, Integer i ){
        Snackbar snack = Snackbar.make(coordinatorLayout, sMsg, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        // snackbar_text is the design library's id for the snackbar's message view.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        if(i==0){
            tv.setTextColor(Color.WHITE);
        }else{
            tv.setTextColor(Color.RED);
        }
        snack.show();
    }
    /**
     * Adapter over the alarm rows. shownList is the list passed in, which getAlarm supplies as
     * mAlarmArray itself. fullList is a copy taken at construction, and filter rebuilds from it.
     */
    public class MyAppAdapter extends BaseAdapter {


        public List<ClassAlarm> shownList;

        public Context context;
        ArrayList<ClassAlarm> fullList;

        /**
         * apps becomes shownList by reference, while fullList takes a snapshot of its rows at this
         * moment. filter rebuilds shownList from that snapshot.
         */
        private MyAppAdapter(List<ClassAlarm> apps, Context context) {
            this.shownList = apps;
            this.context = context;
            fullList = new ArrayList<ClassAlarm>();
            fullList.addAll(shownList);

        }

        @Override
        public int getCount() {
            // The count follows shownList, so it shrinks and grows as filter runs.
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

            final ViewHolder viewHolder;

            // A new row is inflated only when there is no recycled view. Its child lookups are
            // cached in a ViewHolder stored as the view's tag, and recycled views reuse that
            // holder.
            if (convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.row_alarm, null);
                viewHolder = new ViewHolder();

                viewHolder.txtAlarmStatus = (TextView) convertView.findViewById(R.id.txtAlarmStatus);
                viewHolder.txtVhcStatus = (TextView) convertView.findViewById(R.id.txtVhcStatus);
                viewHolder.txtSpeed = (TextView) convertView.findViewById(R.id.txtSpeed);
                viewHolder.txtMileage = (TextView) convertView.findViewById(R.id.txtMileage);
                viewHolder.txtGpsTime = (TextView) convertView.findViewById(R.id.txtGpsTime);

                viewHolder.r1 = (RelativeLayout) convertView.findViewById(R.id.r1);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call, so a recycled row never keeps text from its
            // earlier position. Speed is shown with a " kph" suffix.
            viewHolder.txtAlarmStatus.setText(shownList.get(position).getmAlarm());
            viewHolder.txtVhcStatus.setText(shownList.get(position).getmStatusDes());
            viewHolder.txtGpsTime.setText(shownList.get(position).getmGpsTime());
            viewHolder.txtMileage.setText(shownList.get(position).getmMileage());
            viewHolder.txtSpeed.setText(shownList.get(position).getmSpeed()+" kph");



            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            viewHolder.r1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });




            return convertView;
        }


        /**
         * Matches the alarm text as a case-insensitive substring, and empty text restores every
         * row. It edits shownList in place, so mAlarmArray changes too.
         */
        public void filter(String charText) {
            // The query and each alarm text are both lowercased with the default locale, so the
            // match ignores case.
            charText = charText.toLowerCase(Locale.getDefault());
            shownList.clear();
            if (charText.length() == 0) {
                shownList.addAll(fullList);
            }
            else
            {
                for (ClassAlarm wp : fullList)
                {
                    if (charText.length() != 0 && wp.getmAlarm().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        shownList.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }



        /**
         * Holds the views of one row so getView can rebind them without searching the layout
         * again.
         */
        public class ViewHolder {

            TextView txtAlarmStatus, txtVhcStatus, txtSpeed, txtMileage, txtGpsTime, txtFuel;
            RelativeLayout r1;

        }
    }


}
