/*
 * Shows a time-clock screen where the user records an "in" or "out" action with the device's
 * current location, and shows the server's last recorded action. When the activity is created, the
 * last action is fetched and the in/out buttons are set from it. A button press checks that
 * location providers are on, saves the button visibility, switches the buttons at once, then gets
 * a location and sends the in or out report. On success the last-action text is fetched again; on
 * failure the saved visibility is put back. One shared wait dialog is shown across these nested
 * asynchronous calls and closed by whichever callback ends the chain.
 */
package com.talrilix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ReportRequestManager;
import com.talrilix.utils.BSLocationManager;
import com.talrilix.utils.BSLocationManager.LocationCallback;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fragment screen whose views and managers are set up in createContent; the in/out/logout buttons
 * all go through one shared click listener.
 */
public class TimeTrackerFragment extends BaseFragment {
    TextView txt_lastAction;
    private LinearLayout oldTitle;
    private BSLocationManager mLocationManager;
    private Button btn_in;
    private Button btn_out;
    private Button btn_logout;
    private WaitDialog mProgressDialog;
    private MasterActivity masterActivity;
    /**
     * Visibility of the in and out buttons saved just before a report is sent, so a failure can
     * undo the switch. Both start at 0, which equals View.VISIBLE, so restoring before any press
     * shows both buttons.
     */
    private int stateInButtonVisible = 0;
    private int stateOutButtonVisible = 0;

    ReportRequestManager mReportManager;
    Context context;

    /****
     * Last action (in/out) and its date, parsed from the server response.
     ****/
    public static class LastActionState {

        /**
         * Plain mutable static ints compared with ==; lastAction defaults to 0, so an unset action
         * reads as STATE_UNKNOWN.
         */
        public static int STATE_IN  = 1;
        public static int STATE_OUT = 2;
        public static int STATE_UNKNOWN = 0;

        /**
         * Only the second space-separated token after the separator; stays null when that token is
         * missing.
         */
        public String lastActionDate;
        public int lastAction;

        /**
         * Returns null for a null response or one without the ": : " separator. For "W X: : T D"
         * it yields lastActionDate "D", and lastAction from the first word W.
         */
        public static LastActionState parseActionByServerResponse(String lastActionServerResponse) {
            // The action word comes before ": : ", the time and date after it
            LastActionState lastActionState = null;
            if (lastActionServerResponse != null) {
                String[] parts = lastActionServerResponse.split(": : ");
                if (parts.length > 1) {
                    lastActionState = new LastActionState();

                    String[] dateParts = parts[1].split(" ");
                    if (dateParts.length > 1) {
                        lastActionState.lastActionDate =  dateParts[1];
                    }

                    // At least two words are needed before the action is looked at; with one word
                    // lastAction keeps its default of STATE_UNKNOWN.
                    String[] word = parts[0].split(" ");
                    if (word.length > 1) {
                        lastActionState.lastAction = LastActionState.STATE_UNKNOWN;

                        // The first word is matched against two fixed words, one for an in action
                        // and one for an out action; any other word stays STATE_UNKNOWN.
                        if ("כניסה".equals(word[0])) {
                            lastActionState.lastAction = LastActionState.STATE_IN;
                        }

                        if ("יציאה".equals(word[0])) {
                            lastActionState.lastAction = LastActionState.STATE_OUT;
                        }
                    }
                }
            }
            return lastActionState;
        }

    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_in:
                    sendLocation(true);
                    break;
                case R.id.btn_out:
                    sendLocation(false);
                    break;
                case R.id.btn_logout:
                    // Logs out as the main screen's exit does: the login screen first, then the
                    // session is cleared.
                    context.startActivity(new Intent(context, LoginActivity.class));
                    UniRequest.logout();
                    break;
            }
        }
    };

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_time_tracker, container, false);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MasterActivity.
        masterActivity = (MasterActivity) getActivity();
        context = getActivity();
        initView(view);
        setUpController();
        // loadLastActionText and sendLocation use these managers, so they must exist before
        // onActivityCreated fires its first load.
        mLocationManager = new BSLocationManager(context);
        mReportManager = new ReportRequestManager(context);
        return view;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.timetracker_title);
    }

    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.BlueColor);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.BlueLineColor);
    }

    private void initView(View view) {
        oldTitle = (LinearLayout) view
                .findViewById(R.id.linear_layout_title_container);
        btn_in = (Button) view.findViewById(R.id.btn_in);
        btn_out = (Button) view.findViewById(R.id.btn_out);
        btn_logout = (Button) view.findViewById(R.id.btn_logout);
        txt_lastAction = (TextView) view.findViewById(R.id.txt_last_action);
    }

    // Updating state of Action buttons in and out according to the server response
    final void updateVisibleActionButtonsByServerResponse(String lastActionServerResponse) {
        if (lastActionServerResponse != null) {
            LastActionState lastActionState = LastActionState.parseActionByServerResponse(lastActionServerResponse);

            if (lastActionState != null) {
                // Today's date is formatted the same way as the server's date token so the two
                // strings can be compared directly.
                String formatDate = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
                String stringDate = sdf.format(Calendar.getInstance().getTime());

                // Buttons change only when the last action happened today; an older action, a
                // missing date or an unknown action leaves their visibility as it is.
                if (stringDate.equalsIgnoreCase(lastActionState.lastActionDate)) {
                    if (lastActionState.lastAction == LastActionState.STATE_IN) {
                        btn_in.setVisibility(View.INVISIBLE);
                        btn_out.setVisibility(View.VISIBLE);
                    } else
                    if (lastActionState.lastAction == LastActionState.STATE_OUT) {
                        btn_in.setVisibility(View.VISIBLE);
                        btn_out.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Turns the raw response into a two-line label: for "W X: : T D" the result is "W X\nD T",
     * with the second token moved before the first. A null response gives an empty string.
     */
    final String formatServerTitleResponse(String lastActionServerResponse) {
        String titleDataString = "";
        if (lastActionServerResponse != null) {
            titleDataString = lastActionServerResponse;
            // If the split yields no parts at all, the raw response set above is kept as the
            // label.
            String[] parts = lastActionServerResponse.split(": : ");
            if (parts.length > 0) {
                // No separator, or nothing after it, so the whole text before it is shown alone.
                if (parts.length == 1) {
                    titleDataString = parts[0];
                    return titleDataString;
                }
                String[] dateParts = parts[1].split(" ");
                if (dateParts.length > 0) {
                    if (dateParts.length > 1) {
                        titleDataString = String.format("%s\n%s %s", parts[0], dateParts[1], dateParts[0]);
                    } else {
                        // A single token after the separator is shown as it is on the second line.
                        titleDataString = String.format("%s\n%s", parts[0], dateParts[0]);
                    }
                } else {
                    titleDataString = parts[0];
                }
            }
        }
        return titleDataString;
    }

    // Load and Set last action text.
    final void loadLastActionText(final boolean needToUpdateButtonsVisibleState) {

        // Each callback below hides the progress dialog, so a finished request never leaves the
        // dialog open.
        showProgress();
        mReportManager.requestReportLastAction(new Callback<String>() {

            @Override
            public void onError(Exception e) {
                // When the flag is false, as after a successful in/out report, the buttons stay in
                // the state chosen at the press.
                if (needToUpdateButtonsVisibleState) {
                    restoreButtonsVisibleState();
                }
                hideProgress();
            }

            @Override
            public void onSuccess(String lastActionServerResponse) {
                // The label is updated on every success, even when the button state is not
                // touched.
                txt_lastAction.setText(formatServerTitleResponse(lastActionServerResponse));
                if (needToUpdateButtonsVisibleState) {
                    updateVisibleActionButtonsByServerResponse(lastActionServerResponse);
                }
                hideProgress();
            }

        }
        );
    }

    /**
     * Puts back the visibility saved by sendLocation, or VISIBLE for both buttons if nothing has
     * been saved yet.
     */
    final void restoreButtonsVisibleState() {
        btn_in.setVisibility(stateInButtonVisible);
        btn_out.setVisibility(stateOutButtonVisible);
    }

    /**
     * Check if the location servers is enabled
     * @return return true if the location servers is enabled on the device
     */
    private boolean checkIfLocationIsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on if either the network or the GPS provider is enabled.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // show confirm dialog of enabled location
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_warning_title);
            builder.setMessage(R.string.location_enabled_message);
            builder.setPositiveButton(R.string.action_settings,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(intent);
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();

            // Returns at once while the dialog stays open; the press is dropped, so the user must
            // press again after turning on location.
            return false;
        } else {
            return true;
        }
    }

    /**
      * Send location
      * @param inRequestFlag if  inRequestFlag is true then we called for get location
      *                   and send in request
      *                   if  inRequestFlag is false then we called for get location
      *                   and send out request
      */
    final void sendLocation(final boolean inRequestFlag) {
        if(!checkIfLocationIsEnabled()) return;

        // Save previous state of visibility of in/out buttons
        stateInButtonVisible = btn_in.getVisibility();
        stateOutButtonVisible = btn_out.getVisibility();

        // The buttons switch before the server answers: after an in press only the out button
        // shows, and the reverse after an out press.
        if (inRequestFlag) {
            btn_in.setVisibility(View.INVISIBLE);
            btn_out.setVisibility(View.VISIBLE);
        } else {
            btn_in.setVisibility(View.VISIBLE);
            btn_out.setVisibility(View.INVISIBLE);
        }
        showProgress();

        // The callback runs later; the progress dialog stays up until one of the branches below
        // ends the chain.
        mLocationManager.getCurrentLocation(new LocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                // using the location here
                if(location != null) {
                    if (inRequestFlag) {
                        // The dialog is already showing from the call above, so this only shows it
                        // again if it was closed in between.
                        showProgress();
                        mReportManager.requestReportInLocation(location, new Callback<Object>() {

                            @Override
                            public void onError(Exception e) {
                                restoreButtonsVisibleState();
                                Utils.showErrorDialog(context, context.getString(R.string.dialog_error_title), e.getMessage());
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // Progress is not hidden here; the reload shows the dialog again
                                // and closes it in its own callback. Passing false keeps the
                                // switched buttons.
                                loadLastActionText(false);
                            }

                        }
                        );
                    } else {
                        showProgress();
                        mReportManager.requestReportOutLocation(location, new Callback<Object>() {

                            @Override
                            public void onError(Exception e) {
                                restoreButtonsVisibleState();
                                Utils.showErrorDialog(context, context.getString(R.string.dialog_error_title), e.getMessage());
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                loadLastActionText(false);
                            }
                        }
                        );
                    }
                 } else {
                    // No location was obtained, so no report is sent and the switch is undone.
                    restoreButtonsVisibleState();
                    hideProgress();
                    Utils.showErrorDialog(context, context.getString(R.string.dialog_error_title), context.getString(R.string.dialog_error_message_location));
                 }
            }
        });
    }

    private void setUpController() {
        // This screen hides the container with id linear_layout_title_container.
        oldTitle.setVisibility(View.GONE);
        btn_in.setOnClickListener(mOnClickListener);
        btn_out.setOnClickListener(mOnClickListener);
        btn_logout.setOnClickListener(mOnClickListener);
    }

    /**
     * Setting the field to null makes the next showProgress build a new dialog instead of reusing
     * the dismissed one.
     */
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load and Set last action date and time
        loadLastActionText(true);
    }

    /**
     * Reuses one dialog across nested calls; calling it while the dialog is showing does nothing.
     */
    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new WaitDialog(context);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
}
