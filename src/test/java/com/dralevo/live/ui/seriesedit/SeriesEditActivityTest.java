/*
 * Tests the series edit screen, which is reached the way a user reaches it: create a series
 * through the API, open its detail screen, and tap edit. Each change is checked both in the stored
 * series and on the detail screen still held in a field, which shows that edits on one screen
 * reach the other while both are alive.
 */
package com.dralevo.live.ui.seriesedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.SeriesDetailInfo;
import com.dralevo.live.ui.seriesdetail.SeriesDetailActivity;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeriesEditActivityTest {

    /**
     * This is set by openEdit and read by stored(), so openEdit must run first in each test.
     */
    private SeriesDetailActivity detail;

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * A lecturer creates a series, opens its detail and taps "edit" there.
     */
    private SeriesEditActivity openEdit(String account, String phone, String title) throws Exception {
        Servers.logIn(account, phone);
        // Creates a free series, using the "0" flag with a null price.
        String seriesId = ServiceProvider.getLiveApi().updateCourseInfo(title, "3", "0", null, "1")
                .blockingFirst().res_data.get("series_id");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class);
        intent.putExtra("series_id", seriesId);
        detail = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        TextView edit = (TextView) detail.findViewById(R.id.tv_bottom_left);
        // The edit label appears only after the detail screen has loaded the series, which also
        // shows the signed-in user owns it.
        Servers.waitFor(() -> detail.getString(R.string.edit).contentEquals(edit.getText()));
        edit.performClick();
        // The edit screen is built from the intent the detail screen started, so it gets the same
        // extras the app passes.
        return Robolectric.buildActivity(SeriesEditActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the series id back from the detail screen's intent, so it always refers to the series
     * made in openEdit.
     */
    private SeriesDetailInfo stored() {
        return ServiceProvider.getLiveApi().getSeriesDetail(detail.getIntent().getStringExtra("series_id"))
                .blockingFirst().res_data.series_info;
    }

    @Test
    public void theTitleIsEditedAndShownOnTheSeriesScreens() throws Exception {
        SeriesEditActivity edit = openEdit("wx-series-edit-title", "13800001306", "Old title");
        edit.findViewById(R.id.ll_course_title).performClick();
        SeriesEditTitleActivity title = Robolectric.buildActivity(SeriesEditTitleActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) title.findViewById(R.id.et_title)).setText("New title");
        title.findViewById(R.id.btn_release).performClick();
        // The title screen finishes once the save completes; only then are the stored value and
        // both open screens checked.
        Servers.waitFor(title::isFinishing);

        assertEquals("New title", stored().series_title);
        assertEquals("New title", ((TextView) edit.findViewById(R.id.tv_course_title)).getText().toString());
        assertEquals("New title", ((TextView) detail.findViewById(R.id.tv_series_title)).getText().toString());
    }

    @Test
    public void takingTheSeriesOffTheShelfHidesItsShareButton() throws Exception {
        SeriesEditActivity edit = openEdit("wx-series-edit-shelf", "13800001307", "Shelved series");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_share).getVisibility());
        // This toggle takes the series off the shelf. The detail screen reacts asynchronously by
        // hiding its share button.
        edit.findViewById(R.id.sbtn_shangjia).performClick();
        Servers.waitFor(() -> detail.findViewById(R.id.tv_share).getVisibility() == View.GONE);
        // Off the shelf is stored as updown "2" together with series_status "0".
        assertEquals("2", stored().updown);
        assertEquals("0", stored().series_status);
    }
}
