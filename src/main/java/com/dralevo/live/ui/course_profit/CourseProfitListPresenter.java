/*
 * Loads and keeps the rows of one earnings list, tickets or rewards, for CourseProfitListFragment.
 * The filter type from the fragment's arguments selects the list. Each request asks for 15 rows
 * starting from the position of the last row held, and getProfitList exposes the rows held. A
 * first load replaces the rows and picks the empty, content or error state; later loads only
 * append and stop the load-more indicator.
 */
package com.dralevo.live.ui.course_profit;

import com.dralevo.live.data.CourseApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CourseProfitEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CourseProfitListPresenter extends BasePresenter implements CourseProfitContract.ProfitPresenter {

    private CourseApiImpl api;
    private CourseProfitContract.ProfitListView view;
    /**
     * Shared backing list for the displayed rows; only loadProfits changes it, inside main-thread
     * callbacks.
     */
    private List<CourseProfitEntity.CourseProfit> profitList;
    private String filterType;

    CourseProfitListPresenter(CourseProfitContract.ProfitListView view) {
        this.view = view;
        api = ServiceProvider.getLiveApi();
        profitList = new ArrayList<>();
    }

    void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isTicketType() {
        // Any value other than "key_ticket", including null, counts as the rewards list.
        return "key_ticket".equals(filterType);
    }

    // 以已加载列表最后一条的位置作为下一页的起点, 每页15条
    public void loadProfits(boolean isRefresh, String courseId) {
        // Null when nothing is held yet; otherwise the last row's position, so a last row at
        // position 42 sends "42".
        String position = null;
        if (profitList.size() > 0) {
            position = String.valueOf(profitList.get(profitList.size() - 1).position);
        }
        String filterType = this.isTicketType() ? "0" : "1";
        // The shop id is read from the cached shop info at request time, and 15 is the page size
        // that the short-page checks below compare against.
        api.getCourseProfit(courseId, CommonDataManager.getInstance().getShopInfoCache().getShopId(),
                15L,
                position,
                filterType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseEntity<CourseProfitEntity>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        CourseProfitListPresenter.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed first page shows the error state; a failed later page only
                        // stops the load-more indicator and keeps the existing rows.
                        if (isRefresh) {
                            view.initListeners();
                        } else {
                            view.finishRefresh();
                        }
                    }

                    public void handleResult(BaseEntity<CourseProfitEntity> result) {
                        super.onNext(result);
                        if (isRefresh) {
                            if (result.isSuccess() && result.res_data != null) {
                                CourseProfitEntity data = result.res_data;
                                // Rows are cleared only after a successful first load, so an
                                // unsuccessful one keeps whatever was held.
                                profitList.clear();
                                if (data.profit_list == null || data.profit_list.isEmpty()) {
                                    view.showEmpty();
                                } else {
                                    profitList.addAll(data.profit_list);
                                    view.showSuccess();
                                }
                                // A short page ends paging: 15 rows leave load-more on, while 9
                                // rows, none or a null list show the no-more footer.
                                if (data.profit_list == null || data.profit_list.size() < 15) {
                                    view.finishLoadMore();
                                }
                            } else {
                                view.initListeners();
                            }
                        } else {
                            view.finishRefresh();
                            if (result.isSuccess() && result.res_data != null) {
                                CourseProfitEntity data = result.res_data;
                                // An empty later page adds nothing and skips the redraw but still
                                // ends paging through the check below; an unsuccessful later page
                                // changes nothing beyond stopping the indicator.
                                if (data.profit_list != null && data.profit_list.size() > 0) {
                                    profitList.addAll(data.profit_list);
                                    view.showSuccess();
                                }
                                if (data.profit_list == null || data.profit_list.size() < 15) {
                                    view.finishLoadMore();
                                }
                            }
                        }
                    }
                });
    }

    public List<CourseProfitEntity.CourseProfit> getProfitList() {
        return profitList;
    }
}
