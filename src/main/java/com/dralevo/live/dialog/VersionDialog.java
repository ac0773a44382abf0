/*
 * Presents an update prompt in one of two layouts: a normal row with cancel and confirm, or a
 * single forced-update button. showForceMode swaps the layouts and, when forced, blocks the back
 * key. The confirm listener is attached to both confirm views, so it fires in either mode.
 */
package com.dralevo.live.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.live.R;

/**
 * 版本检测弹框提示
 */
class VersionDialog extends BaseDialog {


    private final TextView contentView;
    private final TextView titleView;
    private final LinearLayout normalLayout;
    private final TextView forceView;
    private final TextView cancelView;
    private final TextView commitView;

    VersionDialog(Context context) {
        super(context, R.style.translucentDialog); //设置样式在style里面有写
        setContentView(R.layout.dialog_version);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        commitView = (TextView) findViewById(R.id.tv_commit);
        forceView = (TextView) findViewById(R.id.tv_force);
        normalLayout = (LinearLayout) findViewById(R.id.ll_normal);
        //点击Dialog以外的区域dialog消失
        setCanceledOnTouchOutside(true);
    }

    /**
     * A null or empty title keeps the layout's default text; setContentText follows the same rule.
     */
    public void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
    }

    public void setContentText(String content) {
        if (!TextUtils.isEmpty(content)) contentView.setText(content);
    }

    /**
     * 显示强制更新弹框样式
     */
    void showForceMode(boolean isForce) {
        normalLayout.setVisibility(isForce ? View.GONE : View.VISIBLE);
        forceView.setVisibility(isForce ? View.VISIBLE : View.GONE);
        bindKeyListener(isForce);
    }

    void setCancelListener(View.OnClickListener cancelListener) {
        cancelView.setOnClickListener(cancelListener);
    }

    void setConfirmListener(View.OnClickListener confirmListener) {
        commitView.setOnClickListener(confirmListener);
        forceView.setOnClickListener(confirmListener);
    }

    /**
     * When forced, the listener consumes the first back press so back does not close the dialog;
     * repeat events and other keys fall through. The setCanceledOnTouchOutside(true) set in the
     * constructor is left unchanged by this.
     */
    private void bindKeyListener(final boolean isForce) {
        setOnKeyListener((dialog, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isForce);
    }

}
