/*
 * Tests tipping. A student's tip on a lecturer's course starts the payment screen, whose answer is
 * posted on EventBus as cancelled and leaves the course's extra profit at zero. A separate test
 * checks that the own-amount dialog rejects input that is not a number. The test object subscribes
 * to EventBus itself and collects every EventEntity posted while it is registered.
 */
package com.dralevo.live.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.params.RewardParams;
import com.dralevo.live.ui.login.LoginActivity;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;
import com.dralevo.live.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogTest {

    /**
     * Filled by onEvent, on the thread that posts the event.
     */
    private final List<EventEntity> events = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("sharesdk.wechat.account");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventEntity event) {
        events.add(event);
    }

    /**
     * Waits for the login id to equal the account and not only for a logged-in state. On a second
     * sign-in the state is already logged in from the first account, so that check alone would not
     * show the switch.
     */
    private void signIn(String account) throws Exception {
        System.setProperty("sharesdk.wechat.account", account);
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_login).performClick();
        Servers.waitFor(() -> account.equals(CommonDataManager.getInstance().getUserInfoCache().getLoginId()));
        // Drops the screens the login started, so later reads of started activities see only what
        // happens after it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void aTipIsOrderedButTheUnpaidPaymentGrantsNothing() throws Exception {
        Servers.api.openShop("wx-tip-lecturer", "13800001651");
        signIn("wx-tip-lecturer");
        // Created while the lecturer is signed in, so the course is that account's; its id comes
        // back in res_data.
        String courseId = ServiceProvider.getLiveApi().saveCourseDetail("Tipped course", String.valueOf(System.currentTimeMillis()),
                "0", null, null, null, "1", null, "1").blockingFirst().res_data.get("course_id");
        // The tip is given from a second account, not by the course's own lecturer.
        signIn("wx-tip-student");
        RewardParams params = new RewardParams();
        params.course_id = courseId;
        params.nick_name = "Lecturer";
        // The dialog's tip options are taken from the course as the server reports it.
        params.reward_info = ServiceProvider.getLiveApi().getCourseInfo(courseId).blockingFirst().res_data.reward_info;
        // A plain Activity is enough to host the dialog.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered only after both sign-ins and the course's creation, so that the single event
        // asserted below can only come from the payment.
        EventBus.getDefault().register(this);

        Dialog dialog = DialogFactory.getInstance().showRewardDialog(room, params);
        dialog.findViewById(R.id.tv_5cash).performClick();
        Intent[] pay = new Intent[1];
        Servers.waitFor(() -> (pay[0] = shadowOf(room).getNextStartedActivity()) != null);
        // The tap must have started the payment entry screen and nothing else first.
        assertEquals(WXPayEntryActivity.class.getName(), pay[0].getComponent().getClassName());
        // Building the activity runs onCreate, which hands the intent to WXAPI and finishes at
        // once.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay[0]).setup();

        assertEquals(1, events.size());
        assertEquals("action_wx_pay", events.get(0).key);
        // 2 is the cancelled code from onResp, where errCode -2 maps to 2.
        assertEquals(2, events.get(0).value);
        // "0.00" shows that the unpaid tip added nothing to the course's profit.
        assertEquals("0.00", ServiceProvider.getLiveApi().getCourseProfit(courseId, null, 15L, null, "2").blockingFirst()
                .res_data.extra_amount);
    }

    @Test
    public void anOwnAmountThatIsNoNumberIsRefusedWithATip() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new CashInputDialog(room, "course", "lecturer");
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_cash)).setText(".");
        dialog.findViewById(R.id.btn_commit).performClick();
        assertEquals(room.getString(R.string.cash_input_error), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the error toast, so the amount can be corrected.
        assertTrue(dialog.isShowing());
    }
}
