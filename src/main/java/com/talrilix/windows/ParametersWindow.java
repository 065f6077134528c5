/*
 * Builds the settings screen: it inflates the layout, fills the switches, the language spinner and
 * the products-quantity seek bar from SharedPreferences or AppPref, and wires their listeners. The
 * switch listeners are attached only after their stored state is set, so loading the screen writes
 * nothing back. Switch changes all go to onCheckedChanged, which picks a branch by view id and
 * stores the value under a preference key or through an AppPref setter, sometimes with a toast or
 * a confirmation dialog. Choosing a different language stores its locale code, updates the
 * resource configuration and restarts the hosting MainActivity. Two buttons run a printer test and
 * open the log dialog.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.os.Build;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.LogDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressLint("ViewConstructor")
public class ParametersWindow extends ComaxBaseWindow implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	private Switch fastlogin = null;
	private Switch greenToGray = null;
	private Switch workWithModels = null;
	private Spinner language = null;
	private Button printTest = null;
	private Button logScreen = null;
	Switch switch_work_offline = null;
	private Switch switch_soft_keyboard = null;
	private Switch switch_print_size = null;
	 private Switch picSwitch = null;
	Switch newViewSwitch = null;
	private TextView timestamp = null;
	private TextView userName = null;

	/**
	 * Spinner index of the locale stored when the window was built (he 0, en 1, ru 2);
	 * onItemSelected restarts the activity only when the chosen index differs from this.
	 */
	private int current = 0;

	public ParametersWindow(Context context, LinearLayout root, MainContentFragment fragment, int layoutId) {
		super(context, root, fragment, false);

		setContentView(layoutId);
	}

	private void setContentView(int layoutId) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the layout root's own params are dropped and the explicit
		// MATCH_PARENT params set next are the ones the container uses.
		LinearLayout content = (LinearLayout) inflater.inflate(layoutId, null, false);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Added before the remaining lookups, some of which search through the window itself
		// rather than through content.
		super.addContent(content);

		fastlogin = (Switch)content.findViewById(R.id.parameters_fastlogin_switch);
		greenToGray = (Switch)content.findViewById(R.id.parameters_grayscale_switch);
		workWithModels = (Switch)content.findViewById(R.id.parameters_work_with_models_switch);
		printTest = (Button)content.findViewById(R.id.parameters_printtest_button);
		logScreen = (Button)content.findViewById(R.id.parameters_log_btn);
		printTest.setBackgroundColor(Color.TRANSPARENT);
		logScreen.setBackgroundColor(Color.TRANSPARENT);
		switch_print_size = (Switch)content.findViewById(R.id.parameters_print_size);
		picSwitch = (Switch)content.findViewById(R.id.pictures_switch);
		newViewSwitch = (Switch)content.findViewById(R.id.new_view_switch);
		switch_work_offline = (Switch)content.findViewById(R.id.parameters_offline_files);
		switch_soft_keyboard = (Switch)content.findViewById(R.id.parameters_custom_keyboard);

		timestamp = (TextView) content.findViewById(R.id.parameters_version_timestamp);
		userName = (TextView) content.findViewById(R.id.parameters_username);

		txtAppVersion = (TextView)content.findViewById(R.id.parameters_version);
		
		/////////////////////////// languages /////////////////////////
		language = (Spinner) findViewById(R.id.parameters_language_spinner);

		/////////////////////////// products quantity ///////////////////
		seekBar = ((SeekBar) findViewById(R.id.seekBar1));
		seekBarTV = ((TextView) findViewById(R.id.parameters_seek_quantity));

		timestamp = (TextView) findViewById(R.id.parameters_version_timestamp);
		// Entries come from R.array.languages, and their order must match the he/en/ru indices
		// used for current and in onItemSelected.
		ArrayAdapter<String> languageAdapter =null;
		languageAdapter = new ArrayAdapter<String>(context,
					R.layout.parameters_spinner_item,
					context.getResources().getStringArray(R.array.languages));

			language.setAdapter(languageAdapter);
		language.setOnItemSelectedListener(this);

		final SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);

		
			// Maps the stored locale to a spinner index, defaulting to en when unset; any other
			// stored code leaves current at 0.
			if (prefs1.getString("locale", "en").equals("he"))
				current = 0;
			else if (prefs1.getString("locale", "en").equals("en"))
				current = 1;
			else if (prefs1.getString("locale", "en").equals("ru"))
				current = 2;

		

		// The item listener is already attached; if the spinner reports this initial selection,
		// position equals current, so onItemSelected rewrites the same locale without restarting.
		language.setSelection(current);
		// Needs the views found above, because it fills them and attaches their listeners.
		onCreate();
	      
		//////////////// seek bar ////////////////////
		seekBar.incrementProgressBy(10);
		seekBar.setMax(2000);
		// Set after the maximum, which would otherwise cut it to the default 100.
		seekBar.setProgress(AppPref.getProductsQuantity());
		
		seekBarTV.setText(String.valueOf(seekBar.getProgress()));
	      
	      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				// Starts at the loaded progress and holds the last rounded value seen by
				// onProgressChanged. It is saved only when the touch ends.
				private int progress = seekBar.getProgress();

				// Saves the last rounded value but raises anything under 100 to 100, while the
				// label keeps the rounded value: a drag ending at 50 shows 50 but stores 100.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBarTV.setText(String.valueOf(progress));
					if(progress < 100) {
						AppPref.setProductsQuantity(100);
					}
					else {
						AppPref.setProductsQuantity(progress);
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Integer division rounds down to a multiple of 10, so 1237 becomes 1230;
					// values under 100 turn the label red because they will be saved as 100.
					progress = progress / 10;
					progress *= 10;
					this.progress = progress;
					seekBarTV.setText(String.valueOf(progress));
					if (progress < 100)
						seekBarTV.setTextColor(Color.RED);
					else
						seekBarTV.setTextColor(Color.BLACK);
					}
			});
      
	}
	  
	  private TextView txtAppVersion;
	  TextView seekBarTV;
	  private SeekBar seekBar;
	/**
	 * Fills the build time, version code and user name labels, sets the switches from storage and
	 * only then attaches their listeners; calling setChecked after a listener is set would fire
	 * onCheckedChanged and write the value straight back.
	 */
	private void onCreate(){
		
        ZipFile zf = null;
        try {
            // The build time is the modification time of the classes.dex entry inside the
            // installed APK, formatted with the default short date-time pattern; any exception
            // leaves the label as the layout set it.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            String timeString = SimpleDateFormat.getInstance().format(new Date(time));
            timestamp.setText(timeString);
        } catch (Exception e) {
        } finally {
            // The APK zip is closed on both success and failure, and any error while closing is
            // ignored.
            if (zf != null) {
                try { zf.close(); } catch (Exception e) { }
            }
        }


		////////////////// get app version code /////////////
		txtAppVersion.setText(String.valueOf(Utils.getApplicationVersionCode(getContext())));
		//// get username
		userName.setText(UniRequest.UserName);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// fastLogin and greenToGray are read from default SharedPreferences under the same keys
		// that onCheckedChanged writes; the other switches go through AppPref.
		fastlogin.setChecked(prefs.getBoolean("fastLogin", false));

		greenToGray.setChecked(prefs.getBoolean("greenToGray", false));

		workWithModels.setChecked(AppPref.getIsWorkWithModels());
		switch_soft_keyboard.setChecked(AppPref.getCustomKeyboard());
		switch_print_size.setChecked(AppPref.getPrintSize());
		// The offline switch is not loaded from storage and gets no checked-change listener; a
		// click only shows a toast with its new state.
		switch_work_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(switch_work_offline.isChecked())
					Toast.makeText(getContext(),"Checked",Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getContext(),"Un-Checked",Toast.LENGTH_LONG).show();
			}
		});
		
		picSwitch.setChecked(AppPref.getPickShow());
		newViewSwitch.setChecked(AppPref.getNewView());
		
		switch_print_size.setOnCheckedChangeListener(this);
		picSwitch.setOnCheckedChangeListener(this);
		newViewSwitch.setOnCheckedChangeListener(this);
		fastlogin.setOnCheckedChangeListener(this);
		greenToGray.setOnCheckedChangeListener(this);
		workWithModels.setOnCheckedChangeListener(this);
		switch_soft_keyboard.setOnCheckedChangeListener(this);
		printTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs every charset the runtime offers under tag atf. It then needs KitKat or
				// later and a printer reported ready to print two fixed Cyrillic sample strings;
				// otherwise a dialog gives the reason.
				Map<String, Charset> charsets = Charset.availableCharsets();
				Set<String> charsetStrings = charsets.keySet();
				for (String cs : charsetStrings) {
					Log.w("atf", "Charset: " + charsets.get(cs));
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (MiniPrinterFunctions.CheckPrinterStatus(context))
						MiniPrinterFunctions.TestEncodingPrint(context, "работает", "нормально");
					else {
						ExceptionDialog test = new ExceptionDialog(context, context.getString(R.string.printer_is_OFF), context.getString(R.string.information));
						test.show();
					}
				} else {
					ExceptionDialog test = new ExceptionDialog(context, context.getString(R.string.printer_not_available), context.getString(R.string.information));
					test.show();
				}
			}
		});

		logScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogDialog logDialog = new LogDialog(context);
				logDialog.setTitle(R.string.log);
				logDialog.show();
			}
			
		});

	}
	
	/**
	 * Each branch stores the new state at once, except that turning on the new-view switch waits
	 * for confirmation; ids with no case are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences.Editor editor;

		

		switch (buttonView.getId()) {
		case R.id.parameters_fastlogin_switch:
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean("fastLogin", buttonView.isChecked());
			editor.commit();
			break;
		case R.id.parameters_grayscale_switch:
			editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putBoolean("greenToGray", buttonView.isChecked());
			// ColorChooser.mode is set directly alongside the stored flag: 2 when checked, 1 when
			// not.
			ColorChooser.mode = buttonView.isChecked() ? (short) 2 : (short) 1;
			editor.commit();
			break;
		case R.id.pictures_switch:
				AppPref.setPickShow(isChecked);
				if(isChecked){
					FancyToast.makeText(context,context.getResources().getString(R.string.show_pictures), Toast.LENGTH_SHORT, FancyToast.INFO, false)
							.show();
				}else{
					FancyToast.makeText(context,context.getResources().getString(R.string.hide_pictures),Toast.LENGTH_SHORT, FancyToast.INFO, false)
							.show();
				}
			break;
		case R.id.new_view_switch:
			// Turning the switch on saves nothing until the user confirms. Turning it off stores
			// false right away.
			if(isChecked) {
				// On confirm it stores true and calls changeView on the current activity, which
				// must be a MainActivity for the cast to hold.
				DialogUtils.showConfirmationDialog("Switch View", "To switch to new View", "switch", new ConfirmationAlertDialog.Listener() {
					@Override
					public void onPositiveActionSelected() {
						AppPref.setNewView(isChecked);
						((MainActivity) ComaxApplication.getInstance().getCurrentActivity()).changeView();
					}

					@Override
					public void onNegativeActionSelected() {
						AppPref.setNewView(false);
						// Unchecking fires onCheckedChanged again with false, which stores false
						// again.
						newViewSwitch.setChecked(false);
					}
				});
			} else {
				AppPref.setNewView(false);
			}
			break;
		case R.id.parameters_work_with_models_switch:
			AppPref.setIsWorkWithMdels(isChecked);
			break;
		case R.id.parameters_print_size:
			AppPref.setPrintSize(isChecked);
			if (isChecked)
				FancyToast.makeText(context, context.getResources().getString(R.string.smaller_print_size), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
			else
				FancyToast.makeText(context, context.getResources().getString(R.string.normal_print_size), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
			break;
		case R.id.parameters_custom_keyboard:
			AppPref.setCustomKeyboard(isChecked);
			if (isChecked)
				FancyToast.makeText(getContext(),"custom keyboard", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
			else
				FancyToast.makeText(getContext(), "soft keyboard", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Writes the locale code for positions 0 to 2 on every selection, including a repeat of the
	 * current one; only a position different from current leads to a restart.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences.Editor editor;
		
		if (position == 0) {
			editor = (PreferenceManager.getDefaultSharedPreferences(context)).edit();			
			editor.putString("locale", "he");
			editor.commit();
		}
		else if (position == 1) {
			editor = (PreferenceManager.getDefaultSharedPreferences(context)).edit();			
			editor.putString("locale", "en");
			editor.commit();
		}
		else if (position == 2) {
			editor = (PreferenceManager.getDefaultSharedPreferences(context)).edit();
			editor.putString("locale", "ru");
			editor.commit();
		}
		
		if (current != position) {

			// Reads back the code just committed, builds a Locale from it and updates the app
			// Resources configuration. It then finishes the MainActivity, which context must be,
			// and starts it again with its own intent so the screen is rebuilt in the new
			// language.
			final SharedPreferences prefs1 = (PreferenceManager.getDefaultSharedPreferences(context));
			Resources res = context.getResources();
		
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			conf.locale = new Locale(prefs1.getString("locale", "en")); 
			res.updateConfiguration(conf, dm);
			((MainActivity) context).finish();
			context.startActivity(((MainActivity) context).getIntent());			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
