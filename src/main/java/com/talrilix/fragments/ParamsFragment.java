/*
 * Builds a settings screen that shows build and user details and lets the user change stored
 * preferences and the app language. onCreateView finds every view, sets up the language spinner
 * from the stored "locale", then calls the private onCreate, which fills in the texts, restores
 * each switch and only then attaches the listeners. Switch changes are written at once, either as
 * default SharedPreferences booleans or through AppPref setters. Picking a different language
 * stores the new locale, updates the resource configuration and restarts the hosting activity. The
 * package-private context and switch_work_offline fields are read by the separate click listener
 * classes.
 */
package com.talrilix.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ParamsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Set in onCreateView; the helper listeners read it through their fragment reference.
     */
    Context context;
    private Switch fastlogin = null;
    private Switch greenToGray = null;
    private Switch workWithModels = null;
    private Spinner language = null;
    private Button printTest = null;
    private Button logScreen = null;
    /**
     * Package-private so WorkOfflineClickListener can read its checked state.
     */
    Switch switch_work_offline = null;
    private Switch switch_print_size = null;
    private Switch newViewSwitch = null;
    private Switch switch_soft_keyboard = null;
    private TextView timestamp = null;
    private TextView userName = null;
    private TextView txtAppVersion;
    private Button done_btn;

    /**
     * Spinner index of the language in effect when the view was built; onItemSelected restarts
     * only when a different index is picked.
     */
    private int current = 0;
    private MasterActivity master;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menu_params, container, false);
        fastlogin = (Switch) v.findViewById(R.id.switch_fastlogin);
        greenToGray = (Switch) v.findViewById(R.id.switch_green_to_gray);
        workWithModels = (Switch) v.findViewById(R.id.switch_work_with_models);
        printTest = (Button) v.findViewById(R.id.btn_print_test);
        logScreen = (Button) v.findViewById(R.id.btn_screen_log);
        printTest.setBackgroundColor(Color.TRANSPARENT);
        logScreen.setBackgroundColor(Color.TRANSPARENT);
        switch_print_size = v.findViewById(R.id.switch_print_size);
        newViewSwitch = v.findViewById(R.id.newViewSwitch);
        switch_work_offline = v.findViewById(R.id.switch_work_offline);
        switch_soft_keyboard = v.findViewById(R.id.switch_soft_keyboard);
        timestamp = (TextView) v.findViewById(R.id.timestamp);
        userName = (TextView) v.findViewById(R.id.userName);
        txtAppVersion = (TextView) v.findViewById(R.id.txtAppVersion);
        language = (Spinner) v.findViewById(R.id.spinner_app_lang);
        done_btn = (Button)v.findViewById(R.id.done_btn);
        timestamp = (TextView) v.findViewById(R.id.timestamp);
        // Both assignments must run before the adapter and preference reads below, which use
        // context.
        context = getContext();
        master = (MasterActivity) getActivity();
        done_btn.setOnClickListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.languages));
        language.setAdapter(adapter);
        // The listener is attached before setSelection. If the spinner reports that initial
        // selection, the position equals current, so the stored locale is only rewritten and no
        // restart happens.
        language.setOnItemSelectedListener(this);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Maps "he" to 0, "en" to 1 and "ru" to 2, with "en" read when nothing is stored; any
        // other stored value leaves current at 0. This mapping must match the one in
        // onItemSelected and the order of R.array.languages.
        if (sharedPrefs.getString("locale", "en").equals("he")){
            current = 0;
        } else if (sharedPrefs.getString("locale", "en").equals("en")){
            current = 1;
        } else if (sharedPrefs.getString("locale", "en").equals("ru")) {
            current = 2;
        }
        language.setSelection(current);
        // Runs only after every view field above is assigned, since it reads and wires all of
        // them.
        onCreate();
        return v;
    }

    /**
     * Fills the info texts, restores switch states, then attaches listeners.
     */
    private void onCreate(){
        ZipFile zf = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // Opens the installed package file at sourceDir to read the stored modification time
            // of its classes.dex entry, formatted with the default locale's date and time pattern.
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            String s = SimpleDateFormat.getInstance().format(new Date(time));
            timestamp.setText(s);
        } catch (Exception e) {
        } finally {
            if (zf != null) {
                try { zf.close(); } catch (Exception e) { }
            }
        }
        txtAppVersion.setText(String.valueOf(Utils.getApplicationVersionCode(getContext())));
        userName.setText(UniRequest.UserName);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        fastlogin.setChecked(sharedPrefs.getBoolean("fastLogin", false));
        greenToGray.setChecked(sharedPrefs.getBoolean("greenToGray", false));
        workWithModels.setChecked(sharedPrefs.getBoolean("workWithModels", false));
        switch_soft_keyboard.setChecked(AppPref.getCustomKeyboard());
        switch_print_size.setChecked(AppPref.getPrintSize());
        newViewSwitch.setChecked(AppPref.getNewView());

        // Listeners are attached only after every setChecked call, so restoring the saved values
        // does not write them back or show toasts.
        switch_print_size.setOnCheckedChangeListener(this);
        newViewSwitch.setOnCheckedChangeListener(this);
        switch_work_offline.setOnClickListener(new WorkOfflineClickListener(this));
        fastlogin.setOnCheckedChangeListener(this);
        greenToGray.setOnCheckedChangeListener(this);
        workWithModels.setOnCheckedChangeListener(this);
        switch_soft_keyboard.setOnCheckedChangeListener(this);
        printTest.setOnClickListener(new PrintTestClickListener(this));
        logScreen.setOnClickListener(new LogScreenClickListener(this));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The commit is synchronous, so the locale read back at the configuration update below is
        // already the new one.
        if (position == 0) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("locale", "he");
            editor.commit();
        } else if (position == 1){
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("locale", "en");
            editor.commit();
        } else if (position == 2){
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("locale", "ru");
            editor.commit();
        }
        // For example, if the screen opened with "en" (current 1) and the user picks position 2,
        // "ru" is stored and the app restarts with the Russian locale.
        if (current != position) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(sharedPrefs.getString("locale", "en"));
            res.updateConfiguration(conf, dm);
            // With a MasterActivity host it restarts itself; otherwise the context is treated as
            // MainActivity, finished and relaunched with its own intent.
            if (master != null){
                master.restartActivity();
            } else {
                ((MainActivity)context).finish();
                context.startActivity(((MainActivity)context).getIntent());
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Here state equals button.isChecked(). The first three switches store default
     * SharedPreferences booleans, and the other three go through AppPref and show a short toast
     * naming the new mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean state) {
        SharedPreferences.Editor editor;
        switch (button.getId()){
            case R.id.switch_fastlogin:
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("fastLogin", button.isChecked());
                editor.commit();
                break;
            case R.id.switch_green_to_gray:
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("greenToGray", button.isChecked());
                // Also updates ColorChooser.mode in memory at once: 2 when checked, 1 when not.
                ColorChooser.mode = button.isChecked()? (short) 2 : (short) 1;
                editor.commit();
                break;
            case R.id.switch_work_with_models:
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putBoolean("workWithModels", button.isChecked());
                editor.commit();
                break;
            case R.id.switch_print_size:
                AppPref.setPrintSize(state);
                if (state)
                    FancyToast.makeText(context, context.getResources().getString(R.string.big_print_size), Toast.LENGTH_SHORT, FancyToast.INFO,false).show();
                else
                    FancyToast.makeText(context, context.getResources().getString(R.string.small_print_size), Toast.LENGTH_SHORT, FancyToast.INFO,false).show();

                break;
            case R.id.newViewSwitch:
                AppPref.setNewView(state);
                if (state)
                    FancyToast.makeText(context, context.getResources().getString(R.string.app_made_in_israel), Toast.LENGTH_SHORT, FancyToast.INFO,false).show();
                else
                    FancyToast.makeText(context, context.getResources().getString(R.string.app_made_in_usa), Toast.LENGTH_SHORT, FancyToast.INFO,false).show();

                break;
            case R.id.switch_soft_keyboard:
                AppPref.setCustomKeyboard(state);
                if (state)
                    FancyToast.makeText(getContext(), "custom keyboard", Toast.LENGTH_SHORT, FancyToast.INFO,false).show();
                else
                    FancyToast.makeText(getContext(), "soft keyboard", Toast.LENGTH_SHORT, FancyToast.INFO,false).show();

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.done_btn:
                // changeView is called only while AppPref's new-view flag is off; with it on, the
                // button does nothing here.
                if (!AppPref.getNewView()){
                    master.changeView();
                }
        }
    }
}
