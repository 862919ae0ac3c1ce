/*
 * Stand-in for com.borax12.materialdaterangepicker's RadialPickerLayout (not served): here just the
 * layout that holds the time range picker's two TimePickers.
 */
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
