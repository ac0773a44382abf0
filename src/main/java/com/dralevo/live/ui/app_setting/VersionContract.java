/*
 * Declares the callbacks VersionPresenter uses to report a version check's outcome to its screen.
 */
package com.dralevo.live.ui.app_setting;

import com.dralevo.live.entity.VersionEntity;

interface VersionContract {

    interface VersionListener {
        void hideLoading();

        void onAlreadyNewest();

        void onNewVersion(VersionEntity.VersionInfo versionInfo);
    }
}
