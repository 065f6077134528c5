/*
 * Fetches the current user's menu permissions from the server on a worker thread, using the
 * session values held in UniRequest's static fields. It writes them into UniRequest.role and the
 * UniRequest.access grid. running is true from onPreExecute until onPostExecute has finished, and
 * isRunning exposes it. After the rows are applied, the main activity is asked to refresh.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.activities.MainActivity;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuLoadTask extends ListAsyncTaskNew {

    private MainActivity mainActivity;

    private boolean running = false;

    public boolean isRunning() {

        return running;
    }

    public MainMenuLoadTask(Context _context, MainActivity _mainActivity) {
        super(_context);

        mainActivity = _mainActivity;
    }

    @Override
    public void setLastItem(Object item) {


    }

    @Override
    protected void onPostExecute(Object result) {

        super.onPostExecute(result);

        running = false;
    }

    @Override
    protected void onPreExecute() {

        running = true;
    }

    @Override
    protected final void handleResult(Object result) {

        postDataBackgroundHandleResult((String) result);
    }

    @Override
    protected String doInBackground(Object[] param) {

        return fetchMenuAccess();
    }

    private String fetchMenuAccess() {


        UniRequest request = new UniRequest("Organization/Menu.aspx", "getMenuAccess");

        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("SwAllMenues", "1");

        try {

            String result = PostRequest.executeRequestAsStringResult(request);

            // The response is parsed here, on the worker thread; the refresh is posted from it.
            postDataBackgroundHandleResult(result);

            return result;

        } catch (Exception e) {

            e.printStackTrace();
            // A failed request is logged and reported through logAndShowError, and null is
            // returned, so the parsing step never runs.
            logAndShowError(context, e);
            return null;
        }

    }

    private void postDataBackgroundHandleResult(String result) {

        // The base handler gets the raw string first, even when it is null or blank and parsing is
        // skipped.
        super.handleResult(result);

        if (result == null || result.trim().isEmpty()) return;

        try {

            JSONObject jobj = new JSONObject(result);

            JSONArray table_json_arr = jobj.getJSONArray("Table");
            for (int i = 0; i < table_json_arr.length(); i++) {

                JSONObject table_obj = table_json_arr.getJSONObject(i);
                int entry = table_obj.getInt("Entry");
                // R2 is optional: a row without it, or with a non-integer value, keeps 0 and
                // addresses column 0.
                int r2 = 0;
                try {
                    r2 = table_obj.getInt("R2");
                } catch (Exception e) {

                }
                String accessStr = table_obj.getString("Access");

                // An Entry 0 row with Access ALL sets role 2 and stops the loop, leaving the
                // access cells set by earlier rows; any other row sets role 1.
                if (entry == 0) {

                    if (accessStr.compareToIgnoreCase("ALL") == 0) {

                        UniRequest.role = 2;
                        break;
                    }
                }

                UniRequest.role = 1;
                if (r2 == 0) {

                    // Entry is divided by ten and made zero-based, so Entry 30 and Entry 35 both
                    // give row 2, and Entry 0 gives -1 and is skipped. Access YES in any case
                    // stores true; anything else stores false.
                    int index1 = (entry / 10) - 1;

                    if (index1 >= 0 && index1 < UniRequest.access.length) {
                        UniRequest.access[index1][0] = (accessStr.compareToIgnoreCase("YES") == 0);
                    }
                } else {

                    int index1 = (entry / 10) - 1;
                    // R2 picks the column by tens, so Entry 30 with R2 20 writes access[2][2];
                    // indices past the grid's row or column count are ignored.
                    int index2 = (r2 / 10);

                    if (index1 >= 0 && index1 < UniRequest.access.length && index2 < UniRequest.access[index1].length) {
                        UniRequest.access[index1][index2] = (accessStr.compareToIgnoreCase("YES") == 0);
                    }
                }
            }
            // refresh runs only after every row has been applied, and only when an activity was
            // given. It touches views, so it is posted to the UI thread.
            if (mainActivity != null) {

                publishProgress(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.refresh();
                    }
                });
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
