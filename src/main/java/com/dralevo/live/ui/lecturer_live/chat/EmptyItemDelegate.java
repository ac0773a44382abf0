/*
 * Renders chat messages flagged as "other" with a fixed empty layout, so such items take up a row
 * without showing any content.
 */
package com.dralevo.live.ui.lecturer_live.chat;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class EmptyItemDelegate implements ItemViewDelegate<CourseMessageEntity.ChatMessage> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_empty_item;
    }

    @Override
    public boolean isForViewType(CourseMessageEntity.ChatMessage item, int position) {
        return item.isOther();
    }

    @Override
    public void convert(ViewHolder holder, CourseMessageEntity.ChatMessage chatMessage, int position) {
    }
}
