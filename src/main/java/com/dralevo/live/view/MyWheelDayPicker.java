/*
 * Shows a wheel of day-of-month numbers for a chosen year and month, with month stored zero-based
 * as Calendar uses it. populateDays fills the wheel with 1 through the month's last day, or from
 * today onward when the chosen month is the current one. "Now" is the server time plus 20 minutes.
 * The constructor starts on that moment's month and selects its day. setYear, setMonth and
 * setYearMonth take a one-based month and rebuild the list.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dralevo.live.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyWheelDayPicker extends WheelPicker {

    // 年
    private int year;

    // 月份
    private int month;

    // 选中的天数
    private int selectedDay;

    private Calendar calendar = Calendar.getInstance();

    public MyWheelDayPicker(Context context) {
        this(context, null);
    }

    public MyWheelDayPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 设置天数

        calendar.setTime(new Date(TimeUtils.currentServerTime()+20*60*1000));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        populateDays();
        selectDay();
    }

    private void populateDays()
    {
        // The day of month is reset to 1 first so that setting year and month cannot roll into the
        // next month, which would change the maximum read below.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        Calendar tempCalendar = Calendar.getInstance();
        // A separate Calendar keeps the one just set to the chosen month untouched.
        tempCalendar.setTime(new Date(TimeUtils.currentServerTime()+20*60*1000));

        int temp_year = tempCalendar.get(Calendar.YEAR);
        int temp_month = tempCalendar.get(Calendar.MONTH);
        int temp_day = tempCalendar.get(Calendar.DAY_OF_MONTH);


        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> tempDays = new ArrayList<>();
        // If now plus 20 minutes is the 14th of a 31-day month and that month is shown, the wheel
        // lists 14 to 31; any other month lists 1 to maxDay, such as 1 to 29 for February of a
        // leap year.
        if (year == temp_year && month == temp_month) {  //当月不可以选择小于当前日期的日期
            for (int i = temp_day; i <= maxDay; i++) {
                tempDays.add(i);
            }
        } else {
            for (int i = 1; i <= maxDay; i++) {
                tempDays.add(i);
            }
        }
        super.setData(tempDays);
    }

    private void selectDay()
    {
        // indexOf gives -1 when selectedDay is not in the list, e.g. a day already past in the
        // current month, and that -1 is passed on as is.
        setSelectedItemPosition(getData().indexOf(selectedDay));
    }

    @Override
    public void setData(List data)
    {
        // Rejects outside data so the list is built only by populateDays through super.setData.
        throw new UnsupportedOperationException("You can not invoke setData in WheelDayPicker");
    }

    public int getSelectedDay()
    {
        return selectedDay;
    }

    public void setSelectedDay(int selectedDay)
    {
        this.selectedDay = selectedDay;
        selectDay();
    }

    public int getCurrentDay()
    {
        // Reads the value at the wheel's current position and converts it to int through its
        // string form.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }
    
    /**
     * Set selected year and month.
     */
    public void setYearMonth(int year, int month){
        this.year = year;
        this.month = month - 1;
        populateDays();
    }
    
    public int getYear()
    {
        return this.year;
    }

    public void setYear(int year)
    {
        this.year = year;
        populateDays();
    }

    /**
     * Returns the zero-based value, one less than what setMonth takes.
     */
    public int getMonth()
    {
        return this.month;
    }

    public void setMonth(int month)
    {
        this.month = month - 1;
        populateDays();
    }
}
