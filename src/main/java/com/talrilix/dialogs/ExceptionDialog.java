/*
 * Shows a modal error dialog with a title, a message and an OK button that dismisses it. Back
 * presses and outside taps cannot cancel it. getOkButton lets callers attach their own handling to
 * the button.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

public class ExceptionDialog extends Dialog {
	private TextView 			message		= null;
	private TextView 			title		= null;
	private Button				ok			= null;

	public ExceptionDialog(final Context context,CharSequence msg, CharSequence title)
	{
		super(context,android.R.style.Theme_Holo_Light_Dialog);
		getWindow();
		// Must come before setContentView, since a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.exception_dialog);
		message 					= (TextView) findViewById(R.id.MessageText);
		this.title					= (TextView) findViewById(R.id.titleText);		
		ok							= (Button) findViewById(R.id.OKbtn);	
		ok.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.title.setText(title);
		message.setText(msg);
	}
	
	public Button getOkButton() {
		return ok;
	}
	
	public void setCustomSize(int w, int h) {
		// A height of 0 keeps the window's current height, so setCustomSize(600, 0) changes only
		// the width.
		if (h==0)
			h = getWindow().getAttributes().height;
		getWindow().setLayout(w, h);
	}
}
