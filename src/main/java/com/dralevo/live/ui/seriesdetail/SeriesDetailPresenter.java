/*
 * Drives a series detail screen: start() fetches the series header, and only a successful response
 * then loads the first page of courses, so the list always follows the header. Courses are paged
 * ten at a time into one list that the view reads through getCourses(), and hasMore tells it
 * whether another page may exist. Item actions from the list (shelf toggle, removal from the
 * series, ending a live) and the series subscription each call an API and report back through
 * toasts, view calls or EventBus events. A course purchase asks the server for a WeChat prepay
 * order, hands it to the WeChat SDK and tracks it in paying and prepayId. Most subscriptions pass
 * their Disposable to the base presenter's addDisposable.
 */
package com.dralevo.live.ui.seriesdetail;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.data.UserApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.entity.WXPrePayEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.wxapi.WXPayEntryActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class SeriesDetailPresenter extends BasePresenter implements SeriesDetailContract.CourseItemListener {

    private SeriesDetailContract.SeriesDetailView view;
    private String seriesId;
    private CourseApiImpl courseApi;
    /**
     * The one list owned by this presenter and handed out by getCourses(). loadCourses replaces
     * its contents and loadMoreCourses appends to it, and both call showCourseList afterwards so
     * the view redraws from the same list.
     */
    private List<CoursesEntity.Course> courses;
    private SchedulerProvider scheduler;
    private UserApiImpl subscribeApi;

    /**
     * Set from the size of the last page against the requested page size of 10. A page of 10 sets
     * it true, while a page of 7 or an empty page sets it false.
     */
    private boolean hasMore;
    /**
     * Set true when a purchase starts. It is cleared only on a request error or a failed response,
     * so it stays true once a PayReq has been sent to WeChat.
     */
    public boolean paying;
    /**
     * Prepay id of the latest order sent to WeChat. The same value is also copied into
     * WXPayEntryActivity.prepayId.
     */
    public String prepayId;

    /**
     * The course API comes from ServiceProvider, while the scheduler and the user API used by
     * subscribeSeries come from the caller.
     */
    SeriesDetailPresenter(SeriesDetailContract.SeriesDetailView view, SchedulerProvider scheduler, UserApiImpl subscribeApi, String seriesId) {
        this.view = view;
        this.seriesId = seriesId;
        this.scheduler = scheduler;
        this.subscribeApi = subscribeApi;
        this.courses = new ArrayList<>();
        this.courseApi = ServiceProvider.getLiveApi();
    }

    /**
     * Returns the field itself, not a copy, so anyone holding it sees later clears and appends in
     * place.
     */
    public List<CoursesEntity.Course> getCourses() {
        return this.courses;
    }

    public boolean getHasMore() {
        return this.hasMore;
    }

    @Override
    public void start() {
        super.start();
        loadSeriesDetail();
    }

    /**
     * Callbacks are observed on the main-thread scheduler because they touch the view. Courses are
     * loaded after any successful response, even when res_data is null, and a failed response
     * loads nothing.
     */
    public void loadSeriesDetail() {
        courseApi.getSeriesDetail(seriesId)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<SeriesDetailEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onNext(BaseEntity<SeriesDetailEntity> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            if (response.res_data != null) {
                                view.showSeriesDetail(response.res_data);
                            }
                            loadCourses();
                        }
                    }
                });
    }

    /**
     * Creates a WeChat prepay order for one course and, when the server returns the order data,
     * sends a PayReq to the WeChat app.
     */
    public void payCourse(String course_id) {
        WxPrePayParams param = new WxPrePayParams();
        param.profit_type = 2;
        param.course_id = course_id;
        param.platform = "2";

        // Set before the request is made, so paying reads true for the whole time the order is
        // being created.
        paying = true;

        // The progress dialog is dismissed in both onError and onNext, so it closes on every
        // outcome of the request.
        view.showProgress(view.getString(R.string.creating_bill), true);
        ServiceProvider
                .getGroupApi()
                .prepareWxPay(param)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<WXPrePayEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.dismissProgress();
                        view.showToast(e.toString());
                        paying = false;
                    }

                    @Override
                    public void onNext(BaseEntity<WXPrePayEntity> response) {
                        super.onNext(response);
                        view.dismissProgress();
                        if (response.isSuccess()) {
                            WXPrePayEntity res_data = response.res_data;
                            if (res_data != null) {
                                //发起微信支付
                                IWXAPI msgApi = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);

                                // The signed values (prepayId, nonceStr, timeStamp, paySign) all
                                // come from the server response. packageValue "Sign=WXPay" is the
                                // fixed package value used for WeChat in-app payment.
                                PayReq payReq = new PayReq();
                                payReq.appId = "YOUR_WECHAT_APP_ID";
                                payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
                                payReq.prepayId = res_data.prepayId;
                                payReq.packageValue = "Sign=WXPay";
                                payReq.nonceStr = res_data.nonceStr;
                                payReq.timeStamp = res_data.timeStamp;
                                payReq.sign = res_data.paySign;
                                msgApi.sendReq(payReq);
                                // The id is kept on the presenter and on WXPayEntryActivity's
                                // static field so that both can look it up after sendReq.
                                prepayId = res_data.prepayId;
                                WXPayEntryActivity.prepayId = res_data.prepayId;
                            }
                        } else {
                            // Only a failed response resets paying here. A successful response
                            // with null res_data sends no request and leaves paying true.
                            paying = false;
                            view.showToast(response.msg);
                        }
                    }
                });
    }

    /**
     * Fetches the first page, using a null cursor and a page size of 10. On success the list is
     * cleared before it is filled, so a refresh replaces the old items instead of adding to them.
     * A failed response keeps the old list and shows the server message. showCourseList runs in
     * every onNext branch and in onError, so the view redraws whatever the outcome.
     */
    public void loadCourses() {
        courseApi.getCoursesByStatus(seriesId, 10, null)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<CoursesEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showCourseList();
                        view.showToast(view.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity<CoursesEntity> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            courses.clear();
                            if (response.res_data != null && response.res_data.course_list != null && response.res_data.course_list.size() > 0) {
                                courses.addAll(response.res_data.course_list);
                                // A page of exactly 10 sets hasMore true even when nothing is
                                // left; the next loadMoreCourses then gets an empty page and sets
                                // it false.
                                hasMore = response.res_data.course_list.size() >= 10;
                            } else {
                                hasMore = false;
                            }
                        } else {
                            view.showToast(response.msg);
                        }
                        view.showCourseList();
                    }
                });
    }

    /**
     * Uses the course_id of the last loaded course as the cursor for the next 10. The list must
     * not be empty, because get(size - 1) on an empty list throws IndexOutOfBoundsException. New
     * pages are appended, and a failed response changes nothing but still redraws the list.
     */
    public void loadMoreCourses() {
        CoursesEntity.Course course = courses.get(courses.size() - 1);
        courseApi.getCoursesByStatus(seriesId, 10, course.course_id)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<CoursesEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showCourseList();
                    }

                    @Override
                    public void onNext(BaseEntity<CoursesEntity> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            if (response.res_data != null && response.res_data.course_list != null && response.res_data.course_list.size() > 0) {
                                courses.addAll(response.res_data.course_list);
                                hasMore = response.res_data.course_list.size() >= 10;
                            } else {
                                hasMore = false;
                            }
                        }
                        view.showCourseList();
                    }
                });
    }

    @Override
    public void onToggleShelf(CoursesEntity.Course course) {
        // Flips the shelf state: "1" becomes "2", and any other value, null included, becomes "1".
        String updown = "1".equals(course.series_course_updown) ? "2" : "1";
        ServiceProvider.getLiveApi().bindCourse("2", course.course_id, updown)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showToast(view.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity<Map<String, String>> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // The local course is changed only after the server confirms, so the
                            // item keeps its old state when the request fails.
                            course.series_course_updown = updown;
                            view.hideLoading();
                        } else {
                            view.showToast(response.msg);
                        }
                    }
                });
    }

    @Override
    public void onRemoveFromSeries(CoursesEntity.Course course) {
        // Leaves the courses list untouched. On success it posts an "edit_series_remove_course"
        // event carrying the course id, and subscribers to that event act on it.
        ServiceProvider.getLiveApi().setCourseStatus("1", course.course_id, null)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showToast(view.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity<Map<String, String>> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            view.showToast(view.getString(R.string.remove_success));
                            EventEntity event = new EventEntity("edit_series_remove_course", course.course_id);
                            EventBus.getDefault().post(event);
                        } else {
                            view.showToast(response.msg);
                        }
                    }
                });
    }

    /**
     * Binds the series to the given prepay id through the user API. On success it posts
     * "edit_series_joined" with this presenter's seriesId.
     */
    public void subscribeSeries(String prepayId) {
        subscribeApi.bindAccount(seriesId, prepayId)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        SeriesDetailPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showToast(view.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            view.showToast(view.getString(R.string.subscribe_success));
                            EventBus.getDefault().post(new EventEntity("edit_series_joined", seriesId));
                        } else {
                            view.showToast(response.msg);
                        }
                    }
                });
    }

    /**
     * Requests getCourseSettings for the course. On success it sets the local course's
     * live_course_status to "2" and hides the loading view; on error or a failed response it only
     * shows a toast.
     */
    @Override
    public void onEndLive(CoursesEntity.Course course) {
        courseApi.getCourseSettings(course.course_id)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.showToast(view.getString(R.string.network_error));
                    }

                    @Override
                    public void onNext(BaseEntity<Map<String, String>> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            view.showToast(view.getString(R.string.operate_success));
                            course.live_course_status = "2";
                            view.hideLoading();
                        } else {
                            view.showToast(response.msg);
                        }
                    }
                });
    }

}
