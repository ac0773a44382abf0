/*
 * Loads and saves the user's profile through UserApi and reports the results to a
 * UserInfoContract.View2. Each reply is observed on the main thread and passed through
 * TokenExpiredFilter before it is handled, and each subscription is registered with addDisposable.
 * A successful load writes the avatar, nick name and update time into the shared cache, and the
 * next save sends that update time back.
 */
package com.dralevo.live.ui.userinfo;

import com.dralevo.live.R;
import com.dralevo.live.data.UserApi;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.net.TokenExpiredFilter;
import com.dralevo.live.params.UserInfoParams;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

class UserInfoPresenter extends BasePresenter implements UserInfoContract.Presenter {
    private UserInfoContract.View2 view;
    private UserApi model;

    /**
     * When true, a successful save also finishes the view; NickNameEditActivity turns it on.
     */
    private boolean finishOnSave;

    UserInfoPresenter(UserInfoContract.View2 view) {
        this.view = view;
        this.model = ServiceProvider.getUserApi();
    }

    public void setFinishOnSave(boolean finishOnSave) {
        this.finishOnSave = finishOnSave;
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        addDisposable(model.getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new TokenExpiredFilter())
                .subscribe(entity -> {
                    // Failed replies, and replies without res_data, leave both the cache and the
                    // view untouched.
                    if (entity.isSuccess() && entity.res_data != null) {
                        final CommonDataManager.UserInfoCache cache = CommonDataManager.getInstance().getUserInfoCache();
                        cache.setAvatarAddress(entity.res_data.avatar_address);
                        // The cache's shop name field holds the server's nick_name, and both
                        // screens read it from there.
                        cache.setShopName(entity.res_data.nick_name);
                        cache.setUpdateTime(entity.res_data.update_time);
                        view.showUserInfo(entity.res_data);
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * 保存用户信息
     */
    public void updateUserInfo(String nick_name, String avatar_address) {
        UserInfoParams params = new UserInfoParams();
        params.nick_name = nick_name;
        params.avatar_address = avatar_address;
        // Sends back the update time that the last successful load stored in the cache.
        params.update_time = CommonDataManager.getInstance().getUserInfoCache().getUpdateTime();
        addDisposable(model.updateUserInfo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new TokenExpiredFilter())
                .subscribe(entity -> {
                    // A reply that is not a success, like a stream error, shows the fail toast.
                    if (entity.isSuccess()) {
                        view.showToastRes(R.string.save_successfully);
                        if (finishOnSave) {
                            view.finish();
                        }
                    } else {
                        view.showToastRes(R.string.save_fail);
                    }
                }, e -> view.showToastRes(R.string.save_fail)));
    }
}
