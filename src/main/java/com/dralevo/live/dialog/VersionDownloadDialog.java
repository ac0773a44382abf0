/*
 * Progress popup for downloading an app version. The caller drives it by pushing a percentage that
 * updates both the bar and a percent label, plus an optional title and body text.
 * setCancelableOnBack installs a key listener that decides whether the back key is consumed.
 */
package com.dralevo.live.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.view.BootstrapProgressBar;

public class VersionDownloadDialog extends BaseDialog {
    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_progress;
    private BootstrapProgressBar pb;

    VersionDownloadDialog(Context context) {
        super(context, R.style.translucentDialog);
        setContentView(R.layout.dialog_version_download);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        pb = (BootstrapProgressBar) findViewById(R.id.progress);
        pb.setRounded(true);
    }

    /**
     * Sends the same integer to the bar and the label. For example, 45 sets the bar to 45 and
     * shows "45%". No clamping is applied here.
     */
    public void setProgress(int percent) {
        pb.setProgress(percent);
        tv_progress.setText(String.format("%s%%", percent));
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the previous or layout text stays; setContent below
        // follows the same rule.
        if (tv_title != null && !TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }

    public void setContent(String content) {
        if (tv_content != null && !TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
    }

    public void roundProgressBar() {
        if (pb != null) {
            pb.setRounded(true);
        }
    }

    /**
     * The listener returns true, consuming the key, only for the first back press (repeat count 0)
     * when the argument is true. With false, or on repeated key events, it returns false and
     * normal handling continues.
     */
    void setCancelableOnBack(boolean blockBack) {
        setOnKeyListener((dialog1, keyCode, event) -> (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0 && blockBack));
    }
}
