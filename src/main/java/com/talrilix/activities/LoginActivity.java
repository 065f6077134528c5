package com.talrilix.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gmail.samehadar.iosdialog.CamomileSpinner;
import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.RegisterDialog;
import com.talrilix.dialogs.RestorePasswordDialog;
import com.talrilix.tasks.DLLUpdateService;
import com.talrilix.tasks.LogService;
import com.talrilix.tasks.LoginTask;

/**
 * Login screen, opened by LoadActivity and again on logout. Log in runs LoginTask with the typed
 * organisation, user name and password; free trial runs LoginTask as DEMO; the two links open
 * RegisterDialog and RestorePasswordDialog. LoginTask reports back through stopShowCamomileDialog,
 * dismissLoadingView, saveDetails and saveDetailsAndClear, and opens CategorySelectActivity itself.
 * With the "fastLogin" setting on, the last organisation, user name and password are filled in.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * True from a login attempt until the branch picker has used it (a single branch is picked
	 * automatically right after a login) or the attempt failed.
	 */
	public static boolean loggedFirstTime = false;

	private static final String PREF_ORGANISATION = "login_organisation";
	private static final String PREF_USERNAME = "login_username";
	private static final String PREF_PASSWORD = "login_password";
	private static final String PREF_FAST_LOGIN = "fastLogin";

	private EditText organisation = null;
	private EditText username = null;
	private EditText password = null;
	private Button login = null;
	private Button freeTrial = null;
	private TextView register = null;
	private TextView restorePassword = null;
	private View loadingView = null;
	private CamomileSpinner camomileSpinner = null;

	private SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ComaxApplication.getInstance().setCurrentActivity(this);

		organisation = (EditText) findViewById(R.id.login_organisation);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login_button);
		freeTrial = (Button) findViewById(R.id.login_free_trial);
		register = (TextView) findViewById(R.id.login_register);
		restorePassword = (TextView) findViewById(R.id.login_restore_password);
		loadingView = findViewById(R.id.login_loading_view);
		camomileSpinner = (CamomileSpinner) findViewById(R.id.login_camomile_spinner);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		organisation.setText(prefs.getString(PREF_ORGANISATION, ""));
		username.setText(prefs.getString(PREF_USERNAME, ""));
		if (prefs.getBoolean(PREF_FAST_LOGIN, false)) {
			password.setText(prefs.getString(PREF_PASSWORD, ""));
		}

		login.setOnClickListener(this);
		freeTrial.setOnClickListener(this);
		register.setOnClickListener(this);
		restorePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button:
				loggedFirstTime = true;
				showCamomileDialog();
				// LoginTask extends the raw task type, so its params must be handed as a String[].
				new LoginTask(this, this).execute(new String[]{organisation.getText().toString().trim(),
						username.getText().toString().trim(), password.getText().toString(),
						getString(R.string.app_name)});
				break;
			case R.id.login_free_trial:
				// LoginTask's demo success goes straight to the branch picker without calling back
				// here, so no loading view is shown for it.
				loggedFirstTime = true;
				new LoginTask(this, LoginTask.DEMO).execute(new String[]{});
				break;
			case R.id.login_register:
				new RegisterDialog(this).show();
				break;
			case R.id.login_restore_password:
				new RestorePasswordDialog(this).show();
				break;
		}
	}

	private void showCamomileDialog() {
		loadingView.setVisibility(View.VISIBLE);
		camomileSpinner.start();
	}

	/**
	 * Stops the spinner of a login request and hides its view; called on every answer.
	 */
	public void stopShowCamomileDialog() {
		camomileSpinner.stop();
		dismissLoadingView();
	}

	public void dismissLoadingView() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * After a successful login: the organisation becomes the application's company name, the typed
	 * organisation and user name are kept for the next login (the password only with fast login
	 * on), and the login is written to the login log.
	 */
	public void saveDetails() {
		String org = organisation.getText().toString().trim();
		ComaxApplication.getInstance().setCompanyName(org);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_ORGANISATION, org);
		editor.putString(PREF_USERNAME, username.getText().toString().trim());
		if (prefs.getBoolean(PREF_FAST_LOGIN, false)) {
			editor.putString(PREF_PASSWORD, password.getText().toString());
		} else {
			editor.remove(PREF_PASSWORD);
		}
		editor.apply();

		startService(new Intent(this, LogService.class));
	}

	/**
	 * After a successful login: the session counts as logged in, its keep-alive starts, and the
	 * password field is emptied for the next visit unless fast login keeps it.
	 */
	public void saveDetailsAndClear() {
		ComaxApplication.getInstance().setLoggedIn(true);
		startService(new Intent(this, DLLUpdateService.class));
		if (!prefs.getBoolean(PREF_FAST_LOGIN, false)) {
			password.setText("");
		}
	}
}
