/*
 * LinearLayout built entirely in code: a horizontal row centred in the view, holding a ProgressBar
 * held to 20 dp square and a TextView showing R.string.rv_loading.
 */
package com.dralevo.live.view.simplerefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.live.R;

/**
 * Footer a SimpleRefreshLayout shows while it loads the next page: a small spinner and
 * "Loading…".
 */
public class SimpleLoadView extends LinearLayout {

    public SimpleLoadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp serves as the padding around the row and also as the gap between the spinner and
        // the text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView textView = new TextView(context);
        textView.setText(R.string.rv_loading);
        // Only left padding, which puts the gap between the spinner and the text.
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
    }
}
