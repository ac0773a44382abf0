/*
 * Saves an edited course introduction. saveRemark sends the composed remark to the course API for
 * one course. On success it broadcasts the new remark and the server's update time over EventBus
 * and closes the screen; on failure it shows the server message. The scheduler provider is used
 * only to return results to the main thread before the view is touched.
 */
package com.dralevo.live.ui.modify;

import android.util.Log;

import com.dralevo.live.R;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.ui.modify.introedit.IntroEditContract;
import com.dralevo.live.ui.modify.introedit.IntroEditPresenterBase;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class CourseIntroEditPresenter extends IntroEditPresenterBase {

    private CourseApi courseApi;
    private SchedulerProvider scheduler;
    private String courseId;
    private String listUpdate;

    CourseIntroEditPresenter(IntroEditContract.IntroEditView view, CourseApi courseApi, SchedulerProvider scheduler, String courseId, String listUpdate) {
        super(view);
        this.courseApi = courseApi;
        this.scheduler = scheduler;
        this.courseId = courseId;
        this.listUpdate = listUpdate;
    }

    @Override
    public void saveRemark(String remark) {
        LogUtil.debug(TAG, "上传的文本：" + remark);
        view.showProgress(view.getString(R.string.updating), false);
        // Only the course id, remark and list-update value are supplied; the other fields are
        // passed as null or 0. The subscription is registered with the base presenter through
        // addDisposable.
        addDisposable(courseApi.saveCourse(courseId, null, 0, remark, null, null, null, listUpdate)
                                 .observeOn(scheduler.mainThreadScheduler())
                                 .subscribe((BaseEntity<Map<String, String>> v) -> {
                                     view.dismissProgress();
                                     if (v.isSuccess()) {
                                         Log.d(TAG, "onNext: 课程简介编辑成功");
                                         // A partial CourseDetailsEntity carries only the remark
                                         // and the update time from the response map. Title, image
                                         // and password stay null and start time is 0, so those
                                         // two are the only fields set from this save in the
                                         // "course_remark" event.
                                         CourseDetailsEntity courseDetails = new CourseDetailsEntity();
                                         courseDetails.course_info = new CourseDetailsEntity.CourseDetail();
                                         courseDetails.course_info.update_time = v.res_data.get("update_time");
                                         courseDetails.course_info.course_title = null;
                                         courseDetails.course_info.live_start_time = 0;
                                         courseDetails.course_info.course_remark = remark;
                                         courseDetails.course_info.course_image = null;
                                         courseDetails.course_info.course_password = null;
                                         EventBus.getDefault().post(new EventEntity("course_remark", courseDetails));
                                         view.finish();
                                     } else {
                                         Log.d(TAG, "onNext: 课程简介编辑失败");
                                         view.showToast(v.msg);
                                     }
                                 }, throwable -> {
                                     // Any stream error hides the progress dialog and is reported
                                     // as a generic network error.
                                     view.dismissProgress();
                                     view.showToast(view.getString(R.string.network_error));
                                 }));
    }

}
