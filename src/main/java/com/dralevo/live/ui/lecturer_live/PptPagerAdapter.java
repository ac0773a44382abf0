/*
 * Shows course slides as ViewPager pages, one image per slide, using the local file when it exists
 * and the remote URL otherwise. Tapping a page builds a source list for every slide and opens the
 * full-screen image pager at the tapped index. The adapter and its click listener read the same
 * slide list passed to the constructor. Because getItemPosition always returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page from that list.
 */
package com.dralevo.live.ui.lecturer_live;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.UrlUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

class PptPagerAdapter extends PagerAdapter {
    private            View.OnClickListener         itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page's position was stored as its tag in instantiateItem, so it matches the
            // slide index.
            final int position = (Integer) v.getTag();
            // Each slide maps to one string in list order, so index N of the result is slide N and
            // the tapped position still points at the right image.
            Observable.fromIterable(pptList).map(new Function<CourseInfoEntity.CoursePPT, String>() {
                @Override
                public String apply(CourseInfoEntity.CoursePPT coursePPT) throws Exception {
                    String string;
                    //优先使用本地文件
                    if (coursePPT.image_path != null && new File(coursePPT.image_path).exists()) {
                        string = coursePPT.image_path;
                    } else {
                        string = coursePPT.image_url;
                    }
                    return string;
                }
            }).toList().subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> strings) throws Exception {
                    ImagePagerActivity.start(context, strings, position);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    };
    private Context context;
    private List<CourseInfoEntity.CoursePPT> pptList;

    PptPagerAdapter(Context context, List<CourseInfoEntity.CoursePPT> pptList) {
        this.context = context;
        this.pptList = pptList;
    }

    @Override
    public int getCount() {
        return pptList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No parent is passed at inflation; the page is attached to the container right after.
        View ppt = LayoutInflater.from(context).inflate(R.layout.view_ppt_item, null);
        container.addView(ppt);
        ImageView imageView = (ImageView) ppt.findViewById(R.id.iv_pic);
        CourseInfoEntity.CoursePPT coursePPT = pptList.get(position);
        if ((!TextUtils.isEmpty(coursePPT.image_path)) && new File(coursePPT.image_path).exists()) {
            ImageLoader.loadImageNoAnimation(container, coursePPT.image_path, imageView);
        } else {
            // Remote slides get the image-width parameter added here, while the tap list passes
            // image_url unchanged.
            ImageLoader.loadImageNoAnimation(container, UrlUtils.appendImageWidthParam(coursePPT.image_url), imageView);
        }
        ppt.setTag(position);
        ppt.setOnClickListener(itemClickListener);
        return ppt;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes the pager destroy and re-create all pages on each data
        // change.
        return POSITION_NONE;
    }
}
