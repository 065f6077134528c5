/*
 * Shows a full registration form as a sliding dialog, checks that every text field is non-blank
 * and that both password entries match, then passes the trimmed values to a RegisterTask. The
 * constructor inflates the layout, looks up every view once and routes both the dismiss area and
 * the submit button to this one click handler, so each id must exist in dialog_reg. On submit,
 * isValid first resets every field's background and then marks each failing field, so errors from
 * an earlier attempt vanish once corrected.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.talrilix.R;
import com.talrilix.tasks.RegisterTask;
import com.talrilix.utils.Constants;

public class RegisterDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept so the RegisterTask started on submit is built with the same context the dialog was
	 * opened with.
	 */
	private Context context = null;

	private LinearLayout dismiss = null;
	private Button submit = null;

	private EditText first_name = null;
	private EditText last_name = null;
	private EditText job_title = null;
	private EditText mail = null;
	private Spinner source = null;
	private EditText telephone = null;
	private EditText company = null;
	private Spinner country = null;
	private EditText organisation = null;
	private EditText username = null;
	private EditText password = null;
	private EditText confirm_password = null;

	public RegisterDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
		// With ADJUST_PAN the window pans rather than resizes when the keyboard opens, keeping the
		// focused field in view on this long form.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindow().getAttributes().windowAnimations = R.style.RightSlideFill;
		setContentView(R.layout.dialog_reg);
		setCancelable(true);

		this.context = context;

		dismiss = (LinearLayout) findViewById(R.id.dismiss);
		submit = (Button) findViewById(R.id.submit);

		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		job_title = (EditText) findViewById(R.id.job_title);
		mail = (EditText) findViewById(R.id.mail);
		source = (Spinner) findViewById(R.id.source);
		telephone = (EditText) findViewById(R.id.telephone);
		company = (EditText) findViewById(R.id.company);
		country = (Spinner) findViewById(R.id.country);
		organisation = (EditText) findViewById(R.id.organisation);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);

		// Both views share this one listener; onClick tells them apart by view id.
		dismiss.setOnClickListener(this);
		submit.setOnClickListener(this);

		// The country spinner is filled from Constants.COUNTRIES, and its selected item's string
		// is what gets sent on submit.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, Constants.COUNTRIES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(adapter);
	}

	/**
	 * Runs every check without stopping early, so all invalid fields are highlighted in one pass;
	 * returns true only if no check failed. The two spinners are not checked here.
	 */
	private boolean isValid() {
		boolean ret = true;

		// reset every field to its normal background
	    first_name.setBackgroundResource(R.drawable.image_df);
	    last_name.setBackgroundResource(R.drawable.image_df);
	    job_title.setBackgroundResource(R.drawable.image_df);
	    mail.setBackgroundResource(R.drawable.image_df);
	    telephone.setBackgroundResource(R.drawable.image_df);
	    company.setBackgroundResource(R.drawable.image_df);
	    organisation.setBackgroundResource(R.drawable.image_df);
	    username.setBackgroundResource(R.drawable.image_df);
	    password.setBackgroundResource(R.drawable.image_df);
	    confirm_password.setBackgroundResource(R.drawable.image_df);
	    
	    // Trimming before isEmpty makes whitespace-only input such as "   " count as blank.
	    if (first_name.getText().toString().trim().isEmpty()) {
	    	first_name.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    if (last_name.getText().toString().trim().isEmpty()) {
	    	last_name.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }
	    
	    if (job_title.getText().toString().trim().isEmpty()) {
	    	job_title.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }
	    
	    if (mail.getText().toString().trim().isEmpty()) {
	    	mail.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    if (telephone.getText().toString().trim().isEmpty()) {
	    	telephone.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    if (company.getText().toString().trim().isEmpty()) {
	    	company.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    if (organisation.getText().toString().trim().isEmpty()) {
	    	organisation.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    if (username.getText().toString().trim().isEmpty()) {
	    	username.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    if (password.getText().toString().trim().isEmpty()) {
	    	password.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }
	    if (confirm_password.getText().toString().trim().isEmpty()) {
	    	confirm_password.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }
	    // Runs even when both fields are blank. compareTo equal to 0 means exact, case-sensitive
	    // equality after trimming: "Secret " and "Secret" match, "secret" and "Secret" do not. It
	    // may set the same error background the previous check already set.
	    if (!(confirm_password.getText().toString().trim().compareTo(password.getText().toString().trim()) == 0)) {
	    	confirm_password.setBackgroundResource(R.drawable.textfield_bg_error);
	        ret = false;
	    }

	    return ret;
	}

	@SuppressLint("ShowToast") @Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dismiss:
				dismiss();
				break;
			case R.id.submit:
				// When validation fails nothing is sent, and the highlighted fields are the only
				// feedback.
				if (isValid()) {
					// Values go positionally as varargs, in the order: first name, last name, job
					// title, mail, telephone, company, country, source, organisation, username,
					// password. This order must stay in step with what RegisterTask reads. The
					// password is trimmed too, and the confirmation is not sent.
					new RegisterTask(context).execute(first_name.getText().toString().trim(),
													  last_name.getText().toString().trim(),
													  job_title.getText().toString().trim(),
													  mail.getText().toString().trim(),
													  telephone.getText().toString().trim(),
													  company.getText().toString().trim(),
													  country.getSelectedItem().toString().trim(),
													  source.getSelectedItem().toString().trim(),
													  organisation.getText().toString().trim(),
													  username.getText().toString().trim(),
													  password.getText().toString().trim());
				}
				break;
		}
	}
}
