/*
 * Binds reward messages whose text holds JSON describing a payment (payer, message, recipient and
 * amount), with a top margin below the previous row.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import android.support.v7.widget.RecyclerView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.entity.RewardEntity;
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.util.PriceUtil;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class RewardDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_reward_item;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isReward();
    }

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage chatMessage, int position) {
        try {
            // If parsing throws, or returns null so a field access throws, the catch shows the raw
            // message in tv_text and leaves the name and price views as a previous binding set
            // them.
            RewardEntity entity = JsonUtils.getGson().fromJson(chatMessage.message, RewardEntity.class);
            holder.setText(R.id.tv_from_name, entity.pay_user);
            holder.setText(R.id.tv_text, entity.pay_message);
            holder.setText(R.id.tv_to_name, entity.collect_user);
            // The amount is shown as money_num directly followed by money_unit, with no separator.
            holder.setText(R.id.tv_price, entity.money_num + entity.money_unit);
        } catch (Exception e) {
            holder.setText(R.id.tv_text, chatMessage.message);
            e.printStackTrace();
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
        // A zero margin_top falls back to 15 dp.
        if (chatMessage.margin_top != 0) {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), chatMessage.margin_top), 0, 0);
        } else {
            params.setMargins(0, PriceUtil.dp2px(MyApplication.getInstance(), 15f), 0, 0);
        }
    }
}
