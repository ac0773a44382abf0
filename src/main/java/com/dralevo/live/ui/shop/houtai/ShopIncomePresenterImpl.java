/*
 * Loads the shop's income records in pages of 20 and keeps them in one list that the view reads
 * through getIncomeList. loadFirstPage asks for the first page and replaces the list; loadNextPage
 * passes the position of the last held record as the cursor and appends what comes back. Each
 * request's subscription is handed to the base presenter's disposables. Results are handled on the
 * main thread, and the view's loading indicator is hidden after each success, error response or
 * network error.
 */
package com.dralevo.live.ui.shop.houtai;

import android.content.Context;

import com.dralevo.live.R;
import com.dralevo.live.data.UserApiImpl;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.entity.ShopIncomeListEntity;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.util.scheduler.SchedulerProvider;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ShopIncomePresenterImpl extends BasePresenter implements ShopIncomeContract.ShopIncomePresenter{

    /**
     * Shared with the view; only a successful first-page load clears it, so a failed refresh keeps
     * the old records.
     */
    public List<ShopIncomeListEntity.ShopIncomeBean> incomeList;

    /**
     * Whether another page may exist; a full first page of 20 records sets it, a short or empty
     * one clears it.
     */
    private boolean hasMore;

    private SchedulerProvider scheduler;
    ShopIncomeContract.ShopIncomeView view;
    UserApiImpl api;


    public ShopIncomePresenterImpl(Context context, ShopIncomeContract.ShopIncomeView view){
        this.view = view;
        incomeList = new ArrayList<>();
        api = ServiceProvider.getUserApi();
        scheduler = ServiceProvider.getHttpHelper();
    }

    public List<ShopIncomeListEntity.ShopIncomeBean> getIncomeList(){
        return incomeList;
    }


    public boolean isHasMore() {
        return hasMore;
    }

    public void loadFirstPage(){
        // Page size 20 with a null cursor requests the start of the list.
        api.getShopIncome(20, null)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver(){

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseEntity<ShopIncomeListEntity>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ShopIncomePresenterImpl.this.addDisposable(d);
                    }

                    public void handleResult(BaseEntity<ShopIncomeListEntity> entity){
                        super.onNext(entity);
                        if(entity.isSuccess()){
                            // Cleared only on success and before new records are added, so an
                            // empty successful page leaves the list empty.
                            incomeList.clear();
                            if(entity.res_data != null && entity.res_data.record_list != null && entity.res_data.record_list.size() > 0){
                                incomeList.addAll(entity.res_data.record_list);
                                // Example: 20 records give hasMore true, 12 records give false.
                                hasMore = incomeList.size() >= 20;
                            }else{
                                hasMore = false;
                            }

                        }else{
                            // The server's message is shown as-is and the list is left untouched.
                            view.showToast(entity.msg);
                        }
                        view.hideLoading();
                    };

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.hideLoading();
                        view.showToast(view.getString(R.string.network_error));
                    }
                });
    }

    public void loadNextPage(){
        // Needs a non-empty list: get(size - 1) throws IndexOutOfBoundsException when no record
        // has been loaded yet.
        ShopIncomeListEntity.ShopIncomeBean lastOne = incomeList.get(incomeList.size() - 1);
        api.getShopIncome(20, lastOne.position)
                .observeOn(scheduler.mainThreadScheduler())
                .subscribe(new SimpleObserver(){

                    @Override
                    public void onNext(Object o) {
                        handleResult((BaseEntity<ShopIncomeListEntity>) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        ShopIncomePresenterImpl.this.addDisposable(d);
                    }

                    public void handleResult(BaseEntity<ShopIncomeListEntity> entity){
                        super.onNext(entity);
                        if(entity.isSuccess()){
                            if(entity.res_data != null && entity.res_data.record_list != null && entity.res_data.record_list.size() > 0){
                                // New records go after the existing ones, keeping earlier pages in
                                // place.
                                incomeList.addAll(entity.res_data.record_list);
                                hasMore = incomeList.size() >= 20;
                            }else{
                                // An empty or missing page marks the end of the list.
                                hasMore = false;
                            }

                        }else{
                            view.showToast(entity.msg);
                        }
                        view.hideLoading();
                    };

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.hideLoading();
                        view.showToast(view.getString(R.string.network_error));
                    }
                });
    }
}
