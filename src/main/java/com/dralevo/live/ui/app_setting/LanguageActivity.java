/*
 * Lets the user pick an app language from LanguageManager's list and save it. initData builds one
 * LanguageItem per language, marking the current one selected, and the adapter draws each row with
 * a check or empty icon. Tapping a row selects that language and enables Save only when it differs
 * from the language active when the screen opened. Saving applies the selected item, then starts
 * MainActivity and finishes this screen.
 */
package com.dralevo.live.ui.app_setting;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.BaseActivity;
import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.locale.LanguageManager;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.ui.home.MainActivity;
import com.dralevo.live.view.ToolBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity {

    private ToolBarView toolbar;
    private RecyclerView recyclerView;
    private LanguageManager.Language currentLanguage;
    private List<LanguageItem> languageItems = new ArrayList<>();

    @Override
    protected BasePresenter2 createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    protected void initView() {
        toolbar = (ToolBarView) findView(R.id.toolbar);
        toolbar.setRightTextRes(R.string.save);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        // Save starts disabled because the initial selection equals the current language.
        toolbar.setRightEnabled(false);

        currentLanguage = LanguageManager.getCurrentLanguage();
        LanguageItem item;
        for (LanguageManager.Language language : LanguageManager.getLanguages()) {
            item = new LanguageItem();
            item.language = language;
            // Selection uses equals, so if the current language is not in the list, no row starts
            // selected.
            item.selected = language.equals(currentLanguage);
            languageItems.add(item);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LanguageAdapter());

    }

    @Override
    protected void initListener() {
        toolbar.setRightClickListener(v -> {
            // The progress dialog wraps a synchronous loop and is dismissed before MainActivity
            // starts.
            showProgress(getString(R.string.changing_language), false);
            for (LanguageItem item : languageItems) {
                // Stops at the first selected item. If none is selected, no language is set and no
                // toast shows, but MainActivity still starts and this screen finishes.
                if (item.selected) {
                    LanguageManager.setLanguage(item.language);
                    ToastUtil.showToast(MyApplication.getInstance(), R.string.save_success);
                    break;
                }
            }
            dismissProgress();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }

    private static class LanguageItem {
        LanguageManager.Language language;
        boolean selected;
    }

    private class LanguageAdapter extends CommonAdapter<LanguageItem> {

        LanguageAdapter() {
            super(LanguageActivity.this, R.layout.item_locale, languageItems);
        }

        @Override
        protected void convert(ViewHolder holder, LanguageItem data, int position) {
            TextView tvLocale = holder.getView(R.id.tv_language_item);
            // The divider is hidden only on the last row.
            holder.setVisible(R.id.divider, position != mDatas.size() - 1);
            tvLocale.setText(data.language.name);
            tvLocale.setCompoundDrawablesWithIntrinsicBounds(0, 0, data.selected ? R.mipmap.icon_select : R.mipmap.icon_unselect, 0);
            tvLocale.setTag(data);
            tvLocale.setOnClickListener(v -> {
                LanguageItem item = (LanguageItem) v.getTag();
                for (LanguageItem languageItem : mDatas) {
                    // Every item is rewritten, so only rows equal to the tapped language stay
                    // selected and the old check mark clears on the redraw.
                    languageItem.selected = languageItem.language.equals(item.language);
                }
                notifyDataSetChanged();
                toolbar.setRightEnabled(!item.language.equals(currentLanguage));
            });
        }
    }
}
