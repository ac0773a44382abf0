/*
 * Binds the lecturer's series rows from the presenter's series list, visible only on the "my live"
 * side when at least one series exists. convert reuses the course-row widget ids for series data:
 * the live-type label becomes a price, the time label an update summary and the type icon a fixed
 * series icon. The SeriesBean is stored as the tag of the container and operate views. onClick
 * then either opens series detail or builds an operate menu whose positions map to adding a
 * course, toggling the shelf and ending updates.
 */
package com.dralevo.live.ui.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.ui.live.LiveAdapter;
import com.dralevo.live.ui.live.LiveContract;
import com.dralevo.live.ui.release_course.ReleaseCourseActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.LiveViewUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SeriesDelegate implements View.OnClickListener, ItemViewDelegate {

    private LiveAdapter adapter;

    public SeriesDelegate(LiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getPresenter().getSeriesList().size();
    }

    @Override
    public boolean isVisible() {
        LiveContract.LiveListPresenter presenter = adapter.getPresenter();
        return !presenter.isEmptyHidden() && presenter.getSeriesList().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_live_series;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        // The header shows only on the first series row, so it appears once, above the series
        // block.
        holder.getView(R.id.ll_head).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        View container = holder.getView(R.id.ll_container);
        View operate = holder.getView(R.id.tv_operate);
        ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
        ImageView courseType = (ImageView) holder.getView(R.id.iv_course_type);
        TextView liveType = (TextView) holder.getView(R.id.tv_live_type);
        TextView title = (TextView) holder.getView(R.id.tv_title);
        TextView time = (TextView) holder.getView(R.id.tv_time);
        TextView joinCount = (TextView) holder.getView(R.id.tv_join_count);
        TextView incomeTip = (TextView) holder.getView(R.id.tv_income_tip);
        TextView updown = (TextView) holder.getView(R.id.tv_updown);

        // position indexes getSeriesList() directly and must lie within this delegate's block.
        SeriesBean bean = adapter.getPresenter().getSeriesList().get(position);
        Context context = adapter.getContext();

        ImageLoader.loadImage(context, bean.series_img, pic);
        title.setText(bean.series_title);
        joinCount.setText(context.getString(R.string.subscribe_number, LiveViewUtils.formatCount(bean.series_student_num)));
        courseType.setImageResource(R.mipmap.icon_series_update_course);
        time.setText(LiveViewUtils.formatUpdateText(bean.series_status, bean.course_num));
        // A price of 0 shows the free label; otherwise the value follows the yen sign, e.g. 30
        // becomes "¥30".
        liveType.setText(bean.series_price == 0 ? context.getString(R.string.free) : String.format("¥%s", bean.series_price));
        liveType.setTextColor(ContextCompat.getColor(context, R.color.text_warn));
        // getDimension already returns pixels, so the size is applied with the pixel unit to avoid
        // scaling it twice.
        liveType.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_normal));
        updown.setText("1".equals(bean.updown) ? context.getString(R.string.already_putaway) : context.getString(R.string.already_un_shelve));
        incomeTip.setVisibility(View.VISIBLE);
        // Concatenating with "" turns the numeric series_amount into the string that formatPrice
        // takes.
        incomeTip.setText(context.getString(R.string.income_format, PriceUtil.formatPrice("" + bean.series_amount)));
        container.setTag(bean);
        operate.setTag(bean);


        container.setOnClickListener(this);
        operate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SeriesBean tag = (SeriesBean) v.getTag();
        Context context = adapter.getContext();
        switch (v.getId()) {
            case R.id.ll_container:
                ActivityLauncher.startSeriesDetail(context, SeriesDetailEntity.from(tag,true));
                break;
            case R.id.tv_operate:

                List<String> menu = new ArrayList<>();
                // Index 0 is always "add new course" and index 1 is always the shelf toggle.
                menu.add(context.getString(R.string.add_new_to_series));
                if ("1".equals(tag.updown)) {
                    menu.add(context.getString(R.string.un_shelve));
                } else {
                    menu.add(context.getString(R.string.putaway));
                }

                // "End update" appears only when series_status is "0" and course_num has reached
                // update_plan. For example, 5 courses with a plan of 5 qualify, while 4 with a
                // plan of 5 do not. It is always the third entry, so case 2 can occur only then.
                if ("0".equals(tag.series_status) && tag.course_num >= tag.update_plan) {
                    menu.add(context.getString(R.string.end_update));
                }

                DialogFactory.getInstance().showMenuDialog(context,menu,position -> {
                    switch (position){
                        case 0:
                            Intent intent = new Intent(context, ReleaseCourseActivity.class);
                            // The extra under the key "series_id" holds the whole SeriesBean, not
                            // an id string.
                            intent.putExtra("series_id", tag);
                            context.startActivity(intent);
                            break;

                        case 1:
                            adapter.getPresenter().toggleSeriesUpdown(tag);
                            break;
                        case 2:
                            adapter.getPresenter().publishSeries(tag);
                            break;
                    }
                });

                break;
        }
    }
}
