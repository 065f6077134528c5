/*
 * Modal dialog asking for a balance value. OK stores the field's text and Cancel stores null, both
 * dismiss, and the caller reads the outcome afterwards through getAnswer().
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talrilix.R;

public class BalanceUpdateDialog extends Dialog {

	EditText balance = null;
	private Button ok = null;
	private Button cancel = null;

	String answer = null;

	public BalanceUpdateDialog(Context context) {

		super(context, android.R.style.Theme_Holo_Light_Dialog);
		getWindow();
		// The no-title feature is requested before setContentView, as Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps are disabled, so the dialog closes only through OK or Cancel.
		setCancelable(false);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.balance_update_dialog);
		balance = (EditText) findViewById(R.id.balance_update_editText);

		ok = (Button) findViewById(R.id.balance_update_dialog_ok);
		cancel = (Button) findViewById(R.id.balance_update_dialog_cancel);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer = balance.getText().toString();
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer = null;
				dismiss();
			}
		});
	}

	/**
	 * Null means Cancel was pressed, or no button has been pressed yet.
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * Exposes the OK button to callers. Setting a new click listener on it replaces the one that
	 * stores the answer.
	 */
	public Button getOkButton() {
		return ok;
	}
}
