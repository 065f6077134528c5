/*
 * Loads one page of phone book contacts from the server and appends them to the list adapter.
 * Paging works through setLastItem: the caller stores the last shown contact, the next run sends
 * its code and SwSug value as a cursor, and parsing the reply clears it again. doInBackground
 * posts the request and parses the reply in the background, while adapter changes are handed to
 * publishProgress as a Runnable. The running flag is set in onPreExecute and cleared in
 * onPostExecute, so callers can poll isRunning before starting another load.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.adapters.PhoneBookListAdapter;
import com.talrilix.objects.Contact;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookLoadTask extends ListAsyncTaskNew {
    PhoneBookListAdapter adapter = null;

    public PhoneBookLoadTask(Context context, PhoneBookListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    /**
     * Cursor for the next page; null means the request starts from the first page.
     */
    private Contact last_contact = null;

    private boolean running = false;

    private String doInBackground(String... query) {
        UniRequest request = new UniRequest("PhoneBook/PhoneBook.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        // Only the first argument is used as search text; a null or empty argument array sends no
        // filter.
        if (query != null && query.length > 0) {
            request.addLine("q", query[0]);
        }
        // Both cursor fields are sent together, so a stored contact must return non-null code and
        // SwSug values.
        if (last_contact != null) {
            request.addLine("lastC", last_contact.getCode().toString());
            request.addLine("LastC_Sug", last_contact.getSwSug().toString());
        }

        String my_string_result = null;
        try {
            my_string_result = PostRequest.executeRequestAsStringResult(request);

            // Parsing happens here, still on the background thread, before the raw string goes
            // back to onPostExecute.
            postDataBackgroundHandleResult(my_string_result);

            return my_string_result;

        } catch (Exception e) {
            e.printStackTrace();
            logAndShowError(context, e);
        }

        return null;
    }

    private void onPostExecute(String s) {
        super.onPostExecute(s);

        dismissLoadingDialog();

        running = false;
    }

    private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);

        // Returning here skips the finally block below, so after a null reply last_contact is kept
        // for a retry.
        if (result == null) {
            showErrorDialog(context);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONArray jsonArray = json.getJSONArray("Table");

            final ArrayList<Contact> list = new ArrayList<Contact>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Fill contacts array
                JSONObject ja = jsonArray.getJSONObject(i);
                list.add(new Contact(ja));
            }

            // HasMoreRows is read after the loop; a reply without it raises JSONException and
            // nothing reaches the adapter.
            final boolean hasMoreRows = json.getBoolean("HasMoreRows");

            publishProgress(new Runnable() {
                @Override
                public void run() {
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(context);
        } finally {
            // Cleared after both a successful parse and a JSON error.
            last_contact = null;
        }


    }

    @Override
    protected final void handleResult(Object result) {
        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        // Copies the arguments into a String[]; any non-String element raises ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(arg0, arg0.length, String[].class));
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute((String) s);

        dismissLoadingDialog();

        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }

    @Override
    public void setLastItem(Object item) {
        last_contact = (Contact)item;
    }

}
