package com.dralevo.live.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the version and withdraw dialogs, which are built with a theme.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Package-private, so only dialogs in this package can extend it.
     */
    BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
