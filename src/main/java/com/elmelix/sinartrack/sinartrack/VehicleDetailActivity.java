/*
 * Opened from a vehicle row tap; onCreate only inflates the activity_vehicle_detail layout.
 */
package com.elmelix.sinartrack.sinartrack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class VehicleDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
    }
}
