/*
 * Presenter shared by both phone screens. PhoneInputActivity sets inputView and uses submitPhone;
 * PhoneIdentifyActivity sets identifyView and uses sendVerifyCode, verifyCode and withdraw. Each
 * call subscribes to an API observable, observes on the main thread and registers its subscription
 * through addDisposable. Replies go to the view that the method uses, so that view must be set
 * before the call. Success branches move the flow forward (to the identify screen, the opened shop
 * or the withdrawal records), while failures toast the server message or an error string.
 */
package com.dralevo.live.ui.phone;

import com.dralevo.live.R;
import com.dralevo.live.data.AppApi;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.mvp.BasePresenter;
import com.dralevo.live.params.WithdrawParams;
import com.dralevo.live.rx.SimpleObserver;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 身份验证,提现;
 */
class PhoneIdentifyPresenterImpl extends BasePresenter implements PhoneContract.PhoneIdentifyPresenter {

    private PhoneContract.PhoneInputView inputView;
    private PhoneContract.PhoneIdentifyView identifyView;
    private AppApi api;

    PhoneIdentifyPresenterImpl(AppApi api) {
        this.api = api;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void unsubscribe() {
        super.unsubscribe();
    }

    void setInputView(PhoneContract.PhoneInputView inputView) {
        this.inputView = inputView;
    }

    void setIdentifyView(PhoneContract.PhoneIdentifyView identifyView) {
        this.identifyView = identifyView;
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendVerifyCode(String phone) {
        api.reportStatus(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        // Casting to BaseEntity sends every emission through onResponse.
                        onResponse((BaseEntity) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        PhoneIdentifyPresenterImpl.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        identifyView.showToast(e.toString());
                    }

                    // Success shows the "code sent" toast and starts the resend countdown; failure
                    // toasts the server message and re-enables resend.
                    public void onResponse(BaseEntity response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            identifyView.showToast(identifyView.getString(R.string.verify_code_sent));
                            identifyView.showResendState(true);
                        } else {
                            identifyView.showToast(response.msg);
                            identifyView.showResendState(false);
                        }
                    }
                });
    }

    /**
     * 验证码校验
     *
     * @param code 输入的验证码
     */
    public void verifyCode(String code) {
        // On success, the "shop_id" entry of the res_data map is stored in the shop info cache
        // before onShopOpened runs; null is stored when res_data is absent.
        Disposable appconfigDisposable = api
                .getAppConfig(code)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Progress is dismissed first on both paths, matching the progress shown
                    // before the call.
                    identifyView.dismissProgress();
                    if (response.isSuccess()) {
                        String shopId = null;
                        if (response.res_data != null) {
                            shopId = response.res_data.get("shop_id");
                        }
                        CommonDataManager
                                .getInstance()
                                .getShopInfoCache()
                                .setShopId(shopId);
                        identifyView.onShopOpened();
                    } else {
                        identifyView.showToast(identifyView.getString(R.string.verify_code_wrong));
                        // A wrong code clears the input so the user can type again.
                        identifyView.clearCodeInput();
                    }
                }, throwable -> {
                    identifyView.dismissProgress();
                    identifyView.showToast(identifyView.getString(R.string
                            .network_error));
                });

        addDisposable(appconfigDisposable);
    }

    /**
     * 提交手机号
     *
     * @param phone 输入的手机号
     */
    public void submitPhone(String phone) {
        // Only inputView is used here, so this works on a presenter built for PhoneInputActivity.
        api.getUserSettings(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver() {
                    @Override
                    public void onNext(Object o) {
                        onResponse((BaseEntity) o);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        PhoneIdentifyPresenterImpl.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        inputView.showToast(e.toString());
                    }

                    public void onResponse(BaseEntity<Map<String, String>> response) {
                        super.onNext(response);
                        // Success only opens the identify screen; the reply's map is not read.
                        if (response.isSuccess()) {
                            inputView.navigateToIdentify();
                        } else {
                            inputView.showToast(response.msg);
                        }
                    }
                });

    }

    /**
     * 提交短信验证码
     *
     * @param verification_code 验证码
     * @param initial_amount    提现额度
     */
    public void withdraw(String verification_code, String initial_amount) {
        // The account holder name and account number come from the cached user info; only the code
        // and the amount come from the caller.
        WithdrawParams params = new WithdrawParams();
        params.user_name = CommonDataManager.getInstance().getUserInfoCache().getAlipayName();
        params.initial_amount = initial_amount;
        params.verification_code = verification_code;
        params.alipay_account_number = CommonDataManager.getInstance().getUserInfoCache().getAlipayAccount();
        // This call uses the user API from ServiceProvider rather than the api field.
        ServiceProvider.getUserApi().applyWithdraw(params).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver() {
            @Override
            public void onNext(Object o) {
                onResponse((BaseEntity) o);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                PhoneIdentifyPresenterImpl.this.addDisposable(d);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network errors show a fixed failure string, while server rejections show
                // response.msg.
                identifyView.showToastRes(R.string.withdraw_failed);
            }

            public void onResponse(BaseEntity response) {
                super.onNext(response);
                if (response.isSuccess()) {
                    // A successful withdrawal opens the withdrawal records and closes the identify
                    // screen.
                    ActivityLauncher.startWithdrawRecord(identifyView.getContext());
                    identifyView.finish();
                } else {
                    identifyView.showToast(response.msg);
                }
            }
        });
    }
}
