/*
 * Butter Knife binding that fills the activity's toolbar and name field from the layout and clears
 * them again on unbind.
 */
package com.dralevo.live.ui.userinfo;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralevo.live.R;
import com.dralevo.live.view.EditTextWithDel;
import com.dralevo.live.view.ToolBarView;

public class NickNameEditActivity_ViewBinding implements Unbinder {
    private NickNameEditActivity target;

    public NickNameEditActivity_ViewBinding(NickNameEditActivity target) {
        // Without an explicit root view, the binding searches the window's decor view, so the
        // content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public NickNameEditActivity_ViewBinding(NickNameEditActivity target, View source) {
        this.target = target;

        // A missing view, or one of another type, makes this throw with the field name in the
        // message.
        target.mToolBarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBarView'", ToolBarView.class);
        target.mEtNickName = Utils.findRequiredViewAsType(source, R.id.et_nick_name, "field 'mEtNickName'", EditTextWithDel.class);
    }

    @Override
    public void unbind() {
        NickNameEditActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBarView = null;
        target.mEtNickName = null;
    }
}
