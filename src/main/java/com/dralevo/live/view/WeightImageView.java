/*
 * Sizes the image so its height follows its width at the ratio aspectX:aspectY, 16:9 unless the
 * heightWeight and widthWeight attributes set other values. Turning weighting off makes it measure
 * like a plain ImageView. The ratio is applied only while measuring.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.dralevo.live.R;

/**
 * 使用ImageView按比例自动适应高度
 */
public class WeightImageView extends AppCompatImageView {

    public WeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run before this body, so the attribute values read here override the
        // 16 and 9 defaults.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyWeightView);
            if (typedArray != null) {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int index = typedArray.getIndex(i);
                    // The defaults fall back to a 16:9 ratio.
                    switch (index) {
                        case R.styleable.MyWeightView_heightWeight:
                            aspectY = typedArray.getInteger(index, 9);
                            break;
                        case R.styleable.MyWeightView_widthWeight:
                            aspectX = typedArray.getInteger(index, 16);
                            break;
                    }
                }
                typedArray.recycle();
            }
        }
    }

    public WeightImageView(Context context) {
        this(context, null);
    }

    private int aspectX = 16;
    private int aspectY = 9;

    private boolean weightEnabled = true;

    /**
     * The new setting applies on the next measure pass.
     */
    public void setWeightEnable(boolean weightEnabled) {
        this.weightEnabled = weightEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (weightEnabled) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int widMode = View.MeasureSpec.getMode(widthMeasureSpec);

            // Example: a width of 1080 at 16:9 gives 1080 / 16 * 9 = 607.5, truncated to 607.
            int height = (int) ((width * 1f / aspectX) * aspectY);
            // The width keeps its incoming size and mode, while the height is forced EXACTLY so
            // the parent cannot change it.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, widMode), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
