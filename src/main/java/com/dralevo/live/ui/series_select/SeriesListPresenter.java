/*
 * Pages the shop's series list fifteen at a time, keyed by the id of the last series already held,
 * and appends each page to one list shared with the adapter. Errors and empty results replace the
 * page only while nothing has loaded; later failures just refresh the list. Toggling keeps at most
 * one series selected. addToSeries sends the course with the selected series id and then asks the
 * view to finish.
 */
package com.dralevo.live.ui.series_select;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.data.CourseApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SeriesListPresenter extends BasePresenter implements SelectSeriesContract.SeriesPresenter {

    private CourseApi apiService;
    private SchedulerProvider schedulers;
    private List<SeriesBean> series;
    /**
     * Starts true and turns false after a short page, or after an empty page once data exists;
     * while it is false, loadMore does nothing.
     */
    private boolean hasMore;
    private SelectSeriesContract.SeriesView view;
    private String shopId;
    /**
     * Applied once, to the first non-empty page, then set to null so that later pages and user
     * toggles are not overwritten.
     */
    private String selectedSeriesId;

    /**
     * shopId is sent with every list request; seriesId, if not null, is the series to preselect.
     */
    SeriesListPresenter(SelectSeriesContract.SeriesView view, CourseApi apiService, SchedulerProvider schedulers, String shopId, String seriesId) {
        this.hasMore = true;
        this.view = view;
        this.apiService = apiService;
        this.schedulers = schedulers;
        this.shopId = shopId;
        this.series = new ArrayList<>();
        selectedSeriesId = seriesId;
    }

    @Override
    public void loadMore() {
        if (hasMore) {
            // Null requests the first page; otherwise the last held series id is sent as the
            // paging key.
            String seriesId = null;
            if (series.size() > 0) {
                seriesId = series.get(series.size() - 1).series_id;
            }
            addDisposable(apiService.getSeriesList(15, shopId, seriesId)
                    .filter(new TokenExpiredFilter())
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainThreadScheduler())
                    .filter((Predicate<BaseEntity<SeriesListEntity>>) entity -> {
                        boolean can;
                        if (entity.isSuccess() && (entity.res_data != null)) {
                            can = true;
                        } else {
                            // Before anything has loaded, the failure replaces the page;
                            // afterwards the list stays, and initListeners only clears the view's
                            // loading flag.
                            if (series.size() == 0) {
                                view.showError(view.getString(R.string.server_error));
                            } else {
                                view.initListeners();
                            }
                            can = false;
                        }
                        return can;
                    })
                    .map(entity -> entity.res_data.series_list)
                    .subscribe((Consumer<List<SeriesBean>>) seriesPage -> {
                        if (seriesPage != null && seriesPage.size() > 0) {
                            // A page shorter than the 15 requested is taken as the last one: 9
                            // rows end paging, while exactly 15 leave another request possible.
                            if (seriesPage.size() < 15) {
                                hasMore = false;
                            }
                            series.addAll(seriesPage);
                            if (selectedSeriesId != null) {
                                // Loops over every held series, not only the new page, so each one
                                // is selected only if its id matches.
                                for (SeriesBean bean : series) {
                                    bean.selected = selectedSeriesId.equals(bean.series_id);
                                }
                                selectedSeriesId = null;
                            }
                            view.initListeners();
                        } else {
                            // An empty page also ends paging once a page has loaded; with none, the
                            // empty state is shown and the next onStart asks again.
                            hasMore = series.size() == 0;
                            if (series.size() == 0) {
                                view.showEmpty();
                            }
                        }
                    }, (Consumer<Throwable>) throwable -> {
                        if (series.size() == 0) {
                            view.showError(view.getString(R.string.network_error));
                        } else {
                            view.initListeners();
                        }
                    }));
        }
    }

    @Override
    public List<SeriesBean> getSeries() {
        return series;
    }

    @Override
    public SeriesBean getSelectedSeries() {
        // Returns the first selected series in list order, or null when none is selected.
        for (SeriesBean item : series) {
            if (item.selected) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void toggleSeries(SeriesBean item) {
        if (item != null) {
            for (SeriesBean bean : series) {
                //Selected only 1 series
                bean.selected = bean.equals(item) && !bean.selected;
            }
            view.refreshRows();
        }
    }

    @Override
    public void addToSeries(String courseId) {
        SeriesBean selectedSeries = getSelectedSeries();
        if (selectedSeries == null) {
            view.showToast(view.getString(R.string.choose_one_series));
        } else {
            addDisposable(apiService.setCourseStatus("0", courseId, selectedSeries.series_id)
                    .filter(new TokenExpiredFilter())
                    .observeOn(schedulers.mainThreadScheduler())
                    .subscribe((Consumer<BaseEntity<Map<String, String>>>) entity -> {
                        if (entity.isSuccess()) {
                            // Shows the completion toast when this course fills the plan, for
                            // example course_num 4 with update_plan 5; any other count gets the
                            // plain success toast.
                            if (selectedSeries.course_num == selectedSeries.update_plan - 1) {
                                view.showToast(view.getString(R.string.series_update_complete));
                            } else {
                                view.showToast(view.getString(R.string.add_to_series_success));
                            }
                            // Finishing returns the selected series and the course id to the
                            // caller.
                            view.finishWithSelection();
                        } else {
                            view.showToast(entity.msg);
                        }
                    }, (Consumer<Throwable>) throwable -> view.showToast(view.getString(R.string.network_error))));
        }
    }
}
