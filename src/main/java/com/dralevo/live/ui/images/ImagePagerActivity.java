/*
 * Shows a list of image URLs or local file paths as a full-screen swipeable pager, starting at a
 * given index, with a page counter and a row of dot indicators. initData reads the intent extras
 * and builds one view per page on demand. It also wires the page-change listener that keeps the
 * counter and dots in step with the current page. Each page uses a subsampling view for images
 * whose size UrlUtils.isInvalidImageSize flags and a zoomable PhotoView otherwise, and a tap
 * closes the screen. The save button and a long-press menu both go through saveImage, which
 * downloads the current image with Glide and copies it into a public folder on a background
 * scheduler.
 */
package com.dralevo.live.ui.images;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.ImageSizeUtils;
import com.dralevo.live.util.PriceUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.UrlUtils;
import com.dralevo.live.view.photoview.PhotoView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 */
public class ImagePagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout pointContainer;
    private TextView saveButton;
    private TextView pageText;
    /**
     * Set once in initData from the "imgs" extra and shared by the adapter, the listeners and
     * saveImage.
     */
    private ArrayList<String> imageUrls;
    private int position;
    /**
     * Read from the "type" extra; 1 hides the dot row. start never sets it, so screens opened
     * through start show the dots.
     */
    private int type;
    /**
     * One dot per image, in image order; the current page's dot is disabled so its selector
     * drawable marks it.
     */
    private List<View> dotViews = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_pager;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // Full-screen is set on the window here and cleared in onDestroy before the activity is
        // torn down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pointContainer = (LinearLayout) findViewById(R.id.ll_point);
        saveButton = (TextView) findViewById(R.id.tv_save_pic);
        pageText = (TextView) findViewById(R.id.tv_page);
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        imageUrls = intent.getStringArrayListExtra("imgs");
        // Without a list there is nothing to page, so the screen closes instead of showing an
        // empty pager.
        if (imageUrls == null) {
            finish();
            return;
        }

        position = intent.getIntExtra("position", 0);
        type = intent.getIntExtra("type", 0);

        if (type == 1) {
            pointContainer.setVisibility(View.GONE);
        }

        // Addition happens before concatenation, so position 2 of 5 images shows "3/5".
        pageText.setText(position + 1 + "/" + imageUrls.size());

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageUrls != null ? imageUrls.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                String url = imageUrls.get(position);
                boolean isLargeImg = false;
                // Any string containing "http" is treated as remote; everything else goes to the
                // local-file branch.
                if (!PriceUtil.isEmpty(url) && url.contains("http")) {
                    url = UrlUtils.formatUrl(url);
                    // The size check needs both the h and w query parameters; if either is
                    // missing, the image is treated as normal.
                    String strH = Uri.parse(url).getQueryParameter("h");
                    String strW = Uri.parse(url).getQueryParameter("w");
                    if (!TextUtils.isEmpty(strH) && !TextUtils.isEmpty(strW)) {
                        isLargeImg = UrlUtils.isInvalidImageSize(strW, strH);
                    }
                } else { // 本地文件
                    // The size is read from the file; a decoding failure leaves isLargeImg false,
                    // so the image falls back to the PhotoView.
                    try {
                        ImageSizeUtils.ImageSize size = ImageSizeUtils.decodeImageSize(url);
                        String strH = String.valueOf(size.height);
                        String strW = String.valueOf(size.width);
                        if (!TextUtils.isEmpty(strH) && !TextUtils.isEmpty(strW)) {
                            isLargeImg = UrlUtils.isInvalidImageSize(strW, strH);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                View retView;

                // SubsamplingScaleImageView loads the image in tiles, suited to images too large
                // or too long to decode at once.
                if (isLargeImg) { // 长图
                    retView = new SubsamplingScaleImageView(ImagePagerActivity.this);

                    ImageLoader.loadLargeImage(ImagePagerActivity.this, url, ((SubsamplingScaleImageView) retView));
                } else {
                    retView = new PhotoView(ImagePagerActivity.this);
                    ((PhotoView) retView).init();

                    ImageLoader.loadImageFitCenter(ImagePagerActivity.this, url, ((ImageView) retView));
                }

                retView.setOnLongClickListener(longClickListener);
                // Tapping any page closes the viewer.
                retView.setOnClickListener(v -> finish());

                container.addView(retView);
                return retView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // ViewPager calls this for pages it drops; removing the view keeps the container
                // in step with instantiateItem.
                container.removeView((View) object);
            }

            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<String> strings = new ArrayList<String>();
                    strings.add(getString(R.string.save_image));
                    DialogFactory.getInstance().showListDialog(ImagePagerActivity.this, null, strings,
                            position -> {
                                // Entry 0 is the only entry, save_image; the save targets the
                                // pager's current item, the page on screen.
                                if (position == 0) {
                                    int index = viewPager.getCurrentItem();
                                    String url = imageUrls.get(index);
                                    saveImage(url);
                                }
                            });
                    return false;
                }
            };
        });
        // The page listener is attached only after this jump, so the initial counter text and
        // initial dot are set by hand rather than by onPageSelected.
        viewPager.setCurrentItem(position);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageText.setText((position + 1) + "/" + imageUrls.size());
                // 更新轮播图小圆点
                for (View view : dotViews) {
                    view.setEnabled(true);
                }
                // The guard skips marking when the index has no dot.
                if (position < dotViews.size()) {
                    dotViews.get(position).setEnabled(false);
                }
            }
        });

        dotViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            View dotView = new View(this);
            dotView.setBackgroundResource(R.drawable.selector_banner_dot);
            // Dot size and right-hand gap come from dimension resources, converted to whole pixels
            // by truncation.
            int pointSize = (int) getResources().getDimension(R.dimen.d_4dp);
            int pointMargin = (int) getResources().getDimension(R.dimen.d_10dp);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);
            params.rightMargin = pointMargin;

            dotViews.add(dotView);
            pointContainer.addView(dotView, params);
        }
        // Marks the starting page's dot, since onPageSelected is not called for the initial item.
        if (dotViews.size() > position) {
            dotViews.get(position).setEnabled(false);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whichever page is showing when the button is pressed.
                int index = viewPager.getCurrentItem();
                String url = imageUrls.get(index);
                saveImage(url);
            }
        });
    }

    private void saveImage(String url) {
        // downloadOnly hands back the file Glide downloaded, not a decoded bitmap, so the
        // downloaded bytes are what get copied.
        Glide.with(this)
                .load(url)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        saveFile(resource, glideAnimation);
                    }

                    public void saveFile(File resource, GlideAnimation<? super File> glideAnimation) {
                        // 保存文件
                        Observable
                                .just(resource)
                                .map(resource1 -> {
                                    File pic = null;
                                    try {
                                        // Files go into a QNLive folder at the root of external
                                        // storage, created on first save.
                                        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "QNLive");
                                        if (!wallpaperDirectory.exists()) {
                                            wallpaperDirectory.mkdirs();
                                        }
                                        // The file name is the current time in milliseconds plus
                                        // .jpg, so repeated saves of one image make separate
                                        // files.
                                        String fileName = System.currentTimeMillis() + ".jpg";
                                        pic = new File(wallpaperDirectory, fileName);
                                        FileUtil.copyFile(resource1, pic);
                                        // The copy is also registered with MediaStore, and a scan
                                        // broadcast is sent so gallery apps can list it.
                                        MediaStore.Images.Media.insertImage(getContentResolver(), pic.getAbsolutePath(), fileName, null);
                                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pic)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure in copying or registering yields null, which
                                        // ends in the save_fail toast.
                                        pic = null;
                                    }
                                    return pic;
                                })
                                .subscribeOn(ServiceProvider.getHttpHelper().ioScheduler())
                                .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                                .subscribe((Consumer<File>) pic -> {
                                    if (pic != null) {
                                        ToastUtil.showToast(ImagePagerActivity.this, getString(R.string.save_photo_to) + pic.getPath());
                                    } else {
                                        ToastUtil.showToast(ImagePagerActivity.this, R.string.save_fail);
                                    }
                                }, (Consumer<Throwable>) e -> {
                                    ToastUtil.showToast(ImagePagerActivity.this, R.string.save_fail);
                                });
                    }
                });
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * imgs is cast to ArrayList, so callers must pass an ArrayList or this throws
     * ClassCastException.
     */
    public static void start(Context context, List<String> imgs, int position) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", ((ArrayList<String>) imgs));
        intent.putExtra("position", position);

        context.startActivity(intent);
    }
}
