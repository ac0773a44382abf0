package com.dralevo.live.ui.lecturer_live;

import com.dralevo.live.mvp.BasePresenter2;

/**
 * Marker view interface with no members of its own.
 */
public interface LecturerLiveView extends BasePresenter2{



}
