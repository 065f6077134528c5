/*
 * Sends one club customer's fields to the server as a form request and, once the reply arrives,
 * copies them onto the shared UniRequest.club_customer before closing the dialog that started it.
 * The caller's first argument is both the request action and the switch for update mode.
 * onPreExecute sets the running flag and shows a loading dialog. onPostExecute parses the reply,
 * updates the shared customer, closes either dialog or parent, and always hides the loading dialog
 * and clears the flag.
 */
package com.talrilix.tasks;

import android.content.Context;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.dialogs.ClubCustomerUpdateDialog;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubCustomerUpdateTask extends ListAsyncTaskNew<String>
{
	/**
	 * Picks the screen that dialog moves to after success: true goes to meetings, false to
	 * marketing details. It is ignored when dialog is null.
	 */
	private boolean status;
	private ClubCustomerUpdateDialog parent = null;
	/**
	 * True from onPreExecute until the end of onPostExecute, and isRunning reports it. A failed
	 * request still reaches onPostExecute, so the flag is cleared on failure as well.
	 */
	private boolean running = false;
	private ClubCustomer clubCustomer = null;
	private CustomerUpdateDialog dialog;
	
	public ClubCustomerUpdateTask(Context context,ClubCustomer clubCustomer, ClubCustomerUpdateDialog parent,CustomerUpdateDialog dialog,boolean status)
	{
		super(context);
		this.parent = parent;
		this.clubCustomer=clubCustomer;
		this.dialog=dialog;
		this.status=status;
	}	
	
	/**
	 * At least one argument is required. Only an args[0] of exactly "update_record" adds idxC with
	 * the customer's code; any other action is sent without it.
	 */
	protected String doInBackground(String...args)
	{	
		UniRequest uniRequest = new UniRequest("Lk/Lk.aspx", args[0]);
		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		uniRequest.addLine("Type", "900");
		uniRequest.addLine("Kod", clubCustomer.getKod().toString());
		uniRequest.addLine("CompanyId", clubCustomer.getOsek().toString());
		uniRequest.addLine("Nm", clubCustomer.getName());
		uniRequest.addLine("Phone", clubCustomer.getTel());
		uniRequest.addLine("Mobile", clubCustomer.getPelefon());
		// A zero group or city counts as unset, so the line is left out of the request rather than
		// sent as "0".
		if (clubCustomer.getIdxGrp()!=0)
			uniRequest.addLine("Group", clubCustomer.getIdxGrp().toString());
		if (clubCustomer.getCityC()!=0)
			uniRequest.addLine("City", clubCustomer.getCityC().toString());
		uniRequest.addLine("Street_No",clubCustomer.getHouseNumber());
		uniRequest.addLine("Idx_Kuma",clubCustomer.getHouseFloor());
		uniRequest.addLine("Idx_Dira",clubCustomer.getApartmentNumber());
		uniRequest.addLine("Mikod",clubCustomer.getIndexNumber());
		uniRequest.addLine("PostBox",clubCustomer.getPostOfficeBox());
		uniRequest.addLine("TeudatZeut",clubCustomer.getID());
		uniRequest.addLine("Sex",clubCustomer.getUserGender());
		uniRequest.addLine("BirthD",clubCustomer.getDateOfBirth());
		uniRequest.addLine("Email",clubCustomer.getEmail());
		uniRequest.addLine("Street",clubCustomer.getAddress());
		uniRequest.addLine("Remarks",clubCustomer.getRemIdx());
		uniRequest.addLine("Agent",String.valueOf(clubCustomer.getSochen()));

		if(args[0].compareTo("update_record")==0)
		{			
			uniRequest.addLine("idxC",clubCustomer.getCode());
		}
		// Any failure is logged and shown, and null is returned. onPostExecute then takes the null
		// branch and shows the server-error toast.
		try
		{
			return PostRequest.executeRequestAsStringResult(uniRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logAndShowError(context, e);
			return null;
		}	
	}
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if(result != null)
		{
			try
			{
				// Any reply that parses as a JSON object counts as success; no status field is
				// checked. Text that is not JSON throws JSONException, which shows the toast and
				// leaves both dialogs open.
				JSONObject jsonObject = new JSONObject(result);
				// Counter is read in its own try, so a reply like {} keeps the old code but still
				// copies every other field. Nothing is copied when no shared customer is held.
				if(UniRequest.club_customer!=null){
					try{
						UniRequest.club_customer.setCode(jsonObject.getString("Counter"));
					}catch (Exception e){}
					UniRequest.club_customer.setKod(clubCustomer.getKod());
					UniRequest.club_customer.setName(clubCustomer.getName());
					UniRequest.club_customer.setOsek(clubCustomer.getOsek());
					UniRequest.club_customer.setAddress(clubCustomer.getAddress());
					UniRequest.club_customer.setTel(clubCustomer.getTel());
					UniRequest.club_customer.setPelefon(clubCustomer.getPelefon());
					UniRequest.club_customer.setRemIdx(clubCustomer.getRemIdx());
					UniRequest.club_customer.setIdxGrp(clubCustomer.getIdxGrp());
					UniRequest.club_customer.setGroupNm(clubCustomer.getGroupNm());
					UniRequest.club_customer.setCityC(clubCustomer.getCityC());
					UniRequest.club_customer.setCity(clubCustomer.getCity());
					UniRequest.club_customer.setMhrC(clubCustomer.getMhrC());
					UniRequest.club_customer.setMhrNm(clubCustomer.getMhrNm());
					UniRequest.club_customer.setSochen(clubCustomer.getSochen());
					UniRequest.club_customer.setSochenNm(clubCustomer.getSochenNm());
					UniRequest.club_customer.setAddress(clubCustomer.getAddress());
				}
				// dialog takes precedence, and parent is used only when dialog is null, so at
				// least one of them must be set.
				if(dialog!=null){
					dialog.setSubmited(true);
					if(status){
						dialog.moveToMeetings();
						dialog.dismiss();
					}else{
						dialog.moveToMarketingDetailed();
						dialog.dismiss();
					}
				} else {
					parent.setSubmited(true);
					parent.dismiss();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(context, context.getResources().getString(R.string.error_problem_in_server_contact_comax), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(context, context.getResources().getString(R.string.error_problem_in_server_contact_comax), Toast.LENGTH_SHORT).show();
		}
		// Runs after every branch, so the loading dialog closes and running clears on both success
		// and failure.
		dismissLoadingDialog();
		running = false;
	}
	protected void onPreExecute()
	{
		running = true;
		showLoadingDialog();
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Left empty because this task does not page.
	 */
	@Override
	public void setLastItem(Object last_item)
	{
	}

}
