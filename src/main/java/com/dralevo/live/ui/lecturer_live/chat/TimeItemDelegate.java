/*
 * Binds timestamp separator rows, showing the message's creation time in relative form and setting
 * the gap above the row.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.TimeUtils;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class TimeItemDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_time_item;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        // Reads the isTimeItem flag directly instead of calling a method, as the other delegates
        // do.
        return item.isTimeItem;
    }

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage chatMessage, int position) {
        // A null message or zero create_time returns before anything is set, so a recycled row
        // keeps the previous time text and margin.
        if (chatMessage == null || chatMessage.create_time == 0) {
            return;
        }
        TextView th = holder.getView(R.id.tv_time_item);
        th.setText(TimeUtils.formatRelativeTime(chatMessage.create_time));

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        // The first time row gets no top margin at all; later ones use margin_top in dp, or 15 dp
        // when it is 0.
        if (chatMessage.isFrist) {
            params.setMargins(0, 0, 0, 0);
        } else if (chatMessage.margin_top != 0) {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), chatMessage.margin_top), 0, 0);
        } else {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), 15f), 0, 0);
        }
    }
}
