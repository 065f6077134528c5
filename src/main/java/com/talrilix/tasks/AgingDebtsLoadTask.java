package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.AgingDebtsDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.AgingDebtsFragment;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the aging of the selected customer's debts and hands it to the dialog (old screen) or the
 * fragment (new screen), whichever is non-null. params[0] is the order: "1" by date, "2" by value.
 * The rows keep the server's order; the last row is the total, which the screens show in the table
 * but leave out of the graph.
 */
public class AgingDebtsLoadTask extends BaseAsyncTask<String> {

	private AgingDebtsDialog dialog = null;
	private AgingDebtsFragment fragment = null;

	public AgingDebtsLoadTask(Context context, AgingDebtsDialog dialog, AgingDebtsFragment fragment) {
		super(context);
		this.dialog = dialog;
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		showLoadingDialog();
	}

	@Override
	protected String doInBackground(String... params) {
		UniRequest req = new UniRequest("Idx/AgingDebts.aspx", "table");
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		req.addLine("idxC", UniRequest.getCustomerCode());
		req.addLine("Type", params[0]);

		try {
			String result = PostRequest.executeRequestAsStringResult(req);
			postDataBackgroundHandleResult(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context, e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
	}

	private void postDataBackgroundHandleResult(String result) {
		if (result == null) {
			showErrorDialog(context);
			return;
		}
		try {
			JSONArray table = new JSONObject(result).getJSONArray("Table");
			// Each row is a label ("Nm") and an amount ("Scm"), kept in the order received.
			final LinkedHashMap<String, Double> rows = new LinkedHashMap<String, Double>();
			for (int i = 0; i < table.length(); i++) {
				JSONObject row = table.getJSONObject(i);
				rows.put(row.getString("Nm"), row.getDouble("Scm"));
			}
			publishProgress(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.update(rows);
					} else {
						fragment.update(rows);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			publishProgress(new Runnable() {
				@Override
				public void run() {
					new ExceptionDialog(context, context.getString(R.string.error_message_main),
							context.getString(R.string.error)).show();
				}
			});
		}
	}
}
