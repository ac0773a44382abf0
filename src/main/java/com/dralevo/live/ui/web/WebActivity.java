/*
 * Shows one web page in a WebView and links it to the app through a JavaScript bridge named
 * qnLive. initData adds the language and access token to the launch URL, records its host in
 * pageHost and loads it with the auth headers. PageClient reloads same-host links with those
 * headers, sends the token into the page and sends other hosts to an outside activity. Page calls
 * into JsInterface to pick an image, open activities or show share dialogs. A picked image goes
 * through onActivityResult, handleImage, an optional crop, then uploadCover, and its upload result
 * goes back to the page.
 */
package com.dralevo.live.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.locale.LanguageManager;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.ui.shop.houtai.ShopIncomeActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageCropper;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.util.upload.UploadEngine;
import com.dralevo.live.view.ToolBarView;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ChromeClient chromeClient;
    private Map<String, String> headers;
    private ToolBarView toolbar;
    private ProgressBar progressBar;
    private ImageView shareButton;
    /**
     * Output of the crop started in handleImage. It is read back when result 102 arrives, so it
     * must keep its value until then.
     */
    private Uri imageUri;
    /**
     * Host of the final launch URL, set once in initData. While it is null, isPageHost returns
     * false for every URL.
     */
    private String pageHost;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blanks the page and detaches both clients before destroy, then nulls the field so the
        // upload success callback skips its late call into the page.
        webView.stopLoading();
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        toolbar = findView(R.id.toolbar);
        webView = (WebView) findView(R.id.web_view);
        progressBar = findView(R.id.progressbar);
        setupWebView();
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        settings.setSupportMultipleWindows(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String userAgent = settings.getUserAgentString();
        // Every request from this WebView carries the stock user agent with this suffix appended.
        settings.setUserAgentString(userAgent + "; stingninglive");

        chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PageClient());
        // Page script reaches the JsInterface methods through a global named qnLive; the share
        // button's click also goes through it.
        webView.addJavascriptInterface(new JsInterface(), "qnLive");
    }

    @Override
    protected void initData() {
        initHeaders();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setCenterText(title);
        }
        toolbar.setLeftIcon(R.mipmap.icon_nav_close);
        shareButton = toolbar.getIvTitleRight();
        // The share button shows only when the "button" extra is true, and stays disabled until
        // PageClient.onPageFinished.
        boolean shareVisible = getIntent().getBooleanExtra("button", false);
        if (shareVisible) {
            shareButton.setImageResource(R.mipmap.icon_share);
            shareButton.setVisibility(View.VISIBLE);
            // Enabled once the page has finished loading
            shareButton.setEnabled(false);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        String url = intent.getStringExtra("url");
        if (url.contains("?")) {
            url += "&language=" + LanguageManager.getCurrentLanguage().locale.toString();
        } else {
            url += "?language=" + LanguageManager.getCurrentLanguage().locale.toString();
        }
        url += "&access_token=" + CommonDataManager.getInstance().getUserInfoCache().getAccessToken() + "&device_type=android";
        // The token value, up to the next '&', is masked before logging.
        LogUtil.debug(tag, " webView url  =>" + url.replaceAll("access_token=[^&]*", "access_token=***"));
        pageHost = Uri.parse(url).getHost();
        webView.loadUrl(url, headers);
    }

    /**
     * Compares hosts ignoring case. A URL whose scheme has no host parses to a null host, and
     * equalsIgnoreCase(null) is false.
     */
    private boolean isPageHost(String url) {
        if (url == null || pageHost == null) {
            return false;
        }
        return pageHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private void initHeaders() {
        headers = new HashMap<>();
        headers.put("accessToken", CommonDataManager.getInstance().getUserInfoCache().getAccessToken());
        headers.put("osPlatform", "android");
    }

    @Override
    protected void initListener() {
        // Runs page script that passes the result of the page's getShareParams() to the bridge's
        // one-argument showThirdShareDialog.
        shareButton.setOnClickListener(view -> webView.loadUrl("javascript:qnLive.showThirdShareDialog(getShareParams());"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when no earlier page
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 100 comes from openGallery and 102 from the crop in handleImage. The gallery is
            // limited to one image, so only the first path is used.
            if (requestCode == 100) {//相册获取
                List<String> lists = data.getStringArrayListExtra("select_result");
                if (lists.size() > 0) {
                    handleImage(new File(lists.get(0)));
                }
            } else if (requestCode == 102) {
                // The crop writes to imageUri, which handleImage set before starting it.
                String cropImg = FileUtil.getPathFromUri(this, imageUri);
                uploadCover(cropImg);
            }
        }
    }

    // Images of at least 500x500 are cropped square first, smaller ones are uploaded directly
    private void handleImage(File file) {
        // A missing file or an image whose size can't be decoded is dropped without any feedback.
        // Example: 800x600 is cropped, while 800x400 is uploaded as is because its height is under
        // 500.
        if (file.exists()) {
            ImageSizeUtils.ImageSize imageSize = ImageSizeUtils.decodeImageSize(file.getAbsolutePath());
            if (imageSize != null) {
                if (imageSize.width >= 500 && imageSize.height >= 500) {
                    Uri uri = Uri.fromFile(file);
                    String suffix = FileUtil.getFileExtension(file.getAbsolutePath());
                    // Names the crop output by the current millis, keeping the source extension.
                    String picturePath = StorageUtils.getImagesDir() + File.separator + System.currentTimeMillis() + "." + suffix;
                    imageUri = Uri.fromFile(new File(picturePath));
                    // Crops to a 1:1 ratio, and its result comes back to onActivityResult as
                    // request 102.
                    ImageCropper.startCrop(this, uri, imageUri, false, 1, 1, 102);
                } else {
                    uploadCover(file.getAbsolutePath());
                }
            }
        }
    }

    private void uploadCover(String s) {
        // The token request gates the upload. When it reports false the mapper returns null, which
        // RxJava 2 turns into an error, so onError runs and no upload starts.
        UploadEngine.getInstance().requestImageToken().map(new Function<Boolean, Object>() {
            @Override
            public Object apply(@NonNull Boolean success) throws Exception {
                return success ? s : null;
            }
        }).observeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                upload((String) o);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }

            public void upload(String filePath) {
                UploadEngine.getInstance().uploadImage(new File(filePath), new UploadEngine.PageCallback() {
                    @Override
                    public void onProgress(int index, double percent) {
                        Log.d(tag, "上传封面进度: " + percent);
                    }

                    @Override
                    public void onSkip(int index) {
                        Log.d(tag, "上传封面失败");
                    }

                    @Override
                    public void onSuccess(int index, String content) {
                        Log.d(tag, "上传封面成功");
                        if (webView != null) {
                            // Hands the upload result string to the page's getAndroidImgUrl
                            // function.
                            webView.loadUrl("javascript:getAndroidImgUrl('" + content + "')");
                        }
                    }
                });
            }
        });
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.debug("MyWebViewClient", "onPageStarted: url = " + String.valueOf(url).replaceAll("access_token=[^&]*", "access_token=***"));
            if (view.canGoBack()) {
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug("MyWebViewClient", "shouldOverrideUrlLoading: url = " + String.valueOf(url).replaceAll("access_token=[^&]*", "access_token=***"));
            // Same-host links are loaded again through loadUrl so the headers map goes with them.
            if (isPageHost(url)) {
                view.loadUrl(url, headers);
            } else {
                // A page of another host opens outside, away from the qnLive bridge
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isPageHost(url)) {
                // Only same-host pages receive the access token through their
                // getAndroidAccessToken function.
                view.loadUrl("javascript:getAndroidAccessToken('" + CommonDataManager.getInstance().getUserInfoCache().getAccessToken() + "')");
            }
            // Enables the share button that initData disabled; when the button is hidden this has
            // no visible effect.
            shareButton.setEnabled(true);
            if (view.canGoBack()) {
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides only at 100; each other value shows it with the current progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title replaces any title that came from the intent.
            toolbar.setCenterText(title);
        }
    }

    private void openGallery() {
        ImageSelector.create()
                .count(1)
                .start(this, 100);
    }

    private void closeActivity() {
        finish();
    }

    private void openCourseDetail(String ld_id, String type) {
        ActivityLauncher.startCourseDetail(this, ld_id, type);
    }

    /**
     * Android calls these bridge methods on a thread other than the UI thread, so the methods that
     * show dialogs post their work with runOnUiThread.
     */
    public class JsInterface {
        @JavascriptInterface
        public void requestGallery() {
            openGallery();
        }

        @JavascriptInterface
        public void toSettingPage() {
            closeActivity();
        }

        @JavascriptInterface
        public void showHelpToast() {
            ToastUtil.showToast(WebActivity.this, R.string.commit_success);
        }

        @JavascriptInterface
        public void showThirdShareDialogToast() {
            ToastUtil.showToast(WebActivity.this, R.string.data_exception);
        }

        @JavascriptInterface
        public void showThirdShareDialog(String shareTitle, String shareContent, String shareUrl) {
            showThirdShareDialog2(shareTitle, shareContent, shareUrl);
        }

        @JavascriptInterface
        public void showThirdShareDialog(String info) {
            // The JSON is parsed and the dialog shown on the UI thread.
            runOnUiThread(() -> shareWithInfo(info));
        }

        @JavascriptInterface
        public void toCourseDetailPage(String ld_id, String liveType) {
            openCourseDetail(ld_id, liveType);
        }

        @JavascriptInterface
        public void toLectureLivePage(String courseId) {
            ActivityLauncher.startLecturerLive(WebActivity.this, courseId);
        }

        @JavascriptInterface
        public void showAndroidShareDialog(String shareTitle, String shareUrl) {
            runOnUiThread(() -> showAndroidShareDialog2(shareTitle, shareUrl));
        }

        @JavascriptInterface
        public void toShopIncomeRecordPage() {
            startActivity(new Intent(WebActivity.this, ShopIncomeActivity.class));
        }
    }

    public void showThirdShareDialog2(String shareTitle, String shareContent, String shareUrl) {
    }

    /**
     * Malformed JSON is caught and only printed, and no dialog appears.
     */
    public void shareWithInfo(String info) {
        try {
            Gson gson = new Gson();
            ShareInfoEntity entity = gson.fromJson(info, ShareInfoEntity.class);
            DialogFactory.getInstance().showShareDialog(WebActivity.this, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAndroidShareDialog2(String shareTitle, String shareUrl) {
        // Only title and share_url are filled; other fields keep the entity's defaults.
        ShareInfoEntity entity = new ShareInfoEntity();
        entity.title = shareTitle;
        entity.share_url = shareUrl;
        DialogFactory.getInstance().showShareDialog(this, entity);
    }
}
