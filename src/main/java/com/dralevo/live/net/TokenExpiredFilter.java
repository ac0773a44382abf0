/*
 * RxJava predicate that keeps responses whose code is not "000003" and drops matching ones, first
 * logging out through MyApplication if the user is logged in.
 */
package com.dralevo.live.net;

import com.dralevo.live.MyApplication;
import com.dralevo.live.entity.BaseEntity;
import com.dralevo.live.util.CommonDataManager;

import io.reactivex.functions.Predicate;

public class TokenExpiredFilter implements Predicate<BaseEntity> {
    @Override
    public boolean test(@io.reactivex.annotations.NonNull BaseEntity o) {
        return isNotTokenExpired(o);
    }

    public boolean isNotTokenExpired(@io.reactivex.annotations.NonNull BaseEntity baseEntity) {
        boolean tokenValid = false;
        // Calling equals on the literal means a null code counts as valid.
        boolean isTokenExpired = "000003".equals(baseEntity.code);
        if (isTokenExpired) {
            CommonDataManager commonDataManager = CommonDataManager.getInstance();
            boolean loggedIn = commonDataManager.isLoggedIn();
            if (loggedIn) {
                MyApplication.getInstance().doLogout(true);
            }
        } else {
            tokenValid = true;
        }
        return tokenValid;
    }
}
