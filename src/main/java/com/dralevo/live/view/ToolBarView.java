/*
 * A title bar that inflates view_toolbar into itself and exposes its child views and fluent
 * setters. Every constructor goes through init(), which inflates, binds the children, and then
 * applies the custom tbShowBack, tbTitle and tbTitleRightIcon attributes. By default, tapping the
 * left text finishes the hosting Activity and tapping the back icon calls onBackPressed(). Either
 * only happens when the context is an Activity. The setters hide a view when given empty text or a
 * 0 resource id.
 */
package com.dralevo.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.live.R;

public class ToolBarView extends RelativeLayout implements View.OnClickListener {
    public TextView btnTitleLeft, btnTitleCenter, btnTitleRight;
    public ImageView ivTitleBack, ivTitleRight, ivTitleRight2;
    public TextView tvTitleRightTip;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleLeft:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.ivTitleBack:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
                break;
        }
    }

    public ToolBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ToolBarView(Context context) {
        super(context);
        init(context, null);
    }

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The children exist only after this inflate, so findViews() must run after it or its
        // lookups return null.
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);

        findViews();

        String title = null;
        int icon = 0;
        boolean showTitleBack = false;

        // getIndex() walks only the attributes actually set, so an absent tbShowBack leaves the
        // back icon as the layout defines it.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolBar);
            if (typedArray != null) {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    int index = typedArray.getIndex(i);
                    switch (index) {
                        case R.styleable.ToolBar_tbShowBack:
                            showTitleBack = typedArray.getBoolean(index, false);
                            ivTitleBack.setVisibility(showTitleBack ? VISIBLE : GONE);
                            break;
                        case R.styleable.ToolBar_tbTitle:
                            title = typedArray.getString(index);
                            break;
                        case R.styleable.ToolBar_tbTitleRightIcon:
                            icon = typedArray.getResourceId(index, 0);
                            break;
                    }
                }
                // The title and icon are applied after recycle(), and only when present; an empty
                // title keeps the layout's text.
                typedArray.recycle();

                if (!TextUtils.isEmpty(title)) {
                    btnTitleCenter.setText(title);
                }
                if (icon != 0) {
                    ivTitleRight.setImageResource(icon);
                    ivTitleRight.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void findViews() {
        btnTitleLeft = (TextView) findViewById(R.id.btnTitleLeft);
        btnTitleCenter = (TextView) findViewById(R.id.btnTitleCenter);
        btnTitleRight = (TextView) findViewById(R.id.btnTitleRight);
        ivTitleBack = (ImageView) findViewById(R.id.ivTitleBack);
        ivTitleRight = (ImageView) findViewById(R.id.ivTitleRight);
        ivTitleRight2 = (ImageView) findViewById(R.id.ivTitleRight2);
        tvTitleRightTip = (TextView) findViewById(R.id.tvTitleRightTip);
        // The left text and the back icon get the default finish and back behaviour;
        // setLeftClickListener replaces the left one.
        ivTitleBack.setOnClickListener(this);
        btnTitleLeft.setOnClickListener(this);
    }

    /**
     * Null and empty text both hide the view; non-empty text also makes it visible again.
     */
    private void setTextOrHide(TextView textView, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    public ToolBarView setRightText(String text) {
        setTextOrHide(btnTitleRight, text);
        return this;
    }

    public TextView getBtnTitleRight() {
        return btnTitleRight;
    }

    /**
     * The id must name a string resource; an unknown id makes getString throw.
     */
    public ToolBarView setRightTextRes(int id) {
        setTextOrHide(btnTitleRight, getContext().getString(id));
        return this;
    }

    /**
     * Id 0 hides the icon and keeps its old listener; any other id shows the icon with the new
     * listener.
     */
    public ToolBarView setRightIcon(int id, View.OnClickListener listener) {
        if (id == 0) {
            ivTitleRight.setVisibility(View.GONE);
        } else {
            ivTitleRight.setImageResource(id);
            ivTitleRight.setVisibility(VISIBLE);
            ivTitleRight.setOnClickListener(listener);
        }
        return this;
    }

    public ImageView getIvTitleRight() {
        return ivTitleRight;
    }

    public ToolBarView setLeftText(String text) {
        setTextOrHide(btnTitleLeft, text);
        return this;
    }

    /**
     * The text is cleared so only the left drawable shows; the default finish listener stays.
     */
    public ToolBarView setLeftIcon(int id) {
        if (id == 0) {
            btnTitleLeft.setVisibility(View.GONE);
        } else {
            btnTitleLeft.setVisibility(VISIBLE);
            btnTitleLeft.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            btnTitleLeft.setText("");
        }
        return this;
    }


    public ToolBarView setCenterText(String text) {
        setTextOrHide(btnTitleCenter, text);
        return this;
    }

    /**
     * A null listener is ignored, so the current listener stays.
     */
    public ToolBarView setRightClickListener(View.OnClickListener listener) {
        if (listener != null) {
            btnTitleRight.setOnClickListener(listener);
        }
        return this;

    }

    public ToolBarView setRightEnabled(boolean enabled) {
        btnTitleRight.setEnabled(enabled);
        return this;
    }

    /**
     * A non-null listener replaces the default that finishes the Activity; null keeps it.
     */
    public ToolBarView setLeftClickListener(View.OnClickListener listener) {
        if (listener != null) {
            btnTitleLeft.setOnClickListener(listener);
        }
        return this;
    }
}
