package com.talrilix.manager;

import android.content.Context;
import android.location.Location;

import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONObject;

/**
 * Requests of the time clock (TimeTrackerDialog, TimeTrackerFragment): report an entry or an exit
 * at the device's location, and read back the last action. They go through UniRequest/PostRequest
 * like the tasks do and answer the callback on the main thread.
 */
public class ReportRequestManager {

    private final Context context;

    public ReportRequestManager(Context context) {
        this.context = context;
    }

    private static UniRequest newRequest(String cmd) {
        UniRequest request = new UniRequest("Tasks/TimeTracker.aspx", cmd);
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        return request;
    }

    /**
     * Reports an entry (clock in) at location.
     */
    public void requestReportInLocation(Location location, Callback<Object> callback) {
        report("1", location, callback);
    }

    /**
     * Reports an exit (clock out) at location.
     */
    public void requestReportOutLocation(Location location, Callback<Object> callback) {
        report("2", location, callback);
    }

    /**
     * action is "1" for an entry and "2" for an exit (LastActionState's STATE_IN and STATE_OUT).
     * The reply is {"Result":true|false,"Msg":…}: true gives onSuccess with the reply object, false
     * gives onError with Msg as the message.
     */
    private void report(final String action, Location location, Callback<Object> callback) {
        final String latitude = String.valueOf(location.getLatitude());
        final String longitude = String.valueOf(location.getLongitude());
        new RequestTask<Object>(callback) {
            @Override
            protected Object request() throws Exception {
                UniRequest request = newRequest("execute");
                request.addLine("Action", action);
                request.addLine("Latitude", latitude);
                request.addLine("Longitude", longitude);
                String reply = PostRequest.executeRequestAsStringResult(request);
                if (reply == null) {
                    throw noReply(context);
                }
                JSONObject json = new JSONObject(reply);
                if (!json.getBoolean("Result")) {
                    throw new Exception(json.optString("Msg"));
                }
                return json;
            }
        }.execute();
    }

    /**
     * The text of the user's last action, as the server words it: the action, ": : ", then the
     * time and the date (dd/MM/yyyy), e.g. "כניסה אחרונה: : 08:15 25/03/2024". The screens show it
     * and set the in/out buttons by its first word.
     */
    public void requestReportLastAction(Callback<String> callback) {
        new RequestTask<String>(callback) {
            @Override
            protected String request() throws Exception {
                String reply = PostRequest.executeRequestAsStringResult(newRequest("getLastAction"));
                if (reply == null) {
                    throw noReply(context);
                }
                return new JSONObject(reply).getString("Result");
            }
        }.execute();
    }
}
