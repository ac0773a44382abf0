package com.dralevo.live.ui.lecturer_interact;

import android.content.Context;

import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_interact.adapter.InteractItemDelegate;
import com.zhy.a.a.b_2;

import java.util.List;

/**
 * Chat list adapter; every row is rendered by InteractItemDelegate.
 */
class LecturerInteractAdapter extends b_2<CourseMessageEntity.ChatMessage> {

    @Override
    protected boolean d(int viewType) {
        return false;
    }

    /**
     * Keeps the caller's list, so changes to lecturerLive's pending messages show after a refresh.
     */
    LecturerInteractAdapter(Context context, InteractPresenter presenter, List<CourseMessageEntity.ChatMessage> messages) {
        super(context, messages);
        a(new InteractItemDelegate(context, presenter));
    }
}
