/*
 * Shows an update message with ignore and download actions, whose handlers are supplied after
 * construction.
 */
package com.dralevo.live.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;

/**
 * 信息提示
 */
class VersionMsgDialog extends BaseDialog {

    /**
     * Read at tap time, so they may be set before or after the dialog is shown.
     */
    private View.OnClickListener downloadListener;
    private View.OnClickListener ignoreListener;

    VersionMsgDialog(Context context, String title, String content) {
        super(context, R.style.translucentDialog);
        setContentView(R.layout.dialog_version_msg);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView contentView = (TextView) findViewById(R.id.tv_content);
        TextView ignoreView = (TextView) findViewById(R.id.tv_ignore);
        TextView downloadView = (TextView) findViewById(R.id.tv_download);

        titleView.setText(title);
        contentView.setText(content);
        // A tap does nothing, not even closing the dialog, until its listener is set. Once set,
        // the dialog closes before the caller's listener runs.
        ignoreView.setOnClickListener(v -> {
            if (ignoreListener == null) return;
            dismiss();
            ignoreListener.onClick(v);
        });
        downloadView.setOnClickListener(v -> {
            if (downloadListener == null) return;
            dismiss();
            downloadListener.onClick(v);
        });
    }

    /**
     * 设置忽略本次更新事件
     */
    void setIgnoreListener(View.OnClickListener ignoreListener) {
        this.ignoreListener = ignoreListener;
    }

    /**
     * 设置立即更新事件
     */
    void setDownloadListener(View.OnClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
