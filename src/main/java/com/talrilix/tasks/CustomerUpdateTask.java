/*
 * Sends a customer's edited fields to the server, then on a parsable reply copies them into the
 * shared UniRequest.customer and closes the editing dialog. The action name comes from the first
 * execute param and is passed as the UniRequest's second argument; only "update_record" adds the
 * record code idxC. The reply must be a JSON object, and an optional Counter value in it becomes
 * the shared customer's code. Any failure ends in a short error toast. On every outcome the
 * loading dialog is hidden and running is cleared.
 */
package com.talrilix.tasks;

import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.fragments.dialog_fragment.CustomerUpdateDialogFragment;
import com.talrilix.objects.Customer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerUpdateTask extends ListAsyncTaskNew{
	/**
	 * Dialog that is marked submitted and dismissed on success when no fragment was given.
	 */
	private CustomerUpdateDialog parent=null;
	private boolean running=false;
	private Customer customer = null;
	/**
	 * When non-null it must be a CustomerUpdateDialogFragment, and it takes precedence over
	 * parent.
	 */
	private Fragment fragment;
	
	public CustomerUpdateTask(Context context, Customer customer,CustomerUpdateDialog parent, Fragment fragment) {
		super(context);
		this.parent = parent;
		this.customer = customer;
		this.fragment  = fragment;
	}
	
	protected void onPreExecute() {
		running=true;
		showLoadingDialog();
	}
	
	/**
	 * params[0] must exist. Kod, Osek, name, phone, mobile, address and remarks are read with
	 * toString and must be non-null; group, city, price list and agent are sent only when set.
	 * These lines sit outside the try, so a null there throws out of the method.
	 */
	private String doInBackground(String... params) {
		UniRequest req = new UniRequest("Lk/Lk.aspx",params[0]);
		req.addLine("Lk", UniRequest.LkC);
		req.addLine("SwSQL", UniRequest.SwSQL);
		req.addLine("UserC", UniRequest.UserC);
		req.addLine("Company", UniRequest.branch.getC());
		
		req.addLine("Kod", customer.getKod().toString());
		req.addLine("CompanyId", customer.getOsek().toString());
		req.addLine("Nm", customer.getName().toString());
		req.addLine("Phone", customer.getTel().toString());
		req.addLine("Mobile", customer.getPelefon().toString());
		if (customer.getIdxGrp() != null)
			req.addLine("Group", customer.getIdxGrp().toString());
		if (customer.getCityC() != null)
			req.addLine("City", customer.getCityC().toString());
		req.addLine("Street", customer.getAddress().toString());
		if (customer.getMhrC() != null)
			req.addLine("PriceList", customer.getMhrC().toString());
		if (customer.getSochen() != null)
			req.addLine("Agent", customer.getSochen().toString());
		req.addLine("Remarks", customer.getRemIdx().toString());
		// Email is added as returned, without toString.
		req.addLine("Email", customer.getEmail());

		// For example, the action "update_record" also sends idxC with the customer's code; any
		// other action leaves it out.
		if (params[0].compareTo("update_record")==0)
			req.addLine("idxC", customer.getCode().toString());
		
		try {
		    // The raw reply goes to onPostExecute; after logAndShowError the method returns null
		    // instead.
		    return  PostRequest.executeRequestAsStringResult(req);
		} catch (Exception e) {
			e.printStackTrace();
			logAndShowError(context,e);
		} 
		return null;
		
	}

	private void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean show_success = true;
		
		if (result != null) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				
				// update customer object in uni request
				if (UniRequest.customer != null) {
					try {
			    		String code = jsonObj.getString("Counter");
			    		UniRequest.customer.setCode(code);
			    	} 
			    	catch (Exception e) {}
					
		    		UniRequest.customer.setKod(customer.getKod());
		    		UniRequest.customer.setName(customer.getName());
		    		UniRequest.customer.setOsek(customer.getOsek());
		    		UniRequest.customer.setAddress(customer.getAddress());
		    		UniRequest.customer.setTel(customer.getTel());
		    		UniRequest.customer.setPelefon(customer.getPelefon());
		    		UniRequest.customer.setRemIdx(customer.getRemIdx());
			
		    		UniRequest.customer.setIdxGrp(customer.getIdxGrp());
		    		UniRequest.customer.setGroupNm(customer.getGroupNm());
		    		
		    		UniRequest.customer.setCityC(customer.getCityC());
		    		UniRequest.customer.setCity(customer.getCity());
		    		
		    		UniRequest.customer.setMhrC(customer.getMhrC());
		    		UniRequest.customer.setMhrNm(customer.getMhrNm());
		    		
		    		UniRequest.customer.setSochen(customer.getSochen());
			    	UniRequest.customer.setSochenNm(customer.getSochenNm());
			    		    
			    	UniRequest.customer.setEmail(customer.getEmail());
				}
				
				if (fragment != null) {
					((CustomerUpdateDialogFragment) fragment).setSubmited(true);
					((CustomerUpdateDialogFragment) fragment).closeDialog();
				} else {
					parent.setSubmited(true);
					parent.dismiss();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				show_success = false;
			}
		}
		else show_success = false;
		
		if (show_success == false) { 
			Toast.makeText(context,context.getResources().getString(R.string.default_error_title),Toast.LENGTH_SHORT).show();
		}
		
		dismissLoadingDialog();
		running= false;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	public boolean isRunning() {
		return running;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((String) result);
		// A false value only triggers the error toast; success shows no toast.
		boolean show_success = true;
		
		if (result != null) {
			try {
				// Any reply that parses as a JSON object counts as success; nothing else in it is
				// checked besides Counter.
				JSONObject jsonObj = new JSONObject((String)result);
				
				// update customer object in uni request
				if (UniRequest.customer != null) {
					// A missing Counter throws inside this inner try and is swallowed, so the
					// shared customer's code is left unchanged.
					try {
			    		String code = jsonObj.getString("Counter");
			    		UniRequest.customer.setCode(code);
			    	} 
			    	catch (Exception e) {}
					
		    		UniRequest.customer.setKod(customer.getKod());
		    		UniRequest.customer.setName(customer.getName());
		    		UniRequest.customer.setOsek(customer.getOsek());
		    		UniRequest.customer.setAddress(customer.getAddress());
		    		UniRequest.customer.setTel(customer.getTel());
		    		UniRequest.customer.setPelefon(customer.getPelefon());
		    		UniRequest.customer.setRemIdx(customer.getRemIdx());
			
		    		// Each code is copied together with its display name (group, city, price list,
		    		// agent) so the two stay consistent on the shared customer.
		    		UniRequest.customer.setIdxGrp(customer.getIdxGrp());
		    		UniRequest.customer.setGroupNm(customer.getGroupNm());
		    		
		    		UniRequest.customer.setCityC(customer.getCityC());
		    		UniRequest.customer.setCity(customer.getCity());
		    		
		    		UniRequest.customer.setMhrC(customer.getMhrC());
		    		UniRequest.customer.setMhrNm(customer.getMhrNm());
		    		
		    		UniRequest.customer.setSochen(customer.getSochen());
			    	UniRequest.customer.setSochenNm(customer.getSochenNm());
			    		    
			    	UniRequest.customer.setEmail(customer.getEmail());
				}
				
				// The fragment is closed if one was given; otherwise parent must be non-null.
				if (fragment != null) {
					((CustomerUpdateDialogFragment) fragment).setSubmited(true);
					((CustomerUpdateDialogFragment) fragment).closeDialog();
				} else {
					parent.setSubmited(true);
					parent.dismiss();
				}
				
			} catch (JSONException e) {
				// A reply that is not a JSON object leaves the dialog open and shows the toast.
				e.printStackTrace();
				show_success = false;
			}
		}
		else show_success = false;
		
		if (show_success == false) { 
			Toast.makeText(context,context.getResources().getString(R.string.default_error_title),Toast.LENGTH_SHORT).show();
		}
		
		// Reached after both success and failure.
		dismissLoadingDialog();
		running= false;
		
		
	}

	/**
	 * This task does no paging, so the cursor hook has nothing to store.
	 */
	@Override
	public void setLastItem(Object last_item) {
		
	}
}
