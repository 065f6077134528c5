package com.talrilix.utils;

/**
 * Interface defined to handle the dismissal of a dialog.
 */
public interface OnFragmentDismiss {
    /**
     * Callback called when the dialog is no more visible.
     */
    void onDialogDismiss();
}
