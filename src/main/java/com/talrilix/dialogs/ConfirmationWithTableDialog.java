/*
 * Builds a confirmation fragment through newInstance: the title, message and positive text go into
 * the arguments, while the orders list and the listener stay in plain fields. onCreate drops the
 * title bar and blocks cancelling, and onCreateDialog makes the window background transparent and
 * sets its animations. onCreateView then binds the texts, hands the orders to an
 * OpenOrdersListAdapter and wires both buttons. The listener is read only at click time, so
 * setListener may be called at any point before a press.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.OpenOrdersListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirmation that lists open orders (document, store, date, quantity) under its message. Either
 * button tells the optional listener which one was pressed and then closes the dialog; back and
 * outside touches do not close it.
 */
public class ConfirmationWithTableDialog extends DialogFragment {

	private TextView txtTitle;
	private TextView txtMessage;
	private ListView table;
	private Button btnPositive;
	private Button btnNegative;
	/**
	 * Starts empty, so a null list given to newInstance still leaves the adapter a list to add.
	 */
	private List<OpenOrder> openOrders = new ArrayList<OpenOrder>();
	/**
	 * Null is allowed; the buttons then only dismiss.
	 */
	Listener mListener = null;

	public interface Listener {
		void onNegativeActionSelected();

		void onPositiveActionSelected();
	}

	/**
	 * Listener that is given the dialog: approve for the positive button, cancel for the negative
	 * one.
	 */
	public interface ConfirmListener extends Listener {
		void onApprove(Dialog dialog);

		void onCancel(Dialog dialog);

		/**
		 * Through these defaults onApprove and onCancel receive null; this dialog's own buttons
		 * skip them and pass getDialog() instead.
		 */
		@Override
		default void onPositiveActionSelected() {
			onApprove(null);
		}

		@Override
		default void onNegativeActionSelected() {
			onCancel(null);
		}
	}

	/**
	 * One open order of the item: document number, store name, document date and ordered
	 * quantity.
	 */
	public static class OpenOrder {
		private long doc;
		private String store;
		private String dateDoc;
		private double cmt;

		public OpenOrder(long doc, String store, String dateDoc, double cmt) {
			this.doc = doc;
			this.store = store;
			this.dateDoc = dateDoc;
			this.cmt = cmt;
		}

		public long getDoc() {
			return doc;
		}

		public String getStore() {
			return store;
		}

		public String getDateDoc() {
			return dateDoc;
		}

		public double getCmt() {
			return cmt;
		}
	}

	/**
	 * Texts travel in the arguments bundle. The orders and the listener are kept in fields. The
	 * negative button shows R.string.cancel.
	 */
	public static ConfirmationWithTableDialog newInstance(String title, String message, String posButtonText,
			List<OpenOrder> openOrders) {
		ConfirmationWithTableDialog dialog = new ConfirmationWithTableDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", posButtonText);
		dialog.setArguments(args);
		if (openOrders != null)
			dialog.openOrders = openOrders;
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
		// Transparent, so only the inflated layout's own background shows behind the content.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setWindowAnimations(R.style.dialog);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_confirmation_table, container, false);
		txtTitle = (TextView) view.findViewById(R.id.txt_confirmation_table_title);
		txtMessage = (TextView) view.findViewById(R.id.txt_confirmation_table_message);
		table = (ListView) view.findViewById(R.id.list_confirmation_table_orders);
		btnPositive = (Button) view.findViewById(R.id.btn_confirmation_table_positive);
		btnNegative = (Button) view.findViewById(R.id.btn_confirmation_table_negative);

		txtTitle.setText(getArguments().getString("title"));
		txtMessage.setText(getArguments().getString("message"));
		btnPositive.setText(getArguments().getString("positive"));
		btnNegative.setText(R.string.cancel);

		OpenOrdersListAdapter adapter = new OpenOrdersListAdapter(getActivity(), R.layout.open_orders_item);
		table.setAdapter(adapter);
		adapter.addItems(openOrders);

		btnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ConfirmListener is tested first so that it receives the live dialog; any other
				// listener gets the plain positive callback.
				if (mListener instanceof ConfirmListener)
					((ConfirmListener) mListener).onApprove(getDialog());
				else if (mListener != null)
					mListener.onPositiveActionSelected();
				// Dismissal comes after the callback, so the dialog passed to it is still showing.
				dismiss();
			}
		});
		btnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the positive button: cancel with the dialog, or else the negative
				// callback, then dismiss.
				if (mListener instanceof ConfirmListener)
					((ConfirmListener) mListener).onCancel(getDialog());
				else if (mListener != null)
					mListener.onNegativeActionSelected();
				dismiss();
			}
		});
		return view;
	}

	/**
	 * Replaces any earlier listener; passing null turns both buttons into plain close buttons.
	 */
	public void setListener(Listener listener) {
		this.mListener = listener;
	}
}
