/*
 * Keeps the cascading date spinners on CloudFileActivity in step and records a duration choice on
 * PayActivity. Choosing a year rebuilds the month list, choosing a month rebuilds the day list,
 * and choosing a day rebuilds the hour list. Each rebuild installs a new ArrayAdapter and selects
 * the first entry. When the earlier choices match the activity's yearValue, monthValue and
 * dayValue, these values and hourValue cap each list. The mode also decides which activity class
 * is cast to, so a wrong pairing throws ClassCastException.
 */
package app.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorneno.remotecamera.R;
import com.lorneno.remotecamera.netdisk.CloudFileActivity;
import com.lorneno.remotecamera.pay.PayActivity;

import java.util.Calendar;

import app.media.CommonUtils;

public final class DateSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * 0 means year, 1 month, 2 day, 3 nothing, and any other value means pay duration.
     */
    public final int mode;
    public final AppCompatActivity activity;

    public DateSpinnerListener(AppCompatActivity appCompatActivity, int mode) {
        this.mode = mode;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        int mode = this.mode;
        AppCompatActivity appCompatActivity = this.activity;
        // Used only as the hour counter in mode 2's branch for other days.
        int hour = 1;
        switch (mode) {
            case 0: {
                // Year chosen: rebuild the month list, limited to the current month in the current year.
                CloudFileActivity cloudFileActivity = (CloudFileActivity) appCompatActivity;
                // The year is found by position in yearItems with its 年 suffix stripped. When it
                // equals yearValue and monthValue is 5, the list is 5月 down to 1月; any other year
                // lists 12月 down to 1月, newest first.
                if (Integer.parseInt(cloudFileActivity.yearItems[position].replace("年", "")) == cloudFileActivity.yearValue) {
                    cloudFileActivity.monthItems = new String[cloudFileActivity.monthValue];
                    for (int index = 0; index < cloudFileActivity.monthValue; index++) {
                        String[] items = cloudFileActivity.monthItems;
                        items[index] = (cloudFileActivity.monthValue - index) + "月";
                    }
                } else {
                    cloudFileActivity.monthItems = new String[12];
                    for (int index = 0; index < 12; index++) {
                        String[] items = cloudFileActivity.monthItems;
                        items[index] = (12 - index) + "月";
                    }
                }
                // Any slot still null gets the 未设置 placeholder, so the adapter holds no null
                // entries.
                int index = 0;
                while (true) {
                    String[] items = cloudFileActivity.monthItems;
                    if (index >= items.length) {
                        break;
                    }
                    if (items[index] == null) {
                        items[index] = "未设置";
                    }
                    index++;
                }
                // The new adapter uses the app's own drop-down layout and replaces the old one,
                // and the first, newest month is selected.
                cloudFileActivity.monthAdapter = new ArrayAdapter(cloudFileActivity, android.R.layout.simple_spinner_item, cloudFileActivity.monthItems);
                cloudFileActivity.monthAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
                cloudFileActivity.monthSpinner.setAdapter(cloudFileActivity.monthAdapter);
                cloudFileActivity.monthSpinner.setSelection(0);
                return;
            }
            case 1: {
                // Month chosen: rebuild the day list for that month.
                CloudFileActivity cloudFileActivity = (CloudFileActivity) appCompatActivity;
                // Year and month are read from the spinners' current selections rather than from
                // position, so both spinners must already hold lists.
                int year = Integer.parseInt(cloudFileActivity.yearSpinner.getSelectedItem().toString().replace("年", ""));
                int month = Integer.parseInt(cloudFileActivity.monthSpinner.getSelectedItem().toString().replace("月", ""));
                // Days are capped at dayValue only for the matching year and month. Example: a
                // dayValue of 3 gives 3日, 2日, 1日.
                if (year == cloudFileActivity.yearValue && month == cloudFileActivity.monthValue) {
                    cloudFileActivity.dayItems = new String[cloudFileActivity.dayValue];
                    for (int index = 0; index < cloudFileActivity.dayValue; index++) {
                        String[] items = cloudFileActivity.dayItems;
                        items[index] = (cloudFileActivity.dayValue - index) + "日";
                    }
                } else {
                    // MONTH is zero-based, hence month - 1. A leap-year February gives 29 days.
                    // The day is set to the 1st first, so today's 31st cannot roll a short month
                    // into the next.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month - 1);
                    // Example: month 4 gives a maximum of 30, so the list runs from 30日 down to
                    // 1日.
                    int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    cloudFileActivity.dayItems = new String[actualMaximum];
                    for (int index = 0; index < actualMaximum; index++) {
                        String[] items = cloudFileActivity.dayItems;
                        items[index] = (actualMaximum - index) + "日";
                    }
                }
                int index = 0;
                while (true) {
                    String[] items = cloudFileActivity.dayItems;
                    if (index >= items.length) {
                        break;
                    }
                    if (items[index] == null) {
                        items[index] = "未设置";
                    }
                    index++;
                }
                cloudFileActivity.dayAdapter = new ArrayAdapter(cloudFileActivity, android.R.layout.simple_spinner_item, cloudFileActivity.dayItems);
                cloudFileActivity.dayAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
                cloudFileActivity.daySpinner.setAdapter(cloudFileActivity.dayAdapter);
                cloudFileActivity.daySpinner.setSelection(0);
                return;
            }
            case 2: {
                // Day chosen: rebuild the hour list, limited to the current hour for today.
                CloudFileActivity cloudFileActivity = (CloudFileActivity) appCompatActivity;
                int year = Integer.parseInt(cloudFileActivity.yearSpinner.getSelectedItem().toString().replace("年", ""));
                int month = Integer.parseInt(cloudFileActivity.monthSpinner.getSelectedItem().toString().replace("月", ""));
                int day = Integer.parseInt(cloudFileActivity.daySpinner.getSelectedItem().toString().replace("日", ""));
                // All three selections must match to limit the hours.
                if (year == cloudFileActivity.yearValue && month == cloudFileActivity.monthValue && day == cloudFileActivity.dayValue) {
                    // Today's list has hourValue + 2 slots: 全天 first, then hours from hourValue
                    // down to 0. Example: an hourValue of 14 gives 16 slots, with 14 at index 1
                    // and 0 at index 15.
                    cloudFileActivity.hourItems = new String[cloudFileActivity.hourValue + 2];
                    cloudFileActivity.hourItems[0] = "全天";
                    for (int index = 1; index <= cloudFileActivity.hourValue + 1; index++) {
                        String[] items = cloudFileActivity.hourItems;
                        StringBuilder sb = new StringBuilder();
                        sb.append(CommonUtils.padTwoDigits(String.valueOf((cloudFileActivity.hourValue + 1) - index)));
                        sb.append("时");
                        items[index] = sb.toString();
                    }
                } else {
                    // Other days get 25 slots: 全天 first, then items[h] holds hour h - 1, so hours
                    // rise from 0 to 23, unlike today's falling order.
                    cloudFileActivity.hourItems = new String[25];
                    cloudFileActivity.hourItems[0] = "全天";
                    while (hour <= 24) {
                        String[] items = cloudFileActivity.hourItems;
                        StringBuilder sb = new StringBuilder();
                        sb.append(CommonUtils.padTwoDigits(String.valueOf(hour - 1)));
                        sb.append("时");
                        items[hour] = sb.toString();
                        hour++;
                    }
                }
                int index = 0;
                while (true) {
                    String[] items = cloudFileActivity.hourItems;
                    if (index >= items.length) {
                        break;
                    }
                    if (items[index] == null) {
                        items[index] = "未设置";
                    }
                    index++;
                }
                cloudFileActivity.hourAdapter = new ArrayAdapter(cloudFileActivity, android.R.layout.simple_spinner_item, cloudFileActivity.hourItems);
                cloudFileActivity.hourAdapter.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
                cloudFileActivity.hourSpinner.setAdapter(cloudFileActivity.hourAdapter);
                // Index 0, 全天, is selected after every rebuild.
                cloudFileActivity.hourSpinner.setSelection(0);
                return;
            }
            // Mode 3 ignores selections.
            case 3:
                return;
            default: {
                // position indexes DURATION, and the chosen title is stored as payMethod.
                PayActivity payActivity = (PayActivity) appCompatActivity;
                // position must lie within DURATION's bounds. The choice is also confirmed in a
                // short toast.
                payActivity.payMethod = payActivity.DURATION[position];
                Toast.makeText(payActivity.getApplicationContext(), "您选择的是：" + payActivity.DURATION[position], Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Clearing the selection changes nothing.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
