/*
 * Shows a list of strings as a tappable menu with an optional title above it. The click listener
 * must be set before the dialog is first shown, because onCreate copies it into the ListView only
 * once. Touching the outer area dismisses the menu unless setCanceledOnTouchOutside(false) was
 * called. That method is overridden to set only the local flag read by that touch handler.
 */
package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.live.R;

import java.util.List;

/**
 * 菜单对话框
 */
class MenuDialog extends Dialog {

    /**
     * Read by the outer-area touch handler. Defaults to true, so a touch outside the list closes
     * the menu.
     */
    private boolean cancelableOnOutside = true;

    private List<String> items;
    private AdapterView.OnItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private String title;

    MenuDialog(Context context, List<String> items, String title) {
        super(context, R.style.translucentDialog);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_menu);
        TextView tvDialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        // With a null or empty title, both the title text and its divider line are hidden, leaving
        // just the list.
        if (TextUtils.isEmpty(title)) {
            tvDialogTitle.setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        } else {
            tvDialogTitle.setText(title);
        }

        ListView listView = (ListView) findViewById(R.id.listview_dialog_menu);
        listView.setAdapter(new MenuAdapter());
        // The listener is copied here, during onCreate. A listener set after the first show never
        // reaches the ListView.
        listView.setOnItemClickListener(itemClickListener);

        // Returns false, so the touch is not consumed and still reaches other handlers after the
        // dismiss.
        findViewById(R.id.linear_outside).setOnTouchListener((v, event) -> {
            if (cancelableOnOutside) {
                dismiss();
            }
            return false;
        });
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Does not call the super method. It only changes the flag used by the linear_outside touch
     * handler, not the Dialog's own outside-touch setting.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        cancelableOnOutside = cancel;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // The adapter exposes no item objects or ids, so click listeners must use the position
            // argument to index into the items list.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) inflater.inflate(R.layout.dialog_menu_item, null);
            textView.setText(items.get(position));
            return textView;
        }

    }

}
