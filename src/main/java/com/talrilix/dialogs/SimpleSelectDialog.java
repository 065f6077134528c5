/*
 * Base dialog with a title, a list and a search box from a fixed layout, placed near the top of
 * the screen and almost full height. Tapping the view with id signature_dialog_view closes it.
 * Subclasses use the protected context, search and list fields. adjustLayoutFor narrows and
 * centres the window for three dialog types and makes it non-cancelable.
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

public class SimpleSelectDialog extends Dialog implements android.view.View.OnClickListener{

	protected Context 		context 		= null;
	private TextView 		title			= null;
	private LinearLayout 	dismiss			= null;
	private Window 			window			= null;
	protected SearchView 	search			= null;
	protected ListView 		list;
	 
	public SimpleSelectDialog(final Context context)
	{
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		this.context 		= context;
		window 				= getWindow();
		this.setContentView(R.layout.club_customer_group_select_dialog);
		// Sets a translucent status bar and the style's window animations before the size is
		// worked out.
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
		// For example, a screen 1200 px tall gives a window 1100 px tall, 20 px below the top.
		layout_params.height 							= height - 100;
		layout_params.y									= 20;
		this.setCancelable(true);
		// The soft keyboard starts hidden and pans the window instead of resizing it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dismiss				= (LinearLayout) findViewById(R.id.signature_dialog_view);
		title				= (TextView) findViewById(R.id.title_2);
		list				= (ListView) findViewById(R.id.list_view_2);
		search				= (SearchView) findViewById(R.id.search_2);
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
			// No other id is handled, so other clicks do nothing.
			case R.id.signature_dialog_view:
				/* dismiss the dialog*/
				this.dismiss();
		}
		
	}
	
	/**
	 * Changes the attributes object of this dialog's window. The width is a share of the screen
	 * width and the height is the screen height minus a fixed amount. For example, on a 1280 px
	 * wide screen a ReceptionInventoryDialog gives a width of 512 px and a height of screen height
	 * minus 200.
	 */
	final void adjustLayoutFor(Dialog dialog_to_be_attached)
	{
		WindowManager wm 								= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display 								= wm.getDefaultDisplay();
		Point size 										= new Point();
		display.getSize(size);
		int height										= size.y;
		WindowManager.LayoutParams layout_params		= null;
		if(dialog_to_be_attached instanceof ReceptionInventoryDialog)
		{
			layout_params							= getWindow().getAttributes();
			layout_params.width 					= (int) (context.getResources().getDisplayMetrics().widthPixels * 0.4);
			layout_params.gravity 					= Gravity.CENTER_HORIZONTAL;
			layout_params.height 					= height - 200;	
		}
		else if(dialog_to_be_attached instanceof ViewImageDialog)
		{
			layout_params							= getWindow().getAttributes();
			layout_params.width 					= (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
			layout_params.gravity 					= Gravity.CENTER_HORIZONTAL;
			layout_params.height 					= height - 150;	
		}
		else if(dialog_to_be_attached instanceof SupplyByDialog)
		{
			layout_params							= getWindow().getAttributes();
			layout_params.width 					= (int) (context.getResources().getDisplayMetrics().widthPixels * 0.3);
			layout_params.gravity 					= Gravity.CENTER_HORIZONTAL;
			layout_params.height 					= height - 500;	
		}
		else
			return; // Nothing changes
		
		// After a resize the dialog can no longer be closed with back or by tapping outside, only
		// through the dismiss view.
		this.setCancelable(false);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}


	

}
