/*
 * Declares every dialog the app can open as an abstract method, and hands out one shared factory
 * through getInstance. Callers get the factory from getInstance and call one show method, passing
 * the context plus any texts or callback the dialog needs. Most methods return the Dialog so the
 * caller can dismiss it later. The download dialog comes back as its concrete type so the caller
 * can push progress into it. The share and prompt dialogs return nothing.
 */
package com.dralevo.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dralevo.live.entity.ShareInfoEntity;
import com.dralevo.live.params.RewardParams;

import java.util.List;

public abstract class DialogFactory {

    /**
     * Shared factory. It stays null until the first getInstance call and is then reused for the
     * life of the process.
     */
    private static DialogFactory mInstance;

    /**
     * Lazily creates a DefaultDialogFactory on the first call. Every later call returns that same
     * object, so any state it holds is shared app-wide.
     */
    public static DialogFactory getInstance() {
        if (mInstance == null) {
            mInstance = new DefaultDialogFactory();
        }
        return mInstance;
    }

    abstract public Dialog showLoadingDialog(Activity activity);

    public abstract Dialog showRewardDialog(Context context, RewardParams params);

    public abstract Dialog showMessageDialog(Context context, String message);

    public abstract Dialog showMessageDialogWithCallback(Context context, String message, final OptionClickListener
            optionClickListener);

    public abstract Dialog showTitledDialog(Context context, String title, CharSequence message,
                                            final OptionClickListener optionClickListener);

    public abstract Dialog showTextDialog(Context context, String title, String message, OptionClickListener
            optionClickListener);

    public abstract Dialog showActionDialog(Context context, String title, String message, String confirm, String
            cancel);

    public abstract Dialog showActionDialogWithCallback(Context context, String title, String message, String confirm,
                                                        String cancel, final OptionClickListener optionClickListener);

    public abstract Dialog showCheckDialog(Context context, String text, String hint, boolean isDefaultChecked,
                                           final OptionClickListener optionClickListener);

    public abstract Dialog showListDialog(Context context, String title, List<String> list, OptionClickListener
            optionClickListener);

    public abstract Dialog showToggleDialog(Context context, String title, final boolean isDefaultEable);

    public abstract Dialog showMenuDialog(Context context, List<String> items, OptionClickListener optionClickListener);

    /**
     * Returns the concrete VersionDownloadDialog rather than a plain Dialog, so the caller can
     * keep calling setProgress, setTitle and setContent while a download runs.
     */
    public abstract VersionDownloadDialog showDownloadDialog(Context context, String title, String content);

    /**
     * Returns void, so the caller receives no handle to dismiss or update whatever this shows.
     */
    public abstract void showShareDialog(Activity activity, ShareInfoEntity shareInfoEntity);

    public abstract void showPromptDialog(Activity activity, String shareType, String id);

    public abstract Dialog showInputDialog(Context context, String balance);
}
