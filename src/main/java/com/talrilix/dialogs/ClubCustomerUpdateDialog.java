/*
 * Edits an existing club customer or creates a new one in a slide-in form built on ComaxDialog. In
 * UPDATE mode the constructor starts a ClubCustomerLoadTask and leaves club_customer null until
 * setClubCustomer builds it from UniRequest.club_customer and toShow fills the fields. In any
 * other mode an empty ClubCustomer is made at once. Group and city are chosen in child dialogs
 * whose onDismiss writes code and name back into club_customer, and the birth date comes from a
 * DatePickerFragment. Submit copies every field into club_customer, checks four required fields
 * and runs ClubCustomerUpdateTask with update_record or add_record.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.tasks.ClubCustomerLoadTask;
import com.talrilix.tasks.ClubCustomerUpdateTask;
import com.talrilix.utils.UniRequest;

/**
 * Serves as the click listener for its own form views and as the dismiss listener for the
 * selection dialogs it opens, so onDismiss must tell those dialogs apart by type.
 */
public class ClubCustomerUpdateDialog extends ComaxDialog implements OnDismissListener, OnClickListener {
	
	private ClubCustomer club_customer = null;
	private EditText name, ID_number, group, city, phone, mobile, remark,house_floor,apartment_number,address,index_number,
	                 email,post_office_box,code = null, house_number=null;
	private Button submit = null;
	Spinner user_gender=null;
	EditText  user_date_of_birth = null;
	/**
	 * Only UPDATE loads an existing record, fills the form and sends update_record; any other mode
	 * value acts as CREATE.
	 */
	public final static short UPDATE = 1;
	public final static short CREATE = 2;
	/**
	 * Holds the chosen gender as the spinner position in text, "0" to "2", and is what submit
	 * stores; it stays empty until the spinner reports a selection.
	 */
	String sort="";
	
	private short mode = CREATE;

	/**
	 * Only read and written through isSubmited and setSubmited; nothing in this class sets it.
	 */
	private boolean submited = false;

	public ClubCustomerUpdateDialog(
			final Context context,
			int content_id,
			short mode,
			ClubCustomer c_customer ) 
	{
		super(context, content_id);
		
		// The window sits in the bottom right and is 120dp narrower and 54dp shorter than the
		// screen, so at density 2.0 it is 240px and 108px smaller.
		setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		setLeftTopMargins(120, 54);
		
		// The load task starts before the views are looked up. Until setClubCustomer runs,
		// club_customer is null and the submit, group and city clicks are ignored.
		if(mode==UPDATE)
			new ClubCustomerLoadTask(context, this, null).execute(c_customer.getCode(),c_customer.getName(),"item");

		code = (EditText) findViewById(R.id.customer_update_cod);
		name = (EditText) findViewById(R.id.customer_update_name);
		ID_number = (EditText) findViewById(R.id.ID_number);
		group = (EditText) findViewById(R.id.customer_update_group);
		city = (EditText) findViewById(R.id.customer_update_city);
		user_gender = (Spinner) findViewById(R.id.user_gender_spinner);
		house_number = (EditText) findViewById(R.id.customer_update_house_number);
		phone = (EditText) findViewById(R.id.customer_update_phone);
		mobile = (EditText) findViewById(R.id.customer_update_mobtel);
		house_floor = (EditText) findViewById(R.id.customer_update_house_floor);
		remark = (EditText) findViewById(R.id.customer_update_remark);
		user_date_of_birth = (EditText) findViewById(R.id.user_date_of_birth);
		submit = (Button) findViewById(R.id.customer_update_submit);
		email = (EditText) findViewById(R.id.customer_update_email);
		apartment_number = (EditText) findViewById(R.id.customer_update_apartment_number);
		address = (EditText) findViewById(R.id.customer_update_address);
		index_number = (EditText) findViewById(R.id.customer_update_index_number);
		post_office_box= (EditText) findViewById(R.id.customer_update_post_office_box);
		
		// Assigned before toShow can run, because toShow picks what to show by this.mode.
		this.mode = mode;

		group.setOnClickListener(this);
		city.setOnClickListener(this);
		user_date_of_birth.setOnClickListener(this);
		
		// Disable the keyboard for EditText.
        user_date_of_birth.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is held back by switching to TYPE_NULL only while the default
                // handler processes the touch. The old type is then restored so the field keeps
                // it, and the date arrives through the picker opened in onClick.
                int inType = user_date_of_birth.getInputType();  // Backup the input type
                user_date_of_birth.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                user_date_of_birth.onTouchEvent(event);           // Call default handler
                user_date_of_birth.setInputType(inType);          // Restore input type
                user_date_of_birth.setFocusable(true);
                user_date_of_birth.requestFocus();
                return true; // Consume touch event
            }
        });
		
		// Building gender spinner items
		
			ArrayAdapter<String> ad = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_n,
					getContext().getResources().getStringArray(R.array.user_gender_spin_array));
		
			    	user_gender.setAdapter(ad);	
			    	
			    	user_gender.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
							// Only positions 0 to 2 are mapped; any other position leaves sort at
							// its previous value.
							switch (user_gender.getSelectedItemPosition()){
							case 0:
								sort="0";
								break;
							case 1:
								sort="1";
								break;
							case 2:
								sort="2";
								break;
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
			    	});
		
		
		submit.setOnClickListener(this);


		// Create mode has no record to load, so a blank customer is made here and toShow only sets
		// the new-user title.
		if(mode != UPDATE)
		{
			this.club_customer = new ClubCustomer();
			toShow();
		}

	}

	/**
	 * Swaps the first two slash-separated parts, so "12/05/1990" becomes "05/12/1990". Null,
	 * empty, or text with fewer than three parts gives "", because the index error is caught while
	 * new_date is still empty.
	 */
	private String getDate(String old_date) {
		String new_date = "";
		try {
			if (old_date == null || old_date.equals(""))
				return new_date;

			String[] dates = old_date.split("/");
			new_date = dates[1] + "/" + dates[0] + "/" + dates[2];
		} catch (Exception e) {
		}

		return new_date;
	}
	
	public boolean isSubmited()
	{
		return this.submited;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.customer_update_submit:
				if (club_customer == null)
					break;

				// The fields are copied into club_customer before validation, so the record holds
				// the typed values even when the send is blocked.
				club_customer.setName(name.getText().toString());
				club_customer.setTel(phone.getText().toString());
				club_customer.setPelefon(mobile.getText().toString());
				club_customer.setRemIdx(remark.getText().toString());
				
				club_customer.setID(ID_number.getText().toString());
				club_customer.setUserGender(sort);
				club_customer.setHouseNumber(house_number.getText().toString());
				club_customer.setHouseFloor(house_floor.getText().toString());
				club_customer.setDateOfBirth(getDate(user_date_of_birth.getText().toString()));
				club_customer.setApartmentNumber(apartment_number.getText().toString());
				club_customer.setAddress(address.getText().toString());
				club_customer.setIndexNumber(index_number.getText().toString());
				club_customer.setEmail(email.getText().toString());
				club_customer.setPostOfficeBox(post_office_box.getText().toString());
				
				// A code that is empty or not a number, for example "", is stored as kod 0 and
				// also sets osek to 0.
				try {				
					club_customer.setKod(Long.valueOf(code.getText().toString()));
				} catch (NumberFormatException e) {
					club_customer.setKod(0L);
					club_customer.setOsek(0L);
				}
				// Resets name, city, group and ID number to the normal border so a field marked red
				// earlier clears once it is filled.
				name.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border));
				city.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border));
				group.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border));
				ID_number.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border));
				// flag turns true if any of name, city, group or ID number is empty, and the
				// update task runs only when all four have text.
				boolean flag = false;
				if (name.getText().toString().isEmpty()) {
					name.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border_red));
					flag= true;
				}
				if (city.getText().toString().isEmpty()) {
					city.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border_red));
					flag= true;
				}
				if (group.getText().toString().isEmpty()) {
					group.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.custom_border_red));
					flag= true;
				}
				if (ID_number.getText().toString().isEmpty()) {
					ID_number.setBackground(getContext().getResources().getDrawable(R.drawable.custom_border_red));
					flag = true;
				}
				if (!flag) {
					new ClubCustomerUpdateTask(getContext(), club_customer, this, null, false).execute(mode == UPDATE ? "update_record" : "add_record");
				}
			break;
		case R.id.customer_update_group:
		{
			if (club_customer == null)
				break;
			// The chosen group reaches club_customer and the group field through onDismiss, which
			// is why this dialog is registered as the dismiss listener.
			ClubCustomerGroupSelectDialog group_select = new ClubCustomerGroupSelectDialog(getContext());
			group_select.setOnDismissListener(this);
			group_select.show();
		}
		break;
		case R.id.customer_update_city:
			if (club_customer == null)
				break;
			
			CustomerCitySelectDialog city_select = new CustomerCitySelectDialog(getContext());
			city_select.setOnDismissListener(this);
			city_select.show();
			
		break;
		case R.id.customer_update_pricelist:
		{
			CustomerPriceListSelectDialog price_lists = new CustomerPriceListSelectDialog(getContext());
			price_lists.setOnDismissListener(this);
			price_lists.show();
		}
		break;
		case R.id.user_date_of_birth:{
			// The picker is shown through the current activity's fragment manager and writes the
			// chosen date into user_date_of_birth.
			DatePickerFragment datePicker = new DatePickerFragment(true);
			datePicker.setContainer(user_date_of_birth, (short) 1);
			datePicker.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "datePicker");
			

		}
		break;
		}
		// Passed on so the base class can handle its dialog_dismiss view, which none of the cases
		// here match.
		super.onClick(v);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// A selection dialog dismissed with nothing selected leaves club_customer unchanged. Group
		// and city also put the chosen name in their field, while price list and agent only update
		// the record.
		if(dialog instanceof ClubCustomerGroupSelectDialog)
		{
			ClubCustomerGroupSelectDialog dialog_update = (ClubCustomerGroupSelectDialog) dialog;
			if(dialog_update.getSelected() != null)
			{
				club_customer.setIdxGrp(dialog_update.getSelected().getCode());
				club_customer.setGroupNm(dialog_update.getSelected().getName());
				group.setText(club_customer.getGroupNm());
			}
		}
		else if(dialog instanceof CustomerCitySelectDialog)
		{
			CustomerCitySelectDialog dialog_update = (CustomerCitySelectDialog) dialog;
			if(dialog_update.getSelected() != null)
			{
				club_customer.setCityC(dialog_update.getSelected().getCode());
				club_customer.setCity(dialog_update.getSelected().getName());
				city.setText(club_customer.getCity());
			}
		}
		else if(dialog instanceof CustomerPriceListSelectDialog)
		{
			CustomerPriceListSelectDialog dialog_update = (CustomerPriceListSelectDialog) dialog;
			if(dialog_update.getSelected() != null)
			{
				club_customer.setMhrC(dialog_update.getSelected().getCode());
				club_customer.setMhrNm(dialog_update.getSelected().getName());
			}
		}
		else if(dialog instanceof CustomerAgentSelectDialog)
		{
			CustomerAgentSelectDialog dialog_update = (CustomerAgentSelectDialog) dialog;
			if(dialog_update.getSelected() != null)
			{
				club_customer.setSochen(dialog_update.getSelected().getCode());
				club_customer.setSochenNm(dialog_update.getSelected().getName());
			}
		}
	}

	/**
	 * club_customer ends up as a new ClubCustomer built from UniRequest.club_customer, and toShow
	 * then fills the form from that same static record.
	 */
	public void setClubCustomer(ClubCustomer club_customer2)
	{
		this.club_customer = club_customer2;
		this.club_customer = new ClubCustomer(UniRequest.club_customer);
		toShow();	
	}

	public void setSubmited(boolean b)
	{
		this.submited = b;		
	}
	
	public void toShow()
	{
		// The values are read straight from UniRequest.club_customer. getUserGender must hold a
		// decimal string such as "1", because it is parsed into the spinner position.
		if(this.mode == UPDATE)
		{
			code.setText(String.valueOf(UniRequest.club_customer.getKod()));
			name.setText(UniRequest.club_customer.getName());
			group.setText(UniRequest.club_customer.getGroupNm());
			city.setText(UniRequest.club_customer.getCity());
			phone.setText(UniRequest.club_customer.getTel());
			mobile.setText(UniRequest.club_customer.getPelefon());
			remark.setText(UniRequest.club_customer.getRemIdx());
			ID_number.setText(UniRequest.club_customer.getID());
			user_gender.setSelection(Integer.parseInt(UniRequest.club_customer.getUserGender()));
			house_number.setText(UniRequest.club_customer.getHouseNumber());
			house_floor.setText(UniRequest.club_customer.getHouseFloor());
			user_date_of_birth.setText(UniRequest.club_customer.getDateOfBirth());
			apartment_number.setText(UniRequest.club_customer.getApartmentNumber());
			address.setText(UniRequest.club_customer.getAddress());
			index_number.setText(UniRequest.club_customer.getIndexNumber());
			email.setText(UniRequest.club_customer.getEmail());
			post_office_box.setText(UniRequest.club_customer.getPostOfficeBox());
		}
		else
		{
			// Create mode leaves every field as laid out and only changes the title.
			this.setTitle(getContext().getString(R.string.title_new_user));
		}
	}
}
