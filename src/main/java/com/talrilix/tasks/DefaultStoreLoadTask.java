/*
 * Fetches the start parameters of an order document from the server and hands them to whichever
 * order-details screen started the task. The constructor picks the target and turns the short mode
 * into a DocType code. doInBackground posts the request and feeds the reply to
 * postDataBackgroundHandleResult, which parses the Params object into OrderDetailParams. That
 * handler then queues either a setParams call or an error dialog through publishProgress. The
 * running flag is set in onPreExecute and cleared in onPostExecute, so callers can poll isRunning
 * in between.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;

import com.talrilix.R;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ExistingOrderDetailsDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.fragments.ExistingOrderDetailsFragment;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.objects.Meeting;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultStoreLoadTask extends ListAsyncTaskNew{

	
    /**
     * Holds either an OrderDetailsDialog or an ExistingOrderDetailsDialog, so it is typed Object
     * and tested with instanceof when the result arrives. It is null when neither dialog was
     * given, which leaves fragment as the target.
     */
    Object window = null;
    Fragment fragment;
	private String docType;
	private boolean running = false;

	public DefaultStoreLoadTask(Context context,
            OrderDetailsDialog window, ExistingOrderDetailsDialog ex_window, Fragment fragment, short mode) {
		super(context);
		// The OrderDetailsDialog wins when both dialogs are passed. ex_window is used only when
		// window is null, and it may itself be null.
		if (window == null)
			this.window = ex_window;
		else
			this.window = window;
		
        this.fragment = fragment;
        // Modes not listed fall to DocType 616. For example, mode 9 sends 470 and mode 3 sends
        // 616.
        switch(mode){
	        case 2:  
	        	docType = "650" ;
	        	break ;
	        case 4:
	        	docType = "670" ;
	        	break ; 
	        case 7:
	        	docType = "629" ;
	        	break ; 
	        case 8:
	        	docType = "416" ;
	        	break ;
	        case 9:
	        	docType = "470" ;
	        	break ;
	        case 10:
	        	docType = "652" ;
	        	break ;
	        case 13:
	        	docType = "680" ;
	        	break ;
	            default:
	            	docType = "616" ;
        }
    }


	private String doInBackground(String... params) {
        UniRequest req = new UniRequest("/Erp/Doc616/Start.aspx", "table");
        req.addLine("Lk", UniRequest.LkC);
        req.addLine("SwSQL", UniRequest.SwSQL);
        req.addLine("UserC", UniRequest.UserC);
        req.addLine("DocType", docType);
        req.addLine("Company", UniRequest.branch.getC());
		// With no selected customer, idxC is sent as 0; otherwise it carries the customer's code.
		req.addLine("idxC", (UniRequest.customer == null )?"0":UniRequest.customer.getCode());
		// DateDoc is sent only when a first, non-null parameter was passed. With no date, the
		// server gets no DateDoc line at all.
		if(params.length>0 && params[0]!=null){
			req.addLine("DateDoc", params[0]);
			
		}
		if(params.length > 0)
			new StringBuilder()
			.append(params[0])
			.append(" ")
			.append(UniRequest.customer);
		
        
        // A failed request is not rethrown. It goes to the same handler as a null reply, so the
        // user sees the error dialog.
        try {
        	String string = PostRequest.executeRequestAsStringResult(req);
        	postDataBackgroundHandleResult(string);
		} catch (Exception e) {

			e.printStackTrace();
			postDataBackgroundHandleResult(null);
		}
		// Always null. The parsed result reaches the screen through publishProgress, not through
		// onPostExecute.
		return null;
		
	}


	@Override
	protected void onPreExecute() {
		running = true;
		showLoadingDialog();
		
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissLoadingDialog();
		running = false;

	}


	/**
	 * When reached from doInBackground this runs off the UI thread, so each UI effect is wrapped
	 * in a Runnable passed to publishProgress instead of being done here.
	 */
	private void postDataBackgroundHandleResult(final String result){
		super.handleResult(result);
		if (result != null){
			try {
				JSONObject json = new JSONObject(result);
				// Only the nested Params object is read. A reply without it throws JSONException
				// and ends in the parsing error dialog.
				json = json.getJSONObject("Params");
	
				OrderDetailParams params = new OrderDetailParams(json);
				
				final OrderDetailParams finalParams = params;
				publishProgress(new Runnable[]{
						new Runnable() {
							@Override
							public void run() {
								// Targets are tried in this order. A fragment that is neither an
								// ExistingOrderDetailsFragment nor an OrderDetailsDialogFragment
								// makes the cast throw ClassCastException.
								if(window instanceof OrderDetailsDialog)
								((OrderDetailsDialog)window).setParams(finalParams);
								else if(window instanceof ExistingOrderDetailsDialog){
									((ExistingOrderDetailsDialog)window).setParams(finalParams);
								}else if(fragment instanceof ExistingOrderDetailsFragment){
									((ExistingOrderDetailsFragment)fragment).setParams(finalParams);
								}else 
									if(fragment != null) 
										((OrderDetailsDialogFragment)fragment).setParams(finalParams);
							}
						}	
				});
			} catch (JSONException e) {
				e.printStackTrace();

				publishProgress(new Runnable[]{
						new Runnable() {
							@Override
							public void run() {
								new ExceptionDialog(context, context.getString(R.string.error_parsing), 
										context.getString(R.string.post_error)).show();
							}
						}	
				});
			}
		}else{
			// A null reply, whether from the server or from a failed request, shows the same error
			// dialog as a parse failure.
			publishProgress(new Runnable[]{
					new Runnable() {
						@Override
						public void run() {
							new ExceptionDialog(context, context.getResources().getString(R.string.error_parsing), 
									context.getString(R.string.post_error)).show();
						}
					}	
			});
		}
	}

	@Override
	protected final void handleResult(Object object) {
		String result = (String) object;
		postDataBackgroundHandleResult(result);
	}


	@Override
	protected Object doInBackground(Object[] params) {
		// Arrays.copyOf with String[].class re-types the arguments so the String overload runs. A
		// non-String argument throws ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}


	@Override
	public void setLastItem(Object lastStore) {}


	public void setMeeting(Meeting mMeeting) {
		
	}


	public boolean isRunning() {
		return running;
	}


	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((String) result);
		
	};
	
	
}
