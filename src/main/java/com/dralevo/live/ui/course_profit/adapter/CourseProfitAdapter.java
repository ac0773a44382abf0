/*
 * Binds each course profit record to an item_course_profit row showing an icon, the amount, the
 * source description and the date. Rows come from the list the host presenter returns when the
 * adapter is built. The host is also asked at every bind whether the list shows tickets.
 */
package com.dralevo.live.ui.course_profit.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.ui.course_profit.CourseProfitListPresenter;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseProfitAdapter extends CommonAdapter<CourseProfitEntity.CourseProfit> {

    private CourseProfitListPresenter host;

    public CourseProfitAdapter(Context context, CourseProfitListPresenter host) {
        super(context, R.layout.item_course_profit, host.getProfitList());
        this.host = host;
    }

    @Override
    protected void convert(ViewHolder viewHolder, CourseProfitEntity.CourseProfit item, int position) {
        ImageView ivProfit = viewHolder.getView(R.id.iv_profit);
        TextView tvProfitSum = viewHolder.getView(R.id.tv_profit_sum);
        TextView tvProfitFrom = viewHolder.getView(R.id.tv_profit_from);
        TextView tvProfitTime = viewHolder.getView(R.id.tv_profit_time);

        // The icon depends only on the host's ticket flag, not on the item, so every visible row
        // shows the same icon type.
        ivProfit.setImageResource(host.isTicketType() ? R.mipmap.icon_ticket : R.mipmap.icon_reward);
        tvProfitSum.setText(mContext.getString(R.string.profit_course, item.profit_amount));
        tvProfitFrom.setText(mContext.getString(R.string.profit_course_from, item.profit_desc));
        // The yyyy-MM-dd pattern shows only the date of record_time, with no time of day.
        tvProfitTime.setText(TimeUtils.formatTime(item.record_time, "yyyy-MM-dd"));
    }

}
