/*
 * Shows a dialog with a caller-supplied description while a version check runs; callers can toggle
 * the progress bar and whether a touch outside cancels it.
 */
package com.dralevo.live.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.live.R;

/**
 * 版本检测中提示
 */
class VersionCheckDialog extends BaseDialog {


    private ProgressBar progressBar;

    VersionCheckDialog(Context context, String description) {
        super(context, R.style.translucentDialog); //设置样式在style里面有写
        setContentView(R.layout.dialog_version_check);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView tvMsg = (TextView) findViewById(R.id.tv_description);
        tvMsg.setText(description);
    }

    void setOutsideTouchCancelable(boolean cancelOutside) {
        setCanceledOnTouchOutside(cancelOutside);
    }

    /**
     * 设置是否显示进度条
     */
    void setProgressVisible(boolean visiable) {
        // GONE rather than INVISIBLE, so a hidden bar gives up its layout space.
        progressBar.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }


}
