/*
 * Binds each series to a row that shows its title, a check icon and a highlight colour when
 * selected, and a divider on every row but the last. A tap on a title passes the bound series to
 * the presenter's toggle, which then redraws the rows.
 */
package com.dralevo.live.ui.series_select;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

class SeriesSelectAdapter extends CommonAdapter<SeriesBean> implements View.OnClickListener {

    private SelectSeriesContract.SeriesPresenter presenter;

    SeriesSelectAdapter(Context context, SelectSeriesContract.SeriesPresenter presenter) {
        // Uses the presenter's list object itself as its data, so appended pages appear after
        // notifyDataSetChanged.
        super(context, R.layout.item_series_select, presenter.getSeries());
        this.presenter = presenter;
    }

    @Override
    protected void convert(ViewHolder holder, SeriesBean item, int position) {
        TextView tvSelectSeries = holder.getView(R.id.tv_select_series);
        ImageView ivSelectSeries = holder.getView(R.id.iv_select_series);
        tvSelectSeries.setText(item.series_title);
        View divider = holder.getView(R.id.divider);
        // Resource 0 clears the image on unselected rows, since row views are recycled.
        ivSelectSeries.setImageResource(item.selected ? R.mipmap.icon_select : 0);
        tvSelectSeries.setTextColor(ContextCompat.getColor(mContext,
                item.selected ? R.color.text_click : R.color.text_primary));
        divider.setVisibility(position == mDatas.size() - 1 ? View.GONE : View.VISIBLE);
        // The tag carries the bound series to onClick, so a recycled view always toggles the item
        // it currently shows.
        tvSelectSeries.setTag(item);
        tvSelectSeries.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        SeriesBean tag = (SeriesBean) view.getTag();
        presenter.toggleSeries(tag);
    }
}
