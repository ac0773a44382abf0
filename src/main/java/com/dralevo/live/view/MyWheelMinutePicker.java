/*
 * Shows a wheel of minutes in steps of 10, from 10*minuteStart to 10*minuteEnd, listing 0 to 50 by
 * default. setSelectedDateTime compares the chosen one-based year, month, day and hour with the
 * server time plus 20 minutes. When they match, it drops the ten-minute slots of that hour that
 * have already passed.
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

/** 分钟选择器，分钟间隔为10分钟
 */
public class MyWheelMinutePicker extends WheelPicker {


    public MyWheelMinutePicker(Context context) {
        this(context, null);
    }

    public MyWheelMinutePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setMinuteRange(0, 5);
    }

    public void setMinuteRange(int minuteStart, int minuteEnd) {
        List<Integer> tempList = new ArrayList<>();
        // Indices count tens of minutes: (0, 5) gives 0, 10, 20, 30, 40, 50 and (3, 5) gives 30,
        // 40, 50.
        for (int i = minuteStart; i <= minuteEnd; i++) {
            tempList.add(10*i);
        }
        super.setData(tempList);
    }

    @Override
    public void setData(List data)
    {
        // Rejects outside data so only setMinuteRange fills the wheel through super.setData.
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    public int getCurrentMinute() {
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }
   
    public void setSelectedDateTime(int currSelectYear, int currSelectMonth, int currSelectDay, int currSelectHour){

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(new Date(TimeUtils.currentServerTime()+20*60*1000));

        int temp_year = tempCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to compare with the caller's one-based
        // month.
        int temp_month = tempCalendar.get(Calendar.MONTH)+1;
        int temp_day = tempCalendar.get(Calendar.DAY_OF_MONTH);
        int temp_hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
        LogUtil.log("MyWheelMinutePicker", "setSelectedData: " + temp_year + "," + temp_month + "," + temp_day + "," + temp_hour);
        LogUtil.log("MyWheelMinutePicker", "setSelectedData: " + currSelectYear + "," + currSelectMonth + "," + currSelectDay + "," + currSelectHour);

        if(currSelectYear == temp_year && temp_month == currSelectMonth && currSelectDay == temp_day && currSelectHour == temp_hour){  //当前日，时只显示大于当前时间的分钟
            // Integer division keeps the slot holding the current minute: minute 37 gives 3, so
            // the list runs 30, 40, 50.
            int minute = tempCalendar.get(Calendar.MINUTE)/10;
            LogUtil.log("MyWheelMinutePicker", "setSelectedData: "+"i = "+minute);
            setMinuteRange(minute,5);
        }else {//其余显示全部
            setMinuteRange(0,5);
        }
    }
}
