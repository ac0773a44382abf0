/*
 * Binds the image rows of the intro editor list. A row uses this delegate when the bean's type
 * equals TYPE_IMAGE, and convert loads the bean's content into the image view and wires three
 * controls. Tapping the image opens ImagePagerActivity on a one-item list. Long-pressing the order
 * handle passes the row to the host's ItemTouchHelper to start a drag. The delete button asks for
 * confirmation before the host's presenter removes the item, and the host activity also supplies
 * the dialogs and strings.
 */
package com.dralevo.live.ui.modify.introedit2;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.dialog.DialogFactory;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.ui.modify.introedit.IntroEditBaseActivity;
import com.dralevo.live.util.ImageLoader;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class IntroImageDelegate implements ItemViewDelegate<IntroEditBean> {

    private IntroEditBaseActivity host;

    public IntroImageDelegate(IntroEditBaseActivity host) {
        this.host = host;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.layout_intro_edit_image;
    }

    @Override
    public boolean isForViewType(IntroEditBean introEditBean, int position) {
        return IntroEditBean.TYPE_IMAGE.equals(introEditBean.type);
    }

    @Override
    public void convert(final ViewHolder holder, IntroEditBean introEditBean, int position) {
        ImageView iv_intro_edit_image = (ImageView) holder.getView(R.id.iv_intro_edit_image);
        ImageView iv_order_change = (ImageView) holder.getView(R.id.iv_order_change);
        ImageView iv_intro_edit_delete = (ImageView) holder.getView(R.id.iv_intro_edit_delete);
        // 图片
        ImageLoader.loadImage(null, introEditBean.content, iv_intro_edit_image);
        // The click handler reads the bean back from this tag, so the listener itself holds no
        // reference to the item bound here.
        iv_intro_edit_image.setTag(R.id.view_tag,introEditBean);
        iv_intro_edit_image.setOnClickListener(v -> {
            IntroEditBean data = (IntroEditBean) v.getTag(R.id.view_tag);
            List<String> addressList = new ArrayList<>();
            addressList.add(data.content);
            // Index 0 opens the pager on its only image.
            ImagePagerActivity.start(host, addressList, 0);
        });

        // 长按排序
        iv_order_change.setTag(holder);
        iv_order_change.setOnClickListener(v -> ToastUtil.showToast(host, R.string.long_press_order));
        // Returning true consumes the long press, so the short-click hint toast does not also fire
        // when the finger lifts.
        iv_order_change.setOnLongClickListener(v -> {
            host.getItemTouchHelper().startDrag((RecyclerView.ViewHolder) v.getTag());
            return true;
        });

        // 删除图文列表项
        iv_intro_edit_delete.setTag(position);
        iv_intro_edit_delete.setOnClickListener(v -> {
            final int positon1 = (int) v.getTag();
            // Only BUTTON_POSITIVE, the "sure" button, removes anything. The presenter receives
            // the bound position minus one, so a row bound at adapter position 3 removes item 2.
            DialogFactory.getInstance().showActionDialogWithCallback(host, null, host.getString(R.string.delete_confirm),
                    host.getString(R.string.cancel), host.getString(R.string.sure), which -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //调用删除方法
                            host.getPresenter().removeItem(positon1 - 1);
                        }
                    });
        });
    }
}
