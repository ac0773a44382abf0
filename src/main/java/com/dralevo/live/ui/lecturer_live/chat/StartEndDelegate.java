/*
 * Binds the live start or end notice rows, showing the message text as-is and spacing the row from
 * the one above.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.support.v7.widget.RecyclerView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.util.PriceUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class StartEndDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {


    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_live_start_end_item;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isStartEnd();
    }

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage chatMessage, int position) {
        holder.setText(R.id.tv_start_end_item, chatMessage.message);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        // margin_top is in dp, and 0 is treated as unset and becomes 15 dp. For example,
        // margin_top 8 gives an 8 dp gap and 0 gives a 15 dp one.
        if (chatMessage.margin_top != 0) {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), chatMessage.margin_top), 0, 0);
        } else {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), 15f), 0, 0);
        }
    }
}
