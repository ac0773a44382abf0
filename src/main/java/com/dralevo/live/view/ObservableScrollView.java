/*
 * Reports scroll events to one ScrollViewListener. setScrollListeners wraps three optional
 * callbacks into that listener and skips any that are null. setScrollViewListener either installs
 * a full listener or wraps only the change callback. Each scroll change sends a start event the
 * first time a listener is present, then a change event, then an end event when the content bottom
 * is reached.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	
    public interface OnScrollChangedListener {
        void onScrollChanged2(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }
    
    public interface OnScrollStartListener {
        void onScrollStarted(ScrollView scrollView);
    }
    
    public interface OnScrollEndListener {
        void onScrollEnded(ScrollView scrollView);
    }
    
    public interface ScrollViewListener {
        void onScrollChanged3(ScrollView scrollView, int x, int y, int oldx, int oldy);
        void onScrollStarted(ScrollView scrollView);
        void onScrollEnded(ScrollView scrollView);
    }

    /**
     * Only one listener is held; each setter replaces the previous one.
     */
    private ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }
    
    public void setScrollViewListener(final OnScrollChangedListener onScrollChangedListener) {
    	setScrollListeners(onScrollChangedListener,null,null);
    }
    
    public void setScrollListeners(final OnScrollChangedListener onScrollChangedListener,final OnScrollStartListener onScrollStartListener,final OnScrollEndListener onScrollEndListener) {
        this.scrollListener = new ScrollViewListener() {
			@Override
			public void onScrollChanged3(ScrollView scrollView, int x, int y,int oldx, int oldy) {
				if (onScrollChangedListener != null) {
					onScrollChangedListener.onScrollChanged2(scrollView, x, y, oldx, oldy);
				}
			}
			@Override
			public void onScrollStarted(ScrollView scrollView) {
				if(onScrollStartListener != null) {
					onScrollStartListener.onScrollStarted(scrollView);
				}
			}
			@Override
			public void onScrollEnded(ScrollView scrollView) {
				if(onScrollEndListener != null) {
					onScrollEndListener.onScrollEnded(scrollView);
				}
			}
		};
    }
    
    /**
     * Set on the first scroll change with a listener and never cleared, so onScrollStarted is sent
     * once per view.
     */
    private boolean scrollStarted;
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (!scrollStarted && scrollListener != null) {
        	scrollStarted = true;
        	scrollListener.onScrollStarted(this);
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged3(this, x, y, oldx, oldy);
            // The bottom check runs only while a listener is set.
            checkBottom();
        }
    }
    
    private void checkBottom() {
        View contentView = getChildAt(0);
        // Bottom means the child's measured height equals scrollY plus the view height, e.g. 2000
        // = 1200 + 800; the test is exact equality.
        boolean b = (contentView.getMeasuredHeight() == getScrollY() + getHeight());
        if (b && scrollListener != null) {
            scrollListener.onScrollEnded(this);
        }
    }
}
