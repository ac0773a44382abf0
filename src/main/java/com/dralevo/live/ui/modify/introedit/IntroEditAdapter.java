/*
 * Multi-type RecyclerView adapter over the presenter's item list. It registers a text delegate and
 * an image delegate, and each introduction item is rendered by whichever delegate accepts it.
 */
package com.dralevo.live.ui.modify.introedit;

import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.ui.modify.introedit2.IntroImageDelegate;
import com.dralevo.live.ui.modify.introedit2.IntroTextDelegate;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

class IntroEditAdapter extends MultiItemTypeAdapter<IntroEditBean> {

    IntroEditAdapter(IntroEditBaseActivity activity, List<IntroEditBean> items) {
        super(activity, items);

        addItemViewDelegate(new IntroTextDelegate(activity));
        addItemViewDelegate(new IntroImageDelegate(activity));
    }
}
