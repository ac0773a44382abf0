/*
 * Shared editing screen for an introduction made of a header text box plus a reorderable list of
 * extra text and image items. The subclass supplies the presenter, which owns the item list. This
 * activity wraps the list adapter with a header (main text and character counter) and a footer
 * (add-text and add-image buttons), and attaches drag reordering. Camera and album results are
 * passed back to the presenter as file URIs. The save button calls presenter.submit, and the
 * presenter reads the header text through getInputText and redraws through refreshList.
 */
package com.dralevo.live.ui.modify.introedit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.util.FileUtil;
import com.dralevo.live.util.KeyboardUtil;
import com.dralevo.live.util.StorageUtils;
import com.dralevo.live.view.ToolBarView;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IntroEditBaseActivity extends BaseActivity implements View.OnClickListener, IntroEditContract.IntroEditView {

    private ToolBarView toolBar;
    private RecyclerView recyclerView;
    private View headerView;
    private View footerView;
    private EditText editText;
    private TextView tipText;
    private HeaderAndFooterWrapper adapter;
    /**
     * Set once in createPresenter and used by initData and initListener, so it must exist before
     * either runs.
     */
    private IntroEditContract.IntroEditPresenterApi presenter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Target file for a pending camera capture. It is kept across recreation in the saved-instance
     * bundle so the result for request 101 can still find it.
     */
    private File photoFile;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_intro_edit;
    }

    @Override
    protected final BasePresenter2 createPresenter() {
        presenter = createIntroPresenter();
        return presenter;
    }

    @Override
    protected void initView() {
        toolBar = findView(R.id.toolbar);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        headerView = getLayoutInflater().inflate(R.layout.inflate_intro_edit_header, recyclerView, false);
        footerView = getLayoutInflater().inflate(R.layout.inflate_intro_edit_footer, recyclerView, false);

        editText = headerView.findViewById(R.id.et_intro_edit_head);
        tipText = headerView.findViewById(R.id.tv_intro_edit_tip);
    }

    @Override
    protected void initData() {
        // The 1024-character cap is enforced by the filter and echoed by the counter, which starts
        // at "0/1024".
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1024)});
        tipText.setText(String.format("0/%s", 1024));

        IntroEditAdapter introAdapter = new IntroEditAdapter(this, presenter.getItems());
        // HeaderAndFooterWrapper shifts body rows down one position for the single header, which
        // is why the item mover subtracts 1 from adapter positions.
        adapter = new HeaderAndFooterWrapper(introAdapter);
        adapter.addHeaderView(headerView);
        adapter.addFootView(footerView);
        recyclerView.setHasFixedSize(true);

        // Moves change data only through IntroEditItemMover. Long-press dragging is off in the
        // callback, so drags start only through the helper returned by getItemTouchHelper.
        IntroEditItemTouchCallback callback = new IntroEditItemTouchCallback(new IntroEditItemMover());
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void setRemark(String text) {
        editText.setText(text);
    }

    @Override
    protected void initListener() {
        footerView.findViewById(R.id.tv_intro_edit_text).setOnClickListener(this);
        footerView.findViewById(R.id.tv_intro_edit_image).setOnClickListener(this);
        toolBar.setRightText(getString(R.string.save)).setRightClickListener(this);
        // The watcher is attached before loadItems runs at the end of this method, so text set
        // from a loaded remark also updates the counter; a 5-character remark shows "5/1024".
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tipText.setText(String.format("%1$s/%2$s", s.length(), 1024));
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtil.hideSoftInputForActivity(IntroEditBaseActivity.this);
                }
            }
        });
        recyclerView.setScrollingTouchSlop(1);

        // Must run after initData has set the adapter, because loading refreshes the list through
        // it.
        presenter.loadItems(getIntent().getStringExtra("course_remark"));
    }

    @Override
    public String getPathFromUri(String uri) {
        return FileUtil.getPathFromUri(this, Uri.parse(uri));
    }

    @Override
    public String getInputText() {
        // Trimmed, so header text made only of whitespace counts as empty when the presenter
        // composes the content.
        return editText.getText().toString().trim();
    }

    @Override
    public final void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_intro_edit_text:
                // The limits count body items only, at most 12 text items and 12 image items, with
                // the header text excluded.
                if (presenter.isTextUnderLimit(12)) {
                    presenter.addText();
                } else {
                    showToast(getString(R.string.max_text_number, 12));
                }
                break;
            case R.id.tv_intro_edit_image:
                if (presenter.isImageUnderLimit(12)) {
                    List<String> options = new ArrayList<>();
                    options.add(getString(R.string.take_photo));
                    options.add(getString(R.string.choose_from_album));
                    DialogFactory.getInstance().showMenuDialog(this, options, which -> {
                        if (which == 0) {
                            // Option 0 is the camera. A timestamp-named JPEG in the images
                            // directory is passed as EXTRA_OUTPUT, and the camera result later
                            // reads that same file.
                            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String imageFileName = System.currentTimeMillis() + ".jpg";
                            photoFile = new File(StorageUtils.getImagesDir(), imageFileName);
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(imageCaptureIntent, 101);
                        } else {
                            // 打开多选图片页面
                            ImageSelector.create()
                                         .count(1)
                                         .start(IntroEditBaseActivity.this, 100);
                        }
                    });

                } else {
                    showToast(getString(R.string.max_pic_number, 12));
                }
                break;
            case R.id.btnTitleRight:
                presenter.submit();
                break;
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // 获取选择结果
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    // Only the first selected path is used, matching the selector's count of 1; an
                    // empty list adds nothing.
                    if (paths.size() > 0) {
                        addImageFile(new File(paths.get(0)));
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // No result data is read for the camera; success is judged by addImageFile
                    // finding the file on disk.
                    addImageFile(photoFile);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reading the same key restores the capture target if the activity was recreated before
        // the camera result arrived.
        String photoPath = savedInstanceState.getString("photo_file");
        if (photoPath != null) {
            photoFile = new File(photoPath);
        }
    }

    private void addImageFile(File imageFile) {
        // A missing file, such as after a cancelled capture, is skipped. Otherwise the image is
        // stored as a file URI string, which the presenter later recognizes by its "file" prefix
        // and resolves with getPathFromUri before uploading.
        if (imageFile.exists()) {
            presenter.addImage(Uri.fromFile(imageFile).toString());
        }
    }

    protected abstract IntroEditContract.IntroEditPresenterApi createIntroPresenter();

    public final IntroEditContract.IntroEditPresenterApi getPresenter() {
        return presenter;
    }

    public final ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    private class IntroEditItemMover extends IntroEditItemTouchCallback.NoOpItemTouchListener {

        @Override
        public void onItemMoved(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Adapter positions are reduced by 1 to skip the header row. Moving adapter position 1
            // to 3 maps to list indices 0 to 2. The swaps (0,1) and then (1,2) leave the item at
            // index 2 and shift the others up by one.
            int fromPos = from.getAdapterPosition() - 1;
            int toPos = to.getAdapterPosition() - 1;
            if (fromPos < toPos) {
                for (int i = fromPos; i < toPos; i++) {
                    Collections.swap(presenter.getItems(), i, i + 1);
                }
            } else {
                for (int i = fromPos; i > toPos; i--) {
                    Collections.swap(presenter.getItems(), i, i - 1);
                }
            }
            adapter.notifyItemMoved(from.getAdapterPosition(), to.getAdapterPosition());
        }
    }
}
