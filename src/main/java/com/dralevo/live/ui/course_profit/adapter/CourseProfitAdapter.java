package com.dralevo.live.ui.course_profit.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.ui.course_profit.CourseProfitListPresenter;
import com.dralevo.live.util.TimeUtils;
import com.zhy.a.a.a.c;

/**
 * Lists the profit records owned by the presenter; the adapter shares that list, so the presenter
 * must change it and then refresh the adapter.
 */
public class CourseProfitAdapter extends com.zhy.a.a.a_2<CourseProfitEntity.CourseProfit> {

    private CourseProfitListPresenter host;

    public CourseProfitAdapter(Context context, CourseProfitListPresenter host) {
        super(context, R.layout.item_course_profit, host.getProfitList());
        this.host = host;
    }

    @Override
    protected void a(c viewHolder, CourseProfitEntity.CourseProfit item, int position) {
        ImageView ivProfit = viewHolder.c(R.id.iv_profit);
        TextView tvProfitSum = viewHolder.c(R.id.tv_profit_sum);
        TextView tvProfitFrom = viewHolder.c(R.id.tv_profit_from);
        TextView tvProfitTime = viewHolder.c(R.id.tv_profit_time);

        // Every row gets the same icon, chosen by whether the host shows ticket income or reward
        // income.
        ivProfit.setImageResource(host.isTicketType() ? R.mipmap.icon_ticket : R.mipmap.icon_reward);
        tvProfitSum.setText(g.getString(R.string.profit_course, item.profit_amount));
        tvProfitFrom.setText(g.getString(R.string.profit_course_from, item.profit_desc));
        // Only the date part of the record time is shown.
        tvProfitTime.setText(TimeUtils.formatTime(item.record_time, "yyyy-MM-dd"));
    }

}
