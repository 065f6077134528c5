/*
 * Reports a service timer change to the server on a worker thread and, once a response comes back,
 * clears the application's current service. Arguments are positional: service code, formatted
 * duration, and an open flag sent as SwOpen. A failed request is logged and yields null, so the
 * current service is kept.
 */
package com.talrilix.tasks;

import android.os.AsyncTask;

import com.talrilix.ComaxApplication;
import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

public class TimerServiceTask extends AsyncTask<String, Void, String> {

    private ServiceListAdapter adapter;

    public TimerServiceTask(ServiceListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected String doInBackground(String... strings) {
        UniRequest request = new UniRequest("Service/ServiceUpdMesheh.aspx", "execute");
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("ServiceC", strings[0]);
        // The duration is sent only when not opening: with {"12", "00:05", "0"} Meshech is added,
        // while a flag of "1" leaves it out.
        if (!strings[2].equals("1"))
            request.addLine("Meshech", strings[1]);
        request.addLine("SwOpen", strings[2]);
        try {
            return PostRequest.executeRequestAsStringResult(request);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Cleared only when the request returned a result; kept when s is null.
        if (s != null)
            ComaxApplication.getInstance().setCurrentService(null);

    }
}
