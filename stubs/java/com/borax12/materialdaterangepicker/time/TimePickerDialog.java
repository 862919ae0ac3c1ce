/*
 * Stand-in for com.borax12.materialdaterangepicker's time range picker (not served): a dialog with
 * Android's own TimePicker for each end of the range, which hands both ends to the listener.
 */
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener listener;
    private int hourOfDay, minute;
    private boolean is24HourMode;
    private String startTitle = "Start", endTitle = "End";

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setTabIndicators(String startTitle, String endTitle) {
        this.startTitle = startTitle;
        this.endTitle = endTitle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        // Both times show at once, one under the other, where the library puts them on tabs named
        // by setTabIndicators.
        final TimePicker start = addPicker(layout, startTitle);
        final TimePicker end = addPicker(layout, endTitle);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(layout, start.getCurrentHour(), start.getCurrentMinute(),
                                end.getCurrentHour(), end.getCurrentMinute());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    private TimePicker addPicker(RadialPickerLayout layout, String title) {
        TextView label = new TextView(getActivity());
        label.setText(title);
        layout.addView(label);
        TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(is24HourMode);
        picker.setCurrentHour(hourOfDay);
        picker.setCurrentMinute(minute);
        layout.addView(picker);
        return picker;
    }
}
