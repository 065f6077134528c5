/*
 * Select dialog with a title, list and search box from the procurement layout, positioned near the
 * top of the screen at almost full height. Tapping the view with id signature_dialog_view closes
 * it. Its fields are private, and it offers no layout adjustment for other dialogs.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import com.talrilix.R;

public class SimpleSelectDialogProcurement extends Dialog implements android.view.View.OnClickListener{

	private TextView 		title			= null;
	private LinearLayout 	dismiss			= null;
	private Window 			window			= null;

	private ListView listView;

	private SearchView search;

	private Context context;
	 
	public SimpleSelectDialogProcurement(Context context)
	{
		// The context parameter is only used here to reach the WindowManager for the screen size.
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		 
		window 				= getWindow();
		this.setContentView(R.layout.simple_select_dialog_procurement);
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getAttributes().windowAnimations		= R.style.club_customer_group_select_dialog_style;
		WindowManager wm 								= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display 								= wm.getDefaultDisplay();
		Point size 										= new Point();
		display.getSize(size);
		int height										= size.y;
		WindowManager.LayoutParams layout_params		= getWindow().getAttributes();
		layout_params.x									= 0;
		layout_params.gravity 							= Gravity.TOP;
		// Same sizing as the general select dialog: screen height minus 100 px, 20 px from the
		// top.
		layout_params.height 							= height - 100;
		layout_params.y									= 20;
		this.setCancelable(true);
		// The keyboard starts hidden and pans the window instead of resizing it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The dismiss area has the same id as in the general select dialog, so onClick below
		// matches that id.
		dismiss				= (LinearLayout) findViewById(R.id.signature_dialog_view);
		title				= (TextView) findViewById(R.id.title_2);
		listView = (ListView) findViewById(R.id.list_view_2);
		search = (SearchView)findViewById(R.id.search_2);
		dismiss.setOnClickListener(this);
	}
	
	
	@Override 	
	public void setTitle(CharSequence text) {
		title.setText(text);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// Only the dismiss area is handled; any other click does nothing.
			case R.id.signature_dialog_view:
				/* dismiss the dialog*/
				this.dismiss();
		}
		
	}


	

}
