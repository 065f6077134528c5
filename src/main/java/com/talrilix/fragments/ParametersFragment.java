/*
 * A settings screen that inflates its layout in createContent, fills switches, a language spinner
 * and a quantity seek bar from stored preferences, then acts as the one listener for their
 * changes. Each change is written at once, either to the default SharedPreferences or through
 * AppPref, so the done button does not save anything. Choosing a language writes a locale code
 * and, when it differs from the one loaded when the view was built, applies it to the resources
 * and restarts the activity. createContent binds every view and the context before it calls the
 * private onCreate helper, which needs them.
 */
package com.talrilix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.LogDialog;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

public class ParametersFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    private Switch fastlogin = null;
    private Switch greenToGray = null;
    private Switch workWithModels = null;
    private Spinner language = null;
    /**
     * save and close come from the base fragment's done and cancel buttons, not from this layout.
     */
    private Button close, save, printTest = null, logScreen = null;
    /**
     * This switch has no stored value; clicking it only shows a toast with its state.
     */
    Switch switch_work_offline = null;
    TextView seekBarTV;
    private Switch switch_print_size = null;
    private Switch newViewSwitch = null;
    private Switch switch_soft_keyboard = null;
    private Switch picSwitch = null;
    private TextView timestamp = null;
    private TextView txtAppVersion;
    private SeekBar seekBar;
    Context context;
    private MasterActivity master;
    private TextView userName = null;

    /**
     * Spinner index of the locale read in createContent: "he" is 0, "en" is 1, "ru" is 2, and any
     * other stored code leaves it at 0. onItemSelected compares against it to decide whether to
     * restart.
     */
    private int current = 0;

    /**
     * A private helper, not a lifecycle callback, called once from createContent after all views
     * and the context are bound. Each switch is given its stored state before its listener is
     * attached, so loading does not fire onCheckedChanged, rewrite preferences or show toasts.
     */
    private void onCreate() {
        // Build time is taken from the classes.dex entry of the installed APK
        java.util.zip.ZipFile zf = null;
        // Any failure, such as a missing classes.dex entry leaving ze null, is caught and ignored,
        // and the timestamp keeps its layout text.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            zf = new java.util.zip.ZipFile(ai.sourceDir);
            java.util.zip.ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            // Formatted with the default locale's short date and time style.
            String s = java.text.SimpleDateFormat.getInstance().format(new java.util.Date(time));
            timestamp.setText(s);
        }
        catch (Exception e) {

        }
        finally {
            // Closed in finally so the zip file is released even when reading it failed.
            if (zf != null) {
                try {
                    zf.close();
                }
                catch (java.io.IOException e) {
                }
            }
        }

        // Shows the numeric version code.
        txtAppVersion.setText(String.valueOf(Utils.getApplicationVersionCode(getContext())));

        // Read once when the view is built and not refreshed later.
        userName.setText(UniRequest.UserName);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These keys default to false and are the same keys onCheckedChanged writes.
        fastlogin.setChecked(appSharedPrefs.getBoolean("fastLogin", false));
        greenToGray.setChecked(appSharedPrefs.getBoolean("greenToGray", false));
        workWithModels.setChecked(appSharedPrefs.getBoolean("workWithModels", false));
        switch_soft_keyboard.setChecked(AppPref.getCustomKeyboard());
        switch_print_size.setChecked(AppPref.getPrintSize());
        newViewSwitch.setChecked(AppPref.getNewView());
        switch_print_size.setOnCheckedChangeListener(this);
        newViewSwitch.setOnCheckedChangeListener(this);
        switch_work_offline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getContext(),
                        ((switch_work_offline.isChecked() ? "Checked" : "Un-Checked")),
                        Toast.LENGTH_LONG).show();
            }
        });
        fastlogin.setOnCheckedChangeListener(this);
        greenToGray.setOnCheckedChangeListener(this);
        workWithModels.setOnCheckedChangeListener(this);
        switch_soft_keyboard.setOnCheckedChangeListener(this);

        // The test print needs API 19 or higher and a positive printer status check; otherwise an
        // error dialog names the failed condition.
        printTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs every charset the runtime offers before printing.
                Map<String, Charset> charsets = Charset.availableCharsets();
                for (String name : charsets.keySet()) {
                    Charset charset = charsets.get(name);
                    Log.w("atf", "Charset: " + charset);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (MiniPrinterFunctions.CheckPrinterStatus(context))
                        MiniPrinterFunctions.TestEncodingPrint(context, "работает", "нормально");
                    else
                        (new ExceptionDialog(context, context.getString(R.string.Operation_Printer), context.getString(R.string.Exception))).show();
                }
                else
                    (new ExceptionDialog(context, context.getString(R.string.Operation_Android), context.getString(R.string.Exception))).show();
            }
        });

        logScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDialog dialog = new LogDialog(context);

                dialog.setTitle(R.string.log_screen_title);
                dialog.show();
            }
        });

        picSwitch.setChecked(AppPref.getPickShow());
        picSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        // Not attached to the container here; the inflated view is returned to the base fragment.
        View rootView = inflater.inflate(R.layout.custom_parameters, container, false);
        fastlogin = (Switch) rootView.findViewById(R.id.custom_parameters_switch_fast_login);
        greenToGray = (Switch) rootView.findViewById(R.id.custom_parameters_switch_green_to_gray);
        workWithModels = (Switch) rootView.findViewById(R.id.custom_parameters_switch_work_with_models);
        printTest = (Button) rootView.findViewById(R.id.custom_parameters_print_test);
        logScreen = (Button) rootView.findViewById(R.id.custom_parameters_log);
        printTest.setBackgroundColor(Color.TRANSPARENT);
        logScreen.setBackgroundColor(Color.TRANSPARENT);
        switch_print_size = (Switch) rootView.findViewById( R.id.custom_parameters_switch_print_size );
        newViewSwitch = (Switch) rootView.findViewById(R.id.custom_parameters_switch_new_view);
        switch_work_offline = (Switch) rootView.findViewById(R.id.custom_parameters_switch_work_offline);
        switch_soft_keyboard = (Switch) rootView.findViewById( R.id.custom_parameters_switch_soft_keyboard );
        timestamp = (TextView) rootView.findViewById(R.id.timestamp);
        userName = (TextView) rootView.findViewById(R.id.userNameTV);
        txtAppVersion = (TextView) rootView.findViewById(R.id.txtAppVersionName);
        language = (Spinner) rootView.findViewById(R.id.custom_parameters_class_language);
        seekBar = (SeekBar) rootView.findViewById(R.id.custom_parameters_seekBar);
        seekBarTV = (TextView) rootView.findViewById(R.id.custom_parameters_seekBar_val);
        picSwitch = (Switch) rootView.findViewById(R.id.custom_parameters_pick);
        timestamp = (TextView) rootView.findViewById(R.id.timestamp);

        // Cached for all listeners and for onCreate, which runs later in this method.
        context = getContext();

        save = getDone_btn();
        close = getCancel_btn();
        // master is null only when getActivity returns null; onItemSelected then falls back to
        // restarting a MainActivity.
        master = (MasterActivity) getActivity();

        save.setOnClickListener(this);
        close.setOnClickListener(this);

        ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(context, R.layout.custom_simple_spinner_item, context.getResources().getStringArray(R.array.languages_arrays));
        language.setAdapter(langAdapter);
        // The listener is set before setSelection, so the spinner's first selection callback comes
        // with i equal to current. For stored "ru", current is 2, onItemSelected(2) rewrites "ru"
        // and, since 2 equals current, does not restart.
        language.setOnItemSelectedListener(ParametersFragment.this);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default "en" is used when no locale was ever stored, giving index 1.
        if (appSharedPrefs.getString("locale", "en").equals("he"))
            current = 0;
        else if (appSharedPrefs.getString("locale", "en").equals("en"))
            current = 1;
        else if (appSharedPrefs.getString("locale", "en").equals("ru"))
            current = 2;
        language.setSelection(current);

        // Must follow the view lookups and the context assignment above.
        onCreate();

        // The loaded value is shown without the colour check, so a value under 20 turns red only
        // after the bar moves.
        seekBar.setProgress(AppPref.getProductsQuantity());
        seekBarTV.setText(String.valueOf(seekBar.getProgress()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the loaded progress and holds the last progress reported by
            // onProgressChanged. onStopTrackingTouch stores this value.
            int progress = seekBar.getProgress();
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept so that onStopTrackingTouch stores the last reported value.
                this.progress = progress;
                seekBarTV.setText(String.valueOf(progress));
                // Below 20 the label turns red to mark a value that will be raised when stored.
                if (this.progress < 20)
                    seekBarTV.setTextColor(Color.RED);
                else
                    seekBarTV.setTextColor(Color.BLACK);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, releasing at 12 leaves the label at 12 but stores 20; releasing at
                // 35 stores 35.
                seekBarTV.setText(String.valueOf(progress));
                // The stored quantity never goes below 20
                if(progress < 20) {
                    AppPref.setProductsQuantity(20);
                }
                else
                    AppPref.setProductsQuantity(progress);
            }
        });

        // Returning false leaves the long click unconsumed, so it has no effect.
        userName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        return rootView;
    }

    @Override
    protected final String getTitleText() {
        // Title text, title colour and line colour are supplied to the base fragment.
        return getString(R.string.navigation_settings);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.Orange);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.Yellow);
    }

    /**
     * One handler for every switch, dispatched on the view id; ids not listed are ignored.
     * buttonView.isChecked() and isChecked carry the same value here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor edit;
        switch (buttonView.getId())
        {
            case R.id.custom_parameters_switch_work_with_models:
                // Each preference edit is committed synchronously before the handler returns.
                edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putBoolean("workWithModels", buttonView.isChecked());
                edit.commit();
                break;

            case R.id.custom_parameters_pick:
                // The info toast tells which invoice picking mode is now active.
                AppPref.setPickShow(isChecked);
                if(isChecked)
                    FancyToast.makeText(context, context.getResources().getString(R.string.pick_invoice_new_window_en), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                else
                    FancyToast.makeText(context, context.getResources().getString(R.string.pick_invoice_without_window_en), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                break;

            case R.id.custom_parameters_switch_green_to_gray:
                edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putBoolean("greenToGray", buttonView.isChecked());
                // The static colour mode changes at once, 2 when checked and 1 otherwise, besides
                // being stored for the next launch.
                ColorChooser.mode = (short)(buttonView.isChecked() ? 2 : 1);
                edit.commit();
                break;

            case R.id.custom_parameters_switch_print_size:
                // Stored through AppPref, not the default preferences used by the three boolean
                // keys.
                AppPref.setPrintSize( isChecked );
                if(isChecked)
                    FancyToast.makeText(context, context.getResources().getString(R.string.print_big), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                else
                    FancyToast.makeText(context, context.getResources().getString(R.string.print_small), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                break;

            case R.id.custom_parameters_switch_new_view:
                AppPref.setNewView( isChecked );
                if(isChecked)
                    FancyToast.makeText(context, context.getResources().getString(R.string.new_view_stand), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                else
                    FancyToast.makeText(context, context.getResources().getString(R.string.new_view_linear), Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                break;

            case R.id.custom_parameters_switch_fast_login:
                edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putBoolean("fastLogin", buttonView.isChecked());
                edit.commit();
                break;

            case R.id.custom_parameters_switch_soft_keyboard:
                // The toast text here is a literal rather than a string resource.
                AppPref.setCustomKeyboard(isChecked);
                if(isChecked)
                    FancyToast.makeText(getContext(), "custom keyboard", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                else
                    FancyToast.makeText(getContext(), "soft keyboard", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel goes back through the activity. Done calls changeView only when the new view
        // setting is off; settings are already saved, so done stores nothing.
        switch (v.getId()) {
            case R.id.cancel_btn:
                master.onBackPressed();
                break;

            case R.id.base_fragment_done_btn:
                if( !(AppPref.getNewView()) )
                    master.changeView();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        SharedPreferences.Editor edit;

        // The index to code mapping mirrors the one used to compute current in createContent.
        if( i == 0 ) {
            edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putString("locale", "he");
            edit.commit();
        }
        else if( i == 1 ) {
            edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putString("locale", "en");
            edit.commit();
        }
        else if( i == 2 ) {
            edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putString("locale", "ru");
            edit.commit();
        }

        // Apply the new locale and restart only when the language actually changed
        if( current != i ) {
            // Reads back the code just committed above.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            Locale selectedLocale = new Locale(settings.getString("locale", "en"));
            configuration.locale = selectedLocale;
            // Applies the locale to the shared resources so the restarted activity loads strings
            // in the new language.
            resources.updateConfiguration(configuration, displayMetrics);
            if (master != null)
                master.restartActivity();
            else {
                // Without a MasterActivity, the context is cast to MainActivity, which is finished
                // and started again with its own intent.
                MainActivity main = (MainActivity)context;
                main.finish();
                context.startActivity(main.getIntent());
            }
        }

    }

    /**
     * Nothing to do; no preference changes when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
