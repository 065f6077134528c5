/*
 * Shows a time-clock dialog whose in and out buttons report the device's current location to the
 * server, with a text line for the last recorded action. Each time the dialog is shown it fetches
 * that last action and formats it into two lines. When the action was recorded today, only the
 * button for the opposite action is shown. Pressing in or out first checks that a location
 * provider is on, saves the current button visibility and switches the buttons before the server
 * replies. One progress dialog stays up through the location lookup, the report and the refresh of
 * the text. A missing location or a failed report restores the saved visibility and shows an
 * error.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.activities.LoginActivity;
import com.talrilix.fragments.TimeTrackerFragment.LastActionState;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ReportRequestManager;
import com.talrilix.utils.BSLocationManager;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.talrilix.R;

@SuppressLint("SimpleDateFormat")
public class TimeTrackerDialog extends ComaxDialog implements DialogInterface.OnShowListener {

    TextView lastActionText;
    ReportRequestManager reportRequestManager;
    private BSLocationManager mLocationManager;
    private WaitDialog mProgressDialog;

    private Button btn_in;
    private Button btn_out;
    private Button btn_logout;
    /**
     * Visibility saved by sendLocation just before it switches the buttons, so
     * restoreButtonsVisibleState can undo the switch; both start VISIBLE, so a restore before any
     * send shows both buttons.
     */
    private int stateInButtonVisible = View.VISIBLE;
    private int stateOutButtonVisible = View.VISIBLE;

    /**
     * One listener serves all three buttons, told apart by view id; in and out differ only in the
     * flag given to sendLocation.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnIn:
                    sendLocation(true);
                    break;
                case R.id.btnOut:
                    sendLocation(false);
                    break;
                case R.id.btn_logout:
                    // Logs out as the main screen's exit does: the login screen first, then the
                    // session is cleared.
                    dismiss();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    UniRequest.logout();
                    break;
                default:
                    break;
            }
        }
    };

    public TimeTrackerDialog(Context context) {
        super(context, R.layout.time_tracker_dialog);
        super.setLeftTopMargins(327, 12);
        mLocationManager = new BSLocationManager(context);
        reportRequestManager = new ReportRequestManager(context);

        // Registered here so that every time the dialog is shown, onShow reloads the last action
        // and sets the buttons from it.
        setOnShowListener(this);

        initUI();
    }

    /**
     * Check if the devices has location enabled and show an alert if not letting the user go to
     * location devices configuration
     *
     * @return true if the location is enabled
     */
    private boolean checkIfLocationIsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either the network or the GPS provider is on; only when
        // both are off does the alert appear and false come back, so sendLocation stops before
        // touching the buttons.
        if ((!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.location_disabled_title);
            builder.setMessage(R.string.location_disabled_message);
            builder.setPositiveButton(R.string.settings_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel_button, null);
            builder.show();

            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns a response like "A: : x y" into "A\ny x": the part before the separator becomes the
     * first line, and the second line swaps the first two space-separated words after it. Only the
     * first two pieces of each split are used. With no separator the response comes back
     * unchanged, one word after it gives "A\nx", and null gives an empty string.
     */
    final String formatServerTitleResponse(String serverResponse) {
        String[] result;
        String[] splitResult;
        String actionText = "";
        if (serverResponse != null) {
            result = serverResponse.split(": : ");
            // split drops trailing empty strings, so a response made only of separators gives an
            // empty array and is returned as it is.
            if (result.length > 0) {
                if (result.length == 1) actionText = result[0];
                else {
                    splitResult = result[1].split(" ");
                    // A second part made only of spaces also splits into an empty array, leaving
                    // just the first part.
                    if (splitResult.length > 0) {
                        if (splitResult.length > 1) {
                            actionText = String.format("%s\n%s %s", result[0], splitResult[1], splitResult[0]);
                        } else {
                            actionText = String.format("%s\n%s", result[0], splitResult[0]);
                        }
                    } else actionText = result[0];

                }

            } else actionText = serverResponse;
        }
        return actionText;


    }


    private void initUI() {

        btn_in = (Button) findViewById(R.id.btnIn);
        btn_out = (Button) findViewById(R.id.btnOut);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        lastActionText = (TextView) findViewById(R.id.txt_display_last_action);

        btn_in.setOnClickListener(mOnClickListener);
        btn_out.setOnClickListener(mOnClickListener);
        btn_logout.setOnClickListener(mOnClickListener);
    }

    /**
     * Success sets the text and, only when asked, the buttons. Error keeps the text and, only
     * when asked, restores the saved visibility. Progress is hidden on both paths.
     */
    final void loadLastActionText(final boolean updateButtonStates) {
        // The progress shown here is hidden by whichever callback runs. Because showProgress and
        // hideProgress share one WaitDialog, this also ends the progress that sendLocation
        // started.
        showProgress();
        final Callback<String> cllbak = new Callback<String>() {
            @Override
            public void onSuccess(String object) {
                lastActionText.setText(formatServerTitleResponse(object));
                if (updateButtonStates)
                    updateVisibleActionButtonsByServerResponse(object);
                hideProgress();
            }

            @Override
            public void onError(Exception exception) {
                if (updateButtonStates)
                    restoreButtonsVisibleState();
                hideProgress();
            }
        };
        reportRequestManager.requestReportLastAction(cllbak);
    }

    /**
     * Puts back the visibility saved by the latest sendLocation call, or VISIBLE for both if none
     * has run.
     */
    final void restoreButtonsVisibleState() {
        btn_in.setVisibility(stateInButtonVisible);
        btn_out.setVisibility(stateOutButtonVisible);
    }


    final void updateVisibleActionButtonsByServerResponse(String lastActionServerResponse) {
        if (lastActionServerResponse == null)
            return;
        LastActionState actionState = LastActionState.parseActionByServerResponse(lastActionServerResponse);
        if (actionState == null)
            return;
        final String lastActionDate = actionState.lastActionDate;
        // Buttons change only when the last action's date equals today's date in dd/MM/yyyy form.
        // An action from an earlier day, or a response that does not parse, leaves the current
        // visibility as it is.
        final String todayDateStr = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        if (todayDateStr.equalsIgnoreCase(lastActionDate)) {
            // An action that is neither STATE_IN nor STATE_OUT changes nothing.
            if (actionState.lastAction == LastActionState.STATE_IN) {
                btn_in.setVisibility(View.INVISIBLE);
                btn_out.setVisibility(View.VISIBLE);
            } else {
                if (actionState.lastAction == LastActionState.STATE_OUT) {
                    btn_in.setVisibility(View.VISIBLE);
                    btn_out.setVisibility(View.INVISIBLE);
                }
            }
        }


    }


    /**
     * @param inRequestFlag - true if the btn in- state was pushed otherwise false means out.
     *                      Send the last known location to the reportRequestManager and show an error/success message to the end user
     */
    final void sendLocation(final boolean inRequestFlag) {
        if (!checkIfLocationIsEnabled()) {
            return;
        }
        // Saved before the switch below so each failure branch can roll the buttons back to what
        // the user saw.
        stateInButtonVisible = btn_in.getVisibility();
        stateOutButtonVisible = btn_out.getVisibility();

        // The buttons switch ahead of the server reply: after an in only out is visible, after an
        // out only in.
        if (inRequestFlag) {
            btn_in.setVisibility(View.INVISIBLE);
            btn_out.setVisibility(View.VISIBLE);
        } else {
            btn_in.setVisibility(View.VISIBLE);
            btn_out.setVisibility(View.INVISIBLE);
        }
        showProgress();

        mLocationManager.getCurrentLocation(new BSLocationManager.LocationCallback() {
            @Override
            public void onLocationResult(final Location location) {
                // A null location ends the flow here, undoing the switch and hiding progress
                // before the error dialog appears.
                if (location == null) {
                    restoreButtonsVisibleState();
                    hideProgress();
                    Utils.showErrorDialog(context, context.getString(R.string.error_caption), context.getString(R.string.location_not_found));
                    return;
                }

                if (inRequestFlag) {
                    // Showing again does nothing while the WaitDialog from above is still up,
                    // since showProgress checks isShowing.
                    showProgress();
                    reportRequestManager.requestReportInLocation(location, new Callback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            // Success keeps the switched buttons and only refreshes the text; that
                            // refresh's callback hides the progress. If the refresh fails, the old
                            // text stays and no message appears.
                            loadLastActionText(false);
                        }

                        @Override
                        public void onError(Exception exception) {
                            restoreButtonsVisibleState();
                            Utils.showErrorDialog(context, context.getString(R.string.error_caption), exception.getMessage());
                            hideProgress();
                        }
                    });
                } else {
                    showProgress();
                    reportRequestManager.requestReportOutLocation(location, new Callback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            // As in the in branch, the buttons keep their switched state and the
                            // refresh hides the progress.
                            loadLastActionText(false);
                        }

                        @Override
                        public void onError(Exception exception) {
                            restoreButtonsVisibleState();
                            Utils.showErrorDialog(context, context.getString(R.string.error_caption), exception.getMessage());
                            hideProgress();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void showProgress() {
        // The WaitDialog is created on first use and reused while it shows, so repeated calls show
        // one dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new WaitDialog(context);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Cleared after dismissal so the next showProgress builds a fresh WaitDialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Passing true lets the server's last action decide the buttons each time the dialog
        // opens.
        loadLastActionText(true);
    }
}
