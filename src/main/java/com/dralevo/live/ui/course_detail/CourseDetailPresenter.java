/*
 * Backs the course detail screen: on start it fetches the details for the given course id and
 * hands them to the view, then drives WeChat payment and course joining. The loaded details are
 * kept in courseDetails, and joinCourse reads them to decide whether the join request carries a
 * payment id. That id is the prepay id saved by payByWeChat, which also copies it to
 * WXPayEntryActivity.prepayId. So joining a course of type "2" expects both the details load and a
 * successful prepay to have finished first. Results are observed on the injected main thread
 * scheduler, and each subscription is passed to addDisposable.
 */
package com.dralevo.live.ui.course_detail;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dralevo.live.R;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.data.UserApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseDetailsEntity;
import com.dralevo.live.entity.WXPrePayEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.params.JoinCourseParams;
import com.dralevo.live.params.WxPrePayParams;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.wxapi.WXPayEntryActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * 课程详情Presenter
 */
class CourseDetailPresenter extends BasePresenter implements CourseDetailContract.PresenterContract {

    private UserApiImpl joinService;
    private CourseApi courseService;

    private Context context;
    private CourseDetailContract.ViewContract view;
    private SchedulerProvider schedulers;
    /**
     * Prepay id from the latest successful payByWeChat call; it stays null until then, and
     * joinCourse sends it as payment_id for type "2" courses.
     */
    private String paymentId;

    private String courseId;
    /**
     * Set only when a details response succeeds with non-null data; joinCourse dereferences it, so
     * a join expects the details to be loaded first.
     */
    private CourseDetailsEntity courseDetails;

    CourseDetailPresenter(Context context, CourseDetailContract.ViewContract viewContract, SchedulerProvider schedulerProvider, UserApiImpl join, CourseApi courseService, String courseId) {
        this.context = context;
        this.view = viewContract;
        this.courseService = courseService;
        this.courseId = courseId;
        this.schedulers = schedulerProvider;

        this.joinService = join;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading is issued after the base class start, so each onStart call sends a fresh details
        // request.
        loadCourseDetails();
    }

    public void loadCourseDetails() {

        // Only observeOn is applied here, so the request runs on whatever scheduler
        // getCourseDetails itself uses; this observer overrides no error callback.
        courseService.getCourseDetails(courseId).observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<BaseEntity<CourseDetailsEntity>>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                CourseDetailPresenter.this.addDisposable(d);
            }

            @Override public void onNext(BaseEntity<CourseDetailsEntity> courseDetailsEntityBaseEntity) {
                super.onNext(courseDetailsEntityBaseEntity);

                // Both the success flag and a body are required; a failed or empty response leaves
                // the view and courseDetails unchanged.
                if (courseDetailsEntityBaseEntity.isSuccess() && courseDetailsEntityBaseEntity.res_data != null) {

                    view.showCourseDetail(courseDetailsEntityBaseEntity.res_data);
                    courseDetails = courseDetailsEntityBaseEntity.res_data;
                }
            }
        });
    }

    public void payByWeChat(String course_id) {
        WxPrePayParams params = new WxPrePayParams();
        // Every request field is fixed except the course id.
        params.profit_type = 0;
        params.course_id = course_id;
        params.platform = "2";
        ServiceProvider.getGroupApi().prepareWxPay(params).subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<BaseEntity<WXPrePayEntity>>() {

            @Override public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);

                CourseDetailPresenter.this.addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                view.showToastRes(R.string.network_error);
            }

            @Override public void onNext(BaseEntity<WXPrePayEntity> wxPrePayEntityBaseEntity) {
                super.onNext(wxPrePayEntityBaseEntity);

                if (wxPrePayEntityBaseEntity.isSuccess()) {

                    WXPrePayEntity entity = wxPrePayEntityBaseEntity.res_data;
                    if (entity != null) {
                        // The app id and partner id are constants; the prepay id, nonce, timestamp
                        // and signature all come from the server's prepay response, and the
                        // package value is the fixed string WeChat app payment expects.
                        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

                        PayReq req = new PayReq();
                        req.appId = "YOUR_WECHAT_APP_ID";
                        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                        req.prepayId = entity.prepayId;

                        req.packageValue = "Sign=WXPay";

                        req.nonceStr = entity.nonceStr;
                        req.timeStamp = entity.timeStamp;
                        req.sign = entity.paySign;

                        api.sendReq(req);

                        // The prepay id is kept here for joinCourse and also in the static field
                        // that WXPayEntryActivity reads when the payment result comes back.
                        paymentId = entity.prepayId;

                        WXPayEntryActivity.prepayId = paymentId;
                    }
                } else {

                    // A non-success response shows the server's message, while a success with null
                    // data does nothing.
                    view.showToast(wxPrePayEntityBaseEntity.msg);
                }
            }
        });
    }

    public void joinCourse(String course_id, String course_password) {
        JoinCourseParams request = new JoinCourseParams();
        request.course_password = course_password;
        // Only courses of type "2" attach the payment id; other types send the password alone, as
        // the caller passed it.
        if ("2".equals(courseDetails.course_info.course_type)) {
            request.payment_id = paymentId;//支付ID，微信返回的prepay_id
        }
        joinService.joinCourse(course_id, request).subscribeOn(schedulers.ioScheduler()).observeOn(schedulers.mainThreadScheduler()).subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {
            @Override public void onSubscribe(@NonNull Disposable d) {
                super.onSubscribe(d);
                CourseDetailPresenter.this.addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                view.showToastRes(R.string.network_error);
            }

            @Override public void onNext(BaseEntity<Map<String, String>> entity) {
                super.onNext(entity);

                if (entity.isSuccess()) {

                    // On success the view shows the join message and then enters the live room; a
                    // network error shows the generic network toast instead.
                    view.showToastRes(R.string.join_success);
                    view.onEnterLiveRoom();
                } else {

                    view.showToast(entity.msg);
                }
            }
        });
    }
}
