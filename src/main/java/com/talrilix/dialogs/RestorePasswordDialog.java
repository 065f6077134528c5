/*
 * Asks for an organisation and a mail address to start password restoration. Submit runs isValid,
 * which clears both error backgrounds and marks any blank field. Only when both fields are filled
 * does it start a RestorePasswordTask with the two trimmed values, organisation first. The dismiss
 * area closes the dialog without sending anything.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrilix.R;
import com.talrilix.tasks.RestorePasswordTask;

public class RestorePasswordDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept so the RestorePasswordTask is built with the context the dialog was created with.
	 */
	private Context context = null;

	private LinearLayout dismiss = null;
	private Button submit = null;
	
	private EditText organisation = null;
	private EditText mail = null;
	
	public RestorePasswordDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		this.context = context;
        getWindow().getAttributes().windowAnimations = R.style.RightSlideFill;
        setContentView(R.layout.dialog_restore_password);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCancelable(true);

        organisation = (EditText) findViewById(R.id.organisation);
        mail = (EditText) findViewById(R.id.mail);

        dismiss = (LinearLayout) findViewById(R.id.dismiss);
        submit = (Button) findViewById(R.id.submit);
        
        dismiss.setOnClickListener(this);
        submit.setOnClickListener(this);
	}
	
	/**
	 * Both checks always run, so two blank fields are marked together. Whitespace-only input
	 * counts as blank because of the trim.
	 */
	public boolean isValid() {
		boolean ret = true;
		
		// reset both fields to their normal background
		organisation.setBackgroundResource(R.drawable.image_df);
		mail.setBackgroundResource(R.drawable.image_df);
		
	    if (organisation.getText().toString().trim().isEmpty()) {
	        organisation.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }
	    
	    if (mail.getText().toString().trim().isEmpty()) {
	        mail.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }
	    
	    return ret;
	}

	@Override
	public void onClick(View v) {
		// Any view id other than submit or dismiss is ignored.
		switch(v.getId()) {
		case R.id.submit:
			if (isValid()) {
				new RestorePasswordTask(context).execute(organisation.getText().toString().trim(),
														 mail.getText().toString().trim());
			}
			break;
		case R.id.dismiss:
			dismiss();
			break;
		}
	}
}
