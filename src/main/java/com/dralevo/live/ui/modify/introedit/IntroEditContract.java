/*
 * Pairs the presenter and view interfaces for the introduction editor. The view exposes the header
 * text, URI-to-path lookup and list refresh, and the presenter owns the items, limits, content
 * JSON and submission.
 */
package com.dralevo.live.ui.modify.introedit;

import com.dralevo.live.bean.IntroEditBean;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

import java.util.List;

public class IntroEditContract {

    public interface IntroEditPresenterApi extends BasePresenter2 {

        void loadItems(String content);

        void addText();

        void addImage(String path);

        void removeItem(int position);

        List<IntroEditBean> getItems();

        boolean isTextUnderLimit(int limit);

        boolean isImageUnderLimit(int limit);

        String buildContent();

        void submit();
    }

    public interface IntroEditView extends BaseView {

        void setRemark(String remark);

        String getPathFromUri(String path);

        String getInputText();

        void refreshList();
    }
}
