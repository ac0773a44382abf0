/*
 * Shows a wheel of one-based month numbers, starting as 1 to 12 with the first item selected.
 * setSelectedYear shrinks the list to begin at the current month when the given year is the
 * current one, judged at server time plus 20 minutes. selectedMonth holds a zero-based Calendar
 * month and does not pick the wheel position, which selectFirstItem sets to 0; getCurrentMonth
 * reads the displayed one-based value.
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

public class MyWheelMonthPicker extends WheelPicker {

    // 选中的月份
    private int selectedMonth;

    public MyWheelMonthPicker(Context context) {
        this(context, null);
    }

    public MyWheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置月份  为 1-12月
        setMonthRange(1, 12);

        // 默认截取当前月份
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(new Date(TimeUtils.currentServerTime()+20*60*1000));
        selectedMonth = tempCalendar.get(Calendar.MONTH);
        //默认选中第一项
        selectFirstItem();
    }

    /**
     * Set the month range
     *
     * @param start start month
     * @param end   end month
     */
    public void setMonthRange(int start, int end) {
        List<Integer> tempList = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            tempList.add(i);
        }
        super.setData(tempList);
    }

    private void selectFirstItem() {
        setSelectedItemPosition(0);
    }

    @Override
    public void setData(List data)
    {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    public int getSelectedMonth()
    {
        return selectedMonth;
    }

    /**
     * Stores the value, but the wheel still moves to position 0.
     */
    public void setSelectedMonth(int selectedMonth)
    {
        this.selectedMonth = selectedMonth;
        selectFirstItem();
    }

    public int getCurrentMonth()
    {
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    public void setSelectedYear(int year){
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(new Date(TimeUtils.currentServerTime()+20*60*1000));
        int nowYear = tempCalendar.get(Calendar.YEAR);
        
        if(year==nowYear){//如果是当前年则月份从当前月开始
            // Calendar.MONTH is zero-based, so in the fourth month selectedMonth is 3 and the list
            // runs 4 to 12.
            selectedMonth = tempCalendar.get(Calendar.MONTH);
            setMonthRange(selectedMonth+1, 12);
        }else{//不是当前年的话月份从一月开始
            setMonthRange(1, 12);
        }
    }
}
