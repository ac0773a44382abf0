/*
 * Uploads images and audio files to Qiniu storage and turns the returned keys into URLs. Upload
 * tokens and URL prefixes are fetched per media type, cached in fields and cleared after a failed
 * put, so the next token request fetches them again. Images over 512000 bytes are compressed
 * first, and each uploaded image URL is saved locally under the hash of the original file, which
 * uploadImage checks to avoid uploading it again. uploadPptPage walks a page list one page at a
 * time, and setCancelled stops that walk.
 */
package com.dralevo.live.util.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dralevo.live.MyApplication;
import com.dralevo.live.bean.AudioUrlPathBean;
import com.dralevo.live.bean.ImagePathUrlBean;
import com.dralevo.live.entity.CourseInfoEntity.CoursePPT;
import com.dralevo.live.local.RxDaoHelper;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.ImageSizeUtils.ImageSize;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.util.TimeUtils;
import com.dralevo.live.util.UrlUtils;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 上传引擎
 */
public class UploadEngine {

    private static UploadEngine instance;
    /**
     * Joined with "/" and the storage key to form image URLs; set by requestImageToken and cleared
     * together with imageToken after a failed image put.
     */
    private String imagePrefixUrl;
    private String audioPrefixUrl;
    /**
     * uploadPptPage and uploadImage read imageToken without requesting it, so requestImageToken
     * must have succeeded before they are called.
     */
    private String imageToken;
    private String audioToken;
    /**
     * Once true, every later uploadPptPage call returns at once and the upload callbacks of a page
     * already in flight report nothing, until setCancelled(false); uploadImage and uploadAudio
     * ignore it.
     */
    private boolean cancelled;

    private UploadEngine() {

    }

    public static UploadEngine getInstance() {
        if (instance == null) {
            synchronized (UploadEngine.class) {
                if (instance == null) {
                    instance = new UploadEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 用 upToken 上传图片文件，key 由日期和随机值生成
     */
    private void putImage(File data, String upToken, final UploadProgressCallback uploadProgressCallback) {
        UploadManager uploadManager = new UploadManager(UploadConfigManager.getInstance().getConfiguration());
        // The key is "images/", the server-time year and month, "/A", a hash of the user id joined
        // with a random UUID, then ".png"; the UUID keeps keys distinct for the same user within a
        // month.
        StringBuilder key = new StringBuilder();
        key.append("images/");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        String dateText = format.format(new Date(TimeUtils.currentServerTime()));
        key.append(dateText).append("/");
        key.append("A").append(PriceUtil.hashString(CommonDataManager.getInstance().getUserInfoCache().getUserId() + UUID.randomUUID()));
        key.append(".png");
        uploadManager.put(data, key.toString(), upToken,
                (key1, info, response) -> {
                    LogUtil.debug("UploadEngine", "requestUploadImage: info = " + info);
                    if (info.isOK()) {
                        // The type passed is 1 here and in putAudio; no caller in this class reads
                        // it.
                        uploadProgressCallback.onSuccess(1, key1, response);
                    } else {
                        // A failed put drops the cached token and prefix so the next
                        // requestImageToken fetches fresh ones.
                        imageToken = null;
                        imagePrefixUrl = null;
                        uploadProgressCallback.onError(1, key1);
                    }
                }, new UploadOptions(null, null, false,
                        (s, v) -> uploadProgressCallback.onProgress(v), null));
    }

    /**
     * 用 upToken 上传音频文件，key 由日期和随机值生成
     */
    private void putAudio(File data, String upToken, final UploadProgressCallback uploadProgressCallback) {
        UploadManager uploadManager = new UploadManager(UploadConfigManager.getInstance().getConfiguration());
        // Same key scheme as putImage, under "audio/" with ".aac".
        StringBuilder key = new StringBuilder();
        key.append("audio/");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        String dateText = format.format(new Date(TimeUtils.currentServerTime()));
        key.append(dateText).append("/");
        key.append("A").append(PriceUtil.hashString(CommonDataManager.getInstance().getUserInfoCache().getUserId() + UUID.randomUUID()));
        key.append(".aac");
        uploadManager.put(data, key.toString(), upToken,
                (key1, info, response) -> {
                    LogUtil.debug("UploadEngine", "requestUploadAudio: info = " + info);
                    if (info.isOK()) {
                        uploadProgressCallback.onSuccess(1, key1, response);
                    } else {
                        // Same reset as for images, forcing requestAudioToken to fetch again.
                        audioToken = null;
                        audioPrefixUrl = null;
                        uploadProgressCallback.onError(1, key1);
                    }
                }, new UploadOptions(null, null, false,
                        (s, v) -> uploadProgressCallback.onProgress(v), null));
    }

    /**
     * position is the index in the page list, always 0 for uploadImage and uploadAudio; onSkip
     * means the item was not uploaded.
     */
    public static interface PageCallback {
        void onSuccess(int position, String url);

        void onSkip(int position);

        void onProgress(int position, double v);
    }

    /**
     * onAllComplete gets the URLs in page order once the last page succeeds; onComplete is called
     * when a page is skipped, which ends the walk.
     */
    public static interface BatchCallback {

        void onAllComplete(List<String> urls);

        void onComplete();

        void onProgress(int position, double v);
    }


    /**
     * Starts at page 0 and relies on uploadPptPage to chain the rest. Each success, whether the
     * page already had image_url or was just uploaded, appends its URL, and reaching the last
     * index delivers the list. A skip calls onComplete and no later page runs, so onAllComplete is
     * then never called: with three pages where page 1 lacks image_path, one URL is collected,
     * then onComplete. pages must not be empty.
     */
    public void uploadPpts(List<CoursePPT> pages, BatchCallback batchCallback) {

        List<String> urls = new ArrayList<>();
        uploadPptPage(pages, 0, new PageCallback() {
            @Override
            public void onSuccess(int position, String url) {
                urls.add(url);
                if (position == pages.size() - 1) {
                    batchCallback.onAllComplete(urls);
                }
            }

            @Override
            public void onSkip(int position) {
                batchCallback.onComplete();
            }

            @Override
            public void onProgress(int position, double v) {
                batchCallback.onProgress(position, v);
            }
        });
    }

    /**
     * Handles one page and, once it is done, calls itself for index + 1, so pages upload strictly
     * in order. index must be in range because get runs before any check, and the cancelled check
     * comes only after it.
     */
    public void uploadPptPage(List<CoursePPT> pages, int index, PageCallback callback) {
        CoursePPT coursePPT = pages.get(index);
        if (cancelled) {
            return;
        }
        // The filters run on the helper's mainThreadScheduler, compression on its ioScheduler, and
        // the put is started back on mainThreadScheduler.
        Observable.just(coursePPT)
                .subscribeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .filter(ppt -> {
                    boolean go = true;
                    // A page that already has image_url counts as done: it is reported and the
                    // next page starts directly, without an upload.
                    if (!TextUtils.isEmpty(ppt.image_url)) {
                        go = false;
                        callback.onSuccess(index, ppt.image_url);
                        if (index + 1 < pages.size()) {
                            uploadPptPage(pages, index + 1, callback);
                        }
                    }
                    return go;
                }).filter(ppt -> {
                    boolean go = true;
                    // With no image_path there is nothing to upload, so the page is skipped and
                    // the chain ends; otherwise progress 0 marks the page as started.
                    if (TextUtils.isEmpty(ppt.image_path)) {
                        go = false;
                        callback.onSkip(index);
                    } else {
                        callback.onProgress(index, 0);
                    }
                    return go;
                })
                .map((CoursePPT ppt) -> {
                    //tryGc
                    Glide.get(MyApplication.getInstance()).clearMemory();
                    // Frees Glide's memory cache and requests a GC before a possibly large image
                    // is decoded for compression.
                    System.gc();
                    return ppt;
                })
                .observeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .flatMap(page1 -> {
                    File rawData = new File(page1.image_path);
                    Observable<File> fileObservable;
                    // Files over 500 * 1024 = 512000 bytes are compressed; smaller ones are
                    // uploaded as they are.
                    if (FileUtil.getFileSize(rawData) > 500 * 1024) {
                        fileObservable = compressImage(rawData);
                    } else {
                        fileObservable = Observable.just(rawData);
                    }

                    return fileObservable;
                })
                .map(File::getPath)
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(path -> {

                            putImage(new File(path), this.imageToken, new UploadProgressCallback() {
                                @Override
                                public void onProgress(double v) {
                                    if (!cancelled) {
                                        callback.onProgress(index, v);
                                    }
                                }

                                @Override
                                public void onSuccess(int type, String key, JSONObject jsonObject) {
                                    if (!cancelled) {
                                        // The URL is prefix, "/" and key, plus w and h read from
                                        // path, the uploaded file, which may be the compressed
                                        // copy rather than image_path.
                                        String imagePath = imagePrefixUrl + "/" + key;
                                        int nextPage = index + 1;

                                        ImageSize imageSize = ImageSizeUtils.decodeImageSize(path);
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("w", String.valueOf(imageSize.width));
                                        params.put("h", String.valueOf(imageSize.height));
                                        imagePath = UrlUtils.appendParams(imagePath, params);
                                        String finalImagePath = imagePath;

                                        // Writing image_url onto the page makes the first filter
                                        // treat it as done if the same list is walked again.
                                        coursePPT.image_url = finalImagePath;
                                        // The record is hashed from image_path, the original file,
                                        // matching the lookup in uploadImage. The next page starts
                                        // only after the save reports, and success is reported
                                        // whatever the save result.
                                        saveImagePathUrl(coursePPT.image_url, coursePPT.image_path)
                                                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                                                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                                                .subscribe(aBoolean -> {
                                                    callback.onSuccess(index, finalImagePath);
                                                    if (nextPage < pages.size()) {
                                                        uploadPptPage(pages, nextPage, callback);
                                                    }
                                                }, throwable -> {
                                                    throwable.printStackTrace();
                                                    callback.onSuccess(index, finalImagePath);
                                                    if (nextPage < pages.size()) {
                                                        uploadPptPage(pages, nextPage, callback);
                                                    }
                                                });
                                    }
                                }

                                @Override
                                public void onError(int type, String key) {
                                    // An upload error skips the page, which ends the chain, and
                                    // clears the image token and prefix so they are fetched again.
                                    if (!cancelled) {
                                        callback.onSkip(index);
                                        imageToken = null;
                                        imagePrefixUrl = null;
                                    }
                                }
                            });
                        }
                        , throwable -> {
                            // An error earlier in the chain, such as a failed compression, also
                            // ends in a skip.
                            throwable.printStackTrace();
                            callback.onSkip(index);
                        });
    }

    /**
     * Picks one size limit for both width and height, then compresses to JPEG at quality 70 in the
     * images directory. Very long images get a limit that brings the short side to about 480:
     * 600x3000 gives 480 / 600 * 3000 = 2400. Otherwise a long side from 3840 up to 7680 is halved
     * and a longer one quartered, so 4000x3000 gives 2000; anything else keeps 1920.
     */
    private Observable<File> compressImage(File rawData) {
        Observable<File> fileObservable;
        ImageSize imageSize = ImageSizeUtils.decodeImageSize(rawData.getPath());
        int largeSide = imageSize.height > imageSize.width ? imageSize.height : imageSize.width;
        int smallSide = imageSize.height > imageSize.width ? imageSize.width : imageSize.height;
        int maxSide = 1920;
        int minSide = 480;
        // Integer division: 3500x1000 gives 3, which is not more than 3, so the limit stays 1920;
        // a decoded short side of 0 throws ArithmeticException here.
        if (largeSide / smallSide > 3) {
            maxSide = (int) ((double) minSide / (double) smallSide * (double) largeSide);
        } else if (largeSide >= 3840 && largeSide < 7680) {
            maxSide = largeSide / 2;
        } else if (largeSide >= 7680) {
            maxSide = largeSide / 4;
        }
        fileObservable = new Compressor(MyApplication.getInstance())
                .setDestinationDirectoryPath(StorageUtils.getImagesDir().getPath())
                .setQuality(70)
                .setMaxWidth(maxSide)
                .setMaxHeight(maxSide)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .compressToFileAsFlowable(rawData).toObservable();
        return fileObservable;
    }

    /**
     * Saves the URL and local path pair without waiting; the result is only logged and errors are
     * printed.
     */
    private void saveAudioUrl(String audioUrl, String audioPath) {
        AudioUrlPathBean audioUrlPathBean = new AudioUrlPathBean();
        audioUrlPathBean.path = audioPath;
        audioUrlPathBean.url = audioUrl;
        RxDaoHelper.getInstance().saveBean(AudioUrlPathBean.class, audioUrlPathBean)
                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .subscribe(aBoolean -> {
                    LogUtil.debug("UploadEngine", "UploadEngine saveAudioUrl: audio_url = " + audioUrl + "  audio_path = " + audioPath);
                }, Throwable::printStackTrace);
    }


    /**
     * Hashes the bytes of the file at imagePath and saves url, path and the hash as key. Emits
     * whatever saveBean emits through EmitterConsumer, or false when reading, hashing or saving
     * fails or the hash is empty. It never calls onComplete, so callers act on the onNext value.
     */
    private Observable<Boolean> saveImagePathUrl(String imageUrl, String imagePath) {


        return Observable.create(e -> {
            try {
                byte[] binary = FileUtil.readFileBytes(imagePath);
                ImagePathUrlBean imagePathUrlBean = new ImagePathUrlBean();
                String hash = PriceUtil.hashBytes(binary);

                imagePathUrlBean.url = imageUrl;
                imagePathUrlBean.path = imagePath;
                // With no hash there is no key to look up by, so nothing is saved and false is
                // emitted.
                if (!TextUtils.isEmpty(hash)) {
                    imagePathUrlBean.key = hash;
                    RxDaoHelper.getInstance().saveBean(ImagePathUrlBean.class, imagePathUrlBean)
                            .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                            .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                            .subscribe(EmitterConsumer.wrap(e), throwable -> {
                                throwable.printStackTrace();
                                e.onNext(false);
                            });
                } else {
                    e.onNext(false);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                e.onNext(false);
            }
        });
    }

    /**
     * Returns true at once while both cached values are set; otherwise asks getLiveParams with "1"
     * and caches upload_token and access_prefix_url. Emits false if the response fails, has no
     * data or lacks either value; a partial result is stored, but its null half makes the next
     * call fetch again. Errors from getLiveParams pass through map to the subscriber.
     */
    public Observable<Boolean> requestImageToken() {
        Observable<Boolean> booleanObservable;

        if (imageToken == null || imagePrefixUrl == null) {
            booleanObservable = ServiceProvider.getGroupApi().getLiveParams("1")
                    .map(responseBodyEntity -> {
                        boolean success = false;
                        if (responseBodyEntity.isSuccess() && responseBodyEntity.res_data != null) {
                            this.imageToken = responseBodyEntity.res_data.get("upload_token");
                            this.imagePrefixUrl = responseBodyEntity.res_data.get("access_prefix_url");

                            if (imageToken != null && imagePrefixUrl != null) {
                                success = true;
                            }
                        }
                        return success;
                    });
        } else {
            booleanObservable = Observable.just(true);
        }

        return booleanObservable;
    }


    /**
     * Uploads one image unless the same content was uploaded before: a stored URL found by file
     * hash is reported as success at position 0 with no upload. Otherwise the file is compressed
     * when over 512000 bytes and put with the cached imageToken.
     */
    public void uploadImage(File data, PageCallback callback) {
        final String path = data.getPath();

        // A one-element array lets the lambdas record a stored URL in one step and read it in the
        // later filter.
        final String[] imageUrl = new String[1];

        Observable<File> fileObservable = Observable.just(data)
                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .map(file -> {
                    //tryGc
                    Glide.get(MyApplication.getInstance()).clearMemory();
                    System.gc();
                    return file;
                })
                .observeOn(ServiceProvider.getHttpHelper().ioScheduler())
                .flatMap((File file) -> {
                    // Hashes the same original file that saveImagePathUrl hashes, so records saved
                    // for this content are found.
                    byte[] binary = FileUtil.readFileBytes(data.getPath());
                    String hash = PriceUtil.hashBytes(binary);

                    Map<String, String> where = new HashMap<>();
                    where.put("key", hash);
                    return RxDaoHelper.getInstance()
                            .queryFirst(ImagePathUrlBean.class, where);
                })
                .flatMap(imagePathUrlBean -> {
                    Observable<File> fileObservable1;
                    File rawData = new File(path);
                    if (imagePathUrlBean != null && imagePathUrlBean.url != null) {
                        imageUrl[0] = imagePathUrlBean.url;

                        fileObservable1 = Observable.just(rawData);
                    } else {

                        if (FileUtil.getFileSize(rawData) > 500 * 1024) {
                            fileObservable1 = compressImage(rawData);
                        } else {
                            fileObservable1 = Observable.just(rawData);
                        }
                    }

                    return fileObservable1;
                }).observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                .filter(file -> {
                    boolean go = false;
                    if (imageUrl[0] != null) {
                        callback.onSuccess(0, imageUrl[0]);
                    } else {
                        if (file == null) {
                            callback.onSkip(0);
                        } else {
                            go = true;
                        }
                    }
                    return go;
                });

        Consumer<File> consumer = new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                putImage(file, imageToken, new UploadProgressCallback() {
                    @Override
                    public void onProgress(double v) {
                        callback.onProgress(0, v);
                    }

                    @Override
                    public void onSuccess(int type, String key, JSONObject jsonObject) {
                        // The URL carries w and h of the uploaded, possibly compressed, file,
                        // while the record is saved for the original path; success is reported
                        // whether or not the save worked.
                        String imagePath = imagePrefixUrl + "/" + key;

                        ImageSize imageSize = ImageSizeUtils.decodeImageSize(file.getPath());
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("w", String.valueOf(imageSize.width));
                        params.put("h", String.valueOf(imageSize.height));
                        imagePath = UrlUtils.appendParams(imagePath, params);
                        String finalImagePath = imagePath;

                        saveImagePathUrl(finalImagePath, path)
                                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                                .subscribe(aBoolean -> {
                                    callback.onSuccess(0, finalImagePath);
                                }, throwable -> {
                                    throwable.printStackTrace();
                                    callback.onSuccess(0, finalImagePath);
                                });
                    }

                    @Override
                    public void onError(int type, String key) {
                        // putImage has already cleared the image token and prefix; the caller gets
                        // a skip.
                        callback.onSkip(0);
                    }
                });
            }
        };

        // A failure before the upload, such as in reading, lookup or compression, ends as a skip
        // at position 0.
        Consumer<Throwable> fail = (throwable -> {
            throwable.printStackTrace();
            callback.onSkip(0);
        });

        fileObservable
                .subscribe(consumer, fail);
    }

    /**
     * Same caching rules as requestImageToken, using "2" and the audio fields.
     */
    public Observable<Boolean> requestAudioToken() {
        Observable<Boolean> booleanObservable;
        if (audioToken == null || audioPrefixUrl == null) {

            booleanObservable = ServiceProvider.getGroupApi().getLiveParams("2")
                    .map(responseBodyEntity -> {
                        boolean success = false;
                        if (responseBodyEntity.isSuccess() && responseBodyEntity.res_data != null) {
                            this.audioToken = responseBodyEntity.res_data.get("upload_token");
                            this.audioPrefixUrl = responseBodyEntity.res_data.get("access_prefix_url");

                            if (audioToken != null && audioPrefixUrl != null) {
                                success = true;
                            }
                        }
                        return success;
                    });
        } else {
            booleanObservable = Observable.just(true);
        }
        return booleanObservable;
    }

    /**
     * Wraps the file in a one-item Observable for the flatMap in uploadAudio.
     */
    private Observable<File> fileObservable(File file) {
        return Observable.just(file);
    }

    /**
     * Fetches or reuses the audio token, then uploads the file unchanged, with no compression or
     * duplicate check. The token step runs on Schedulers.io, and the put starts on the Android
     * main thread.
     */
    public void uploadAudio(File updateFile, PageCallback pageCallback) {

        Consumer<File> consumer = new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                LogUtil.debug("UploadEngine", "onSuccess: update_file = " + file.getPath());
                putAudio(file, audioToken, new UploadProgressCallback() {
                    @Override
                    public void onProgress(double v) {
                        pageCallback.onProgress(0, v);
                    }

                    @Override
                    public void onSuccess(int type, String key, JSONObject jsonObject) {
                        // Success is reported as soon as the save is started, without waiting for
                        // its result.
                        String audioPath = audioPrefixUrl + "/" + key;
                        saveAudioUrl(audioPath, file.getPath());

                        pageCallback.onSuccess(0, audioPath);
                    }

                    @Override
                    public void onError(int type, String key) {
                        pageCallback.onSkip(0);
                    }
                });
            }
        };

        Function<Boolean, ObservableSource<File>> fileFunction = (Boolean aBoolean) -> {
            ObservableSource<File> fileObservableSource;
            if (aBoolean) {
                fileObservableSource = fileObservable(updateFile);
            } else {
                // A false token result becomes an exception so it reaches fail and is reported as
                // a skip.
                throw new Exception();
            }

            return fileObservableSource;
        };
        Consumer<Throwable> fail = (throwable -> {
            throwable.printStackTrace();
            pageCallback.onSkip(0);
        });
        requestAudioToken()
                .flatMap(fileFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, fail);
    }

    /**
     * Only this method writes the flag, so after a cancel it must be set back to false before a
     * new page walk.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
