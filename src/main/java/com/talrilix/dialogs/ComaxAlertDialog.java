/*
 * Shows a title and a message in a title-less DialogFragment whose single OK button first notifies
 * an optional ComaxAlertDialogDismissListener and then dismisses. The title and message travel in
 * the arguments bundle set by newInstance and are read back in onCreateView.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

public class ComaxAlertDialog extends DialogFragment {
	
	private TextView txtTitle;
	private TextView txtMessage;
	private Button btnOk;
	ComaxAlertDialogDismissListener mListener=null;
	
	public static interface ComaxAlertDialogDismissListener{
		public void onDismiss();
	}
	
	/**
	 * Create it through this method, because onCreateView reads "title" and "message" from
	 * getArguments.
	 */
	public static ComaxAlertDialog newInstance(String title,String message){
		ComaxAlertDialog dialog = new ComaxAlertDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Not cancelable, so back presses and outside touches do not close it and the OK button is
		// the only control here that does.
		setCancelable(false);
	}
	
	 @Override
 	public Dialog onCreateDialog(Bundle savedInstanceState) {
		 Dialog dialog = super.onCreateDialog(savedInstanceState);
		 // A transparent window background leaves only the inflated dialog_alert layout visible.
		 dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 dialog.getWindow().setWindowAnimations(R.style.dialog);
		 
		 return dialog;
	 }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_alert, container,false);
		txtTitle = (TextView) view.findViewById(R.id.txt_alert_title);
		txtMessage = (TextView) view.findViewById(R.id.txt_alert_message);
		btnOk = (Button) view.findViewById(R.id.btn_alert_ok);
		
		txtTitle.setText(getArguments().getString("title"));
		txtMessage.setText(getArguments().getString("message"));
		
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is optional and is called before dismiss.
				if(mListener!=null)
					mListener.onDismiss();
				
				dismiss();
			}
		});
		
		
		return view;
	}
	
	public void setListener(ComaxAlertDialogDismissListener listener){
		this.mListener=listener;
	}

	
	

}
