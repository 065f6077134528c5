/*
 * Base for dialogs that share a common frame of a title bar, an inner content slot and a row of
 * buttons. A subclass supplies the title and the content view through two abstract methods, which
 * onCreateView calls after binding every frame view. The done, clear-selection, next and previous
 * buttons start hidden, and a subclass reveals one by calling its getter. The instance is retained
 * across configuration changes and opens with a fixed window animation.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.ConfirmationAlertDialog;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Frame views bound in onCreateView. Before that they are null, so the getters below must not
     * be called earlier.
     */
    private FrameLayout mContainerFra;
    private ImageButton next;
    private ImageButton prev;

    private LinearLayout llTitleHolder;
    private Button submit;
    private Button clearSelection;
    private Button cancel_btn;
    private TextView title;
    /**
     * Activity captured when the view is created, not the context the fragment is attached to.
     */
    private Context context;
    private View viewSeperator;

    /**
     * Yes/no/cancel answer to a confirmation. ConfirmationAlertDialog shows a cancel button for
     * it and reports each button with its DialogInterface button constant.
     */
    public interface DialogFragmentButtonEventListener extends ConfirmationAlertDialog.Listener {
        void onButtonYesClick(DialogInterface dialog, int which);

        void onButtonNoClick(DialogInterface dialog, int which);

        void onButtonCancelClick(DialogInterface dialog, int which);

        /**
         * These two defaults let the interface also serve as a ConfirmationAlertDialog.Listener,
         * and they pass a null dialog, so implementers must not rely on the dialog argument.
         */
        @Override
        default void onPositiveActionSelected() {
            onButtonYesClick(null, DialogInterface.BUTTON_POSITIVE);
        }

        @Override
        default void onNegativeActionSelected() {
            onButtonNoClick(null, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    protected abstract String getDialogTitle();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Goes back by closing the dialog, with no extra handling.
     */
    public void backPressedProdactDetailsDialog() {
        dismiss();
    }

    /**
     * Calling this getter also shows the button, because onCreateView hides it. Asking for the
     * button is how a subclass turns it on.
     */
    public Button getDone_btn() {
        submit.setVisibility(View.VISIBLE);
        return submit;
    }

    public View getViewSeperator() {
        return viewSeperator;
    }

    public Button getCancel_btn() {
        return cancel_btn;
    }

    /**
     * Like getDone_btn, this makes the hidden button visible.
     */
    public Button getClearSelection_btn() {
        clearSelection.setVisibility(View.VISIBLE);
        return clearSelection;
    }


    /**
     * Both navigation getters show their button, since each starts hidden.
     */
    public ImageButton getNext() {
        next.setVisibility(View.VISIBLE);
        return next;
    }

    public ImageButton getPrev() {
        prev.setVisibility(View.VISIBLE);
        return prev;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public Context getBaseContext() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title, because the layout has its own title row.
        setStyle(STYLE_NO_TITLE, 0);
        // A retained instance keeps its fields across activity recreation, but onCreateView still
        // runs again and rebinds every view.
        setRetainInstance(true);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.animationDialogDatePicker);
        // Touching outside does nothing. DialogFragment re-applies its own cancelable flag, so back
        // still cancels unless a subclass calls setCancelable(false).
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.app_base_dialog_fragment_layout, container, false);
        // Taken from the application's current activity on each view creation, so it follows the
        // activity that is showing the dialog.
        context = ComaxApplication.getInstance().getCurrentActivity();

        mContainerFra = (FrameLayout) v.findViewById(R.id.base_dialog_fragment_container_fl);

        llTitleHolder = (LinearLayout) v.findViewById(R.id.app_base_dialog_fragment_title_ll);
        submit = (Button) v.findViewById(R.id.done_btn);
        next = (ImageButton) v.findViewById(R.id.go_next_ibtn);
        prev = (ImageButton) v.findViewById(R.id.go_prev_ibtn);
        clearSelection = (Button) v.findViewById(R.id.clearSelection_btn);
        cancel_btn = (Button) v.findViewById(R.id.cancel_btn);

        title = (TextView) v.findViewById(R.id.dialog_fragment_title_tv);
        viewSeperator = v.findViewById(R.id.view_seperateor);

        // All four optional buttons start hidden, and only their getters reveal them. The cancel
        // button keeps the visibility set in the layout.
        clearSelection.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        prev.setVisibility(View.GONE);

        // Called only after all frame views are bound, so a subclass may call the getters from
        // inside createContentView.
        mContainerFra.addView(createContentView(inflater, container));

        // The subclass title is applied on every view creation and replaces any value set earlier
        // through setTitle.
        title.setText(getDialogTitle());

        return v;
    }

    /**
     * Only works after onCreateView has bound the title view.
     */
    public void setTitle(String newTitle) {
        title.setText(newTitle);
    }

}
