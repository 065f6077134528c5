/*
 * Builds its view from the arguments bundle and picks a callback path from the runtime type of
 * mListener. A ConfirmationDialog.ConfirmListener gets the positive button, a
 * BaseDialogFragment.DialogFragmentButtonEventListener gets every button, and otherwise the plain
 * Listener methods are called. setListener must be called before the view is created, since the
 * button texts and the cancel button's visibility are fixed in onCreateView. Every click path ends
 * in dismiss.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.fragments.dialog_fragment.BaseDialogFragment;

/**
 * Question with a positive and a negative button. Either button tells the optional listener which
 * one was pressed and then closes the dialog; back and outside touches do not close it. A
 * BaseDialogFragment.DialogFragmentButtonEventListener also gets a cancel button, so its choices
 * are yes, no and cancel.
 */
public class ConfirmationAlertDialog extends DialogFragment {

	private TextView txtTitle;
	private TextView txtMessage;
	private Button btnPositive;
	private Button btnNegative;
	private Button btnCancel;
	/**
	 * Package-private. When it is null, a button press only closes the dialog.
	 */
	Listener mListener = null;

	public interface Listener {
		void onNegativeActionSelected();

		void onPositiveActionSelected();
	}

	/**
	 * The negative button keeps its default text, R.string.cancel.
	 */
	public static ConfirmationAlertDialog newInstance(String title, String message, String posButtonText) {
		return newInstance(title, message, posButtonText, null);
	}

	/**
	 * Texts travel in the arguments bundle so they survive fragment re-creation. The listener is
	 * not in the bundle. A null title hides the title view.
	 */
	public static ConfirmationAlertDialog newInstance(String title, String message, String posButtonText,
			String negativeButtonText) {
		ConfirmationAlertDialog dialog = new ConfirmationAlertDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", posButtonText);
		args.putString("negative", negativeButtonText);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The transparent window background lets the layout's own background show instead of the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setWindowAnimations(R.style.dialog);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_confirmation_alert, container, false);
		txtTitle = (TextView) view.findViewById(R.id.txt_confirmation_title);
		txtMessage = (TextView) view.findViewById(R.id.txt_confirmation_message);
		btnPositive = (Button) view.findViewById(R.id.btn_confirmation_positive);
		btnNegative = (Button) view.findViewById(R.id.btn_confirmation_negative);
		btnCancel = (Button) view.findViewById(R.id.btn_confirmation_cancel);

		// Only newInstance sets the arguments, so a dialog built with the bare constructor has no
		// bundle and fails here.
		String title = getArguments().getString("title");
		if (title == null)
			txtTitle.setVisibility(View.GONE);
		else
			txtTitle.setText(title);
		txtMessage.setText(getArguments().getString("message"));
		btnPositive.setText(getArguments().getString("positive"));
		String negative = getArguments().getString("negative");
		// Checked once when the view is built. The click handlers use this captured value, while
		// their other branches read mListener at click time.
		final BaseDialogFragment.DialogFragmentButtonEventListener buttonListener =
				mListener instanceof BaseDialogFragment.DialogFragmentButtonEventListener
						? (BaseDialogFragment.DialogFragmentButtonEventListener) mListener : null;
		if (buttonListener != null) {
			// With the three-button listener, negative means no: its text defaults to R.string.no
			// and the cancel button appears.
			btnNegative.setText(negative != null ? negative : getString(R.string.no));
			btnCancel.setText(R.string.cancel);
			btnCancel.setVisibility(View.VISIBLE);
		} else {
			// Otherwise the negative text defaults to R.string.cancel and the cancel button is
			// removed from the layout with GONE.
			btnNegative.setText(negative != null ? negative : getString(R.string.cancel));
			btnCancel.setVisibility(View.GONE);
		}

		btnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners with a dialog parameter are given this dialog.
				if (mListener instanceof ConfirmationDialog.ConfirmListener)
					((ConfirmationDialog.ConfirmListener) mListener).onApprove(getDialog());
				else if (buttonListener != null)
					buttonListener.onButtonYesClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
				else if (mListener != null)
					mListener.onPositiveActionSelected();
				// dismiss runs after the callback, so the callback still gets the showing dialog
				// from getDialog().
				dismiss();
			}
		});
		btnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three-button listener comes first; a ConfirmListener gets no dedicated call
				// for the negative button.
				if (buttonListener != null)
					buttonListener.onButtonNoClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
				else if (mListener != null)
					mListener.onNegativeActionSelected();
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button is visible only when buttonListener was non-null, so the call relies
				// on that.
				buttonListener.onButtonCancelClick(getDialog(), DialogInterface.BUTTON_NEUTRAL);
				dismiss();
			}
		});
		return view;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}
}
