/*
 * Shows a wheel of hours 0 to 23. setSelectedDate compares the chosen one-based year, month and
 * day with the server time plus 20 minutes; when they match, the list starts at the current hour.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *  Description:小时选择器
 */
public class MyWheelTimePicker extends WheelPicker {


    public MyWheelTimePicker(Context context) {
        this(context, null);
    }

    public MyWheelTimePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The inclusive end stops at 23, the last hour of the day.
        setHourRange(0, 23);
    }

    /**
     * Inclusive range: (21, 23) lists 21, 22, 23.
     */
    public void setHourRange(int start, int end) {
        List<Integer> tempList = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            tempList.add(i);
        }
        super.setData(tempList);
    }

    @Override
    public void setData(List data)
    {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    /**
     * Reads the value at the wheel's current position and converts it to int through its string
     * form.
     */
    public int getCurrentTime() {
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    public void setSelectedDate(int currSelectYear, int currSelectMonth, int currSelectDay){

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(new Date(TimeUtils.currentServerTime()+20*60*1000));

        int temp_year = tempCalendar.get(Calendar.YEAR);
        int temp_month = tempCalendar.get(Calendar.MONTH)+1;
        int temp_day = tempCalendar.get(Calendar.DAY_OF_MONTH);
        LogUtil.log("MyWheelTimePicker", "setSelectedData: " + temp_year + "," + temp_month + "," + temp_day);
        LogUtil.log("MyWheelTimePicker", "setSelectedData: " + currSelectYear + "," + currSelectMonth + "," + currSelectDay);

        if(currSelectYear == temp_year && temp_month == currSelectMonth && currSelectDay == temp_day){  //当前日选时只显示从当前小时开始的小时
            // HOUR_OF_DAY runs 0 to 23, so at 23:45 adjusted time the list holds only 23; the
            // current hour itself stays selectable.
            int currentTime = tempCalendar.get(Calendar.HOUR_OF_DAY);
            setHourRange(currentTime, 23);
        }else {//其余显示全部
            setHourRange(0, 23);
        }
    }
}
