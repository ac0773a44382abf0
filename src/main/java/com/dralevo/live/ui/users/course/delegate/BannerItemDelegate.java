/*
 * Shows the banner list as one adapter row: a looping ViewPager with dot indicators. The pager
 * adapter reports size × 10000 pages and maps each page back to a banner with a modulo, and
 * currentPosition starts at size × 1000 so the user can swipe both ways. A main-looper Handler
 * posts this object as a Runnable every 3 seconds to advance the page; scrolling stops it and an
 * idle pager restarts it. Tapping a banner parses the query string of its jump_url and, depending
 * on banner_type and the parameters found, opens a course detail, does nothing, or opens the URL
 * as a web page.
 */
package com.dralevo.live.ui.users.course.delegate;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.entity.HomePageBannerEntity;
import com.dralevo.live.ui.users.course.CourseAdapter;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.util.ImageLoader;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerItemDelegate implements ViewPager.OnPageChangeListener, View.OnClickListener, ItemViewDelegate, Runnable {

    private CourseAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    /**
     * Virtual pager position; the real banner index is currentPosition modulo the banner count,
     * and 0 means not yet placed.
     */
    private int currentPosition;

    public BannerItemDelegate(CourseAdapter adapter) {
        this.adapter = adapter;
        // The main-looper handler runs the auto-scroll on the UI thread, where the ViewPager is
        // changed.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getItemCount() {
        // The whole carousel is one row; isVisible hides it when there are no banners.
        return 1;
    }

    @Override
    public boolean isVisible() {
        return adapter.getPresenter().getBanners().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_course_banner;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        viewPager = holder.getView(R.id.view_pager);
        // The pager adapter is created once per pager; later binds only notify it so a changed
        // banner list is picked up.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new BannerPagerAdapter());
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        int size = adapter.getPresenter().getBanners().size();
        // Example: with 5 banners the pager starts at 5000, which maps to banner 0 and leaves 5000
        // pages to swipe back. With one banner the count is 1 and ViewPager clamps the position to
        // 0.
        if (currentPosition == 0) {
            currentPosition = size * 1000;
        }
        indicatorContainer = holder.getView(R.id.ll_container);
        // Dots are rebuilt only when the banner count changed, and a single banner gets none.
        if (indicatorContainer.getChildCount() != size) {
            indicatorContainer.removeAllViews();
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    ImageView indicator = new ImageView(adapter.getContext());
                    indicator.setScaleType(ImageView.ScaleType.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        params.leftMargin = DisplayUtils.dpToPxRounded(adapter.getContext(), 6);
                    }
                    indicatorContainer.addView(indicator, params);
                }
            }
        }
        viewPager.setCurrentItem(currentPosition, false);
        // Removing before adding keeps one registration of this listener across repeated binds of
        // the same pager.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // Auto-scroll runs only when there is more than one page, i.e. two or more banners.
        if (viewPager.getAdapter().getCount() > 1) {
            startAutoScroll();
        }
    }

    private void updateIndicator() {
        if (indicatorContainer != null && indicatorContainer.getChildCount() > 0) {
            // Example: page 5003 with 5 dots lights dot 3 and dims the rest.
            int realPosition = currentPosition % indicatorContainer.getChildCount();
            for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                ImageView child = (ImageView) indicatorContainer.getChildAt(i);
                if (i == realPosition) {
                    child.setImageResource(R.mipmap.image_banner_index_enable);
                } else {
                    child.setImageResource(R.mipmap.image_banner_index_unable);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for both swipes and the auto-scroll's setCurrentItem, so the dots follow either.
        this.currentPosition = position;
        updateIndicator();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging or settling cancels the pending step so it cannot move the page mid-gesture;
        // returning to idle schedules the next step 3 seconds later.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    private Handler handler;


    private void startAutoScroll() {
        // Removing first keeps at most one pending step, however often this is called.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 3000);
    }

    /**
     * run reposts itself, so the loop continues until this removes it.
     */
    public void stopAutoScroll() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        currentPosition++;
        // Before the position reaches the end of the virtual range it wraps back to size × 1000,
        // which maps to the same banner; e.g. with 5 banners, 50000 becomes 5000.
        if (currentPosition == adapter.getPresenter().getBanners().size() * 10000) {
            currentPosition = adapter.getPresenter().getBanners().size() * 1000;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPosition);
        }
        handler.postDelayed(this, 3000);
    }

    //PagerAdapter适配器
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int size = adapter.getPresenter().getBanners().size();
            // A single banner gets exactly one page, so it cannot be swiped; otherwise 10000
            // copies of the list let the pager keep going in one direction.
            return (size == 1) ? size : size * 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            List<HomePageBannerEntity.BannerBean> banners = adapter.getPresenter().getBanners();
            // The modulo maps any virtual page onto the real banner list.
            int realPosition = position % banners.size();
            ImageView image = new ImageView(adapter.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            HomePageBannerEntity.BannerBean banner = banners.get(realPosition);
            // The banner is stored in the view's tag so onClick can read it back.
            image.setTag(R.id.view_tag, banner);
            image.setOnClickListener(BannerItemDelegate.this);
            ImageLoader.loadImage(adapter.getContext(), banner.banner_img_url, image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onClick(View view) {
        // Splits the query part of jump_url into key/value pairs, skipping pieces without "=" and
        // splitting each piece only at its first "=", so a value may itself contain "=".
        HomePageBannerEntity.BannerBean banner = (HomePageBannerEntity.BannerBean) view.getTag(R.id.view_tag);
        String url = banner.jump_url;
        int i = url.indexOf("?");
        if (i >= 0) {
            Map<String, String> params = new HashMap<>();
            String queryString = url.substring(i + 1);
            String[] split = queryString.split("&");
            for (String s : split) {
                if (s.contains("=")) {
                    String[] kv = s.split("=", 2);
                    params.put(kv[0], kv[1]);
                }
            }
            // Type 1 with a room_id returns without opening anything; type 2 with a course_id
            // opens the course detail. Any other type, a missing parameter or a URL without "?"
            // falls through to opening the URL as a web page.
            switch (banner.banner_type) {
                case "1":
                    if (!params.containsKey("room_id")) {
                        break;
                    }

                    return;
                case "2":
                    if (!params.containsKey("course_id")) break;
                    ActivityLauncher.startCourseDetail(adapter.getContext(), params.get("course_id"), "");
                    return;

            }

        }
        ActivityLauncher.startWebUrl(adapter.getContext(), url);
    }
}
