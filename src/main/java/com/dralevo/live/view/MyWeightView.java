/*
 * Gives a RelativeLayout a fixed aspect ratio: the width from the parent spec is kept, and the
 * height is computed from weightWidth:weightHeight and passed to the superclass as an exact spec.
 * The ratio defaults to 16:9 and can be set from the widthWeight and heightWeight attributes or
 * through the two setters.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dralevo.live.R;

/**
 * Description:根据宽高比重新指定view的宽高
 */
public class MyWeightView extends RelativeLayout {

    private int weightWidth = 16;
    private int weightHeight = 9;
    
    public MyWeightView(Context context) {
        this(context, null);
    }

    public MyWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attributes the 16:9 defaults stay and no TypedArray is obtained.
        if (null == attrs || attrs.getAttributeCount() <= 0) {
          return;
        } 
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyWeightView);
        if (null != array) {
          int n = array.getIndexCount();
          // getIndexCount covers only the attributes actually set, so unset ones keep their field
          // defaults.
          for (int i = 0; i < n; ++i) {
            int attr = array.getIndex(i);
            switch (attr) {
              case R.styleable.MyWeightView_widthWeight:
                  weightWidth = array.getInteger(attr, 16);
                break;
              case R.styleable.MyWeightView_heightWeight:
                  weightHeight = array.getInteger(attr, 9);
                break;
              default:
                break;
            }
          }
          array.recycle();
        } 
      }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int MyWidth = MeasureSpec.getSize(widthMeasureSpec);
        int MyWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Example: width 1080 at 16:9 gives 1080 / 16 * 9 = 607.5, truncated to 607.
        int MyHeight = (int) (MyWidth * 1.0F / weightWidth * weightHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(MyWidth, MyWidthMode), MeasureSpec.makeMeasureSpec(MyHeight, MeasureSpec.EXACTLY));
    }
    
    /**
     * The setters only store the weight and request no layout, so a new ratio takes effect at the
     * next measure pass.
     */
    public void setweight_width(int weight){
        weightWidth = weight;
    }
    
    public void setWeight_height(int weight){
        weightHeight = weight;
    }
}
