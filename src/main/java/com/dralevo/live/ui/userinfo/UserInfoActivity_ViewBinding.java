/*
 * Binds the avatar image and the name text, and routes clicks on the avatar and name rows to the
 * activity's onClick. The two row views are kept in fields so that unbind can remove their
 * listeners; after that, a second unbind throws.
 */
package com.dralevo.live.ui.userinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralevo.live.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
    private UserInfoActivity target;

    private View avatarView;
    private View nickNameView;

    public UserInfoActivity_ViewBinding(UserInfoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
        this.target = target;

        target.mIvUserAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'mIvUserAvatar'", ImageView.class);
        target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'mTvUserName'", TextView.class);
        View view;
        // The description names the target method in the error thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.ll_avatar, "method 'onClick'");
        avatarView = view;
        // Butter Knife's DebouncingOnClickListener drops a click that follows another too quickly,
        // so a double tap does not open two dialogs or screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_nick_name, "method 'onClick'");
        nickNameView = view;
        // Both rows share one handler, and onClick tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvUserAvatar = null;
        target.mTvUserName = null;

        // Listeners are removed before the references are dropped, so the rows no longer call into
        // the activity.
        avatarView.setOnClickListener(null);
        avatarView = null;
        nickNameView.setOnClickListener(null);
        nickNameView = null;
    }
}
