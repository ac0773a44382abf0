/*
 * Shows chat messages through a single InteractItemDelegate that is given the presenter, and
 * displays the exact list passed in.
 */
package com.dralevo.live.ui.lecturer_interact;

import android.content.Context;

import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.ui.lecturer_interact.adapter.InteractItemDelegate;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

class LecturerInteractAdapter extends MultiItemTypeAdapter<CourseMessageEntity.ChatMessage> {

    @Override
    protected boolean isEnabled(int viewType) {
        return false;
    }

    LecturerInteractAdapter(Context context, InteractPresenter presenter, List<CourseMessageEntity.ChatMessage> messages) {
        super(context, messages);
        addItemViewDelegate(new InteractItemDelegate(context, presenter));
    }
}
