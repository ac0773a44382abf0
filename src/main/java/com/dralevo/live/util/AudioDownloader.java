/*
 * Downloads audio files by URL and keeps them on disk, recording each URL's file path through
 * RxDaoHelper so that later requests reuse it. download checks the stored path first, then a file
 * already at the expected path, and only then starts an xUtils HTTP download. downloadList walks a
 * list one item at a time through downloadNext. In-flight HTTP downloads are kept in the handlers
 * map by URL, so a new request for the same URL cancels the earlier one. The instance is a lazily
 * created singleton.
 */
package com.dralevo.live.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dralevo.live.bean.AudioUrlPathBean;
import com.dralevo.live.local.RxDaoHelper;
import com.dralevo.live.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDownloader {
    /**
     * Holds at most one handler per URL. Entries are removed through cancelHandler when a download
     * succeeds, fails or is replaced.
     */
    private Map<String, HttpHandler<File>> handlers = new HashMap<>();

    private static AudioDownloader instance;

    private AudioDownloader() {
    }

    public static AudioDownloader getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (AudioDownloader.class) {
                if (instance == null) {
                    instance = new AudioDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels and replaces any handler already registered for the same URL.
     */
    public void registerHandler(String url, HttpHandler<File> handler) {
        cancelHandler(url);
        handlers.put(url, handler);
    }

    public void cancelHandler(String url) {
        HttpHandler<File> handler = handlers.remove(url);
        if (handler != null) {
            handler.cancel();
        }
    }

    public <T extends Downloadable> Observable<DownloadData<T>> downloadList(List<T> list, int index) {
        // Each callback checks isDisposed so that nothing is emitted after the subscriber has
        // disposed.
        return Observable.<DownloadData<T>>create(emitter -> downloadNext(list, index, new DownloadCallback<T>() {
            @Override
            public void onComplete() {
                if (!emitter.isDisposed())
                    emitter.onComplete();
            }

            @Override
            public void onNext(AudioDownloader.DownloadData<T> result) {
                if (!emitter.isDisposed())
                    emitter.onNext(result);
            }

            @Override
            public void onError(Throwable e) {
                if (!emitter.isDisposed())
                    emitter.onError(e);
            }
        })).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler());
    }

    // Downloads the items one after another, starting at the given index.
    public <T extends Downloadable> void downloadNext(List<T> list, int index, DownloadCallback<T> callback) {
        // An index at or past the end, including an empty list, completes at once. Otherwise the
        // next item starts only from the previous item's onNext, so downloads in one walk never
        // overlap. The first error goes to the callback and ends the walk with no further items.
        if (index < list.size()) {
            T downloadable = list.get(index);
            // Both subscribing and observing use the HTTP helper's IO scheduler, so the callback
            // runs there rather than on the main thread.
            download(downloadable).subscribeOn(ServiceProvider.getHttpHelper().ioScheduler()).observeOn(ServiceProvider.getHttpHelper().ioScheduler()).subscribe(new Observer<DownloadData<T>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                }

                @Override
                public void onNext(DownloadData<T> result) {
                    int nextIndex = index + 1;
                    // Records which list position produced this result before handing it on, for
                    // example 2 for the third item.
                    result.index = index;
                    callback.onNext(result);
                    downloadNext(list, nextIndex, callback);
                }

                // Left empty because progress is driven by onNext, and download emits a single
                // item and then completes.
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }
            });
        } else {
            callback.onComplete();
        }
    }

    public <T extends Downloadable> Observable<DownloadData<T>> download(final T downloadable) {
        // This object is filled in by the download callback or by the existing-file branch, and
        // the save step below returns it.
        final DownloadData<T> downloadData = new DownloadData<>();
        downloadData.data = downloadable;
        Map<String, String> params = new HashMap<>();
        final String url = downloadable.getUrl();
        params.put("url", url);
        Observable<DownloadData<T>> observableTemp = Observable.create(emitter -> {
            HttpUtils httpUtils = new HttpUtils();
            String path = StorageUtils.getAudioFilePath(url);
            File file = new File(path);
            // A file already at the target path is reused without a network request. A download
            // goes to a ".tmp" file beside it, which an interrupted one leaves to resume, and is
            // moved to the target path only once complete.
            if (!file.exists()) {
                HttpHandler<File> handler = httpUtils.download(url, path + ".tmp", true, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        downloadData.url = url;
                        // Moves the finished .tmp file onto the target path, so the saved mapping
                        // and the result point at that path.
                        responseInfo.result.renameTo(file);
                        downloadData.file = file;
                        LogUtil.debug("DownloadUtils", "onSuccess: downloadData.file = " + downloadData.file.getPath());
                        if (!emitter.isDisposed()) {
                            emitter.onNext(downloadData);
                            emitter.onComplete();
                        }
                        // Removes this URL's entry from handlers and calls cancel on the finished
                        // handler.
                        cancelHandler(url);
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtil.debug("DownloadUtils", "onFailure: msg = " + msg);
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        cancelHandler(url);
                    }
                });
                // Any older handler for this URL is cancelled when this one is stored.
                registerHandler(url, handler);
            } else {
                downloadData.url = url;
                downloadData.file = file;
                if (!emitter.isDisposed()) {
                    emitter.onNext(downloadData);
                    emitter.onComplete();
                }
            }
        });

        // Stores the url-to-path mapping once the file is available.
        Observable<DownloadData<T>> observable = observableTemp.flatMap((Function<DownloadData<T>, ObservableSource<Boolean>>) result -> {
            AudioUrlPathBean audioUrlPathBean = new AudioUrlPathBean();
            // Reads the outer downloadData, which is the same object as result.
            audioUrlPathBean.path = downloadData.file.getPath();
            audioUrlPathBean.url = downloadData.url;
            LogUtil.debug("DownloadUtils", "audioUrlPathBean1:  = " + JsonUtils.getInstance().toJson(audioUrlPathBean));
            return RxDaoHelper.getInstance().saveBean(AudioUrlPathBean.class, audioUrlPathBean);
        }).map(result -> {
            LogUtil.debug("DownloadUtils", "downloadData:  = " + JsonUtils.getInstance().toJson(downloadData));
            return downloadData;
        });

        // A stored path whose file still exists is used instead of downloading again.
        return RxDaoHelper.getInstance().queryFirst(AudioUrlPathBean.class, params).flatMap(new Function<AudioUrlPathBean, ObservableSource<DownloadData<T>>>() {
            @Override
            public ObservableSource<DownloadData<T>> apply(AudioUrlPathBean result) {
                Observable<DownloadData<T>> observableTemp = observable;
                LogUtil.debug("DownloadUtils", "RxBaseDao:  = " + result);
                if (result != null && result.path != null) {
                    File file = new File(result.path);
                    if (file.exists()) {
                        LogUtil.debug("DownloadUtils", "RxBaseDao:  = " + JsonUtils.getInstance().toJson(result));
                        // A fresh DownloadData is built for the stored path. Its index stays 0
                        // until downloadNext sets it.
                        DownloadData<T> downloadData = new DownloadData<>();
                        downloadData.data = downloadable;
                        downloadData.url = url;
                        downloadData.file = file;
                        observableTemp = Observable.just(downloadData);
                    }
                }
                return observableTemp;
            }
        }).doOnSubscribe((Consumer<Disposable>) disposable -> cancelHandler(url));
    }

    /**
     * index is set only by downloadNext. file points at the stored or downloaded audio file.
     */
    public static class DownloadData<T> {
        public String url;
        public File file;
        public int index;
        public T data;
    }

    /**
     * downloadNext calls onNext once per finished item and then onComplete after the last one. On
     * failure it calls onError once and stops.
     */
    public interface DownloadCallback<T> {
        void onComplete();

        void onNext(DownloadData<T> data);

        void onError(Throwable error);
    }

    /**
     * getUrl supplies the download source, the key for the stored-path lookup and the input to
     * StorageUtils.getAudioFilePath.
     */
    public interface Downloadable {
        String getUrl();
    }
}
