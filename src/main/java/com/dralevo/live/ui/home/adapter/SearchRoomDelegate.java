/*
 * Renders up to three rooms from the search results, with the title on the first row. When more
 * than three rooms were found, the third row shows a more link. That link opens SearchRoomActivity
 * with the full room list and the search keyword. Room rows themselves get no click handler here;
 * only the more link is wired.
 */
package com.dralevo.live.ui.home.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.adapter.ItemViewDelegate;
import com.dralevo.live.entity.SearchResultEntity;
import com.dralevo.live.ui.home.search.SearchResultHost;
import com.dralevo.live.ui.home.search.SearchRoomActivity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.List;

public class SearchRoomDelegate implements View.OnClickListener, ItemViewDelegate {

    private SearchResultHost host;

    public SearchRoomDelegate(SearchResultHost host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Rows are capped at three: for example, 5 rooms give 3 rows and 2 rooms give 2.
        int count = host.getResult().getRooms().size();
        if (count <= 3) {
            return count;
        } else {
            return 3;
        }
    }

    @Override
    public boolean isVisible() {
        return host.getResult().getRooms().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_search_room;
    }

    @Override
    public void convert(ViewHolder viewHolder, int position) {
        TextView tvTitle = viewHolder.getView(R.id.tv_title);
        TextView tvSearchCourseName = viewHolder.getView(R.id.tv_search_course_name);
        View llMore = viewHolder.getView(R.id.ll_search_result_more);

        List<SearchResultEntity.SearchRoomBean> rooms = host.getResult().getRooms();
        SearchResultEntity.SearchRoomBean room = rooms.get(position);
        tvTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        tvSearchCourseName.setText(room.room_name);
        // The more link appears only at position 2, the last capped row, and only when rooms
        // exceed the cap. Visibility is set in both branches so a recycled row does not keep a
        // stale link.
        if (rooms.size() > 3) {
            llMore.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            llMore.setOnClickListener(this);
        } else {
            llMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search_result_more:
                // The full list, not just the three visible rows, goes under the
                // "cours_detailentity" key, with the keyword under "share_card".
                // SearchRoomActivity must read these same keys.
                Intent intent = new Intent(host.getContext(), SearchRoomActivity.class).putExtra("cours_detailentity",
                        (Serializable) host.getResult().getRooms()).putExtra("share_card", host.getResult()
                        .getKeyword());
                host.getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }
}
