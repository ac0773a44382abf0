/*
 * Loads series in pages of 15 from CourseApi and keeps the results in one list that the activity's
 * adapter reads directly. A refresh asks for the first page and resets hasMore, while a load-more
 * asks for the page after the last held series id and is skipped once hasMore is false. Each
 * response passes TokenExpiredFilter and is observed on the main thread. A second filter then
 * reports server failures, and the subscriber merges the beans and tells the view which state to
 * show. Failures show a full error page only when nothing is listed yet, and otherwise show a
 * toast.
 */
package com.dralevo.live.ui.users.series;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class SeriesListPresenterImpl extends BasePresenter implements SeriesListContract.SeriesListPresenter {
    private SeriesListContract.SeriesListView view;
    private CourseApi model;
    private SchedulerProvider schedulerProvider;
    /**
     * Becomes false when a page returns fewer than 15 items or none at all, and only a refresh
     * sets it back to true.
     */
    private boolean hasMore;
    /**
     * The same instance is returned by getSeriesList and shown by the adapter; it is changed in
     * place and never replaced.
     */
    private List<SeriesBean> seriesList;

    SeriesListPresenterImpl(SeriesListContract.SeriesListView view, CourseApi model, SchedulerProvider schedulerProvider) {
        this.view = view;
        this.model = model;
        this.schedulerProvider = schedulerProvider;
        seriesList = new ArrayList<>();
    }

    @Override
    public void requestData(boolean refreshData) {
        String startId;
        if (refreshData) {
            startId = null;
            hasMore = true;
        } else {
            if (hasMore) {
                // The cursor is the series_id of the last held item; for an empty list it is null,
                // which asks for the first page without clearing anything.
                startId = seriesList.size() > 0 ? seriesList.get(seriesList.size() - 1).series_id : null;
            } else {
                // Returns without any view callback once the last page has been reached.
                return;
            }
        }
        // The page size 15 must match the short-page check in the subscriber, or paging would stop
        // too early or never stop.
        addDisposable(model.getSeriesList(15, null, startId)
                .filter(new TokenExpiredFilter())
                .observeOn(schedulerProvider.mainThreadScheduler())
                .filter(new Predicate<BaseEntity<SeriesListEntity>>() {
                    @Override
                    public boolean test(BaseEntity<SeriesListEntity> entity) throws Exception {
                        boolean result = true;
                        // Unsuccessful responses or responses without res_data are dropped here
                        // after the view is told, so map never reads a null res_data.
                        if (entity.isSuccess() && entity.res_data != null) {
                            result = true;
                        } else {
                            result = false;
                            if (refreshData) {
                                // A full-page error appears only when there are no rows to show;
                                // otherwise the current rows stay and a toast reports the failure.
                                if (seriesList.size() == 0) {
                                    view.showError(view.getString(R.string.server_error));
                                } else {
                                    view.showToast(view.getString(R.string.server_error));
                                    view.hideRefresh();
                                }
                            } else {
                                view.hideRefresh();
                            }
                        }
                        return result;
                    }
                })
                .map(new Function<BaseEntity<SeriesListEntity>, List<SeriesBean>>() {
                    @Override
                    public List<SeriesBean> apply(BaseEntity<SeriesListEntity> entity) throws Exception {
                        return entity.res_data.series_list;
                    }
                })
                .subscribe(new Consumer<List<SeriesBean>>() {
                    @Override
                    public void accept(List<SeriesBean> beans) throws Exception {
                        if (beans != null && beans.size() > 0) {
                            if (refreshData) {
                                // The list is cleared only once a refresh returns rows, so old
                                // rows stay visible during the refresh and after it fails.
                                seriesList.clear();
                            }
                            // A short page means there is nothing more to load
                            if (beans.size() < 15) {
                                // Example: pages of 15 and then 7 items leave 22 rows and stop
                                // further loads after the second page.
                                hasMore = false;
                            }
                            seriesList.addAll(beans);
                            view.showContent();
                        } else {
                            // An empty load-more page only stops paging and calls no view method
                            // here.
                            hasMore = false;
                            if (refreshData) {
                                seriesList.clear();
                                view.showEmpty();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network failures follow the same rules as the server-error branch of the
                        // filter above.
                        if (refreshData) {
                            if (seriesList.size() == 0) {
                                view.showError(view.getString(R.string.network_error));
                            } else {
                                view.showToast(view.getString(R.string.network_error));
                                view.hideRefresh();
                            }
                        } else {
                            view.hideRefresh();
                        }
                    }
                }));
    }

    @Override
    public List<SeriesBean> getSeriesList() {
        return seriesList;
    }
}
