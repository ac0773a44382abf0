package com.dralevo.live.ui.lecturer_live.chat;

import com.dralevo.live.R;
import com.dralevo.live.entity.CourseMessageEntity;
import com.zhy.a.a.a.a_2;
import com.zhy.a.a.a.c;

/**
 * Matches items whose isOther() is true and binds nothing, so unknown message types take up a row
 * without showing content.
 */
public class EmptyItemDelegate implements a_2<CourseMessageEntity.ChatMessage> {

    @Override
    public int a() {
        return R.layout.view_empty_item;
    }

    @Override
    public boolean a(CourseMessageEntity.ChatMessage item, int position) {
        return item.isOther();
    }

    /**
     * Nothing to bind: the layout is static.
     */
    @Override
    public void a(c holder, CourseMessageEntity.ChatMessage chatMessage, int position) {
    }
}
