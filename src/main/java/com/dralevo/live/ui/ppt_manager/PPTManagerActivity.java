/*
 * Screen where a course's slide images are reordered by drag, deleted, added from the device and
 * saved. initData builds the PPTListStore, wraps PPTAdapter for drag and drop, and loads any image
 * URLs passed in the launching intent. The Save button and the back dialog both call submitPPT,
 * which hands the store's live list to PPTManagerPresenter. The presenter then drives the progress
 * dialog and the Save button through the PPTView methods here. A JSON snapshot of the list, taken
 * when intent images load and after a successful save, decides whether leaving asks to save first.
 */
package com.dralevo.live.ui.ppt_manager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.R;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.json.JsonUtils;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.multi_image_selector.ImageSelector;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.view.ToolBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:PPT管理界面
 */
public class PPTManagerActivity extends BaseActivity implements View.OnClickListener, PPTManagerContract.PPTView {

    /**
     * Layout and list wiring happen in initView and initData; initListeners records the state
     * that back navigation compares against.
     */
    private RecyclerView recyclerView;
    private TextView selectImageText;
    private RecyclerView.Adapter wrappedAdapter;
    private Dialog progressDialog2;

    private PPTListStore pptData;
    private PPTManagerPresenter presenter;
    private ToolBarView toolBar;
    private RecyclerViewDragDropManager dragDropManager;

    /**
     * Ceiling on slides in the list; each picker round is further capped at 9.
     */
    private int maxImageCount = 50;
    /**
     * Gson JSON of the list taken by initListeners; while it is null, back never prompts.
     */
    private String savedState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ppt_manager;
    }

    @Override
    protected BasePresenter2 createPresenter() {
        // Course id from the launching intent; the presenter sends it with the saved slide list.
        String courseId = getIntent().getStringExtra("course_id");
        presenter = new PPTManagerPresenter(this, ServiceProvider.getHttpHelper(), ServiceProvider.getLiveApi(), courseId);
        return presenter;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        selectImageText = (TextView) findView(R.id.tv_select_image);
        toolBar = (ToolBarView) findView(R.id.toolbar);

        toolBar.setLeftText(getString(R.string.cancel));
        toolBar.setRightText(getString(R.string.save));
        toolBar.setLeftClickListener(this);
        toolBar.setRightClickListener(this);

        // The empty view over rl_root stays until updateButtonState finds slides.
        showEmptyView(R.id.rl_root, R.layout.layout_emptyview, getString(R.string.click_add_pic), R.mipmap.image_ppt);
    }

    @Override
    protected void initData() {
        // Two columns; PPTAdapter makes the header span both.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);


        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));

        // Drags start only after a 300 ms long press, never on plain movement.
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setInitiateOnMove(false);

        dragDropManager.setLongPressTimeout(300);
        // Makes the library ask PPTAdapter.onCheckCanDrop, which keeps drops off the header.
        dragDropManager.setCheckCanDropEnabled(true);

        // show empty view
        setEmptyVisible(true);

        pptData = new PPTListStore();
        PPTAdapter pptAdapter = new PPTAdapter(this, pptData);
        // From here on, notifications go to the wrapped adapter, since that is the adapter the
        // RecyclerView holds.
        wrappedAdapter = dragDropManager.createWrappedAdapter(pptAdapter);

        DraggableItemAnimator animator = new DraggableItemAnimator();

        // Set before the adapter so it is present when PPTAdapter.onAttachedToRecyclerView(RecyclerView) looks it up to
        // make the header row full width.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop or later draws shadows natively; older versions need the shadow decoration.
            recyclerView.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3)));
        }

        dragDropManager.attachRecyclerView(recyclerView);

        // URLs from the intent are the starting list; the snapshot is taken only when they are
        // present.
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        if (images != null) {
            pptData.addImageUrls(images);
            initListeners();
        }
        updateButtonState();
        wrappedAdapter.notifyDataSetChanged();


        // Removes the slide, then refreshes the whole grid, since positions after it shift and
        // removing the last slide also hides the header.
        pptAdapter.setDeleteListener(index -> {
            pptData.removeAt(index);

            wrappedAdapter.notifyDataSetChanged();
            updateButtonState();
        });
    }

    @Override
    public void onPause() {
        // Ends any drag in progress before the activity pauses.
        dragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (dragDropManager != null) {
            // Releases the manager from the RecyclerView; nulling the field keeps the release from
            // running twice.
            dragDropManager.release();
            dragDropManager = null;
        }
    }

    @Override
    protected void initListener() {
        toolBar.ivTitleRight.setOnClickListener(this);
        selectImageText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleLeft:
                onBackPressed();
                break;

            case R.id.btnTitleRight:
            case R.id.ivTitleRight:
                submitPPT(false);
                break;

            case R.id.tv_select_image:
                // Example: with 45 slides, count is 5 and the picker allows 5; with 10 slides,
                // count is 40 and it allows 9. Request code 1 is matched in onActivityResult.
                if (pptData.getCount() >= maxImageCount) {
                    showToast(getString(R.string.ppy_out_limit));
                    return;
                }
                int count = maxImageCount - pptData.getCount();
                int maxSize = count > 9 ? 9 : count;
                ImageSelector.create().count(maxSize).start(this, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker started in onClick with request code 1 are handled; an
        // over-limit batch is dropped whole rather than trimmed.
        if (resultCode == RESULT_OK && requestCode == 1) {
            List<String> newPaths = data.getStringArrayListExtra("select_result");
            if (pptData.getCount() + newPaths.size() > maxImageCount) {//新选中加上原来的不能超过50张
                showToast(getString(R.string.ppy_out_limit));
            } else {
                pptData.addImagePaths(newPaths);
                updateButtonState();
                wrappedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Serialized the same way as in initListeners so the two strings can be compared directly;
        // any reorder, delete or add makes them differ.
        String editState = JsonUtils.getGson().toJson(pptData.getPpts());
        if (savedState != null && !savedState.equals(editState)) {
            DialogFactory.getInstance().showActionDialogWithCallback(PPTManagerActivity.this, null, getString(R.string.ppt_change), getString(R.string.cancel), getString(R.string.save),
                    which -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            submitPPT(true);
                        } else {
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showProgressMessage(String message) {
        // A dialog already on screen only gets its text replaced, which is how upload progress
        // updates arrive.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            TextView tvAlert = (TextView) progressDialog2.findViewById(R.id.tv_progress);
            tvAlert.setText(message);
        } else {
            // The callback only dismisses; the dismiss listener set below then cancels the upload,
            // and it runs on every dismissal, including the one made by dismissProgress.
            progressDialog2 = DialogFactory.getInstance().showMessageDialogWithCallback(this, message, which -> progressDialog2.dismiss());
            if (progressDialog2 != null) {
                progressDialog2.setOnDismissListener(dialogInterface -> presenter.cancelUpload());
            }
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog2 != null) {
            if (progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
            // Nulling forces the next showProgressMessage to build a fresh dialog.
            progressDialog2 = null;
        }
    }

    /**
     * 更新空白按钮状态
     */
    private void updateButtonState() {
        // An empty list shows the empty view and disables Save; otherwise the grid shows and Save
        // is enabled.
        if (pptData.getCount() == 0) {
            setEmptyVisible(true);
            toolBar.btnTitleRight.setEnabled(false);
        } else {
            setEmptyVisible(false);
            toolBar.btnTitleRight.setEnabled(true);
        }
    }

    /**
     * 初始化状态记录
     */
    @Override
    public void initListeners() {
        // Called at load when intent images exist and by the presenter after a save succeeds, so
        // the back check compares against the last loaded or saved list.
        savedState = JsonUtils.getGson().toJson(pptData.getPpts());
    }

    @Override
    public void setSaveEnabled(boolean b) {
        toolBar.btnTitleRight.setEnabled(b);
    }

    private void submitPPT(boolean isFinished) {
        // The flag goes to the presenter through setUploading before the live list is handed over
        // for upload.
        presenter.setUploading(isFinished);
        List<CourseInfoEntity.CoursePPT> ppts = pptData.getPpts();
        presenter.uploadPpts(ppts);
    }


}
