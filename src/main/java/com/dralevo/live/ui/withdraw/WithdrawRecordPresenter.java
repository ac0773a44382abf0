/*
 * Loads withdrawal records from the user API in pages of 15 and keeps them in one list that the
 * adapter reads directly. A refresh clears and refills the list, then shows content, empty or
 * error. A load-more appends after the last record, using its create_time as the cursor. In both
 * cases a short page marks the end of the data, and the view hears of it through callbacks on the
 * main thread.
 */
package com.dralevo.live.ui.withdraw;

import com.dralevo.live.data.UserApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.WithdrawRecordEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class WithdrawRecordPresenter extends BasePresenter implements WithdrawRecordContract.Presenter {

    private WithdrawRecordContract.View2 view;
    /**
     * Owned here and handed out by getRecords. It changes only in onNext on the main thread, where
     * the adapter also reads it.
     */
    private List<WithdrawRecordEntity.WithdrawRecord> records;
    private UserApiImpl api;

    WithdrawRecordPresenter(WithdrawRecordContract.View2 view) {
        this.view = view;
        records = new ArrayList<>();
        api = ServiceProvider.getUserApi();
    }

    public void loadRecords(boolean isRefresh) {
        // 加载更多时以最后一条记录的创建时间为分页起点
        long createTime = 0;
        // A load-more on an empty list also falls back to 0, the same cursor as a first page.
        if (!isRefresh && records.size() > 0) {
            // The cursor is the last record's create_time (epoch milliseconds, as the adapter
            // shows it); older entries are asked for from there. A first page uses 0.
            createTime = Long.parseLong(records.get(records.size() - 1).create_time);
        }
        // Both arguments are sent as strings; if the last record's create_time is "5000", a
        // load-more sends ("15", "5000").
        api.getWithdrawRecords(String.valueOf(15), String.valueOf(createTime))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseEntity<WithdrawRecordEntity>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        WithdrawRecordPresenter.this.addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // A failed first load swaps the page to the error state. A failed
                        // load-more keeps the rows and only stops the footer.
                        if (isRefresh) {
                            view.showError();
                        } else {
                            view.finishRefresh();
                        }
                    }

                    @Override
                    public void onNext(BaseEntity<WithdrawRecordEntity> entity) {
                        super.onNext(entity);
                        if (isRefresh) {
                            WithdrawRecordEntity data = entity.res_data;
                            if (entity.isSuccess() && data != null) {
                                // The list is cleared only on a successful refresh, so a failed
                                // refresh keeps the old rows in memory while the page shows the
                                // error state.
                                records.clear();
                                if (data.withdraw_info_list != null && !data.withdraw_info_list.isEmpty()) {
                                    records.addAll(data.withdraw_info_list);
                                    view.showContent();
                                } else {
                                    view.showEmpty();
                                }
                                // Fewer than 15 items, or none, means no more pages. For example,
                                // 9 rows set no-more at once; exactly 15 leave load-more on, and
                                // the next, empty page sets it.
                                if (data.withdraw_info_list == null || data.withdraw_info_list.size() < 15) {
                                    view.setNoMoreData();
                                }
                            } else {
                                view.showError();
                            }
                        } else {
                            // The footer stops before the result is checked, so it also ends on an
                            // unsuccessful response, which then changes nothing else.
                            view.finishRefresh();
                            if (entity.isSuccess() && entity.res_data != null) {
                                WithdrawRecordEntity data = entity.res_data;
                                // An empty page appends nothing and skips showContent, so the
                                // current rows stay as they are.
                                if (data.withdraw_info_list != null && !data.withdraw_info_list.isEmpty()) {
                                    records.addAll(data.withdraw_info_list);
                                    view.showContent();
                                }
                                if (data.withdraw_info_list == null || data.withdraw_info_list.size() < 15) {
                                    view.setNoMoreData();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns the live list, not a copy; the adapter relies on this to see the rows added later.
     */
    List<WithdrawRecordEntity.WithdrawRecord> getRecords() {
        return records;
    }
}
