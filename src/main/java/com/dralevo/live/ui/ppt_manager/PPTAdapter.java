/*
 * Feeds a RecyclerView grid of slide images that puts one header row in front of the data and lets
 * the drag-and-drop library reorder the rest. Adapter position p maps to store index p - 1 in
 * every data lookup, bind, move and click. Reads and reorders go straight to the shared
 * PPTListStore. Deletes are handed to an OnItemDeleteListener so the owner can change the store
 * and refresh. When the store is empty the header is hidden too, because the count drops to zero.
 */
package com.dralevo.live.ui.ppt_manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.entity.CourseInfoEntity;
import com.dralevo.live.ui.images.ImagePagerActivity;
import com.dralevo.live.util.ImageLoader;
import com.dralevo.live.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

class PPTAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {

    /**
     * Receives the store index of a tapped delete icon; while it is null, delete taps do nothing.
     */
    private OnItemDeleteListener deleteListener;

    private PPTListStore pptData;
    private final Context context;
    /**
     * View type and stable id of the header row at position 0; store rows use view type 0 from the
     * base adapter.
     */
    private int headerViewType = 200;
    // 0 moves the dragged item, any other value swaps it
    private int dragMode = 0;


    PPTAdapter(Context context, PPTListStore data) {
        this.pptData = data;
        this.context = context;
        // With stable ids, getItemId must give each row an id that stays with its item as it
        // moves; sort_id does this because moves and swaps never change it.
        this.setHasStableIds(true);
    }

    public interface OnItemDeleteListener {
        void onDelete(int index);
    }

    public void setDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The store hands out sort ids from 10000 upward, so item ids don't collide with the header's
     * 200. Example: adapter position 3 reads store index 2 and returns its sort_id.
     */
    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return headerViewType;
        } else {
            CourseInfoEntity.CoursePPT item = pptData.getPpt(position - 1);
            return item.sort_id;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        // viewType comes from getItemViewType, so only position 0 gets the header layout.
        if (viewType == headerViewType) {
            final View v = inflater.inflate(R.layout.view_ppt_header, parent, false);
            vh = new HeaderViewHolder(v);
        } else {
            final View v = inflater.inflate(R.layout.item_ppt_manager, parent, false);
            vh = new ItemViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // position - 1 skips the header; the store throws IndexOutOfBoundsException for an
            // index outside the list.
            CourseInfoEntity.CoursePPT ppt = pptData.getPpt(position - 1);
            String imagePath = ppt.image_path;
            String image_url;
            // A local file path wins over the remote URL; only the remote URL gets the width
            // parameter appended.
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.loadImage(MyApplication.getInstance(), imagePath, itemHolder.picImageView);
            } else {
                image_url = UrlUtils.appendImageWidthParam(ppt.image_url);
                ImageLoader.loadImage(MyApplication.getInstance(), image_url, itemHolder.picImageView);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Wraps the grid's span lookup so the header row takes glm.getSpanCount() spans. Other rows keep the
        // previous lookup's size, or 1 if there was none.
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            final GridLayoutManager.SpanSizeLookup originalSpanSizeLookup = glm.getSpanSizeLookup();

            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (headerViewType == viewType) {
                        // make this span wider
                        return glm.getSpanCount();
                    } else {
                        if (originalSpanSizeLookup != null) {
                            return originalSpanSizeLookup.getSpanSize(position);
                        } else {
                            return 1;
                        }
                    }
                }
            });

            glm.setSpanCount(glm.getSpanCount());
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, but only when the store has items: 3 slides give 4 rows,
        // and 0 slides give 0 rows rather than a lone header.
        return pptData.getCount() > 0 ? pptData.getCount() + 1 : 0;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Converts adapter positions to data indexes. The header cannot take part in a drag
        // because of onCheckCanStartDrag(...) and onCheckCanDrop(...) below.
        final int from = fromPosition - 1;
        final int to = toPosition - 1;
        if (from == to) {
            return;
        }

        // Mode 0 shifts the items between the two slots, which notifyItemMoved can animate; a swap
        // changes two rows at once, so the whole list is refreshed. Example: dragging adapter row
        // 3 to row 1 moves store index 2 to index 0.
        if (dragMode == 0) {
            pptData.moveItem(from, to);
            notifyItemMoved(fromPosition, toPosition);
        } else {
            pptData.swapItems(from, to);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Position 0 is the header, which can never be picked up.
        return position != 0;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // No range is returned; the header is kept out by onCheckCanStartDrag and onCheckCanDrop
        // instead.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // The activity turns on setCheckCanDropEnabled, so this check applies; it refuses any drop
        // that starts or ends on the header slot.
        return (fromPosition != 0 && toPosition != 0);
    }


    /**
     * Holds one slide tile; the picture opens a full-screen pager and the delete icon reports the
     * slide to deleteListener.
     */
    private class ItemViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener {
        ImageView picImageView, deleteImageView;
        RelativeLayout container;

        ItemViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            picImageView = (ImageView) itemView.findViewById(R.id.iv_pic);
            deleteImageView = (ImageView) itemView.findViewById(R.id.tv_delete);
            deleteImageView.setOnClickListener(this);
            picImageView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition counts the header, so each branch below subtracts one to get the
            // store index.
            int position = getAdapterPosition();
            switch (v.getId()) {
                case R.id.iv_pic:
                    // The preview list is built in store order with the same path-or-URL choice as
                    // onBindViewHolder, so index position - 1 opens the tapped slide. Example:
                    // tapping adapter row 2 starts the pager at image 1.
                    List<CourseInfoEntity.CoursePPT> list = pptData.getPpts();
                    List<String> previewList = new ArrayList<>();
                    for (CourseInfoEntity.CoursePPT ppt : list) {

                        if (!TextUtils.isEmpty(ppt.image_path)) {
                            previewList.add(ppt.image_path);
                        } else {
                            previewList.add(UrlUtils.appendImageWidthParam(ppt.image_url));
                        }
                    }
                    ImagePagerActivity.start(context, previewList, position-1);
                    break;
                case R.id.tv_delete:
                    if (deleteListener != null) {
                        deleteListener.onDelete(position - 1);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Header row; it binds no data and, because of onCheckCanStartDrag, never drags.
     */
    private class HeaderViewHolder extends AbstractDraggableItemViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
