/*
 * A form dialog that creates or edits either a regular customer (fromCustomers) or a club
 * customer, filling its fields from UniRequest in UPDATE mode. It calls showDialog at once, except
 * for a club customer in UPDATE mode, where a ClubCustomerLoadTask is started with this dialog and
 * setClubCustomer later rebuilds the object and calls showDialog. The click listeners are attached
 * only in showDialog. The agent, city, group and price list fields open picker dialogs, and
 * onDismiss writes the chosen code and name into the working object. Submit checks the required
 * fields of a regular customer and runs CustomerUpdateTask, while club customers go through save
 * and ClubCustomerUpdateTask, optionally continuing to meetings.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.ClubCustomerLoadTask;
import com.talrilix.tasks.ClubCustomerUpdateTask;
import com.talrilix.tasks.CustomerUpdateTask;
import com.talrilix.utils.UniRequest;

public class CustomerUpdateDialog extends ComaxDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * Only UPDATE is ever compared in this class, so any other mode runs the "add_record" action.
	 */
	public static final short UPDATE = 1;
	public static final short CREATE = 2;
	public static final short MARKETING = 3;


	
	private EditText code = null;
	private EditText company_id = null;
	private EditText name = null;
	private EditText group = null;
	private EditText city = null;
	private EditText street_and_number = null;
	private EditText phone = null;
	private EditText mobile = null;
	private EditText price_list = null;
	private EditText agent = null;
	private EditText remark = null;
	private EditText email = null;
	private Button submit = null;
	private Button proceedToMeeting = null;
	private LinearLayout priceListLL;
	

	private short mode = CREATE;
	/**
	 * Changed only through setSubmited and read through isSubmited.
	 */
	private boolean submited = false;
	
	/**
	 * customer is the working object when fromCustomers is true; clubCustomer is the working
	 * object otherwise.
	 */
	private Customer customer = null; 
	private ClubCustomer clubCustomer = null;
	
	private boolean fromCustomers;
	private TextView priceTV;
	private TextView codeTV;

	

	public CustomerUpdateDialog(Context context, int layout, short mode, boolean fromCustomers, ClubCustomer clubCustomer) {
		super(context, layout);
		// The dialog is anchored at the bottom right, with left and top margins of 120 and 54
		// passed to ComaxDialog.
		setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		setLeftTopMargins(120, 54);
		this.clubCustomer = clubCustomer;
		this.fromCustomers = fromCustomers;

		code = (EditText) findViewById(R.id.code);
		company_id = (EditText) findViewById(R.id.company_id);
		name = (EditText) findViewById(R.id.name);
		group = (EditText) findViewById(R.id.group);
		city = (EditText) findViewById(R.id.city);
		street_and_number = (EditText) findViewById(R.id.street_and_number);
		phone = (EditText) findViewById(R.id.phone);
		mobile = (EditText) findViewById(R.id.mobile);
		price_list = (EditText) findViewById(R.id.price_list);
		agent = (EditText) findViewById(R.id.agent);
		remark = (EditText) findViewById(R.id.remark);
		email = (EditText) findViewById(R.id.email);
		priceTV = (TextView) findViewById(R.id.price_list_tv);
		codeTV = (TextView) findViewById(R.id.code_tv);
		priceListLL = (LinearLayout) findViewById(R.id.price_list_ll);
		submit = (Button) findViewById(R.id.submit);
		proceedToMeeting = (Button) findViewById(R.id.proceed_to_meeting);
		
		this.mode = mode;

		if (this.fromCustomers) {
			// Edits go to a new Customer built from UniRequest.customer rather than to that field
			// itself.
			customer = (mode == UPDATE ? new Customer(UniRequest.customer) : new Customer());
			showDialog();
		}
		else {
			if (mode == UPDATE) {
				// The record is looked up by code and name, and this dialog is passed to the task.
				// showDialog is not called on this path.
				new ClubCustomerLoadTask(context, null, this).execute(clubCustomer.getCode(), clubCustomer.getName(), "item");
			}
			else {
				// In create mode, the club customer passed to the constructor is replaced by an
				// empty one.
				this.clubCustomer = new ClubCustomer();
				showDialog();
			}			
		}
	}

	/**
	 * Copies only the free-text fields, since the picker fields were already written by onDismiss,
	 * and code and company id are not copied. The object is published to UniRequest.club_customer
	 * before the task runs, and the flag tells the task whether to continue to meetings.
	 */
	private void save(boolean moveToMeetings) {
		clubCustomer.setName(name.getText().toString());
		clubCustomer.setAddress(street_and_number.getText().toString());
		clubCustomer.setTel(phone.getText().toString());
		clubCustomer.setPelefon(mobile.getText().toString());
		clubCustomer.setRemIdx(remark.getText().toString());
		clubCustomer.setEmail(email.getText().toString());
		UniRequest.club_customer = clubCustomer;
		new ClubCustomerUpdateTask(
				getContext(), 
				clubCustomer, 
				null, 
				this,
				moveToMeetings).execute(mode == UPDATE ? "update_record" : "add_record");
	}
	
	public boolean isSubmited() {
		return submited;
	}
	
	public void moveToMarketingDetailed(){
		// Opens the business opportunities fragment on the current activity for this club
		// customer's name and code. Its dismiss listener does nothing.
		BusinessOpportunitiesDialogFragment businessOpportunitiesDialogFragment = BusinessOpportunitiesDialogFragment.newInstance(clubCustomer.getName(), clubCustomer.getCode());
		businessOpportunitiesDialogFragment.setListener(new BusinessOpportunitiesDialogFragment.BusinessOpportunitiesDialogFragmentDismissListener(){
			@Override
			public void onDismiss() {
			}
		});
        businessOpportunitiesDialogFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "businessOpportunitiesDialogFragment");
	}
	
	public void moveToMeetings() {
		new MeetingDetailsDialog(context,R.layout.dialog_meeting_details,null,null,null,0,this).show();

	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.agent :
				CustomerAgentSelectDialog askd = new CustomerAgentSelectDialog(getContext());
				askd.setOnDismissListener(this);
				askd.show();
				break;
			case R.id.city :
				CustomerCitySelectDialog csd = new CustomerCitySelectDialog(getContext());
				csd.setOnDismissListener(this);
				csd.show();
				break;
			case R.id.group :
				if (this.fromCustomers) {
					CustomerGroupSelectDialog cgsd = new CustomerGroupSelectDialog(getContext());
					cgsd.setOnDismissListener(this);
					cgsd.show();
				}
				else {
					ClubCustomerGroupSelectDialog ccgsd = new ClubCustomerGroupSelectDialog(getContext());
					ccgsd.setOnDismissListener(this);
					ccgsd.show();
				}					
				break;
			case R.id.price_list :
				CustomerPriceListSelectDialog cplsd = new CustomerPriceListSelectDialog(getContext());
				cplsd.setOnDismissListener(this);
				cplsd.show();
				break;
			case R.id.submit :
				if (this.fromCustomers) {
					customer.setName(name.getText().toString());	
					customer.setAddress(street_and_number.getText().toString());	
					customer.setTel(phone.getText().toString());
					customer.setPelefon(mobile.getText().toString());
					customer.setRemIdx(remark.getText().toString());
					customer.setEmail(email.getText().toString());
					// Empty code or company id becomes 0. A non-numeric value in either one resets
					// both. For example, code "12" with company id "ab" sets kod to 12, then
					// resets both kod and osek to 0.
					try {
						if (!code.getText().toString().equals("") ) {
							Long l = Long.valueOf(code.getText().toString());
							customer.setKod(l);
						}
						else customer.setKod(0L);
						if (!company_id.getText().toString().equals("")) {
							Long l = Long.valueOf(company_id.getText().toString());
							customer.setOsek(l);
						}
						else customer.setOsek(0L);
					}
					catch(NumberFormatException ex) {
						customer.setKod(0L);
						customer.setOsek(0L);
					}
					
					// The backgrounds are reset first, so fields corrected since the last attempt
					// lose the missing-field style.
					name.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.view_items_style));
					city.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.view_items_style));
					group.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.view_items_style));
					
					boolean missing_field = false;
					
					if (name.getText().toString().isEmpty()) {
						name.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.view_ms_items_style));
						missing_field = true;
					}
					if (city.getText().toString().isEmpty()) { 
						city.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.view_ms_items_style));
						missing_field = true;
					}
					if (group.getText().toString().isEmpty()) {
						group.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.view_ms_items_style));
						missing_field = true;
					}
					
					// With a missing field the task is not run, and the dialog stays open with the
					// empty fields highlighted.
					if (!missing_field) {
						new CustomerUpdateTask(getContext(), customer, this, null).execute(mode == UPDATE ? "update_record" : "add_record");

					}				
				}
				else {
					// The club path has no required-field check.
					save(false);
				}
				break;
			case R.id.proceed_to_meeting :
				save(true);
				break;
		}
		
		// ComaxDialog's own click handling runs after each case, including the ones that open
		// other dialogs.
		super.onClick(view);
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// For each picker, a null selection leaves both the object and the field unchanged.
		// Results are written to customer or clubCustomer depending on fromCustomers.
		if (dialog instanceof CustomerGroupSelectDialog) {
			CustomerGroupSelectDialog cgsd = (CustomerGroupSelectDialog) dialog;
			if (cgsd.getSelected() == null) return;
			if (!fromCustomers) { 
				clubCustomer.setIdxGrp(cgsd.getSelected().getCode());
				clubCustomer.setGroupNm(cgsd.getSelected().getName());
				group.setText(clubCustomer.getGroupNm());
			}
			else {
				customer.setIdxGrp(cgsd.getSelected().getCode());
				customer.setGroupNm(cgsd.getSelected().getName());
				group.setText(customer.getGroupNm());
			}
		}
		else if (dialog instanceof CustomerCitySelectDialog) {
			CustomerCitySelectDialog ccsd = (CustomerCitySelectDialog) dialog;
			if (ccsd.getSelected() == null) return;
			if (!fromCustomers) {
				clubCustomer.setCityC(ccsd.getSelected().getCode());
				clubCustomer.setCity(ccsd.getSelected().getName());
				city.setText(clubCustomer.getCity());
			}
			else {
				customer.setCityC(ccsd.getSelected().getCode());
				customer.setCity(ccsd.getSelected().getName());
				city.setText(customer.getCity());			
			}
		}
		else if (dialog instanceof CustomerPriceListSelectDialog) {
			CustomerPriceListSelectDialog cplsd = (CustomerPriceListSelectDialog) dialog;
			if (cplsd.getSelected() == null) return;
			if (!fromCustomers) {
				clubCustomer.setMhrC(cplsd.getSelected().getCode());
				clubCustomer.setMhrNm(cplsd.getSelected().getName());
				price_list.setText(clubCustomer.getMhrNm());
			}
			else {
				customer.setMhrC(cplsd.getSelected().getCode());
				customer.setMhrNm(cplsd.getSelected().getName());
				price_list.setText(customer.getMhrNm());				
			}
		}
		else if (dialog instanceof CustomerAgentSelectDialog) {
			CustomerAgentSelectDialog casd = (CustomerAgentSelectDialog) dialog;
			if (casd.getSelected() == null) return;
			if (!fromCustomers) {
				clubCustomer.setSochen(casd.getSelected().getCode());
				clubCustomer.setSochenNm(casd.getSelected().getName());
				agent.setText(clubCustomer.getSochenNm());
			}
			else {
				customer.setSochen(casd.getSelected().getCode());
				customer.setSochenNm(casd.getSelected().getName());
				agent.setText(customer.getSochenNm());				
			}
		}
		else if (dialog instanceof ClubCustomerGroupSelectDialog) {
			// This picker is opened only for club customers, so it writes to clubCustomer alone.
			ClubCustomerGroupSelectDialog ccgsd = (ClubCustomerGroupSelectDialog) dialog;
			if (ccgsd.getSelected() == null) return;
			clubCustomer.setIdxGrp(ccgsd.getSelected().getCode());
			clubCustomer.setGroupNm(ccgsd.getSelected().getName());
			group.setText(clubCustomer.getGroupNm());
		}
	}
	
	/**
	 * The argument is overwritten: the working object is rebuilt from UniRequest.club_customer,
	 * which showDialog also reads, and then the form is shown.
	 */
	public void setClubCustomer(ClubCustomer clubCustomer) {
		this.clubCustomer = clubCustomer;
		this.clubCustomer = new ClubCustomer(UniRequest.club_customer);
		showDialog();
	}

	public void setSubmited(boolean submited) {
		this.submited = submited;
	}

	public void showDialog() {
		if (this.fromCustomers) {
			//hide the proceed to meeting button
			proceedToMeeting.setVisibility(View.GONE);
			if (mode == UPDATE) {
				code.setText(String.valueOf(UniRequest.customer.getKod()));
				company_id.setText(String.valueOf(UniRequest.customer.getOsek()));
				name.setText(UniRequest.customer.getName());
				group.setText(UniRequest.customer.getGroupNm());
				city.setText(UniRequest.customer.getCity());
				street_and_number.setText(UniRequest.customer.getAddress());
				phone.setText(UniRequest.customer.getTel());
				mobile.setText(UniRequest.customer.getPelefon());
				price_list.setText(UniRequest.customer.getMhrNm());
				agent.setText(UniRequest.customer.getSochenNm());
				remark.setText(UniRequest.customer.getRemIdx());
				email.setText(UniRequest.customer.getEmail());
			}
			else {
				setTitle(getContext().getString(R.string.add_new_customer));
			}			
		}
		else {
			// Club customers hide the price list and code rows, although UPDATE mode still fills
			// the code field.
			priceListLL.setVisibility(View.GONE);
			priceTV.setVisibility(View.GONE);
			code.setVisibility(View.GONE);
			codeTV.setVisibility(View.GONE);
			//show the proceed to meeting button
			proceedToMeeting.setVisibility(View.VISIBLE);
			if (mode == UPDATE) {
				code.setText(String.valueOf(UniRequest.club_customer.getKod()));
				name.setText(UniRequest.club_customer.getName());
				group.setText(UniRequest.club_customer.getGroupNm());
				city.setText(UniRequest.club_customer.getCity());
				street_and_number.setText(UniRequest.club_customer.getAddress());
				phone.setText(UniRequest.club_customer.getTel());
				mobile.setText(UniRequest.club_customer.getPelefon());
				// The agent field shows the logged-in agent's name from UniRequest.agentName, not
				// an agent stored on the club customer.
				agent.setText(UniRequest.agentName);
				remark.setText(UniRequest.club_customer.getRemIdx());
				email.setText(UniRequest.club_customer.getEmail());
			}
			else {
				agent.setText(UniRequest.agentName);
				// agentC is a string parsed with Long.valueOf. When it is null, the agent code
				// stays unset but the agent name is still set.
				if (UniRequest.agentC!=null) { 
					clubCustomer.setSochen(Long.valueOf(UniRequest.agentC));
				}
				clubCustomer.setSochenNm(UniRequest.agentName);
				setTitle(getContext().getString(R.string.marketing_customer));
			}			
		}
		
		// Listeners are attached only here, so the fields and buttons ignore clicks until
		// showDialog has run.
		group.setOnClickListener(this);
		city.setOnClickListener(this);
		price_list.setOnClickListener(this);
		agent.setOnClickListener(this);
		submit.setOnClickListener(this);
		proceedToMeeting.setOnClickListener(this);
	}
}
