/*
 * Binds each listener to a row with avatar, nickname, join time and guest tag. For managers the
 * row also gets guest and ban buttons, whose labels follow the row's guest_status and ban_status.
 * Button taps go back to the presenter: ban calls banUser with the opposite of the current state,
 * and guest first asks for confirmation in a dialog and then calls setGuest. The list comes from
 * setListeners and is shared with the presenter; the adapter only reads it.
 */
package com.dralevo.live.ui.live_number;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.OptionClickListener;
import com.dralevo.live.entity.CourseListenerEntity;
import com.dralevo.live.util.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 在线用户列表适配器
 */

class LiveNumberAdapter extends RecyclerView.Adapter<LiveNumberAdapter.ListenerViewHolder> {

    private final Context context;
    private final LiveNumberPresenter presenter;
    /**
     * When this equals "2", or canManage is false, every row is read-only and shows only the guest
     * tag.
     */
    private final String courseStatus;
    private final boolean canManage;
    private List<CourseListenerEntity.CourseListenerData> listeners;
    /**
     * Used only in onBindViewHolder, which RecyclerView calls on the main thread, so this one
     * formatter is never used from two threads.
     */
    private final SimpleDateFormat dateFormat;

    LiveNumberAdapter(Context context, LiveNumberPresenter presenter, String courseStatus, boolean canManage) {
        this.context = context;
        this.courseStatus = courseStatus;
        this.canManage = canManage;
        this.presenter = presenter;
        // Starts empty so getItemCount returns 0 until the first setListeners.
        listeners = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    @Override
    public ListenerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_live_number, parent, false);
        return new ListenerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListenerViewHolder holder, int position) {
        // An exception anywhere in binding, such as a create_time that Long.valueOf cannot parse,
        // is printed, and the row keeps the views already set above.
        try {
            CourseListenerEntity.CourseListenerData listener = listeners.get(position);
            ImageLoader.loadAvatar(context, listener.avatar_address, holder.avatarView);
            holder.nickNameView.setText(listener.nick_name);
            // Read-only branch: the ban button, divider and guest button are all hidden, and the
            // tag shows only for a guest with a non-empty tag.
            if("2".equals(courseStatus) || !canManage){
                holder.banButton.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.guestButton.setVisibility(View.GONE);
                if (listener.guest_status && !TextUtils.isEmpty(listener.guest_tag)) {
                    holder.guestTagView.setVisibility(View.VISIBLE);
                    holder.guestTagView.setText(listener.guest_tag);
                } else {
                    holder.guestTagView.setVisibility(View.GONE);
                }
            }else {
                // Management branch: a guest can only be removed as guest, so its ban button and
                // divider are hidden. A non-guest gets the set-guest label and a ban or unban
                // toggle.
                holder.guestButton.setVisibility(View.VISIBLE);
                if (listener.guest_status) {
                    holder.banButton.setVisibility(View.GONE);
                    holder.dividerView.setVisibility(View.GONE);
                    holder.guestButton.setText(R.string.delete_guest);
                    holder.guestButton.setTextColor(context.getResources().getColor(R.color.text_warn));
                    if (!TextUtils.isEmpty(listener.guest_tag)) {
                        holder.guestTagView.setVisibility(View.VISIBLE);
                        holder.guestTagView.setText(listener.guest_tag);
                    } else {
                        holder.guestTagView.setVisibility(View.GONE);
                    }
                } else {
                    holder.banButton.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.guestButton.setText(R.string.set_guest);
                    holder.guestTagView.setVisibility(View.GONE);
                    holder.guestButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    // The code treats ban_status "1" as banned: the button then offers unban in
                    // the warning color.
                    if ("1".equals(listener.ban_status)) {
                        holder.banButton.setText(R.string.un_ban);
                        holder.banButton.setTextColor(context.getResources().getColor(R.color.text_warn));
                    } else {
                        holder.banButton.setText(R.string.ban);
                        holder.banButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }
                }
            }
            if (!TextUtils.isEmpty(listener.create_time)) {
                // create_time is read as a count of milliseconds, which is what the Date(long)
                // constructor expects.
                holder.timeView.setText(dateFormat.format(new Date(Long.valueOf(listener.create_time))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts only listener rows; the wrapper adds the footer position on top of this.
        return listeners.size();
    }

    public void setListeners(List<CourseListenerEntity.CourseListenerData> listeners) {
        // Keeps the caller's list itself, so edits the caller makes later show after a notify
        // without calling this again.
        this.listeners = listeners;
    }

    /**
     * Handles clicks for both buttons of its row.
     */
    class ListenerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView avatarView;
        private final TextView nickNameView;
        private final TextView timeView;
        private final TextView guestTagView;
        private final TextView guestButton;
        private final TextView banButton;
        private final View dividerView;

        ListenerViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            banButton = (TextView) itemView.findViewById(R.id.tv_ban);
            guestButton = (TextView) itemView.findViewById(R.id.tv_guest);
            guestTagView = (TextView) itemView.findViewById(R.id.tv_guest_tag);
            dividerView = itemView.findViewById(R.id.divider);
            banButton.setOnClickListener(this);
            guestButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION while the row is being removed or an update is
            // pending, and the click is then dropped. The wrapper adds only a footer after the
            // rows, so any other position indexes listeners directly.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            final CourseListenerEntity.CourseListenerData listener = listeners.get(pos);
            switch (v.getId()) {
                case R.id.tv_ban:
                    // Asks for the opposite of the current state: a row with "1" is unbanned, any
                    // other value is banned. ban_status itself changes only when the presenter
                    // handles the reply.
                    presenter.banUser(listener.nick_name, listener.user_id, !"1".equals(listener.ban_status));
                    break;
                case R.id.tv_guest:
                    // A banned user must be unbanned before being made a guest, so only an
                    // information dialog is shown.
                    if ("1".equals(listener.ban_status)) {
                        DialogFactory.getInstance().showTitledDialog(LiveNumberAdapter.this.context, "",
                                context.getString(R.string.set_un_ban_first), null);
                    } else {
                        // Acts only on the positive button and asks for the opposite of the
                        // current guest_status. On success the presenter reloads from the first
                        // page.
                        OptionClickListener listener1 = new OptionClickListener() {
                            @Override
                            public void onClick(int result) {
                                if (result == DialogInterface.BUTTON_POSITIVE) {
                                    presenter.setGuest(listener, !listener.guest_status);
                                }
                            }
                        };
                        // The two confirmation dialogs differ only in the tip text.
                        if (listener.guest_status) {
                            DialogFactory.getInstance().showActionDialogWithCallback(
                                    LiveNumberAdapter.this.context, "", context.getString(R.string.delete_guest_tip),
                                    context.getString(R.string.cancel), context.getString(R.string.sure), listener1);
                        } else {
                            DialogFactory.getInstance().showActionDialogWithCallback(
                                    LiveNumberAdapter.this.context, "", context.getString(R.string.set_guest_tip),
                                    context.getString(R.string.cancel), context.getString(R.string.sure), listener1);
                        }
                    }
                    break;
            }
        }
    }

}
