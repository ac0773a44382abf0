/*
 * Loads the four sections of the course page (banners, recommended courses, series and the paged
 * course list), each through its own request, and merges their outcomes into one view state. Each
 * request writes a per-section state code and calls updateView, which waits until all four are
 * non-zero and then combines them to choose showSuccess, showEmpty or showError. With a search
 * keyword only the course list is fetched and the other sections are preset to empty. refresh
 * pages the recommendations three at a time, and loadMore appends further course pages keyed on
 * the last loaded course.
 */
package com.dralevo.live.ui.users.course;

import android.text.TextUtils;

import com.dralevo.live.R;
import com.dralevo.live.bean.SeriesBean;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.data.UserApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.entity.HomePageBannerEntity;
import com.dralevo.live.entity.HomePageRecommendEntity;
import com.dralevo.live.entity.SeriesListEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

class CoursePresenter extends BasePresenter implements CourseContract.Presenter {

    private CourseContract.View2 view;
    private SchedulerProvider schedulers;
    private AppApi apiService;
    private UserApi courseApi;
    private List<HomePageBannerEntity.BannerBean> banners;
    private List<HomePageRecommendEntity.RecommendBean> recommends;
    private List<SeriesBean> series;
    private List<CoursesEntity.Course> courses;
    /**
     * Defaults to 30 when the constructor is given zero or less; once recommendOffset reaches it,
     * loadRecommends starts again from the first page.
     */
    private int offsetLimit;//最多刷新的条目数
    private boolean hasMore;//是否有更多的课程
    private String keyword;//搜索的关键字
    /**
     * Grows by 3 for each page received; set to 10000 to push it past offsetLimit so the next
     * request starts from the beginning.
     */
    private int recommendOffset;//已经完成刷新的推荐的偏移.
    private final int coursePageSize = 20;//课程的分页大小
    /**
     * The codes 1, 2 and 4 are separate bits, so updateView can OR the four states together and
     * still tell which outcomes occurred.
     */
    private int bannerState;//banner的加载状态 0-未加载;1-加载成功;2-加载成功,但数据为空;4-加载失败,显示无网络提示框
    private int recommendState;//推荐课程的加载状态 0-未加载;1-加载成功;2-加载成功,但数据为空;4-加载失败,显示无网络提示框
    private int seriesState;//系列课的加载状态 0-未加载;1-加载成功;2-加载成功,但数据为空;4-加载失败,显示无网络提示框
    private int courseState;//课程的加载状态 0-未加载;1-加载成功;2-加载成功,但数据为空;4-加载失败,显示无网络提示框

    CoursePresenter(CourseContract.View2 view, AppApi apiService, UserApi courseApi, SchedulerProvider schedulers, int offsetLimit) {
        this.view = view;
        this.apiService = apiService;
        this.courseApi = courseApi;
        this.schedulers = schedulers;
        banners = new ArrayList<>();
        recommends = new ArrayList<>();
        series = new ArrayList<>();
        courses = new ArrayList<>();
        // Example: with 0 passed in, the limit is 30, so refreshes move forward through the
        // recommendations until the offset reaches 30 and then start over.
        this.offsetLimit = (offsetLimit <= 0) ? 30 : offsetLimit;
    }

    @Override
    public void loadCourses(String keyword) {
        // Reset for every new load or search; the course response below clears it when a page
        // comes back short or empty.
        hasMore = true;
        if (TextUtils.isEmpty(keyword)) {
            // Zeroing all four states keeps updateView from showing anything until every section
            // has answered.
            bannerState = 0;
            courseState = 0;
            seriesState = 0;
            recommendState = 0;
            Disposable sub = apiService.getHomeBanners()
                    .filter(new TokenExpiredFilter())
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainThreadScheduler())
                    .filter((Predicate<BaseEntity<HomePageBannerEntity>>) entity -> {
                        boolean predicated = true;
                        if (!entity.isSuccess() || entity.res_data == null) {
                            predicated = false;
                            bannerState = 4;
                            updateView();
                        }
                        return predicated;
                    })
                    .map(entity -> entity.res_data)
                    .subscribe(entity -> {
                        banners.clear();
                        if (entity.banner_info != null && entity.banner_info.size() > 0) {
                            banners.addAll(entity.banner_info);
                        }
                        bannerState = banners.size() == 0 ? 2 : 1;
                        updateView();
                    }, throwable -> {
                        bannerState = 4;
                        updateView();
                    });
            addDisposable(sub);
            // Cleared first so loadRecommends finds no last item, resets the offset to 0 and asks
            // for the first page.
            recommends.clear();
            loadRecommends(false);
            loadSeries();
        } else {
            this.keyword = keyword;
            // Presetting the other sections to empty lets updateView pass its not-loaded check
            // with only the course request outstanding.
            bannerState = 2;
            recommendState = 2;
            seriesState = 2;
        }
        // Runs in both modes: the first page of coursePageSize courses with no cursor, filtered by
        // the keyword argument.
        Disposable subscribe = courseApi.getMyCourses(coursePageSize, null, null, keyword, null)
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<CoursesEntity>>) entity -> {
                    boolean predicated = true;
                    if (!entity.isSuccess() || entity.res_data == null) {
                        predicated = false;
                        courseState = 4;
                        updateView();
                    }
                    return predicated;
                })
                .map(entity -> entity.res_data.course_list)
                .subscribe(resData -> {
                            courses.clear();
                            if (resData != null && resData.size() > 0) {
                                courses.addAll(resData);
                                courseState = 1;
                                // A page shorter than coursePageSize, e.g. 12 of 20, is taken as
                                // the last one, so loadMore will not request more.
                                if (resData.size() < coursePageSize) {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                                courseState = 2;
                            }
                            updateView();
                        },
                        throwable -> {
                            courseState = 4;
                            updateView();
                        });
        addDisposable(subscribe);

    }

    /**
     * Returns early while any section is still 0. Otherwise the OR of the states says which
     * outcomes occurred: any value with bit 1 (1, 3, 5, 7) means at least one section has data, 2
     * or 6 mean only empty and failed sections, and 4 means every section failed. Example: courses
     * 1, banners 4, recommends 2 and series 2 give 7, so showSuccess.
     */
    private void updateView() {
        if (courseState == 0 || bannerState == 0 || recommendState == 0 || seriesState == 0) return;
        // With a keyword set, the course state alone decides the outcome.
        int combine = TextUtils.isEmpty(keyword) ? courseState | bannerState | recommendState | seriesState : courseState;
        switch (combine) {
            case 1:
            case 3:
            case 5:
            case 7:
                view.showSuccess();
                break;
            case 2:
            case 6:
                // Not every list is cleared on an empty or failed reload (series keeps old items,
                // banners keep them on failure), so any data still held is shown instead of the
                // empty state.
                if (courses.size() == 0 && series.size() == 0 && recommends.size() == 0 && banners.size() == 0) {
                    view.showEmpty();
                } else {
                    view.showSuccess();
                }
                break;
            case 4:
                // The same check as above: leftover data in any list turns an all-failed state
                // into showSuccess.
                if (courses.size() == 0 && series.size() == 0 && recommends.size() == 0 && banners.size() == 0) {
                    view.showError();
                } else {
                    view.showSuccess();
                }
                break;
        }
    }

    @Override
    public void refresh() {
        // A refresh reports its failures by toast and leaves the section states and updateView
        // untouched.
        loadRecommends(true);
    }

    /**
     * Requests three recommendations after the last one held, using its course_id and status as
     * the cursor; with nothing held, or once recommendOffset reaches offsetLimit, it asks from the
     * start with no cursor. isLoadMore separates a user refresh, which answers through showToast
     * and updateFooter, from the initial load, which sets recommendState and calls updateView.
     */
    private void loadRecommends(boolean isLoadMore) {
        String courseId = null, status = null;
        if (offsetLimit > recommendOffset && recommends.size() > 0) {
            HomePageRecommendEntity.RecommendBean lastBean = recommends.get(recommends.size() - 1);
            courseId = lastBean.course_id;
            status = lastBean.status;
        } else {
            recommendOffset = 0;
        }
        Disposable sub = apiService.getHomeRecommend(3, courseId, status)
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<HomePageRecommendEntity>>) entity -> {
                    boolean predicated = true;
                    if (!entity.isSuccess() || entity.res_data == null) {
                        predicated = false;
                        if (isLoadMore) {
                            view.showToast(entity.msg);
                        } else {
                            recommendState = 4;
                            updateView();
                        }
                    }
                    return predicated;
                })
                .map(entity -> entity.res_data.recommend_courses)
                .subscribe(resData -> {
                    if (resData != null && resData.size() > 0) {
                        // Each page replaces the items shown rather than appending to them.
                        recommends.clear();
                        recommends.addAll(resData);
                        // Example: the initial load takes the offset from 0 to 3, and each later
                        // refresh adds another 3.
                        recommendOffset += 3;
                        if (resData.size() < 3) {
                            //发现上次刷新没有3条,说明所有的课都已经加载过了.
                            recommendOffset = 10000;
                        }
                        if (isLoadMore) {
                            view.updateFooter();
                        } else {
                            recommendState = 1;
                            updateView();
                        }
                    } else {
                        // An offset of 0 asked for the first page: empty there, it ends below
                        if (isLoadMore && recommendOffset != 0) {
                            //刷新返回0条数据,说明有数据已经全部刷完了,然后重新刷一下
                            recommendOffset = 10000;
                            // Because recommendOffset is now past offsetLimit, this call resets it
                            // to 0 and requests from the start, wrapping the refresh back to the
                            // first recommendations.
                            loadRecommends(isLoadMore);
                        } else {
                            // Reached on an empty initial load, or when the first page is empty
                            // after a wrap; either way the section counts as empty.
                            recommendState = 2;
                            updateView();
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (isLoadMore) {
                        view.showToast(view.getString(R.string.network_error));
                    } else {
                        recommendState = 4;
                        updateView();
                    }
                });
        addDisposable(sub);
    }

    /**
     * An empty result marks the section empty but leaves earlier items in series, which updateView
     * still counts as data.
     */
    private void loadSeries() {
        Disposable sub = courseApi.getMySeries(7, null)
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<SeriesListEntity>>) entity -> {
                    boolean predicated = true;
                    if (!entity.isSuccess() || entity.res_data == null) {
                        predicated = false;
                        seriesState = 4;
                        updateView();
                    }
                    return predicated;
                })
                .map(entity -> entity.res_data.series_list)
                .subscribe(resData -> {
                    if (resData != null && resData.size() > 0) {
                        series.clear();
                        series.addAll(resData);
                        seriesState = 1;
                    } else {
                        seriesState = 2;
                    }
                    updateView();
                }, throwable -> {
                    seriesState = 4;
                    updateView();
                });
        addDisposable(sub);
    }

    /**
     * The getters hand out the presenter's own lists, which the adapter delegates read directly
     * and which change in place with each response.
     */
    @Override
    public List<HomePageBannerEntity.BannerBean> getBanners() {
        return banners;
    }

    @Override
    public List<HomePageRecommendEntity.RecommendBean> getRecommends() {
        return recommends;
    }

    @Override
    public List<SeriesBean> getSeries() {
        return series;
    }

    @Override
    public List<CoursesEntity.Course> getCourses() {
        return courses;
    }

    /**
     * Appends the next coursePageSize courses after the last loaded one, using its course_id and
     * live_course_status as the cursor and the current keyword. The early return, the failure
     * filter, success and error all call onLoadMoreFinished.
     */
    @Override
    public void loadMore() {
        // There is nothing to page from when no first page loaded or the last page came back short
        // or empty.
        if (!hasMore || courses.size() == 0) {
            view.onLoadMoreFinished();
            return;
        }
        CoursesEntity.Course lastCourse = courses.get(courses.size() - 1);
        Disposable sub = courseApi.getMyCourses(coursePageSize, lastCourse.course_id, lastCourse.live_course_status, keyword, null)
                .filter(new TokenExpiredFilter())
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .filter((Predicate<BaseEntity<CoursesEntity>>) entity -> {
                    boolean predicated = true;
                    if (!entity.isSuccess() || entity.res_data == null) {
                        predicated = false;
                        hasMore = false;
                        view.onLoadMoreFinished();
                    }
                    return predicated;
                })
                .map(entity -> entity.res_data.course_list)
                .subscribe(resData -> {
                    // This path does not compare the page size, so hasMore turns false here only
                    // when a page comes back empty.
                    if (resData != null && resData.size() > 0) {
                        courses.addAll(resData);
                        view.showSuccess();
                    } else {
                        hasMore = false;
                    }
                    view.onLoadMoreFinished();
                }, throwable -> {
                    // A network error leaves hasMore true, so a later loadMore retries from the
                    // same cursor.
                    view.showToast(view.getString(R.string.network_error));
                    view.onLoadMoreFinished();
                });
        addDisposable(sub);
    }
}
