/*
 * Binds the text rows of the intro editor list, used when the bean's type equals TYPE_TEXT. Each
 * bind caps the EditText at 100 characters, swaps the previous WordCountWatcher for a new one, and
 * fills the text and count from the bean. As the user types, the watcher writes the text back into
 * the bean held on the count view's tag, so edits are kept in the list data itself. The order
 * handle and delete button work as in the image row: a long press starts a drag through the host's
 * ItemTouchHelper, and a confirmed delete calls the host presenter's removeItem.
 */
package com.dralevo.live.ui.modify.introedit2;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.common.listener.SimpleTextWatcher;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.ui.modify.introedit.IntroEditBaseActivity;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class IntroTextDelegate implements ItemViewDelegate<IntroEditBean> {

    private IntroEditBaseActivity host;

    public IntroTextDelegate(IntroEditBaseActivity host) {
        this.host = host;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_intro_edit_text;
    }

    @Override
    public boolean isForViewType(IntroEditBean introEditBean, int position) {
        return IntroEditBean.TYPE_TEXT.equals(introEditBean.type);
    }

    @Override
    public void convert(final ViewHolder holder, IntroEditBean introEditBean, int position) {
        ImageView iv_order_change = (ImageView) holder.getView(R.id.iv_order_change);
        EditText et_intro_edit_text = (EditText) holder.getView(R.id.et_intro_edit_text);
        ImageView iv_intro_edit_delete = (ImageView) holder.getView(R.id.iv_intro_edit_delete);
        TextView tv_into_edit_count = (TextView) holder.getView(R.id.tv_into_edit_count);
        // 设置edittext可以输入的最大字符数
        et_intro_edit_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // The watcher finds the bean to update through this tag at change time, so it writes to
        // the item most recently bound to this row.
        tv_into_edit_count.setTag(introEditBean);
        WordCountWatcher watcher = new WordCountWatcher(tv_into_edit_count);
        // 移除原先的监听
        Object tag = et_intro_edit_text.getTag();
        if (tag != null) {
            et_intro_edit_text.removeTextChangedListener((TextWatcher) tag);
        }
        // The old watcher is already removed and the new one is not yet added, so these setText
        // calls fire no watcher and leave the bean unchanged.
        if (TextUtils.isEmpty(introEditBean.content)) {
            et_intro_edit_text.setText("");
            tv_into_edit_count.setText(String.format("", 0, 100));
        } else {
            et_intro_edit_text.setText(introEditBean.content);
            tv_into_edit_count.setText(String.format("", introEditBean.content.length(), 100));
        }
        // The watcher is kept as the tag so the next bind of this row can remove it.
        et_intro_edit_text.addTextChangedListener(watcher);
        et_intro_edit_text.setTag(watcher);

        // 长按排序
        iv_order_change.setTag(holder);
        iv_order_change.setOnClickListener(v -> ToastUtil.showToast(host, R.string.long_press_order));
        iv_order_change.setOnLongClickListener(v -> {
            host.getItemTouchHelper().startDrag((RecyclerView.ViewHolder) v.getTag());
            return true;
        });

        // 删除图文列表项
        iv_intro_edit_delete.setTag(position);
        iv_intro_edit_delete.setOnClickListener(v -> {
            final int positon1 = (int) v.getTag();
            DialogFactory.getInstance().showActionDialogWithCallback(host, null, host.getString(R.string.delete_confirm),
                    host.getString(R.string.cancel), host.getString(R.string.sure), which -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //调用删除方法
                            host.getPresenter().removeItem(positon1 - 1);
                        }
                    });
        });
    }

    /**
     * Updates the count text and copies the current text into the bean on every change. If the
     * count view has no tag, the bean is left alone.
     */
    private class WordCountWatcher extends SimpleTextWatcher {

        private TextView countView;

        WordCountWatcher(TextView countView) {
            this.countView = countView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s.length() is the length of the whole current text, not the size of this edit.
            countView.setText(String.format("", s.length(), 100));
            Object tag = countView.getTag();
            if (tag != null) {
                ((IntroEditBean) tag).content = s.toString();
            }

        }
    }
}
