/*
 * Core editing logic for the introduction. It keeps the ordered body items and converts between
 * them and a JSON array whose leading text element is the header text. loadItems splits stored
 * content into header and body, and buildContent and submit rebuild the array with the trimmed
 * header text first. For submission, uploadItem and uploadNext walk that copy one index at a time,
 * uploading local images before handing the final JSON to the subclass's saveRemark.
 */
package com.dralevo.live.ui.modify.introedit;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.live.R;
import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.upload.UploadEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class IntroEditPresenterBase extends BasePresenter implements IntroEditContract.IntroEditPresenterApi {

    protected IntroEditContract.IntroEditView view;
    private final List<IntroEditBean> items;
    private final Gson gson;

    public IntroEditPresenterBase(IntroEditContract.IntroEditView view) {
        this.view = view;
        items = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public void loadItems(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                List<IntroEditBean> data = gson.fromJson(json, new TypeToken<List<IntroEditBean>>() {
                }.getType());
                // A leading text element becomes the header text and is removed, so [text "Hi",
                // image] sets the header to "Hi" and loads only the image as a body item; an empty
                // array changes nothing.
                if (data.size() > 0) {
                    if (IntroEditBean.TYPE_TEXT.equals(data.get(0).type)) {
                        view.setRemark(data.get(0).content);
                        data.remove(0);
                    }
                    items.addAll(data);
                    view.refreshList();
                }
            } catch (Exception e) {
                // Content that cannot be parsed as a list of items is treated as plain text and
                // shown in the header.
                view.setRemark(json);
            }
        }
    }

    @Override
    public final void addText() {
        IntroEditBean item = new IntroEditBean();
        item.type = IntroEditBean.TYPE_TEXT;
        items.add(item);
        view.refreshList();
    }

    @Override
    public final void addImage(String path) {
        IntroEditBean item = new IntroEditBean();
        item.type = IntroEditBean.TYPE_IMAGE;
        item.content = path;
        items.add(item);
        view.refreshList();
    }

    @Override
    public final void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            view.refreshList();
        }
    }

    @Override
    public final List<IntroEditBean> getItems() {
        return items;
    }

    @Override
    public boolean isTextUnderLimit(int limit) {
        int count = 0;
        for (IntroEditBean item : items) {
            count = IntroEditBean.TYPE_TEXT.equals(item.type) ? count + 1 : count;
        }
        // The comparison is strict: with a limit of 12, adding is allowed at 11 existing items of
        // that type and refused at 12.
        return count < limit;
    }

    @Override
    public boolean isImageUnderLimit(int limit) {
        int count = 0;
        for (IntroEditBean item : items) {
            count = IntroEditBean.TYPE_IMAGE.equals(item.type) ? count + 1 : count;
        }
        return count < limit;
    }

    @Override
    public String buildContent() {
        // Works on a copy so the header item never enters the edited list, and returns "" only
        // when both header and body are empty. Unlike submit, it keeps blank body text and local
        // image URIs as they are.
        List<IntroEditBean> data = new ArrayList<>(items);
        String headText = view.getInputText();
        if (TextUtils.isEmpty(headText)) {
            if (data.size() == 0) {
                return "";
            }
        } else {
            IntroEditBean headItem = new IntroEditBean();
            headItem.type = IntroEditBean.TYPE_TEXT;
            headItem.content = headText;
            data.add(0, headItem);
        }
        return gson.toJson(data, new TypeToken<List<IntroEditBean>>() {
        }.getType());
    }

    @Override
    public void submit() {
        List<IntroEditBean> data = new ArrayList<>(items);
        String headText = view.getInputText();
        if (TextUtils.isEmpty(headText)) {
            if (data.size() == 0) {
                saveRemark("");
                return;
            }
        } else {
            IntroEditBean headItem = new IntroEditBean();
            headItem.type = IntroEditBean.TYPE_TEXT;
            headItem.content = headText;
            data.add(0, headItem);
        }
        view.showProgress(view.getString(R.string.uploading), false);
        uploadItem(data, 0);
    }

    private void uploadItem(List<IntroEditBean> data, int position) {
        // Precondition: position is a valid index into data. submit starts at 0 on a non-empty
        // list, and uploadNext checks the bound before each later call.
        final IntroEditBean item = data.get(position);
        // Only images still pointing at a local content or file URI are uploaded; other image
        // content is kept as it is.
        if (IntroEditBean.TYPE_IMAGE.equals(item.type) && (item.content.startsWith("content") || item.content.startsWith("file"))) {
            final String path = view.getPathFromUri(item.content);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                final int index = position;
                uploadFile(path, new UploadEngine.PageCallback() {
                    @Override
                    public void onProgress(int per, double percentage) {

                    }

                    @Override
                    public void onSkip(int per) {
                        view.showToast(view.getString(R.string.upload_pic_fail, path));
                        // After the removal, the next item slides into the same index, so the
                        // chain resumes at index rather than index + 1.
                        data.remove(index);
                        uploadNext(data, index);
                    }

                    @Override
                    public void onSuccess(int per, String serverPath) {
                        // The local URI is replaced by the server path in the copy that is
                        // serialized at the end.
                        item.content = serverPath;
                        uploadNext(data, index + 1);
                    }
                });
            } else {
                view.showToast(view.getString(R.string.file_not_find, path));
                data.remove(position);
                uploadNext(data, position);
            }
        } else {
            if (IntroEditBean.TYPE_TEXT.equals(item.type)) {
                // Blank text items are dropped and the others trimmed. For [text "a ", local
                // image, text "  "], index 0 is trimmed to "a" and index 1 uploads. The blank item
                // at index 2 is then removed, leaving a size of 2, so uploadNext ends the chain
                // and saves two items.
                if (TextUtils.isEmpty(item.content) || TextUtils.isEmpty(item.content.trim())) {
                    data.remove(position);
                } else {
                    item.content = item.content.trim();
                    position++;
                }
            } else {
                position++;
            }
            uploadNext(data, position);
        }
    }

    private void uploadNext(List<IntroEditBean> data, int next) {
        if (next < data.size()) {
            uploadItem(data, next);
        } else {
            view.dismissProgress();
            String remark = gson.toJson(data, new TypeToken<List<IntroEditBean>>() {
            }.getType());
            saveRemark(remark);
        }
    }

    /**
     * 上传照片
     */
    private void uploadFile(final String originPath, final UploadEngine.PageCallback callback) {
        UploadEngine.getInstance().requestImageToken()
                    .map(aBoolean -> {
                        String path = null;
                        // A false token result leaves path null, which the subscriber treats as a
                        // skip. A stream error is also reported as a skip, so the chain moves on
                        // to the next item.
                        if (aBoolean) {
                            path = originPath;
                        }
                        return path;
                    })
                    .observeOn(ServiceProvider.getHttpHelper().mainThreadScheduler())
                    .subscribe(path -> {
                        if (TextUtils.isEmpty(path)) {
                            callback.onSkip(0);
                        } else {
                            UploadEngine.getInstance().uploadImage(new File(path), callback);
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        callback.onSkip(0);
                    });
    }

    public abstract void saveRemark(String remark);

}
