/*
 * Reuses the shared intro editor for a series: its one override builds a SeriesIntroPresenter
 * bound to the "series_id" extra that SeriesEditActivity puts in its Intent.
 */
package com.dralevo.live.ui.seriesedit;

import com.dralevo.live.ui.modify.introedit.IntroEditBaseActivity;
import com.dralevo.live.ui.modify.introedit.IntroEditContract;
import com.dralevo.live.util.ServiceProvider;

public class SeriesIntroEditActivity extends IntroEditBaseActivity {

    @Override
    protected IntroEditContract.IntroEditPresenterApi createIntroPresenter() {
        String series_id = getIntent().getStringExtra("series_id");
        return new SeriesIntroPresenter(this, ServiceProvider.getLiveApi(), ServiceProvider.getHttpHelper(), series_id);
    }

}
