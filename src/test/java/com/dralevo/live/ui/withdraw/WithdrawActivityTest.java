/*
 * Drives the shop owner's withdrawal flow against the test servers. `bindAccount` sets up a shop
 * whose course earned 150 and opens the withdraw screen, which routes to the Alipay account form.
 * `type` fills and submits that form, and `enterAmount` fills the amount dialog that follows and
 * returns whichever dialog is showing afterwards. The main test follows the path through the fee
 * confirmation, SMS verification and the withdrawal records list. The other two tests check that
 * the account form refuses a bad account and the amount dialog refuses more than the balance.
 */
package com.dralevo.live.ui.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.live.MyApplication;
import com.dralevo.live.R;
import com.dralevo.live.Servers;
import com.dralevo.live.ui.phone.PhoneIdentifyActivity;
import com.dralevo.live.util.ActivityLauncher;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.ServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @After
    public void tearDown() {
        // Clears the login account property after each test, so later tests do not inherit it.
        System.clearProperty("sharesdk.wechat.account");
        // Runs what the clicks posted, such as ButterKnife's re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the owner of a new shop whose course earned 150 in tickets, opens the withdraw
     * screen and taps withdraw, which asks for an Alipay account first.
     */
    private AlipayAccountActivity bindAccount(String account, String phone) throws Exception {
        Servers.logIn(account, phone);
        // Shop info must be loaded before a course can be saved and the withdraw screen can read
        // the owner's phone.
        MyApplication.getInstance().loadShopInfo();
        // `blockingFirst` waits for the first response, so the course exists before the profit is
        // recorded against it.
        String courseId = ServiceProvider.getLiveApi().saveCourseDetail("Paid course", String.valueOf(System.currentTimeMillis()),
                "2", "150", null, null, "1", null, "1").blockingFirst().res_data.get("course_id");
        Servers.api.recordProfit(courseId, "0", 150, "Ann");
        Activity my = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startWithdraw(my);
        // The withdraw screen is started from a bare activity, and its intent is taken from that
        // activity's shadow.
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, shadowOf(my).getNextStartedActivity())
                .setup().get();
        TextView balance = (TextView) withdraw.findViewById(R.id.tv_withdraw_money);
        // Both the balance and the owner's phone must have loaded, or tapping withdraw would act
        // on stale data.
        Servers.waitFor(() -> "150.00".equals(balance.getText().toString())
                && phone.equals(CommonDataManager.getInstance().getShopInfoCache().getPhoneNum()));
        withdraw.findViewById(R.id.tv_withdraw).performClick();
        // The withdraw tap opens the Alipay account form, which is returned for the caller to
        // fill.
        return Robolectric.buildActivity(AlipayAccountActivity.class, shadowOf(withdraw).getNextStartedActivity()).setup().get();
    }

    private void type(Activity activity, String alipayAccount, String name) {
        ((EditText) activity.findViewById(R.id.et_alipay_account)).setText(alipayAccount);
        ((EditText) activity.findViewById(R.id.et_alipay_name)).setText(name);
        // Runs the tasks queued on the main looper before the commit tap, so the form acts on the
        // text just set.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_commit).performClick();
    }

    private Dialog enterAmount(String amount) {
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_cash)).setText(amount);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is the confirmation dialog when the amount is accepted, or still the input dialog
        // when it is refused.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aWithdrawalConfirmedWithTheSmsCodeAppearsInTheRecords() throws Exception {
        AlipayAccountActivity alipay = bindAccount("wx-withdraw-owner", "13800001611");
        type(alipay, "13800001612", "Li Lei");
        Dialog confirm = enterAmount("120");
        // The fee is 0.72 on 120, that is 0.6%, and 120 − 0.72 gives 119.28 received.
        assertEquals("Amount received: ¥119.28", ((TextView) confirm.findViewById(R.id.tv_sum)).getText().toString());
        assertEquals("Fee: ¥0.72", ((TextView) confirm.findViewById(R.id.tv_charge)).getText().toString());
        confirm.findViewById(R.id.tv_commit).performClick();

        PhoneIdentifyActivity identify = Robolectric.buildActivity(PhoneIdentifyActivity.class,
                shadowOf(alipay).getNextStartedActivity()).setup().get();
        // The code goes to the shop owner's phone, not to the Alipay account number typed earlier.
        Servers.waitFor(() -> Servers.api.lastCode("13800001611") != null);
        ((EditText) identify.findViewById(R.id.icv_code)).setText(Servers.api.lastCode("13800001611"));
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // No button is pressed; entering the code alone leads on to the records screen and
        // finishes the verification screen.
        Servers.waitFor(() -> (next[0] = shadowOf(identify).getNextStartedActivity()) != null);
        assertEquals(WithdrawRecordActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(identify.isFinishing());

        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class, next[0]).setup().get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recycler_view);
        // The records load asynchronously, so the test waits until exactly one row is laid out.
        Servers.waitFor(() -> list.getChildCount() == 1);
        assertEquals("-¥120.00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_withdraw_sum)).getText().toString());
        assertEquals("Withdrawing", ((TextView) list.getChildAt(0).findViewById(R.id.tv_withdraw_state)).getText().toString());
    }

    @Test
    public void anAccountNeitherPhoneNorEmailIsRefused() throws Exception {
        AlipayAccountActivity alipay = bindAccount("wx-withdraw-bad-account", "13800001621");
        // "lilei" is neither a phone number nor an email address, so it is refused with a toast
        // and no account is saved to the user cache.
        type(alipay, "lilei", "Li Lei");
        assertEquals("Please enter a valid Alipay account", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(CommonDataManager.getInstance().getUserInfoCache().getAlipayAccount()));
    }

    @Test
    public void anAmountOverTheBalanceGoesNoFurther() throws Exception {
        AlipayAccountActivity alipay = bindAccount("wx-withdraw-over", "13800001631");
        type(alipay, "lilei@example.com", "Li Lei");
        Dialog input = ShadowDialog.getLatestDialog();
        // 150.01 is one cent over the 150 balance, so the input dialog stays the latest dialog, a
        // toast appears and nothing is started.
        assertSame(input, enterAmount("150.01"));
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alipay).getNextStartedActivity());
    }
}
