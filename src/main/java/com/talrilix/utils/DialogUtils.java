/*
 * Shows the app's alert, confirmation and table-confirmation dialogs on whichever activity the
 * application reports as current, and hides the soft keyboard. Each show method builds its dialog
 * through a newInstance factory, attaches the caller's listener, then shows it on that activity's
 * fragment manager under a fixed tag. Only the alert path checks that a current activity exists;
 * the confirmation paths call getFragmentManager() on it directly, so one must be set.
 */
package com.talrilix.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talrilix.ComaxApplication;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.ConfirmationWithTableDialog;

import java.util.List;

public class DialogUtils {

    /**
     * An alert listener told through onClick when the OK button closes the alert.
     */
    public interface ComaxAlertDialogListener extends ComaxAlertDialog.ComaxAlertDialogDismissListener {
        void onClick();

        /**
         * Forwards the alert's dismissal to onClick, so an implementer only has to write onClick.
         */
        @Override
        default void onDismiss() {
            onClick();
        }
    }

    /**
     * Hides the soft keyboard shown for view (an EditText, or any view of the same window).
     */
    public static void hideKeyboard(Context context, View view) {
        // Flag 0 asks for the keyboard to be hidden without conditions; if view is not attached,
        // its window token is null and nothing is hidden.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showComaxAlertDialog(String title, String message, ComaxAlertDialog.ComaxAlertDialogDismissListener listener) {
        ComaxAlertDialog comaxAlertDialog = ComaxAlertDialog.newInstance(title, message);
        comaxAlertDialog.setListener(listener);
        // With no current activity the alert is not shown at all.
        if (ComaxApplication.getInstance().getCurrentActivity() != null) {
            comaxAlertDialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ComaxAlertDialog");
        }

    }

    public static void showConfirmationDialog(String title, String message, String posButtonText,
                                              ConfirmationAlertDialog.Listener listener) {
        ConfirmationAlertDialog dialog = ConfirmationAlertDialog.newInstance(title,
                message,
                posButtonText);
        dialog.setListener(listener);
        dialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ConfirmationAlertDialog");
    }

    /**
     * Same as the three-text overload, but also passes a label for the negative button.
     */
    public static void showConfirmationDialog(String title, String message, String posButtonText,
                                              String negativeButtonText,
                                              ConfirmationAlertDialog.Listener listener) {
        ConfirmationAlertDialog dialog = ConfirmationAlertDialog.newInstance(title,
                message,
                posButtonText,
                negativeButtonText);
        dialog.setListener(listener);
        dialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ConfirmationAlertDialog");
    }

    public static void showConfirmationDialogWithTable(String title, String message, String posButtonText,
                                                       List<ConfirmationWithTableDialog.OpenOrder> openedOrders,
                                                       ConfirmationWithTableDialog.Listener listener) {
        // openedOrders goes to the factory together with the texts, for the dialog's table.
        ConfirmationWithTableDialog dialog = ConfirmationWithTableDialog.newInstance(title,
                message,
                posButtonText,
                openedOrders);
        dialog.setListener(listener);
        dialog.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ConfirmationWithTableDialog");
    }
}
