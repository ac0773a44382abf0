/*
 * Declares the phone flow's MVP contracts: one view for entering the number, one view for
 * verifying the code, and a presenter marker interface. PhoneIdentifyPresenterImpl serves both
 * views.
 */
package com.dralevo.live.ui.phone;

import android.content.Context;

import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

/**
 * 手机号;
 */
interface PhoneContract {

    interface PhoneInputView extends BaseView {

        void navigateToIdentify();
    }

    interface PhoneIdentifyView extends BaseView {

        /**
         * In PhoneIdentifyActivity, true starts the 60-second resend countdown and false
         * re-enables resend at once.
         */
        void showResendState(boolean sent);

        Context getContext();

        void clearCodeInput();

        void onShopOpened();
    }

    interface PhoneIdentifyPresenter extends BasePresenter2 {

    }
}
