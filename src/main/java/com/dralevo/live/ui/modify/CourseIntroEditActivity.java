/*
 * Course-specific screen for editing a course introduction. It builds its presenter from the
 * course id and list-update value passed in the launching intent. On back press it compares the
 * currently composed content with the original remark, leaving at once when they match and
 * otherwise asking the user to confirm leaving.
 */
package com.dralevo.live.ui.modify;

import android.content.DialogInterface;

import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.ui.modify.introedit.IntroEditBaseActivity;
import com.dralevo.live.ui.modify.introedit.IntroEditContract;
import com.dralevo.live.util.ServiceProvider;

public class CourseIntroEditActivity extends IntroEditBaseActivity {


    @Override
    protected IntroEditContract.IntroEditPresenterApi createIntroPresenter() {
        final String courseId = getIntent().getStringExtra("course_id");
        final String listUpdate = getIntent().getStringExtra("COURSE_LIST_UPDATE");
        return new CourseIntroEditPresenter(this, ServiceProvider.getLiveApi(),
                                            ServiceProvider.getHttpHelper(), courseId, listUpdate);
    }

    @Override
    public void onBackPressed() {
        // Exact string comparison against the intent's original remark; any difference, including
        // a remark absent from the intent, opens the confirmation dialog.
        if (getPresenter().buildContent().equals(getIntent().getStringExtra("course_remark"))) {
            super.onBackPressed();
        } else {
            DialogFactory.getInstance().showActionDialogWithCallback(this, null, getString(R.string.exit_edit_notice), getString(R.string.cancel), getString(R.string.sure), which -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The qualified super call runs the activity's normal back handling, not this
                    // override, so the dialog is not shown again.
                    CourseIntroEditActivity.super.onBackPressed();
                }
            });
        }
    }
}
