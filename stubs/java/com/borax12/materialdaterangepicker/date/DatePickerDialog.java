/*
 * Stand-in for com.borax12.materialdaterangepicker's date range picker (not served): a dialog with
 * Android's own DatePicker for each end of the range, which hands both ends to the listener.
 */
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    private int year, monthOfYear, dayOfMonth;
    private String startTitle = "Start", endTitle = "End";

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    /** The stand-in shows no range highlight. */
    public void setAutoHighlight(boolean autoHighlight) {
    }

    public void setStartTitle(String title) {
        startTitle = title;
    }

    public void setEndTitle(String title) {
        endTitle = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Both ends show at once, one picker under the other, where the library shows them on
        // separate tabs titled by these strings.
        final DatePicker start = addPicker(layout, startTitle);
        final DatePicker end = addPicker(layout, endTitle);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(DatePickerDialog.this, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                                end.getYear(), end.getMonth(), end.getDayOfMonth());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    private DatePicker addPicker(LinearLayout layout, String title) {
        TextView label = new TextView(getActivity());
        label.setText(title);
        layout.addView(label);
        DatePicker picker = new DatePicker(getActivity());
        picker.init(year, monthOfYear, dayOfMonth, null);
        layout.addView(picker);
        return picker;
    }
}
