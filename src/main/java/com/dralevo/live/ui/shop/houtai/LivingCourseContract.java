/*
 * MVP contract for the live course screen: the presenter exposes the loaded course, the view sets
 * up listeners.
 */
package com.dralevo.live.ui.shop.houtai;

import com.dralevo.live.entity.CoursesEntity;
import com.dralevo.live.mvp.BasePresenter2;
import com.dralevo.live.mvp.BaseView;

interface LivingCourseContract {

    interface LivingCoursePresenter extends BasePresenter2{

        CoursesEntity.Course getCourse();
    }

    interface LivingCourseView extends BaseView {

        void initListeners();
    }
}
