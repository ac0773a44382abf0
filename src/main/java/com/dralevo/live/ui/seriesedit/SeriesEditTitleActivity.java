/*
 * Single-field editor for a series title, with a counter out of 30 characters. The release button
 * is enabled only while the text is non-empty and differs from the original title. Clicking it
 * checks connectivity, then calls presenter.updateTitle, and onSaveComplete closes the screen.
 */
package com.dralevo.live.ui.seriesedit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.NetworkUtil;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.ToolBarView;

public class SeriesEditTitleActivity extends BaseActivity implements View.OnClickListener, SeriesEditContract.EditView {

    private ToolBarView toolbar;
    private EditText titleInput;
    private TextView countText;
    private Button releaseButton;

    /**
     * Recomputed on every text change, and read by updateReleaseButton.
     */
    private boolean titleChanged;

    /**
     * Stays null until the first text change, and the button cannot be clicked before then because
     * titleChanged starts false.
     */
    private String currentTitle;
    private String originalTitle;

    private SeriesEditPresenter presenter;
    private SeriesDetailInfo seriesInfo;

    public static void launch(Context context, SeriesDetailInfo seriesInfo) {
        Intent intent = new Intent(context, SeriesEditTitleActivity.class);
        intent.putExtra("eries_detail_entity", seriesInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_title;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // No presenter is handed to the base class; this screen builds its own SeriesEditPresenter
        // in initData.
        return null;
    }

    @Override
    protected void initView() {
        titleInput = (EditText) findView(R.id.et_title);
        countText = (TextView) findView(R.id.tv_text_num);
        releaseButton = (Button) findView(R.id.btn_release);
        toolbar = (ToolBarView) findView(R.id.toolbar);
        toolbar.setCenterText(getString(R.string.series_title));
        KeyboardUtil.showSoftInput2(titleInput, this);
    }

    @Override
    protected void initData() {
        seriesInfo = (SeriesDetailInfo) getIntent().getSerializableExtra("eries_detail_entity");
        presenter = new SeriesEditPresenter(this, seriesInfo.series_id, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper());
        if (!TextUtils.isEmpty(seriesInfo.series_title)) {
            originalTitle = seriesInfo.series_title;
            titleInput.setText(seriesInfo.series_title);
            // Puts the cursor at the end of the title, capped at 30. A 40-character title puts it
            // at position 30.
            if (seriesInfo.series_title.length() <= 30) {
                titleInput.setSelection(seriesInfo.series_title.length());
            } else {
                titleInput.setSelection(30);
            }
            updateCountText(seriesInfo.series_title);
            updateReleaseButton();
        } else {
            updateReleaseButton();
        }
    }

    @Override
    protected void initListener() {
        titleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currentTitle = charSequence.toString();
                // Typing the original text back makes titleChanged false again, and clearing the
                // field also disables release.
                if (!TextUtils.isEmpty(currentTitle) && !currentTitle.equals(originalTitle)) {
                    titleChanged = true;
                } else {
                    titleChanged = false;
                }
                updateCountText(currentTitle);
                updateReleaseButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        releaseButton.setOnClickListener(this);
    }

    private void updateReleaseButton() {
        if (titleChanged) {
            releaseButton.setEnabled(true);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course);
        } else {
            releaseButton.setEnabled(false);
            releaseButton.setBackgroundResource(R.drawable.shape_release_course_disable);
        }
    }

    /**
     * An empty title shows "0/30" in the accent colour. Titles under 30 characters also use the
     * accent colour and 30 or more use the warning colour: 29 shows "29/30" in accent and 31 shows
     * "31/30" in warning.
     */
    private void updateCountText(String title) {
        if (TextUtils.isEmpty(title)) {
            countText.setText("0/30");
            countText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if (title.length() < 30) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.format("%s/30", title.length()));
                countText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.format("%s/30", title.length()));
                countText.setTextColor(ContextCompat.getColor(this, R.color.text_warn));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the release button has this listener, so the view id is not checked. Without a
        // connection it shows a toast and returns before calling the presenter.
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showToast(this, R.string.network_error);
            return;
        }
        presenter.updateTitle(currentTitle);
    }

    @Override
    public void onSaveComplete() {
        finish();
    }
}
