/*
 * Saves the edited slide list for one course in three steps. uploadPpts fills in remote URLs for
 * local images uploaded before, found by a hash of the file bytes in a local database, and marks
 * each slide as checked; processChecked starts uploadImages once every slide is marked.
 * uploadImages gets an upload token and hands the list to UploadEngine, whose final URL list goes
 * to saveSlides, which posts it to the course API. Each Rx subscription is added to the base
 * presenter's disposables so cancelUpload can stop it, and the upload and save failures dismiss
 * progress and re-enable Save.
 */
package com.dralevo.live.ui.ppt_manager;

import com.dralevo.live.R;
import com.dralevo.live.bean.ImagePathUrlBean;
import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.local.RxDaoHelper;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.params.EditPPTParams;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;
import com.dralevo.live.util.upload.UploadEngine;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class PPTManagerPresenter extends BasePresenter implements PPTManagerContract.PPTPresenter {
    private final PPTManagerContract.PPTView view;
    private final SchedulerProvider schedulers;
    private final CourseApiImpl api;
    private final String courseId;
    /**
     * Set by the activity through setUploading before each upload.
     */
    private boolean uploading;
    /**
     * Mirrored to UploadEngine; reset at the start of each upload and set by cancelUpload.
     */
    private boolean cancelled;

    PPTManagerPresenter(PPTManagerContract.PPTView view,
                          SchedulerProvider schedulers,
                          CourseApiImpl api,
                        String courseId) {
        this.view = view;
        this.schedulers = schedulers;
        this.api = api;
        this.courseId = courseId;
    }


    public void uploadPpts(List<CourseInfoEntity.CoursePPT> ppts) {

        // Clears any earlier cancel so a new save can run after a cancelled one.
        cancelled = false;
        UploadEngine.getInstance().setCancelled(cancelled);

        view.showProgressMessage(view.getString(R.string.wait_moment));
        view.setSaveEnabled(false);

        // No slides still saves: saveSlides(null) sends an empty list.
        if (ppts == null || ppts.size() == 0) {
            saveSlides(null);
        } else {
            // Every slide must be marked isCheck before upload starts; slides with a URL or with
            // neither field are marked at once, local-only ones when their lookup ends.
            for (int i = 0; i < ppts.size(); i++) {
                CourseInfoEntity.CoursePPT ppt = ppts.get(i);
                if (isEmpty(ppt.image_url) && !isEmpty(ppt.image_path)) { // 没有网络地址，有本地地址
                    try {
                        String hash=null;
                        byte[] byteArray = FileUtil.readFileBytes(ppt.image_path);
                        hash = PriceUtil.getHash(byteArray);//图片本地路径使用哈希取值以识别是否经上传
                        Map<String, String> map = new HashMap<>();
                        map.put("key", hash);
                        // Looks up the first row keyed by the hash; when one is emitted, its url
                        // is copied onto the slide, so the slide carries a remote URL from then
                        // on.
                        RxDaoHelper.getInstance().queryFirst(ImagePathUrlBean.class, map)
                                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                                .subscribe(new Observer<ImagePathUrlBean>() {
                                    @Override
                                    public void onNext(ImagePathUrlBean bean) {
                                        applyImageUrl(bean);
                                    }

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        PPTManagerPresenter.this.addDisposable(d);
                                    }

                                    // Marking happens on completion rather than in onNext, so the
                                    // slide is counted whether or not a row was emitted.
                                    @Override
                                    public void onComplete() {
                                        ppt.isCheck = true;
                                        processChecked(ppts);
                                    }

                                    // A failed lookup does not stop the save; the slide is counted
                                    // and keeps only its local path.
                                    @Override
                                    public void onError(Throwable throwable) {
                                        throwable.printStackTrace();
                                        ppt.isCheck = true;
                                        processChecked(ppts);
                                    }

                                    public void applyImageUrl(ImagePathUrlBean bean) {
                                        if (bean != null) {
                                            ppt.image_url = bean.url;
                                        }
                                    }
                                });

                    } catch (Exception e) {
                        // Reading or hashing the file failed; the slide is still counted so the
                        // batch is not left waiting on it.
                        e.printStackTrace();
                        ppt.isCheck = true;
                        processChecked(ppts);
                    }
                } else {
                    ppt.isCheck = true;
                    processChecked(ppts);
                }
            }
        }
    }

    public void setUploading(boolean b) {
        this.uploading = b;
    }

    public void cancelUpload() {
        cancelled = true;
        clearDisposables();
        UploadEngine.getInstance().setCancelled(cancelled);
        view.setSaveEnabled(true);
    }


    /**
     * Runs after each slide is marked, so only the call that finds every slide marked starts the
     * upload. Example: with three remote slides the first two calls find unmarked slides and the
     * third uploads. Flags are then reset so the next save starts unmarked.
     */
    private void processChecked(List<CourseInfoEntity.CoursePPT> ppts) {
        boolean isAllChecked = true;
        for (CourseInfoEntity.CoursePPT ppt : ppts) {
            // Reads as (isAllChecked && ppt.isCheck) ? true : false, so it stays true only while
            // every slide so far is marked.
            isAllChecked = isAllChecked && ppt.isCheck ? true : false;
        }
        if (isAllChecked) {
            uploadImages(ppts);
            for (CourseInfoEntity.CoursePPT each : ppts) {
                each.isCheck = false;
            }
        }
    }

    private void uploadImages(List<CourseInfoEntity.CoursePPT> ppts) {
        // Only a granted token passes the list downstream; the subscription is kept so
        // cancelUpload can dispose it.
        UploadEngine.getInstance().requestImageToken()
                .flatMap(granted -> granted ? Observable.just(ppts) : null)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new Observer<List<CourseInfoEntity.CoursePPT>>() {
                    @Override
                    public void onNext(List<CourseInfoEntity.CoursePPT> ppts) {
                        handleUploadedList(ppts);
                    }

                    private void handleUploadedList(List<CourseInfoEntity.CoursePPT> ppts) {
                        if (ppts != null) {
                            // UploadEngine reports per-image progress and, in onAllComplete, the
                            // URL list that saveSlides sends.
                            UploadEngine.getInstance().uploadPpts(ppts, new UploadEngine.BatchCallback() {
                                // In this callback onComplete is the failure path: it ends
                                // progress, re-enables Save and shows the network error.
                                @Override
                                public void onComplete() {
                                    view.dismissProgress();
                                    view.setSaveEnabled(true);
                                    view.showToast(view.getString(R.string.network_error));
                                }

                                @Override
                                public void onProgress(int curSize, double percent) {
                                    // Example: image 2 of 5 at percent 0.456 shows 2, 5 and 45,
                                    // since the int cast truncates 45.6.
                                    view.showProgressMessage(view.getString(R.string.wait_progress, curSize, ppts.size(), ((int) (100 * percent))));
                                }

                                @Override
                                public void onAllComplete(List<String> imgUrls) {
                                    saveSlides(imgUrls);
                                }
                            });
                        } else {
                            // A null list gets the same handling as an upload failure.
                            view.dismissProgress();
                            view.setSaveEnabled(true);
                            view.showToast(view.getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        PPTManagerPresenter.this.addDisposable(d);
                    }

                    // Nothing to do here; results arrive through onNext and the engine callback.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.dismissProgress();
                        view.setSaveEnabled(true);
                        view.showToast(view.getString(R.string.network_error));
                    }
                });
    }

    private void saveSlides(final List<String> imgUrls) {
        // A null list becomes empty, so the request still goes out, with no slides.
        Observable.just(imgUrls != null ? imgUrls : new ArrayList<String>())
                .map(urls -> {
                    List<EditPPTParams.PPTParams> params = new ArrayList<EditPPTParams.PPTParams>();
                    if (urls != null) {
                        // Each URL's list index becomes its position: [u0, u1] gives image_pos "0"
                        // and "1", so the order of imgUrls is the saved order.
                        for (int i = 0; i < urls.size(); i++) {
                            String url = urls.get(i);
                            EditPPTParams.PPTParams param = new EditPPTParams.PPTParams();
                            param.image_url = url;
                            param.image_pos = String.valueOf(i);
                            params.add(param);
                        }
                    }
                    return params;
                })
                .flatMap(params -> api.updatePptList(courseId, params))
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(new SimpleObserver<BaseEntity<Map<String, String>>>() {

                    @Override
                    public void onNext(BaseEntity<Map<String, String>> entity) {
                        super.onNext(entity);
                        view.dismissProgress();

                        view.setSaveEnabled(true);
                        // On success the event reaches EventBus subscribers, and initListeners
                        // refreshes the snapshot so closing does not ask to save again.
                        if (entity.isSuccess()) {
                            view.showToast(view.getString(R.string.save_success));
                            // 上传成功，更新UI
                            EventBus.getDefault().post(new EventEntity("ppt_upload_success", null));
                            view.initListeners();
                            view.finish();
                        } else {
                            // A rejected save shows the server's message and leaves the screen
                            // open with Save enabled.
                            view.showToast(entity.msg);
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        PPTManagerPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.dismissProgress();

                        view.setSaveEnabled(true);
                        view.showToast(view.getString(R.string.network_error));
                    }
                });
    }


}
