/*
 * The concrete DialogFactory, which builds each dialog from the package's dialog classes,
 * AlertDialog.Builder or views made in code, then passes it through the show helper. Lambdas or
 * buttonListener turn each control into a DialogInterface button constant for the caller's
 * OptionClickListener. Several methods delegate: both message dialogs share showProgress,
 * showActionDialog and showMenuDialog call their fuller forms with a null listener or title, and
 * share requests go to ShareHelper. The withdraw input checks the amount in place before opening
 * WithdrawDialog.
 */
package com.dralevo.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrera.common.utils.app.ToastUtil;
import com.dralevo.live.R;
import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.params.RewardParams;
import com.dralevo.live.util.AlipayValidator;

import java.util.List;

/**
 * The factory behind DialogFactory.getInstance(): each dialog is shown before it is returned.
 * Button dialogs report DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, list dialogs the
 * position tapped.
 */
class DefaultDialogFactory extends DialogFactory {

    @Override
    public Dialog showLoadingDialog(Activity activity) {
        return show(new InputPasswordDialog(activity));
    }

    @Override
    public Dialog showRewardDialog(Context context, RewardParams params) {
        return show(new RewardDialog(context, params));
    }

    @Override
    public Dialog showMessageDialog(Context context, String message) {
        // Without a listener, showProgress adds no cancel text.
        return showProgress(context, message, null);
    }

    @Override
    public Dialog showMessageDialogWithCallback(Context context, String message, OptionClickListener optionClickListener) {
        return showProgress(context, message, optionClickListener);
    }

    @Override
    public Dialog showTitledDialog(Context context, String title, CharSequence message, OptionClickListener optionClickListener) {
        // There is only a positive button; with a null listener, tapping it just closes the
        // dialog.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.sure, buttonListener(optionClickListener)).show();
    }

    @Override
    public Dialog showTextDialog(Context context, String title, String message, OptionClickListener optionClickListener) {
        VersionMsgDialog dialog = new VersionMsgDialog(context, title, message);
        // optionClickListener must be non-null here, because both lambdas call it without a check.
        dialog.setIgnoreListener(v -> optionClickListener.onClick(DialogInterface.BUTTON_NEGATIVE));
        dialog.setDownloadListener(v -> optionClickListener.onClick(DialogInterface.BUTTON_POSITIVE));
        return show(dialog);
    }

    @Override
    public Dialog showActionDialog(Context context, String title, String message, String confirm, String cancel) {
        return showActionDialogWithCallback(context, title, message, confirm, cancel, null);
    }

    /**
     * Callers pass the negative button's text before the positive one's; a null text leaves that
     * button out.
     */
    @Override
    public Dialog showActionDialogWithCallback(Context context, String title, String message, String negative,
                                               String positive, OptionClickListener optionClickListener) {
        // One listener serves both buttons; the which value passed to it tells them apart.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negative, buttonListener(optionClickListener))
                .setPositiveButton(positive, buttonListener(optionClickListener)).show();
    }

    /**
     * The version prompt: isDefaultChecked is the forced-update mode, which offers no cancel.
     */
    @Override
    public Dialog showCheckDialog(Context context, String text, String hint, boolean isDefaultChecked,
                                  OptionClickListener optionClickListener) {
        VersionDialog dialog = new VersionDialog(context);
        dialog.setTitleText(text);
        dialog.setContentText(hint);
        dialog.showForceMode(isDefaultChecked);
        dialog.setCancelListener(v -> optionClickListener.onClick(DialogInterface.BUTTON_NEGATIVE));
        dialog.setConfirmListener(v -> optionClickListener.onClick(DialogInterface.BUTTON_POSITIVE));
        return show(dialog);
    }

    @Override
    public Dialog showListDialog(Context context, String title, List<String> list, OptionClickListener optionClickListener) {
        MenuDialog dialog = new MenuDialog(context, list, title);
        // The dialog is dismissed before the position is reported, so the listener can open
        // another dialog without this one still showing.
        dialog.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            optionClickListener.onClick(position);
        });
        return show(dialog);
    }

    /**
     * The version-check notice: the spinner shows while checking.
     */
    @Override
    public Dialog showToggleDialog(Context context, String title, boolean isDefaultEable) {
        VersionCheckDialog dialog = new VersionCheckDialog(context, title);
        dialog.setProgressVisible(isDefaultEable);
        return show(dialog);
    }

    @Override
    public Dialog showMenuDialog(Context context, List<String> items, OptionClickListener optionClickListener) {
        // A null title gives MenuDialog a list with no heading.
        return showListDialog(context, null, items, optionClickListener);
    }

    @Override
    public VersionDownloadDialog showDownloadDialog(Context context, String title, String content) {
        VersionDownloadDialog dialog = new VersionDownloadDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        return show(dialog);
    }

    /**
     * Shares what the caller has; the invitation card is left out, as it needs a course.
     */
    @Override
    public void showShareDialog(Activity activity, ShareInfoEntity shareInfoEntity) {
        new ShareHelper().showSharePopup(activity, shareInfoEntity, true);
    }

    /**
     * The share sheet for a server object: shareType "1" is a course, "4" a series.
     */
    @Override
    public void showPromptDialog(Activity activity, String shareType, String id) {
        new ShareHelper().fetchAndShare(activity, shareType, id);
    }

    /**
     * The withdraw amount, up to balance; a valid one goes on to WithdrawDialog.
     */
    @Override
    public Dialog showInputDialog(Context context, String balance) {
        EditText input = new EditText(context);
        input.setId(R.id.et_cash);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The positive button is built with a null listener and the dialog is shown first.
        // getButton returns the button only after show(). Replacing its click listener keeps the
        // dialog open on invalid input, where a Builder listener would close it.
        AlertDialog dialog = show(new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.withdraw_input_title, balance))
                .setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, null)
                .create());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String amount = input.getText().toString().trim();
            // The checks short-circuit in order, so parseDouble runs only on text that passed
            // isMoneyFormat. With balance "50", an amount of "60" fails the last test and shows
            // the error, while "20.5" opens WithdrawDialog.
            if (!AlipayValidator.isMoneyFormat(amount) || Double.parseDouble(amount) <= 0
                    || balance == null || Double.parseDouble(amount) > Double.parseDouble(balance)) {
                ToastUtil.showToast(context, R.string.cash_input_error);
            } else {
                dialog.dismiss();
                // Opened through show, so WithdrawDialog appears at once; the returned instance is
                // not kept.
                show(new WithdrawDialog(context, amount));
            }
        });
        return dialog;
    }

    /**
     * It is generic so callers keep the concrete type, such as VersionDownloadDialog or
     * AlertDialog, without a cast.
     */
    private static <T extends Dialog> T show(T dialog) {
        dialog.show();
        return dialog;
    }

    private static DialogInterface.OnClickListener buttonListener(OptionClickListener listener) {
        // A null listener yields a null Builder listener, so that button only closes the dialog.
        return listener == null ? null : (dialog, which) -> listener.onClick(which);
    }

    /**
     * A spinner over the message, which is the R.id.tv_progress view, so callers can update it in
     * place; with a listener, a cancel text below reports BUTTON_NEGATIVE.
     */
    private static Dialog showProgress(Context context, String message, OptionClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.customProgressDialog);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setId(R.id.tv_progress);
        messageView.setText(message);
        layout.addView(messageView);
        if (listener != null) {
            TextView cancelView = new TextView(context);
            cancelView.setText(R.string.cancel);
            cancelView.setPadding(padding, padding, padding, 0);
            // This only reports the choice; the dialog is not dismissed here, so the caller
            // decides what happens next.
            cancelView.setOnClickListener(v -> listener.onClick(DialogInterface.BUTTON_NEGATIVE));
            layout.addView(cancelView);
        }
        dialog.setContentView(layout);
        return show(dialog);
    }
}
