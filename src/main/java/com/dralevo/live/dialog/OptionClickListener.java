package com.dralevo.live.dialog;

/**
 * Reports the choice made in a factory dialog: a list position, or a DialogInterface.BUTTON_*
 * value for button dialogs.
 */
public interface OptionClickListener {

    /**
     * DialogInterface.BUTTON_* values are negative, so they never clash with a list position,
     * which starts at 0.
     */
    void onClick(int which);
}
