/*
 * Shows a cancelable filter form with an open date and two text fields, prefilled from the
 * caller's map under the keys "open_date", "phone_number" and "serial_item". Submitting reads the
 * three fields back into a new map with the same keys, hands it to the receiver given at
 * construction, and closes the dialog. Tapping the button container closes the dialog without
 * reporting anything. Tapping the date opens a date picker that is given the date view as its
 * container.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.fragments.DatePickerFragment;
import com.talrilix.interfaces.DialogParametersReciver;

import java.util.HashMap;

public class CustomerFilterDialog extends Dialog implements DialogInterface.OnShowListener,View.OnClickListener{
	private  LinearLayout dismiss=null;
	private  Button submit=null;
	private  EditText phoneNumber=null;
	private  TextView openDate=null;
	private  EditText serialItem=null;
	
	private  DialogParametersReciver parent=null;
	
		
	public CustomerFilterDialog(Context ctx,DialogParametersReciver pare,HashMap<String,String> filterParameters) {
	    super(ctx,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;        
		setContentView(R.layout.customer_page_filter_dialog);
	    setCancelable(true);
		// Pans instead of resizing when the keyboard opens, and keeps the keyboard hidden when the
		// dialog first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		dismiss = (LinearLayout)findViewById(R.id.main_buttons_container);
		submit = (Button)findViewById(R.id.submit_button);
		openDate = (TextView)findViewById(R.id.open_date);
		phoneNumber = (EditText)findViewById(R.id.phone_number);
		serialItem = (EditText)findViewById(R.id.serial_item);
		
		// Values are copied straight from the caller's map into the views; nothing is parsed or
		// checked here.
		openDate.setText(filterParameters.get("open_date"));
		phoneNumber.setText(filterParameters.get("phone_number"));
		serialItem.setText(filterParameters.get("serial_item"));
		
		dismiss.setOnClickListener(this);
		setOnShowListener(this);
		submit.setOnClickListener(this);
		openDate.setOnClickListener(this);
		
		parent=pare;
	}

	@Override
	public void onShow(DialogInterface dialog) {

	}

	@Override
	public void onClick(View src) {
		switch(src.getId()){
		
		case R.id.submit_button:
			// A fresh map is built on each submit, so the map passed to the constructor is left as
			// it was. Empty fields are sent as empty strings and are never dropped.
			HashMap<String,String> filterParameters=new HashMap<String,String>();
			filterParameters.put("open_date", openDate.getText().toString());
			filterParameters.put("phone_number", phoneNumber.getText().toString());
			filterParameters.put("serial_item", serialItem.getText().toString());
			parent.setParameters(filterParameters);
			// The receiver is called before the dialog closes, so it gets the values while the
			// dialog is still showing.
			dismiss();
			break;
		case R.id.main_buttons_container:
			dismiss();
			break;
		case R.id.open_date:
			// The cast below needs the dialog's context to be a FragmentActivity; any other
			// context makes it throw ClassCastException.
			DialogFragment datepicker = new DatePickerFragment(true);
			((DatePickerFragment)datepicker).setContainer(openDate, (short) 1);
	        datepicker.show(((FragmentActivity)getContext()).getFragmentManager(), "datePicker");
			break;
		}
	}
}
