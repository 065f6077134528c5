/*
 * Sends a login or free-trial request to the server on a worker thread and turns the JSON reply
 * into one piece of UI work. A known error message leads to an error dialog. Any other reply is
 * copied into the static UniRequest session fields and into AppPref, and then the category screen
 * is opened. A null reply shows a network-lost dialog. The UI work is wrapped in Runnables and
 * passed to publishProgress rather than run here, and most of it casts the context to
 * LoginActivity.
 */
package com.talrilix.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.LoginActivity;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseAsyncTask {

    /**
     * task_type picks the request: DEMO sends a FreeTrial request with no user input, while LOGIN,
     * also set by the activity constructor, sends the credentials from params.
     */
    public static final short DEMO = 2;
    public static final short LOGIN = 1;
    LoginActivity parent;

    short task_type;

    public LoginTask(Context context, short type) {
        super(context);

        task_type = type;
    }

    public LoginTask(Context _context, LoginActivity _parent) {
        super(_context);
        task_type = LOGIN;
        parent = _parent;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The generic arguments are copied into a String array; every element must be a String, or
        // the copy throws before the try below.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    private JSONObject doInBackground(String... params) {

        try {

            UniRequest request;
            if (task_type == DEMO) {
                request = new UniRequest("Organization/Login.aspx", "FreeTrial");

                request.addLine("SwLang", "1");
            } else {
                request = new UniRequest("Organization/Login.aspx", "login");

                // A login needs at least four params, in the order org, username, password,
                // appName; fewer throw an index exception, which the catch turns into a null
                // result without reaching the result handler.
                request.addLine("org", params[0]);
                request.addLine("username", params[1]);
                request.addLine("password", params[2]);
                request.addLine("appName", params[3]);
                request.addLine("deviceOpenUDID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            }
            JSONObject result = PostRequest.executeRequestAsJsonResult(request);

            postDataBackgroundHandleResult(result);

            return result;

        } catch (Exception e) {

            // Any failure, including a network or parse error, returns null without publishing
            // anything from this path.
            return null;
        }

    }


    @Override
    protected void onPostExecute(Object result) {

        super.onPostExecute(result);
    }

    @Override
    protected final void handleResult(Object result) {
        // Uses the same handler that doInBackground calls directly; the result must be a
        // JSONObject or null.
        postDataBackgroundHandleResult((JSONObject) result);
    }

    private void postDataBackgroundHandleResult(JSONObject result) {
        try {

            if (result != null) {

                Runnable[] runnables = null;

                // The reply must contain ErrMessage, or a JSONException is thrown, caught at the
                // end, and nothing is published. The three error texts must match exactly; each
                // one shows a dialog and resets LoginActivity.loggedFirstTime to false.
                if (result.get("ErrMessage").equals("Wrong input")) {

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            ExceptionDialog exc = new ExceptionDialog(context, context.getString(R.string.wrong_password), context.getString(R.string.error));
                            ((LoginActivity) context).stopShowCamomileDialog();
                            exc.show();
                            LoginActivity.loggedFirstTime = false;

                        }
                    };

                    runnables = new Runnable[]{runnable};

                } else if (result.get("ErrMessage").equals("Computer not allowed for access")) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            ExceptionDialog exc = new ExceptionDialog(context, context.getString(R.string.not_allowed_access), context.getString(R.string.error));
                            ((LoginActivity) context).stopShowCamomileDialog();
                            exc.show();
                            LoginActivity.loggedFirstTime = false;

                        }
                    };

                    runnables = new Runnable[]{runnable};

                } else if (result.get("ErrMessage").equals("There is no permission to enter from this device")) {

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            ExceptionDialog exc = new ExceptionDialog(context, context.getString(R.string.no_premission_login_error), context.getString(R.string.error));
                            ((LoginActivity) context).stopShowCamomileDialog();
                            exc.show();
                            LoginActivity.loggedFirstTime = false;
                        }
                    };

                    runnables = new Runnable[]{runnable};

                } else {

                    // Any reply whose ErrMessage is not one of the three texts counts as success.
                    // Every key read here must be present; a missing key throws after the earlier
                    // fields were already assigned, and no runnable is published.
                    UniRequest.LkC = result.getString("LkC");
                    UniRequest.SwSQL = result.getString("SwSQL");
                    UniRequest.UserC = result.getString("UserC");
                    UniRequest.LogC = result.getString("LogC");
                    UniRequest.SessionID = result.getString("SessionID");
                    UniRequest.UserName = result.getString("UserName");
                    UniRequest.UserCode = result.getString("UserCode");
                    UniRequest.isPriceUpdate = result.getInt("SwLoMhrUpdate");
                    UniRequest.agentName = result.getString("SochenNm");
                    UniRequest.agentC = result.getString("SochenC");
                    // Both flags invert a 0/1 value: SwLoMhrUpdate 0 gives isPriceUpdate 0 and
                    // noPriceUpdate true, and SwBlockToSalePrices 0 gives true.
                    UniRequest.noPriceUpdate = result.getInt("SwLoMhrUpdate") == 0 ? true : false;
                    UniRequest.SwBlockToSalePrices = result.getInt("SwBlockToSalePrices") == 0 ? true : false;


                    // The same values are stored through AppPref, except SessionID and
                    // SwBlockToSalePrices, which are kept only in the static fields.
                    AppPref.setLkC(result.getString("LkC"));
                    AppPref.setSwSQL(result.getString("SwSQL"));
                    AppPref.setUserC(result.getString("UserC"));
                    AppPref.setLogC(result.getString("LogC"));
                    AppPref.setUserName(result.getString("UserName"));
                    AppPref.setUserCode(result.getString("UserCode"));
                    AppPref.setIsPriceUpdate(result.getInt("SwLoMhrUpdate"));
                    AppPref.setAgentName(result.getString("SochenNm"));
                    AppPref.setAgentC(result.getString("SochenC"));
                    AppPref.setNoPriceUpdate(result.getInt("SwLoMhrUpdate") == 0 ? true : false);

                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {

                            // A demo login skips the LoginActivity calls but still casts the
                            // context to Activity for the transition, so in either mode context
                            // must be an Activity.
                            if (task_type != DEMO) {
                                ((LoginActivity) context).stopShowCamomileDialog();
                                ((LoginActivity) context).saveDetails();
                                ((LoginActivity) context).saveDetailsAndClear();
                            }

                            Intent i = new Intent(context, CategorySelectActivity.class);
                            context.startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.animated_fade_in, R.anim.animated_fade_out);
                        }
                    };

                    runnables = new Runnable[]{runnable};
                }

                // Each non-null reply with an ErrMessage publishes exactly one runnable, since
                // every branch assigns a one-element array.
                publishProgress(runnables);

            } else {

                // A null result means the request failed: the user sees a network-lost dialog and
                // the loading views are dismissed.
                publishProgress(new Runnable[]{new Runnable() {

                    public void run() {
                        ExceptionDialog exc = new ExceptionDialog(context, context.getString(R.string.network_lost), context.getString(R.string.error));
                        exc.show();
                        ((LoginActivity) context).stopShowCamomileDialog();
                        ((LoginActivity) context).dismissLoadingView();
                    }
                }});

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
