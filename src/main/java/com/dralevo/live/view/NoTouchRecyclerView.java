/*
 * Provides a RecyclerView whose onTouchEvent returns false without calling the superclass, so
 * touches reaching it are not used for scrolling or other touch handling.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoTouchRecyclerView extends RecyclerView{
	public NoTouchRecyclerView(Context context) {
		super(context);
	}
	
	public NoTouchRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//不响应触摸事件
		return false;
	}
	
	public NoTouchRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


}
