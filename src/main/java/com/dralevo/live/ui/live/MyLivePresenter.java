/*
 * Loads three lists for the live screen (paged courses, all series and paged live courses) and
 * runs item actions against the course API, updating items in place. Each loader records a
 * per-section status using the loadState codes. A refresh resets its own status to 0 and calls
 * updateLoadState, which combines the statuses only once none is still 0. Page loads and item
 * actions skip that step and call view.initListeners directly, which the fragment uses to clear
 * its loading flags and redraw. Results are observed on the main-thread scheduler, so the lists
 * change only there.
 */
package com.dralevo.live.ui.live;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.data.UserApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MyLivePresenter extends BasePresenter implements LiveContract.LiveListPresenter {

    private LiveContract.LiveListView view;
    private SchedulerProvider schedulerProvider;
    private UserApi dataApi;
    private CourseApi liveApi;
    private List<CoursesEntity.Course> courses;
    private List<SeriesBean> seriesList;
    private List<CoursesEntity.Course> liveCourses;
    private String userId;
    // 状态：0 加载中，1 正常，2 空，4 出错
    private int loadState;
    /**
     * Per-section statuses that use the same codes as loadState; a refresh sets its own status to
     * 0 until its response arrives.
     */
    private int seriesStatus;
    private int courseStatus;
    private int liveCourseStatus;
    /**
     * True only when the last successful page returned at least pageSize (10) items.
     */
    private boolean hasMoreCourses;
    private boolean hasMoreLiveCourses;
    /**
     * When true, the fragment pages through live courses instead of courses.
     */
    private boolean emptyHidden;

    private final int pageSize = 10;

    MyLivePresenter(LiveContract.LiveListView view, SchedulerProvider schedulerProvider, UserApi dataApi, CourseApi liveApi, String userId) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.dataApi = dataApi;
        this.liveApi = liveApi;
        this.courses = new ArrayList<>();
        this.seriesList = new ArrayList<>();
        this.liveCourses = new ArrayList<>();
        this.userId = userId;
    }

    @Override
    public int getState() {
        return loadState;
    }

    @Override
    public boolean hasMoreCourses() {
        return hasMoreCourses;
    }

    @Override
    public boolean hasMoreLiveCourses() {
        return hasMoreLiveCourses;
    }

    /**
     * 课程加载
     */
    @Override
    public void loadCourses(final boolean refresh) {
        int pageSize = this.pageSize;
        String lastId = null;
        if (refresh) {
            loadState = 0;
            courseStatus = 0;
            // A refresh re-requests every row already loaded: with 23 courses loaded, the request
            // asks for 24 instead of 10.
            if (courses.size() > pageSize)
                pageSize = courses.size() + 1;
        } else {
            // Paging uses the id of the last loaded course as the cursor. With no further page,
            // the method returns without a request or a view callback.
            if (hasMoreCourses) {
                lastId = this.courses.get(this.courses.size() - 1).course_id;
            } else {
                return;
            }
        }
        addDisposable(liveApi.getCourses(pageSize, userId, lastId).observeOn(schedulerProvider.mainThreadScheduler())// 结果返回的调度器
                .subscribe((Consumer<BaseEntity<CoursesEntity>>) entity -> {
                    if (entity.isSuccess() && entity.res_data != null && entity.res_data.course_list != null) {
                        if (refresh) {
                            // The list is cleared only on a successful response, so a failed
                            // refresh keeps the rows already shown.
                            this.courses.clear();
                        }
                        if (entity.res_data.course_list.size() > 0) {
                            this.courses.addAll(entity.res_data.course_list);
                            // Compares against the field pageSize (10), not the possibly larger
                            // local request size.
                            hasMoreCourses = entity.res_data.course_list.size() >= this.pageSize;
                        } else {
                            hasMoreCourses = false;
                        }

                        courseStatus = this.courses.size() > 0 ? 1 : 2;
                    } else {
                        hasMoreCourses = false;
                        // A failed page load leaves courseStatus as it was and only stops further
                        // paging.
                        if (refresh) {
                            courseStatus = 4;
                        }

                    }
                    // Refresh results wait for the combined state, while page results redraw
                    // straight away.
                    if (refresh) {
                        updateLoadState();
                    } else {
                        view.initListeners();
                    }
                }, (Consumer<Throwable>) throwable -> {
                    if (refresh) {
                        courseStatus = 4;
                        updateLoadState();
                    } else {
                        view.initListeners();
                    }
                }));

    }

    /**
     * 专辑加载
     */
    @Override
    public void loadSeries() {
        seriesStatus = 0;
        // Series are not paged: one request asks for up to 1000, and every outcome goes through
        // updateLoadState.
        addDisposable(liveApi.getSeriesList(1000, userId, null)
                .subscribeOn(schedulerProvider.ioScheduler()).observeOn(schedulerProvider.mainThreadScheduler())
                .subscribe((Consumer<BaseEntity<SeriesListEntity>>) entity -> {
                    if (entity.isSuccess() && entity.res_data != null && entity.res_data.series_list != null) {
                        seriesList.clear();
                        if (entity.res_data.series_list.size() > 0) {
                            seriesList.addAll(entity.res_data.series_list);
                            seriesStatus = 1;
                        } else {
                            seriesStatus = 2;
                        }
                    } else {
                        seriesStatus = 4;
                    }
                    updateLoadState();
                }, (Consumer<Throwable>) throwable -> {
                    seriesStatus = 4;
                    updateLoadState();
                }));
    }

    /**
     * 直播课程加载
     */
    @Override
    public void loadLiveCourses(final boolean refresh) {
        String lastId = null;
        if (refresh) {
            loadState = 0;
            liveCourseStatus = 0;
        } else {
            // Unlike loadCourses, there is no hasMore check here, so the list must not be empty.
            // hasMoreLiveCourses only becomes true after items were added, and the fragment checks
            // it first.
            lastId = liveCourses.get(liveCourses.size() - 1).course_id;
        }
        long pageSize = this.pageSize;
        // On a refresh with more than 10 live courses loaded, the request asks for exactly that
        // count, e.g. 15 for 15.
        if (refresh && liveCourses.size() > pageSize)
            pageSize = liveCourses.size();
        addDisposable(liveApi.getCoursesByTime(lastId, pageSize).observeOn(schedulerProvider.mainThreadScheduler())// 结果返回的调度器
                .subscribe((Consumer<BaseEntity<CoursesEntity>>) entity -> {
                    if (entity.isSuccess() && entity.res_data != null && entity.res_data.course_list != null) {
                        if (refresh) {
                            this.liveCourses.clear();
                        }
                        if (entity.res_data.course_list.size() > 0) {
                            this.liveCourses.addAll(entity.res_data.course_list);
                            hasMoreLiveCourses = entity.res_data.course_list.size() >= this.pageSize;
                        } else {
                            hasMoreLiveCourses = false;
                        }
                        liveCourseStatus = this.liveCourses.size() > 0 ? 1 : 2;
                    } else {
                        hasMoreLiveCourses = false;
                        if (refresh) {
                            liveCourseStatus = 4;
                        }
                    }
                    // An empty live list turns emptyHidden off, so the fragment returns to paging
                    // ordinary courses.
                    if (emptyHidden && this.liveCourses.size() == 0) {
                        emptyHidden = false;
                    }
                    if (refresh) {
                        updateLoadState();
                    } else {
                        view.initListeners();
                    }
                }, (Consumer<Throwable>) throwable -> {
                    if (refresh) {
                        liveCourseStatus = 4;
                        updateLoadState();
                    } else {
                        view.initListeners();
                    }
                }));
    }

    private void updateLoadState() {
        // Returns until all three sections have answered; a refresh of any one of them resets its
        // status to 0 first.
        if (seriesStatus == 0 || courseStatus == 0 || liveCourseStatus == 0){
            return;
        }
        // Only the series and course statuses are combined; liveCourseStatus just gates the
        // update.
        loadState = seriesStatus | courseStatus;
        // The OR of codes 1, 2 and 4 maps as follows: 2|2=2 and 2|4=6 give empty, 4|4=4 stays
        // error, and any value with bit 1 set (1, 3, 5) becomes normal.
        if (loadState == 6 || loadState == 2) {
            loadState = 2;
        } else if (loadState != 4) {
            loadState = 1;
        }
        view.initListeners();
    }

    @Override
    public List<CoursesEntity.Course> getCourses() {
        // Returns the list itself, which the adapter reads and the loaders change in place.
        return courses;
    }

    @Override
    public List<SeriesBean> getSeriesList() {
        return seriesList;
    }

    @Override
    public List<CoursesEntity.Course> getLiveCourses() {
        return liveCourses;
    }

    @Override
    public void toggleCourseUpdown(CoursesEntity.Course course) {
        // Any value other than "1" flips to "1", and the item keeps its old value until the server
        // accepts the change.
        final String newUpdown = "1".equals(course.course_updown) ? "2" : "1";
        // Courses are sent with type "0" and series with "1" to the same bindCourse call.
        addDisposable(liveApi.bindCourse("0", course.course_id, newUpdown).observeOn(schedulerProvider.mainThreadScheduler())
                .subscribe((Consumer<BaseEntity<Map<String, String>>>) entity -> {
                    if (entity.isSuccess()) {
                        view.showToast(view.getString(R.string.operate_success));
                        course.course_updown = newUpdown;
                        view.initListeners();
                    } else {
                        view.showToast(entity.msg);
                    }
                }, (Consumer<Throwable>) throwable -> {
                    view.showToast(view.getString(R.string.network_error));
                }));
    }

    @Override
    public void toggleSeriesUpdown(SeriesBean bean) {
        final String newUpdown = "1".equals(bean.updown) ? "2" : "1";
        addDisposable(liveApi.bindCourse("1", bean.series_id, newUpdown).observeOn(schedulerProvider.mainThreadScheduler()).subscribe((Consumer<BaseEntity<Map<String, String>>>) entity -> {
            if (entity.isSuccess()) {
                // Unlike the course toggle, success shows no toast; the new value is logged and
                // the view redrawn.
                bean.updown = newUpdown;
                LogUtil.log("up_down:" + bean.updown);
                view.initListeners();
            } else {
                view.showToast(entity.msg);
            }
        }, (Consumer<Throwable>) throwable -> {
            view.showToast(view.getString(R.string.network_error));
        }));
    }

    @Override
    public void publishSeries(final SeriesBean bean) {
        // Only the last argument is set, to "1", and on success the local series_status is set to
        // match.
        addDisposable(liveApi.updateCourseMeta(bean.series_id, null, null, null, "1").observeOn(schedulerProvider.mainThreadScheduler()).subscribe((Consumer<BaseEntity>) entity -> {
            if (entity.isSuccess()) {
                view.showToast(view.getString(R.string.operate_success));
                bean.series_status = "1";
                view.initListeners();
            } else {
                view.showToast(entity.msg);
            }
        }, (Consumer<Throwable>) throwable -> {
            view.showToast(view.getString(R.string.network_error));
        }));
    }

    @Override
    public void endLiveCourse(CoursesEntity.Course course) {
        // Success of the course-settings request marks the course's live status as "2" locally and
        // redraws.
        addDisposable(liveApi.getCourseSettings(course.course_id).observeOn(schedulerProvider.mainThreadScheduler()).subscribe((Consumer<BaseEntity<Map<String, String>>>) entity -> {
            if (entity.isSuccess()) {
                view.showToast(view.getString(R.string.operate_success));
                course.live_course_status = "2";
                view.initListeners();
            } else {
                view.showToast(entity.msg);
            }
        }, (Consumer<Throwable>) throwable -> {
            view.showToast(view.getString(R.string.network_error));
        }));
    }

    @Override
    public void setEmptyHidden(boolean emptyHidden) {
        // Redraws at once so the fragment and delegates see the new mode.
        this.emptyHidden = emptyHidden;
        view.initListeners();
    }

    @Override
    public boolean isEmptyHidden() {
        return emptyHidden;
    }

}
