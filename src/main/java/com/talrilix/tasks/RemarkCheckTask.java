/*
 * Fetches the remark text stored for the current customer and keeps it in the shared
 * UniRequest.serverRemark field. No loading dialog is shown for this request. The Remarks value of
 * the first row is written through publishProgress. A null reply, or one that cannot be parsed,
 * sets the field to null instead.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkCheckTask extends BaseAsyncTask {

	public RemarkCheckTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		return fetchRemarks();
	}

	private String fetchRemarks(){
		try {
			UniRequest con = new UniRequest("/Idx/IdxRemarks.aspx","table");
			con.addLine("Lk", UniRequest.LkC);
			con.addLine("SwSQL", UniRequest.SwSQL);
			con.addLine("UserC", UniRequest.UserC);
			con.addLine("Company", UniRequest.branch.getC());
			// With no customer selected, the IdxC line is sent as an empty value.
			con.addLine("IdxC", UniRequest.customer != null ? UniRequest.customer.getCode() : "");
			
			String results=null;
			
			results = PostRequest.executeRequestAsStringResult(con);
			postDataBackgroundHandleResult(results);

			return results;
		} catch (Exception e) {
			logAndShowError(context, e);
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
	}
	
	private void onPostExecute(String result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected final void handleResult(Object result) {
		postDataBackgroundHandleResult((String) result);
	}
	
	private void postDataBackgroundHandleResult(String result) {
        super.handleResult(result);

        try {
        	final String serverRemark;
        	if (result != null) {
        		JSONObject json;
        		json = new JSONObject(result);
        	    JSONArray jsonArray = json.getJSONArray("Table");
        	    // Only the first row is used. An empty Table throws JSONException here, and the
        	    // remark is then cleared in the catch block.
        	    json = jsonArray.getJSONObject(0);
        	    
        	    serverRemark = json.getString("Remarks");
        		publishProgress (new Runnable() {
    				@Override
    				public void run() {
    					// The field is assigned inside the Runnable passed to publishProgress, not
    					// directly on the worker thread.
    					UniRequest.serverRemark = serverRemark;
    				}
    			});
        	}
        	else{
        		publishProgress (new Runnable() {
    				@Override
    				public void run() {
    					UniRequest.serverRemark = null;
    				}
    			});
        	}
    	}catch (JSONException e) {
    		e.printStackTrace();
    		
    		publishProgress (new Runnable() {
				@Override
				public void run() {
					UniRequest.serverRemark = null;
				}
			});
    	}
    }
}
