/*
 * Supplies one placeholder row for the "my live" list, shown only when the list is not switched to
 * guest courses and the presenter holds neither series nor courses. On its first bind it resizes
 * the row to fill the space below the banner and tab bar and wraps it in a PageStatusManager.
 * Every bind after that maps the presenter's numeric state to a loading, empty or error page.
 */
package com.dralevo.live.ui.live.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.ui.live.LiveAdapter;
import com.dralevo.live.ui.live.LiveContract;
import com.dralevo.live.util.DisplayUtils;
import com.dralevo.live.view.PageStatusManager;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class EmptyDelegate implements ItemViewDelegate {

    /**
     * Built once, on the first bind, around that bind's item view; later binds reuse it and skip
     * the resizing.
     */
    private PageStatusManager emptyView;

    private LiveAdapter adapter;

    public EmptyDelegate(LiveAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isVisible() {
        LiveContract.LiveListPresenter presenter = adapter.getPresenter();
        // isEmptyHidden() true means the guest tab is selected (TabDelegate sets it), so the
        // placeholder belongs only to the "my live" side.
        return !presenter.isEmptyHidden() && presenter.getSeriesList().size() == 0 && presenter.getCourses().size() == 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_empty_item;
    }

    @Override
    public void convert(ViewHolder holder, int position) {
        if (emptyView == null) {
            View itemView = holder.itemView;
            ViewGroup.LayoutParams latout = itemView.getLayoutParams();
            // 不管i是否有铺满屏幕, 这里的fragment都会占满tab之下的区域,
            // 所以这里可以用全屏的高度减去banner的高度就是本item的高度
            DisplayMetrics metrics = adapter.getContext().getResources().getDisplayMetrics();
            // The banner height scales with screen width at 193/375. For example, width 1080 gives
            // (int) 555.84 = 555 px, so a 1920 px tall screen leaves 1365 px, minus the status bar
            // and tab heights.
            latout.height = metrics.heightPixels - (int) (metrics.widthPixels * 193f / 375f) - DisplayUtils.getStatusBarHeight(adapter.getContext()) - adapter.getContext().getResources().getDimensionPixelSize(R.dimen.tab_height);
            itemView.setLayoutParams(latout);
            emptyView = new PageStatusManager.Builder((ViewGroup) itemView).build().setEmptyImageRes(R.mipmap.icon_wait_live_none).setEmptyDescRes(R.string.empty_course);
        }
        // State 0 shows loading, 2 shows empty and 4 shows error; any other value leaves the page
        // as it was last shown.
        switch (adapter.getPresenter().getState()) {
            case 0:
                emptyView.showState(PageStatusManager.PageState.LOADING);
                break;
            case 2:
                emptyView.showState(PageStatusManager.PageState.EMPTY);
                break;
            case 4:
                emptyView.showState(PageStatusManager.PageState.ERROR);
            default:
                break;

        }
    }

}
