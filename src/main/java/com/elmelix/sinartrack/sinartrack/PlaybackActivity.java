/*
 * Loads a vehicle's GPS history as a JSON array, draws it on a Google map as a red line, and
 * replays it record by record as rotated markers. onCreate reads the vehicle id, the vehicle name
 * and a first history URL from the intent, and onMapReady then calls getPlayback, which clears the
 * previous run and refills mReportArray and arrayPoints. Play starts setPlayback's background
 * thread, which sleeps pbSpeed milliseconds per record and posts each marker to the UI thread. The
 * Pause and Stop buttons share bPause, bStop, iPlaying and iPosition with that thread. Menu
 * dialogs reload a chosen range of at most one day, or change the map type.
 */
package com.elmelix.sinartrack.sinartrack;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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
import com.elmelix.sinartrack.sinartrack.model.ClassHistory;
import com.elmelix.sinartrack.sinartrack.utils.MySingleton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map callback and as the callback for both pickers; the picker callbacks write
 * into whichever field bEnd selects.
 */
public class PlaybackActivity extends AppCompatActivity implements OnMapReadyCallback,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private GoogleMap mMap;
    private static String TAG = "PlaybackActivity";

    /**
     * Info window view, inflated again by each new MarkerInfoWindowAdapter and filled by
     * setInfoPlayback before it is shown.
     */
    private View playbackView;
    private ImageView imgPlay, imgPause, imgStop;
    private String currVid, currVname, currPoiName;
    private String historyUrl;
    String baseUrl;
    private ListView lvCounter;
    private SeekBar seekSpeed;
    private double latZ, lonZ;

    ProgressDialog PD;

    //setting dialog map
    private RadioButton optNormal, optHybrid, optSatellite, optTerrain;
    private Button btnDialog;
    private AlertDialog popDialogSetting;

    /**
     * History records in response order, filled by getPlayback and walked by the playback thread;
     * RemoveMarkerPlayback uses its size to tell whether anything has been loaded.
     */
    private ArrayList<ClassHistory> mReportArray = new ArrayList<ClassHistory>();
    private ArrayList<HashMap<String, String>> counterPlayback;
    private String sStarttime, sEndtime;
    /**
     * Maps each drawn playback marker to its record so the info window can show it; getPlayback
     * creates it anew, so it is null until the first load starts.
     */
    private HashMap<Marker, ClassHistory> mMarkersPlaybackHashMap;
    private String groupCode, userId;
    /**
     * Delay in milliseconds between records, not a rate, so a larger value plays slower. It is
     * read again on every loop step, so seek bar changes apply during a run.
     */
    private Integer pbSpeed;
    private String sMapType;

    //datepicker and timepicker
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    private String formattedDate, sDate;
    private String formattedDate2;
    private AlertDialog popDialogPlay;
    ImageView imgCloseDialog;
    Button btnPopPlay;
    private EditText editDate, editDateEnd, editStart, editEnd, editRadius;
    private EditText txtPoiName, txtRemark, editInterval, editVhc;
    Button btnDateTime, btnPlayList;
    private ListView listView;
    TextView txtErrorRadius, txtHeader;

    int Year, Month, Day, CalendarHour, CalendarMinute;
    /**
     * Tells the shared picker callbacks to write into the end date or time (true) or into the
     * start (false).
     */
    Boolean bEnd;
    /**
     * Set on the UI thread and checked by the playback thread after each record to end the run.
     */
    Boolean bPause, bStop;
    private ArrayList<LatLng> arrayPoints = null;
    PolylineOptions polylineOptions;
    Polyline polyline = null;
    int iTotal;
    private Thread tPlayback;
    /**
     * iPlaying is the index of the record the playback thread is on; iPosition is the index a
     * resumed run starts drawing from, and it is 0 after a stop or a finish.
     */
    private Integer iPlaying = 0;
    private Integer iPosition = 0;
    ListAdapter adapterPlayList;
    private ListView listviewAsset;

    //coordinate layout
    private CoordinatorLayout coordinatorLayout;


    /**
     * The query dialog starts at the whole day 00:00 to 23:59, the map at the normal type, and
     * playback at 1500 ms per record.
     */
    public PlaybackActivity() {
        sStarttime = "00:00";
        sEndtime = "23:59";
        sMapType = "Normal";
        bEnd = bPause = bStop = false;
        arrayPoints = null;
        polyline = null;
        iPlaying = iPosition = 0;
        pbSpeed = 1500;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.ab_playback_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; loading history waits for it because the response
        // handler calls mMap.
        mapFragment.getMapAsync(this);

        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgStop = (ImageView) findViewById(R.id.imgStop);
        // Must exist before onMapReady triggers the first getPlayback, which clears and refills
        // it.
        arrayPoints = new ArrayList<LatLng>();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        currVid = getIntent().getStringExtra("CURR_VID");
        currVname = getIntent().getStringExtra("CURR_VNAME");
        historyUrl = getIntent().getStringExtra("URL");
        // LATZ and LONZ default to 0,0 when absent; only createLine reads them.
        latZ = getIntent().getDoubleExtra("LATZ", 0);
        lonZ = getIntent().getDoubleExtra("LONZ", 0);
        baseUrl = MenuActivity.baseUrl;
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paused or stopped run may still be sleeping: it is woken and ends before the
                // next one starts, so only one thread plays.
                if (tPlayback != null) {
                    tPlayback.interrupt();
                    try {
                        tPlayback.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //play
                bPause = false;
                // After a Stop, the previous run's markers are removed and playback starts again
                // from the first record. After a Pause, they stay and iPosition is kept so
                // playback resumes.
                if (bStop) {
                    bStop = false;
                    iPosition = 0;
                    RemoveMarkerPlayback();
                }

                // Swaps to the Pause icon; Pause, Stop and the end of playback swap back.
                imgPlay.setVisibility(View.GONE);
                imgPause.setVisibility(View.VISIBLE);
                setPlayback();
            }
        });

        //seek playback
        seekSpeed = (SeekBar) findViewById(R.id.seekSpeed);
        // The bar's value is the delay itself, from 0 to 3000 ms, starting at 1500.
        seekSpeed.setMax(3000);
        seekSpeed.setProgress(pbSpeed);
        seekSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets a floor of 400 ms on the delay; for example, progress 120 gives 400 and
                // progress 2200 gives 2200.
                if (progress < 400) {
                    pbSpeed = 400;
                } else {
                    pbSpeed = progress;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps are ignored; the playback thread sees bPause after posting its
                // current record, saves that index in iPosition and exits.
                if (bPause) return;
                bPause = true;
                imgPlay.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
                snackInfo("Playback Paused!", 0);
            }
        });

        imgStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread sees bStop after its current record, resets iPosition and exits; the
                // drawn markers stay until the next Play removes them.
                if (bStop) return;
                bStop = true;
                imgPlay.setVisibility(View.VISIBLE);
                imgPause.setVisibility(View.GONE);
                snackInfo("Playback Stopped!", 0);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setRotateGesturesEnabled(false);

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default click handling, which centres on the
                // marker and opens its info window through MarkerInfoWindowAdapter.
                return false;
            }
        });

        // Loads the history URL passed in the intent once the map is ready, as the response draws
        // on it; the query dialog later loads the range chosen in it.
        getPlayback(historyUrl);
    }

    private void showDate() {
        // Year, Month and Day are set to today by dialogPlayback, which must run first; Month is
        // zero-based, as Calendar gives it.
        datePickerDialog = datePickerDialog.newInstance(PlaybackActivity.this, Year, Month, Day);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.setAccentColor(Color.parseColor("#009688"));
        datePickerDialog.setTitle("Select Date");
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void showTime() {
        // calendar is also set by dialogPlayback, so the picker opens at the current hour and
        // minute in 24-hour mode.
        CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        CalendarMinute = calendar.get(Calendar.MINUTE);

        timePickerDialog = timePickerDialog.newInstance(PlaybackActivity.this, CalendarHour, CalendarMinute, true);
        timePickerDialog.setThemeDark(false);
        timePickerDialog.show(getFragmentManager(), "Select Time");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = String.valueOf(dayOfMonth);
        String sYear = String.valueOf(year);
        // The picker's month is zero-based, so it is shifted by one, and month and day are padded
        // to two digits; for example, month index 2 and day 5 give "-03-05".
        String sMonth = String.valueOf(monthOfYear + 1);
        if (date.length() < 2) {
            date = "0" + date;
        }
        if (sMonth.length() < 2) {
            sMonth = "0" + sMonth;
        }

        sDate = sYear + "-" + sMonth + "-" + date;
        // bEnd was set by the field tap that opened the picker.
        if (bEnd) {
            editDateEnd.setText(sDate);
        } else {
            editDate.setText(sDate);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        if (bEnd) {
            // Stored as HH:mm with the picker's seconds dropped; the query adds seconds later.
            editEnd.setText(String.format("%02d:%02d", hourOfDay, minute));
        } else {
            editStart.setText(String.format("%02d:%02d", hourOfDay, minute));
        }
    }

    /**
     * Builds the range query dialog each time the query menu item is chosen: both dates reset to
     * today, and the times come back from the last submitted query.
     */
    public void dialogPlayback() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_history_layout,
                (ViewGroup) findViewById(R.id.popup_playback));

        //initialize date time picker
        editStart = (EditText) layout.findViewById(R.id.editStart);
        editEnd = (EditText) layout.findViewById(R.id.editEnd);
        editDate = (EditText) layout.findViewById(R.id.txtDate);
        editDateEnd = (EditText) layout.findViewById(R.id.txtDateEnd);
        txtErrorRadius = (TextView) layout.findViewById(R.id.txtErrorRadius);
        txtHeader = (TextView) layout.findViewById(R.id.txtHeader);

        // Also feeds showDate and showTime, so those pickers work only after this dialog has been
        // opened.
        calendar = Calendar.getInstance();
        Year = calendar.get(Calendar.YEAR);
        Month = calendar.get(Calendar.MONTH);
        Day = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = df.format(calendar.getTime());
        formattedDate2 = df.format(calendar.getTime());
        editDate.setText(formattedDate);
        editDateEnd.setText(formattedDate2);

        editStart.setText(sStarttime);
        editEnd.setText(sEndtime);

        txtHeader.setText("Playback : " + currVname);
        // Each field sets bEnd before opening a picker, so the shared callback writes back into
        // that field.
        editDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bEnd = false;
                showDate();
            }
        });

        editDateEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bEnd = true;
                showDate();
            }
        });
        editStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bEnd = false;
                showTime();
            }
        });

        editEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bEnd = true;
                showTime();
            }
        });

        builder.setView(layout);
        popDialogPlay = builder.create();
        Window window = popDialogPlay.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogPlay.show();

        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogPlay.dismiss();

            }
        });

        //---button pop playback---
        btnPopPlay = (Button) layout.findViewById(R.id.btnPopPlay);
        btnPopPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txtErrorRadius.setText("");
                    // In the URL the space between date and time is written as %20; the check
                    // below uses a plain space.
                    String sFrom = editDate.getText().toString() + "%20" + editStart.getText().toString();
                    String sTo = editDateEnd.getText().toString() + "%20" + editEnd.getText().toString();


                    formattedDate = editDate.getText().toString();
                    formattedDate2 = editDateEnd.getText().toString();
                    sStarttime = editStart.getText().toString();
                    sEndtime = editEnd.getText().toString();

                    //check query only 24 hours
                    String sStartTime = formattedDate + " " + sStarttime + ":" + "00";
                    String sEndTime = formattedDate2 + " " + sEndtime + ":" + "59";

                    // declare date
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date Date1 = format.parse(sStartTime);
                    Date Date2 = format.parse(sEndTime);

                    //count minute between startdate and enddate
                    long duration = Date2.getTime() - Date1.getTime();

                    // Integer division drops partial minutes, so a span of 24 hours and 59 seconds
                    // still counts as 1440 and is allowed; only 1441 or more is refused.
                    long diffMinute = duration / (1000 * 60);
                    //end check

                    if (diffMinute > 1440) {
                        txtErrorRadius.setText("*Can't Query more than 1 day !");
                        return;
                    } else if (Date2.before(Date1)) {
                        txtErrorRadius.setText("*End Time Must be Higher than StartTime !");
                        return;
                    }

                    // The dialog stays open, and getPlayback replaces the current track with the
                    // new range.
                    getPlayback(baseUrl + "/androsinar/api/history?objectid=" + currVid
                            + "&starttime=" + sFrom + "&endtime=" + sTo);

                } catch (Exception e) {
                    // Text in a date or time field that does not match the pattern lands here
                    // through SimpleDateFormat's ParseException.
                    txtErrorRadius.setText("Error on get data playback !");

                }
            }
        });


    }

    //show alert information
    private void snackInfo(String sMsg, Integer iValue) {
        // Shows the message in the coordinator layout, with white text when iValue is 0 and red
        // for any other value; the duration argument 0 is the Snackbar long duration.
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, sMsg, 0);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);

        if (iValue == 0) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Color.RED);
        }

        snackbar.show();
    }


    /**
     * Creates a new dialog that can't be cancelled on every call and keeps only the latest one in
     * PD, which cancleProgress dismisses.
     */
    private void showProgress() {
        PD = new ProgressDialog(this);
        PD.setMessage("Please Wait...");
        PD.setCancelable(false);
        PD.show();
    }

    /**
     * Does nothing before the first showProgress, and dismisses only the most recent dialog.
     */
    public void cancleProgress() {
        if (PD != null) {
            PD.dismiss();
        }
    }

    /**
     * Removes every drawn playback marker and empties the lookup map. The size check also stops
     * the first getPlayback, while the map is still null, from iterating it. Any failure is shown
     * as a toast.
     */
    void RemoveMarkerPlayback() {
        try {
            if (mReportArray.size() > 0) {
                for (Map.Entry<Marker, ClassHistory> entry : mMarkersPlaybackHashMap.entrySet()) {
                    Marker marker = entry.getKey();

                    marker.remove();
                }
                mMarkersPlaybackHashMap.clear();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error : " + e, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Resets the screen for a new load in this order: progress dialog, markers (while the old
     * records still show there are some), records, points, line, then a new marker map and
     * counters, before queuing the request.
     */
    private void getPlayback(String sUrl) {
        showProgress();
        RemoveMarkerPlayback();

        if (mReportArray.size() > 0) {
            mReportArray.clear();
        }

        arrayPoints.clear();
        if (polyline != null) {
            polyline.remove();
        }

        mMarkersPlaybackHashMap = new HashMap<Marker, ClassHistory>();
        counterPlayback = new ArrayList<>();
        iTotal = 0;

        JsonArrayRequest req = new JsonArrayRequest(
                sUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley delivers this on the main thread, so mMap can be used directly
                        // here.
                        Log.d(TAG, response.toString());

                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject objArray = (JSONObject) response.get(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // A missing key or a wrong type throws JSONException, which stops
                                // parsing at that record; records already added stay, but no line
                                // is drawn and only the dialog is dismissed.
                                String sTime = objArray.getString("GpsTime");
                                String sStatusDes = objArray.getString("Statusdes");
                                Integer iSpeed = objArray.getInt("Speed");

                                Integer dbOdometer = objArray.getInt("Mileage");
                                // Mileage is formatted with grouping separators for display, for
                                // example 12345 becomes 12,345 in an English locale; the plain
                                // value goes into the map below.
                                String sOdometer = String.format("%,.0f", dbOdometer.doubleValue());

                                Integer dbDirect = objArray.getInt("Direct");

                                // Status text that mentions an ACC state is cut down to just that
                                // state, and these two strings later choose the marker icon. Text
                                // containing both ends up as "ACC on", because that check runs
                                // second.
                                if (sStatusDes.contains("ACC off")) {
                                    sStatusDes = "ACC off";
                                }
                                if (sStatusDes.contains("ACC on")) {
                                    sStatusDes = "ACC on";
                                }

                                double dbLat = objArray.getDouble("Lat");
                                double dbLon = objArray.getDouble("Lon");

                                mReportArray.add(new ClassHistory(sTime, sStatusDes, iSpeed, dbDirect, sOdometer, dbLat, dbLon));

                                map.put("gpstime_key", sTime);
                                map.put("status_key", sStatusDes);
                                map.put("speed_key", "Speed : " + iSpeed);
                                map.put("odo_key", "Odometer : " + dbOdometer);
                                arrayPoints.add(new LatLng(dbLat, dbLon));
                                // Only the first record moves the camera, zooming to level 12 on
                                // the start of the track.
                                if (iTotal == 0) {
                                    mMap.animateCamera(CameraUpdateFactory
                                            .newLatLngZoom(new LatLng(dbLat, dbLon), 12));
                                }
                                iTotal++;
                            }

                            // iTotal is never negative, so this also runs for an empty response,
                            // adding an empty line and dismissing the dialog.
                            if (iTotal >= 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        polylineOptions = new PolylineOptions();
                                        polylineOptions.color(Color.RED);
                                        polylineOptions.width(3);
                                        polylineOptions.geodesic(true);
                                        polylineOptions.addAll(arrayPoints);
                                        polyline = mMap.addPolyline(polylineOptions);
                                        cancleProgress();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("Handlers", e.getMessage());
                            cancleProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancleProgress();
                        // the query dialog may not have been opened yet
                        if (txtErrorRadius != null) {
                            txtErrorRadius.setText("Error on get data playback !");
                        }
                        snackInfo("Error on get data playback !", 1);

                    }
                }
        );
        // Uses a 30 s timeout per attempt, Volley's default retry count, and a backoff multiplier
        // of 1, so the timeout does not grow between attempts.
        req.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f));
        MySingleton.getInstance(PlaybackActivity.this).addToRequestque(req);

    }

    /**
     * Starts a background thread that walks mReportArray from the first record on every call. A
     * resumed run passes the records below iPosition without sleeping or drawing; after a pause at
     * index 7, the first seven pass at once and drawing restarts at index 7. recordCount is
     * captured at the start for the finish check.
     */
    private void setPlayback() {
        final Integer recordCount = mReportArray.size();
        iPlaying = 0;

        tPlayback = new Thread(new Runnable() {
            @Override
            public void run() {
                //loop on array of points
                for (final ClassHistory history : mReportArray) {
                    if (iPlaying >= iPosition) {
                        try {
                            // pbSpeed is read again for each record, so moving the seek bar
                            // changes the pace mid-run.
                            Thread.sleep(pbSpeed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Markers and camera moves are map calls, so each record is posted to the UI
                    // thread with its own index; the finish check inside reads iPlaying when the
                    // runnable runs, not when it was posted.
                    final Integer iRecord = iPlaying;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Records below iPosition are posted too, but draw nothing.
                            if (iRecord >= iPosition) {
                                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(history.getmLatitude(), history.getmLongitude()));
                                String sDirect = String.valueOf(history.getmDirect());
                                Log.e("direct", sDirect + ", "+history.getmStatusDes());

                                float iDirect = Float.parseFloat(sDirect);

                                // A status other than the two ACC states keeps the map's default
                                // marker icon.
                                if (history.getmStatusDes().contains("ACC on")) {
                                    Log.e("statusA", history.getmStatusDes());
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_on));
                                } else if (history.getmStatusDes().contains("ACC off")) {
                                    Log.e("statusV", history.getmStatusDes());
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_off));
                                }

                                Marker markerShow = mMap.addMarker(markerOptions);

                                // Turns the marker to the record's heading in degrees.
                                markerShow.setRotation(iDirect);
                                mMarkersPlaybackHashMap.put(markerShow, history);
                                //adding 0.5 to arrow it in the middle
                                Double direction = Double.parseDouble(sDirect);
                                // Puts the info window anchor on a circle of radius 0.5 around the
                                // image centre, turned by minus the heading: 0 degrees gives (0.5,
                                // 0), the top middle; 90 gives (0, 0.5); 180 gives (0.5, 1).
                                Double anchorU = (0.5 * Math.sin(-direction * Math.PI / 180) + 0.5);
                                Double anchorV = (-(0.5 * Math.cos(-direction * Math.PI / 180) - 0.5));

                                String sU = Double.toString(anchorU);
                                String sV = Double.toString(anchorV);

                                markerShow.setInfoWindowAnchor(Float.parseFloat(sU), Float.parseFloat(sV));
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(history.getmLatitude(), history.getmLongitude())));
                                // A new adapter per record inflates playbackView again;
                                // showInfoWindow then fills it through getInfoWindow from this
                                // record's entry in the marker map, so the put above must come
                                // first.
                                mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
                                markerShow.showInfoWindow();

                                // The end of playback is detected here rather than in the loop:
                                // the final increment leaves iPlaying equal to recordCount, and
                                // the last record's runnable sees that when it runs after the
                                // increment. Both flags are set so that the next Play removes the
                                // markers and restarts from record 0.
                                if (iPlaying.equals(recordCount)) {
                                    tPlayback.interrupt();
                                    bStop = true;
                                    bPause = true;
                                    iPosition = 0;
                                    snackInfo("Playback Finished !", 0);
                                    imgPlay.setVisibility(View.VISIBLE);
                                    imgPause.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    //pause playback
                    if (bPause) {
                        // Pausing keeps the index of the record just posted, so a later Play draws
                        // from that record on.
                        iPosition = iPlaying;
                        tPlayback.interrupt();
                        break;
                    } else if (bStop) {
                        // Stopping drops the position; bStop stays set, so the next Play also
                        // clears the markers.
                        iPosition = 0;
                        tPlayback.interrupt();
                        break;
                    }
                    iPlaying++;
                }

            }
        });
        tPlayback.start();
        // The interrupt ends the run's first sleep at once, or makes it throw immediately if it
        // has not started yet, so the first drawn record appears without delay; the catch clears
        // the flag, so later sleeps last the full pbSpeed.
        tPlayback.interrupt();

    }

    /**
     * Fills the info window layout from the record stored for this marker and pans the camera to
     * it. A marker missing from mMarkersPlaybackHashMap gives null and a NullPointerException,
     * which getInfoWindow swallows.
     */
    private void setInfoPlayback(Marker marker, View layout) {
        ClassHistory playbackInfo = mMarkersPlaybackHashMap.get(marker);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(playbackInfo.getmLatitude(),
                playbackInfo.getmLongitude())));
        TextView txtVname = ((TextView) layout.findViewById(R.id.txtVname));
        TextView txtTime = ((TextView) layout.findViewById(R.id.txtTime));
        TextView txtAngle = ((TextView) layout.findViewById(R.id.txtAngle));
        TextView txtPosition = ((TextView) layout.findViewById(R.id.txtPosition));
        TextView txtStatusDes = ((TextView) layout.findViewById(R.id.txtStatusDes));
        TextView txtSpeed = ((TextView) layout.findViewById(R.id.txtSpeed));

        //set data to form
        txtVname.setText(currVname);
        txtTime.setText(": " + playbackInfo.getmGpsTime());
        txtStatusDes.setText(": " + playbackInfo.getmStatusDes());
        // Speed is shown in kph and the heading with a degree sign.
        txtSpeed.setText(": " + playbackInfo.getmSpeed() + " kph");
        txtPosition.setText(": " + playbackInfo.getmLatitude() + ", " + playbackInfo.getmLongitude());
        txtAngle.setText(": " + playbackInfo.getmDirect() + "\u00b0");
    }

    /**
     * Zooms to the LATZ/LONZ position from the intent at level 12, starts an empty marker map, and
     * draws arrayPoints as the same red, 3-pixel geodesic line that getPlayback draws.
     */
    private void createLine() {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latZ, lonZ), 12));

        mMarkersPlaybackHashMap = new HashMap<Marker, ClassHistory>();
        polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.RED);
        polylineOptions.width(3);
        polylineOptions.geodesic(true);
        polylineOptions.addAll(arrayPoints);
        polyline = mMap.addPolyline(polylineOptions);
    }

    /**
     * Opens the map type dialog with the current choice pre-checked from sMapType. The button
     * applies the checked option to the map and remembers it, while the close icon dismisses the
     * dialog without a change.
     */
    private void dialogMapType() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.map_type_layout,
                (ViewGroup) findViewById(R.id.popup_counter));

        optNormal = (RadioButton) layout.findViewById(R.id.optNormal);
        optHybrid = (RadioButton) layout.findViewById(R.id.optHybrid);
        optSatellite = (RadioButton) layout.findViewById(R.id.optSatellite);
        optTerrain = (RadioButton) layout.findViewById(R.id.optTerrain);

        btnDialog = (Button) layout.findViewById(R.id.btnDialog);
        imgCloseDialog = (ImageView) layout.findViewById(R.id.imgCloseDialog);

        builder.setView(layout);
        popDialogSetting = builder.create();
        Window window = popDialogSetting.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popDialogSetting.show();

        if (sMapType.equals("Normal")) {
            optNormal.setChecked(true);
        } else if (sMapType.equals("Hybrid")) {
            optHybrid.setChecked(true);
        } else if (sMapType.equals("Terrain")) {
            optTerrain.setChecked(true);
        } else if (sMapType.equals("Satellite")) {
            optSatellite.setChecked(true);
        }
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (optNormal.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    sMapType = "Normal";
                } else if (optHybrid.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    sMapType = "Hybrid";
                } else if (optTerrain.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    sMapType = "Terrain";
                } else if (optSatellite.isChecked()) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    sMapType = "Satellite";
                }

                popDialogSetting.dismiss();
            }
        });

        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialogSetting.dismiss();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // A running playback ends at its next record instead of drawing on a closed screen.
        bStop = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the map type and query items are handled here; every item still goes on to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.mnMapType) {
            dialogMapType();
        } else if (id == R.id.mnQuery) {
            dialogPlayback();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies the whole info window view for playback markers; setInfoPlayback fills the shared
     * playbackView before it is returned.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        public MarkerInfoWindowAdapter() {
            // Each construction replaces the outer playbackView, so the adapter set on the map
            // most recently decides which view later windows fill.
            playbackView = getLayoutInflater().inflate(R.layout.info_vhc_history, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            try {
                setInfoPlayback(marker, playbackView);
            } catch (Exception e) {

            }
            return playbackView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map calls this only when getInfoWindow returns null, which it does not do here.
            return null;
        }
    }
}
