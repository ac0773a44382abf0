/*
 * Drives the series release screen end to end under Robolectric. A signed-in lecturer fills in the
 * form, and the test checks when the submit button turns on, submits, and follows the screen that
 * opens next. The save is checked two ways: the stored series is read back through the live API,
 * and the detail activity is built from the same intent the release screen started. The account
 * system property is cleared after each test so one test's sign-in does not leak into the next.
 */
package com.dralevo.live.ui.releaseseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.SeriesDetailEntity;
import com.dralevo.live.ui.seriesdetail.SeriesDetailActivity;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReleaseSeriesActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
    }

    /**
     * This is a thin wrapper over the shared sign-in helper; both arguments are passed through
     * unchanged.
     */
    private void logIn(String account, String phone) throws Exception {
        Servers.logIn(account, phone);
    }

    @Test
    public void aPaidSeriesIsCreatedAndItsDetailOpens() throws Exception {
        logIn("wx-series-creator", "13800001301");
        ReleaseSeriesActivity activity = Robolectric.buildActivity(ReleaseSeriesActivity.class).setup().get();
        TextView submit = (TextView) activity.findViewById(R.id.tv_submit);
        ((EditText) activity.findViewById(R.id.et_title)).setText("Paid series");
        ((EditText) activity.findViewById(R.id.et_update_plan)).setText("1");
        // An update plan of 1, with no price chosen yet, leaves submit off; the test then raises
        // the plan to 3 and switches to a priced series.
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.et_update_plan)).setText("3");
        activity.findViewById(R.id.tv_price_course).performClick();
        ((EditText) activity.findViewById(R.id.et_course_price)).setText("9.9");
        // A price of 9.9 keeps submit off while 50 turns it on, so the check depends on the price
        // value itself and not only on a price being present.
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.et_course_price)).setText("50");
        assertTrue(submit.isEnabled());
        submit.performClick();

        Intent[] next = new Intent[1];
        // The next screen starts only after an asynchronous save, so the test polls for it. The
        // one-element array lets the lambda hand the intent back out.
        Servers.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SeriesDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The series id comes from the entity carried in the intent. The stored record is then
        // fetched with a blocking call, which proves the save reached the server and not just the
        // screen.
        String seriesId = ((SeriesDetailEntity) next[0].getSerializableExtra("eries_detail_entity")).series_info.series_id;
        SeriesDetailEntity stored = ServiceProvider.getLiveApi().getSeriesDetail(seriesId).blockingFirst().res_data;
        assertEquals("Paid series", stored.series_info.series_title);
        assertEquals(50f, stored.series_info.series_price, 0f);
        assertEquals(3, stored.series_info.update_plan);

        // The detail screen built from the same intent loads asynchronously, hence the wait on its
        // title. For the series' creator the bottom-left button reads edit.
        SeriesDetailActivity detail = Robolectric.buildActivity(SeriesDetailActivity.class, next[0]).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_series_title);
        Servers.waitFor(() -> "Paid series".equals(title.getText().toString()));
        assertEquals(activity.getString(R.string.edit), ((TextView) detail.findViewById(R.id.tv_bottom_left)).getText().toString());
    }
}
