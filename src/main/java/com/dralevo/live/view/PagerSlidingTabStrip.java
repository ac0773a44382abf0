/*
 * Keeps a row of TextView tabs in step with a ViewPager. setViewPager builds one tab per adapter
 * page and registers pageListener. As the pager scrolls, the listener records the page index and
 * fraction, scrolls the strip to keep that tab in view and invalidates; onDraw then slides the
 * indicator between the current tab and the next one by that fraction. onPageSelected recolours
 * the titles so only the selected one uses textSelectedColor. Colour and height setters redraw at
 * once, while tab width and padding take effect only when setViewPager next builds the tabs.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;

/**
 * Scrollable row of tab titles for a ViewPager, with an indicator under the current tab that
 * follows the paging and a thin underline across the strip. Sizes are in pixels.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child; it holds the tabs in page order, so a child's index equals its
     * page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    /**
     * The left-hand page of the current scroll and, below it, how far (0 to 1) the pager has moved
     * toward the next page; onDraw reads both.
     */
    private int currentPosition;
    private float currentPositionOffset;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int textColor;
    private int textSelectedColor;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int tabLayoutWidth;
    private int tabPadding = 24;
    private int scrollOffset = 52;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The scroll target follows the drag: halfway from page 1 to page 2, with a 200 px
                // tab, the offset is 100.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; clearing this flag lets the underline and indicator
        // be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        textColor = ContextCompat.getColor(context, R.color.text_primary);
        // Until setTextSelectedColorResource is called, the selected tab looks the same as the
        // others.
        textSelectedColor = textColor;
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page from the adapter's titles; call again after the adapter changes.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener first stops a repeated call from registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        // The adapter has to be set on the pager beforehand; a null adapter throws in the loop.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            // Tapping a tab pages to it, and the pager's scroll callbacks then move the strip and
            // the indicator.
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            int width = tabLayoutWidth > 0 ? tabLayoutWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The indicator starts on the pager's current page with no partial offset, because no
        // scroll callback has arrived yet.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles(currentPosition);
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setTextSelectedColorResource(int resId) {
        textSelectedColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles(currentPosition);
    }

    /**
     * Width of every tab; 0 lets each tab wrap its title. Applies to tabs built afterwards.
     */
    public void setTabLayoutWidth(int tabLayoutWidth) {
        this.tabLayoutWidth = tabLayoutWidth;
    }

    public void setTabPaddingLeftRight(int tabPadding) {
        this.tabPadding = tabPadding;
    }

    /**
     * How far from the left edge the current tab is kept while scrolling.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? textSelectedColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        // The target is the tab's left edge plus the drag distance. Past the first tab,
        // scrollOffset is subtracted so the current tab sits that far from the left edge instead
        // of flush with it: a tab at 400 with scrollOffset 52 gives scrollX 348.
        // HorizontalScrollView keeps the value within the content.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // There is nothing to draw before tabs exist, and a position past the last tab has no
        // child to read.
        if (count == 0 || currentPosition >= count) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible area; drawing
        // uses scrolled content coordinates.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Moves each edge toward the next tab's edge by the offset: with the tab at 0 to 100, the
        // next at 100 to 300 and offset 0.5, the indicator runs from 50 to 200.
        if (currentPositionOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
