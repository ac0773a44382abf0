/*
 * Binds a lecturer live chat message list to a RecyclerView by registering item delegates on the
 * MultiItemTypeAdapter base, one for each message kind: header, lecturer text, audio, image,
 * reply, student text and questions, time markers, start/end, reward and empty. Delegates that act
 * on messages receive the same list instance as the adapter, plus the chat presenter. A reward
 * dialog is built from the context set through setRewardContext and kept so it can later be
 * dismissed.
 */
package com.dralevo.live.ui.lecturer_live;

import android.content.Context;
import android.view.View;

import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.dialog.RewardDialog;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.CourseMessageEntity;
import com.dralevo.live.params.RewardParams;
import com.dralevo.live.ui.lecturer_live.chat.AudioSendDelegate;
import com.dralevo.live.ui.lecturer_live.chat.EmptyItemDelegate;
import com.dralevo.live.ui.lecturer_live.chat.ImageSendDelegate;
import com.dralevo.live.ui.lecturer_live.chat.LecturerSendTextDelegate;
import com.dralevo.live.ui.lecturer_live.chat.LiveHeadDelegate;
import com.dralevo.live.ui.lecturer_live.chat.ReplyDelegate;
import com.dralevo.live.ui.lecturer_live.chat.RewardDelegate;
import com.dralevo.live.ui.lecturer_live.chat.StartEndDelegate;
import com.dralevo.live.ui.lecturer_live.chat.StudentQuestionsDelegate;
import com.dralevo.live.ui.lecturer_live.chat.StudentTextDelegate;
import com.dralevo.live.ui.lecturer_live.chat.TimeItemDelegate;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class LecturerMessageAdapter extends MultiItemTypeAdapter<CourseMessageEntity.ChatMessage> {
    private Context context;
    private String courseId;
    private CourseInfoEntity.Reward reward;
    private RewardDialog rewardDialog;

    @Override
    protected boolean isEnabled(int position) {
        // Applies to every position, so no row counts as enabled whatever its message type.
        return false;
    }

    LecturerMessageAdapter(Context context, LecturerLiveContract.View2 view,
                           List<CourseMessageEntity.ChatMessage> list, LecturerLiveData lecturerData,
                           LecturerLivePresenter livePresenter, LecturerChatPresenter chatPresenter) {
        super(context, list);
        // The header delegate works from the live presenter and lecturerData. The following
        // delegates get this adapter, the shared list and the chat presenter, and the audio and
        // reply delegates also get the view.
        addItemViewDelegate(new LiveHeadDelegate(context, livePresenter, lecturerData));
        addItemViewDelegate(new LecturerSendTextDelegate(this, context, list, chatPresenter));
        addItemViewDelegate(new AudioSendDelegate(this, view, context, list, chatPresenter));
        addItemViewDelegate(new StudentQuestionsDelegate(this, context, list, chatPresenter));
        addItemViewDelegate(new StudentTextDelegate(this, context, list, chatPresenter));
        addItemViewDelegate(new ImageSendDelegate(this, context, list, chatPresenter));
        addItemViewDelegate(new ReplyDelegate(this, view, context, list, chatPresenter));
        addItemViewDelegate(new TimeItemDelegate());
        addItemViewDelegate(new StartEndDelegate());
        addItemViewDelegate(new RewardDelegate());
        addItemViewDelegate(new EmptyItemDelegate());
    }

    /**
     * Must be called before showRewardDialog; until then context, courseId and reward are null and
     * go into the dialog parameters as null.
     */
    public void setRewardContext(Context context, String courseId, CourseInfoEntity.Reward reward) {
        this.context = context;
        this.courseId = courseId;
        this.reward = reward;
    }

    public void dismissRewardDialog() {
        // Does nothing when no reward dialog has been shown yet or it is already closed.
        if (null != rewardDialog && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
    }

    /**
     * Builds reward parameters from the message's creator and the stored reward info, then keeps
     * the returned dialog so dismissRewardDialog can close it.
     */
    public void showRewardDialog(View itemView, CourseMessageEntity.ChatMessage msg, int viewId) {
        RewardParams params = new RewardParams();
        params.course_id = courseId;

        // Only send types "9", "10" and "11" set the target user id; for any other type, user_id
        // keeps RewardParams' default.
        switch (msg.send_type) {
            case "9":
            case "11":
            case "10":
                params.user_id = msg.creator_id;
                break;
            default:
                break;
        }
        params.avatar_url = msg.creator_avatar_address;
        params.nick_name = msg.creator_nick_name;
        params.reward_info = reward;
        // The factory result is cast to RewardDialog, and each newly shown dialog replaces the
        // reference to any earlier one.
        rewardDialog = (RewardDialog) DialogFactory.getInstance().showRewardDialog(context, params);
    }
}
