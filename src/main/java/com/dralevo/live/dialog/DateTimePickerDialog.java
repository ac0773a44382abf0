/*
 * Builds a bottom-anchored dialog in code: a confirm text above a row of four equal-width wheels.
 * The year is fixed once, at construction. The wheel listeners chain month to day to hour to
 * minute through updateHours and updateMinutes, so a change in one re-bounds those after it.
 * Tapping confirm dismisses the dialog and then passes each wheel's current value to the listener
 * set through setOnDateSelectedListener.
 */
package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dralevo.live.R;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.view.MyWheelDayPicker;
import com.dralevo.live.view.MyWheelMinutePicker;
import com.dralevo.live.view.MyWheelMonthPicker;
import com.dralevo.live.view.MyWheelTimePicker;

import java.util.Calendar;

/**
 * Start-time picker at the bottom of the screen: month, day, hour and minute wheels within the
 * current year, from server time plus 20 minutes on. Each wheel narrows the ones after it; the
 * confirm text reports the choice (month 1 to 12).
 */
public class DateTimePickerDialog extends Dialog {

    private final int year;
    private final MyWheelMonthPicker monthPicker;
    private final MyWheelDayPicker dayPicker;
    private final MyWheelTimePicker hourPicker;
    private final MyWheelMinutePicker minutePicker;
    private OnDateSelectedListener listener;

    public DateTimePickerDialog(Context context) {
        super(context, R.style.translucentDialog);
        Calendar calendar = Calendar.getInstance();
        // 20 * 60 * 1000 is 1,200,000 ms; at 23:50 on 31 December the offset crosses into the next
        // year, and that year is the one used.
        calendar.setTimeInMillis(TimeUtils.currentServerTime() + 20 * 60 * 1000);
        year = calendar.get(Calendar.YEAR);

        monthPicker = new MyWheelMonthPicker(context);
        monthPicker.setSelectedYear(year);
        dayPicker = new MyWheelDayPicker(context);
        hourPicker = new MyWheelTimePicker(context);
        minutePicker = new MyWheelMinutePicker(context);
        // This runs once so the hour and minute wheels are bounded by the initial month and day
        // before any selection is made.
        updateHours();
        monthPicker.setOnItemSelectedListener((picker, data, position) -> {
            // The day range depends on the month and year, so it is reset before the hours are
            // recomputed from the new day.
            dayPicker.setYearMonth(year, monthPicker.getCurrentMonth());
            updateHours();
        });
        dayPicker.setOnItemSelectedListener((picker, data, position) -> updateHours());
        hourPicker.setOnItemSelectedListener((picker, data, position) -> updateMinutes());

        TextView confirmView = new TextView(context);
        confirmView.setText(R.string.sure);
        confirmView.setGravity(Gravity.END);
        // 16dp converted to pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        confirmView.setPadding(padding, padding, padding, padding);
        confirmView.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs; the wheels still hold their
            // values, so reading them afterwards works.
            dismiss();
            if (listener != null) {
                listener.onDateSelected(year, monthPicker.getCurrentMonth(), dayPicker.getCurrentDay(),
                        hourPicker.getCurrentTime(), minutePicker.getCurrentMinute());
            }
        });

        LinearLayout wheels = new LinearLayout(context);
        for (WheelPicker wheel : new WheelPicker[]{monthPicker, dayPicker, hourPicker, minutePicker}) {
            // A width of 0 with weight 1 gives each of the four wheels a quarter of the row.
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(confirmView);
        layout.addView(wheels);
        setContentView(layout);

        Window window = getWindow();
        if (window != null) {
            // Bottom gravity with full width and wrapped height makes the dialog a sheet along the
            // screen's bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private void updateHours() {
        // The hour range depends on the chosen date, so the minutes are recomputed from it
        // straight after.
        hourPicker.setSelectedDate(year, monthPicker.getCurrentMonth(), dayPicker.getCurrentDay());
        updateMinutes();
    }

    private void updateMinutes() {
        minutePicker.setSelectedDateTime(year, monthPicker.getCurrentMonth(), dayPicker.getCurrentDay(),
                hourPicker.getCurrentTime());
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day, int hour, int minutes);
    }
}
