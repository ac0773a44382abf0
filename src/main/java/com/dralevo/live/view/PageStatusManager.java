/*
 * Lays a full-size overlay over a parent view that shows one of three page states (loading, empty
 * or error) or hides itself once content is ready. The Builder inflates the three state layouts,
 * and build() creates the manager and attaches its overlay. setupViews() stacks the state views in
 * one FrameLayout, hides them all, and looks up the image, text and button inside the empty and
 * error layouts so the fluent setters can restyle them. showState() is the only switch between
 * states; it hides every state view before showing the requested one.
 */
package com.dralevo.live.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.live.R;

import java.util.ArrayList;
import java.util.List;

public class PageStatusManager {

    /**
     * The FrameLayout that holds all three state views; build() attaches it to the page, and
     * showState() toggles its visibility.
     */
    private View container;
    private Context context;

    private View loadingView;
    private View emptyView;
    private View errorView;

    /*empty*/
    private ImageView emptyImage;
    private TextView emptyDesc;
    private TextView emptyButton;

    /*error*/
    private ImageView errorImage;
    private TextView errorDesc;
    private Button errorButton;

    /**
     * Views that the overlay must not cover; the sum of their measured heights becomes the
     * overlay's top padding.
     */
    private List<View> contentViews;

    /**
     * Reached only through Builder.build(), which attaches the overlay after this returns.
     */
    private PageStatusManager(@NonNull Builder builder) {
        this.context = builder.activity;
        this.loadingView = builder.loadingView;
        this.emptyView = builder.emptyView;
        this.errorView = builder.errorView;
        this.contentViews = builder.contentViews;
        setupViews();
    }

    private void setupViews() {
        // The three views are stacked in one FrameLayout, and all of them start GONE along with
        // the container, so nothing shows until showState() is called.
        FrameLayout flayout = new FrameLayout(context);

        flayout.addView(loadingView);
        flayout.addView(errorView);
        flayout.addView(emptyView);

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        this.container = flayout;
        this.container.setVisibility(View.GONE);

        // Swallow clicks so they don't reach the views underneath
        View.OnClickListener listener = v -> {
        };

        loadingView.setOnClickListener(listener);
        errorView.setOnClickListener(listener);
        emptyView.setOnClickListener(listener);


        // Heights are only known after layout, so the padding waits for the first global layout
        // pass of the first content view.
        if (contentViews.size() > 0) {
            View firstContent = contentViews.get(0);
            firstContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Example: content views of 48px and 120px measure to 168px, so the overlay's
                    // content starts 168px below its top edge.
                    int paddingHeight = 0;
                    for (View view : contentViews) {
                        paddingHeight += view.getMeasuredHeight();
                    }
                    container.setPadding(0, paddingHeight, 0, 0);
                    // The listener removes itself so the padding is computed once and later
                    // layouts don't change it.
                    firstContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }


        /*空页面*/
        emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty);
        emptyDesc = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        emptyButton = (TextView) emptyView.findViewById(R.id.tv_empty_btn);

        /*错误页面*/
        errorImage = (ImageView) errorView.findViewById(R.id.iv_page_error);
        // findViewById returns null if a custom layout set through the Builder lacks these ids, so
        // most setters check for null before use.
        errorDesc = (TextView) errorView.findViewById(R.id.tv_page_error);
        errorButton = (Button) errorView.findViewById(R.id.btn_page_error);

    }

    /**
     * A resource id of 0 or below is ignored and the current image stays.
     */
    public PageStatusManager setEmptyImageRes(@DrawableRes int resId) {
        if (resId > 0 && emptyImage != null) {
            emptyImage.setImageResource(resId);
        }
        return this;
    }

    public PageStatusManager setEmptyDesc(CharSequence empty) {
        if (emptyDesc != null) {
            emptyDesc.setText(empty);
        }
        return this;
    }

    /**
     * Null or empty text hides the button, but the text and listener are still applied, so later
     * visibility changes show the last values.
     */
    public PageStatusManager setEmptyButton(CharSequence text, View.OnClickListener listener) {
        emptyButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        emptyButton.setText(text);
        emptyButton.setOnClickListener(listener);
        return this;
    }

    public PageStatusManager setEmptyDescRes(@StringRes int resId) {
        if (resId > 0 && emptyDesc != null) {
            emptyDesc.setText(resId);
        }
        return this;
    }

    public PageStatusManager setErrorImageRes(@DrawableRes int resId) {
        if (resId > 0 && errorImage != null) {
            errorImage.setImageResource(resId);
        }
        return this;
    }

    public PageStatusManager setErrorDesc(CharSequence error) {
        if (errorDesc != null) {
            errorDesc.setText(error);
        }
        return this;
    }


    /**
     * SUCCESS means the real content is ready, so no overlay is shown.
     */
    public enum PageState {
        LOADING, EMPTY, ERROR, SUCCESS
    }

    /**
     * All three state views are hidden first, so at most one is visible afterwards whatever the
     * previous state was.
     */
    public void showState(PageState state) {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        switch (state) {
            case LOADING:
                container.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case EMPTY:
                container.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                container.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.VISIBLE);
                break;
            // Hiding the container also hides whichever child stays inside it, so the child's own
            // visibility is left untouched.
            case SUCCESS:
                container.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The constructor fills in default layouts, and the set*Layout calls replace them before
     * build().
     */
    public static final class Builder {
        Activity activity;
        View loadingView;
        View emptyView;
        View errorView;
        private LayoutInflater inflater;
        private ViewGroup parent;

        /**
         * Inflating with a null root means layout_ attributes on the layout's root element are not
         * applied; the FrameLayout's default params are used instead.
         */
        public Builder setLoadingLayout(@LayoutRes int layoutId) {
            if (layoutId > 0) {
                this.loadingView = inflater.inflate(layoutId, null);
            }
            return this;
        }


        public Builder setEmptyLayout(@LayoutRes int layoutId) {
            if (layoutId > 0) {
                this.emptyView = inflater.inflate(layoutId, null);
            }
            return this;
        }

        public Builder setErrorLayout(@LayoutRes int layoutId) {
            if (layoutId > 0) {
                this.errorView = inflater.inflate(layoutId, null);
            }
            return this;
        }

        List<View> contentViews;

        /**
         * The parent's context is cast to Activity, so a parent built on any other Context throws
         * ClassCastException here.
         */
        public Builder(@NonNull ViewGroup parent) {
            this.activity = (Activity) parent.getContext();
            this.parent = parent;
            this.inflater = LayoutInflater.from(activity);
            this.contentViews = new ArrayList<>();
            this.setLoadingLayout(R.layout.layout_page_load)
                    .setEmptyLayout(R.layout.layout_emptyview)
                    .setErrorLayout(R.layout.layout_page_error);
        }

        public PageStatusManager build() {
            PageStatusManager psm = new PageStatusManager(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The overlay matches the parent's size; without a parent it is added to the
            // activity's content instead.
            if (parent != null) {
                parent.addView(psm.container, lp);
            } else {
                activity.addContentView(psm.container, lp);
            }
            return psm;
        }
    }
}
