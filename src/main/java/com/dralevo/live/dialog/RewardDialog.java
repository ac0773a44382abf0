/*
 * Shows a recipient's avatar and name with up to six preset reward buttons, plus an option to
 * enter a custom amount. The constructor stores the course and user ids from RewardParams,
 * inflates the layout, and labels the preset buttons from reward_info.reward_list in list order. A
 * tap on a preset reads the amount at the matching list index and sends a prepay request through
 * LiveViewUtils.payWithWechat without closing the dialog. The custom option dismisses this dialog
 * and opens CashInputDialog with the same ids. rewardList is shared between labelling and payment,
 * so both read the same positions.
 */
package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.params.RewardParams;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.LiveViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RewardDialog extends Dialog implements View.OnClickListener {

    private TextView cash1View;
    private TextView cash2View;
    private TextView cash5View;
    private TextView cash10View;
    private TextView cash20View;
    private TextView cash100View;
    private String courseId;
    private String userId;
    private Context context;
    /**
     * Replaced by the server list in showRewardAmounts, possibly with null; getRewardAmount checks
     * for that before reading.
     */
    private List<CourseInfoEntity.Reward.RewardInfo> rewardList = new ArrayList<>();

    RewardDialog(Context context, RewardParams rewardParams) {
        super(context, R.style.customProgressDialog);

        this.courseId = rewardParams.course_id;
        this.userId = rewardParams.user_id;
        this.context = context;

        setContentView(R.layout.dialog_spare_consistent);

        setupWindow();

        ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        this.cash1View = (TextView) findViewById(R.id.tv_1cash);
        this.cash2View = (TextView) findViewById(R.id.tv_2cash);
        this.cash5View = (TextView) findViewById(R.id.tv_5cash);
        this.cash10View = (TextView) findViewById(R.id.tv_10cash);
        this.cash20View = (TextView) findViewById(R.id.tv_20cash);
        this.cash100View = (TextView) findViewById(R.id.tv_100cash);
        TextView externalView = (TextView) findViewById(R.id.tv_external);

        // Must run after the six button fields are assigned above, because it writes their labels.
        showRewardAmounts(rewardParams);

        nameView.setText(rewardParams.nick_name);

        ImageLoader.loadAvatar(MyApplication.getInstance(), rewardParams.avatar_url, avatarView);

        this.cash1View.setOnClickListener(this);
        this.cash2View.setOnClickListener(this);
        this.cash5View.setOnClickListener(this);
        this.cash10View.setOnClickListener(this);
        this.cash20View.setOnClickListener(this);
        this.cash100View.setOnClickListener(this);
        externalView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons map to list positions 0 through 5. The view ids name fixed amounts, but the
        // charged value comes from the list; for example, tv_5cash pays rewardList.get(2).amount.
        switch (v.getId()) {
            case R.id.tv_1cash:
                payReward(userId, getRewardAmount(0));
                break;
            case R.id.tv_2cash:
                payReward(userId, getRewardAmount(1));
                break;
            case R.id.tv_5cash:
                payReward(userId, getRewardAmount(2));
                break;
            case R.id.tv_10cash:
                payReward(userId, getRewardAmount(3));
                break;
            case R.id.tv_20cash:
                payReward(userId, getRewardAmount(4));
                break;
            case R.id.tv_100cash:
                payReward(userId, getRewardAmount(5));
                break;
            case R.id.tv_external:
                dismiss();
                // The same context is handed on, and CashInputDialog casts it to Activity, so this
                // dialog must also have been created with an Activity for this branch to work.
                new CashInputDialog(context, courseId, userId).show();
                break;
            default:
                break;
        }
    }

    private void setupWindow() {
        Window window = this.getWindow();
        // 全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 设置window属性
        window.getAttributes().gravity = Gravity.CENTER;
        // 动画
        window.setWindowAnimations(R.style.anim_translucent);
    }

    /**
     * An empty userId leaves guest_id at its default; the other fields are fixed apart from course
     * and amount.
     */
    private void payReward(String user_id, double reward_amount) {
        WxPrePayParams reward = new WxPrePayParams();
        if (!TextUtils.isEmpty(user_id)) {
            reward.guest_id = user_id;
        }
        reward.profit_type = 1;
        reward.course_id = courseId;
        reward.platform = "2";
        reward.reward_amount = reward_amount;
        LiveViewUtils.payWithWechat(getContext(), reward);
    }

    /**
     * Returns early on a null or empty list, which leaves the layout's own labels on all six
     * buttons. Entries past the sixth are ignored, because only indexes 0 to 5 have a view.
     */
    private void showRewardAmounts(RewardParams rewardParams) {
        rewardList = rewardParams.reward_info.reward_list;
        if (rewardList == null || rewardList.size() < 1) {
            return;
        }

        String yuan = getContext().getString(R.string.Yuan);

        for (int index = 0; index < rewardList.size(); index++) {

            // Each label is the double's string form followed by the Yuan resource, so an amount
            // of 5 shows as "5.0" followed by that suffix.
            if (index == 0) cash1View.setText(getRewardAmount(index) + yuan);
            if (index == 1) cash2View.setText(getRewardAmount(index) + yuan);
            if (index == 2) cash5View.setText(getRewardAmount(index) + yuan);
            if (index == 3) cash10View.setText(getRewardAmount(index) + yuan);
            if (index == 4) cash20View.setText(getRewardAmount(index) + yuan);
            if (index == 5) cash100View.setText(getRewardAmount(index) + yuan);

        }
    }

    /**
     * Falls back to 0.1 when the list is null, the index is at or beyond its size, or the entry is
     * null. For example, with a four-item list, a tap on tv_20cash (index 4) pays 0.1.
     */
    private double getRewardAmount(int index) {
        if (rewardList != null && index < rewardList.size() && rewardList.get(index) != null) {
            return rewardList.get(index).amount;
        }
        return 0.1;
    }
}
