/*
 * Shows the colour legend layout in a cancelable Holo dialog. The close text view dismisses it,
 * and its height is tied to the screen height.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.talrilix.R;

public class ColorsLegendDialog extends Dialog implements OnClickListener {
	
	private Context context = null;
	private TextView close = null;
	
	public ColorsLegendDialog(Context c) {
		super(c, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
		this.context = c;

		// Sets the window animation style before the content view is set.
		getWindow().getAttributes().windowAnimations = R.style.club_customer_group_select_dialog_style;
		
        setContentView(R.layout.colors_info);

		// get a reference to the WindowManager
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
				
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = 0;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// The height is the display height less 100 raw pixels, so 1920 becomes 1820. Zero x and
		// horizontal gravity center it.
		params.height = height - 100;
				
	    setCancelable(true);
	    // The keyboard stays hidden when the dialog opens, and the window pans rather than resizes
	    // if it appears.
	    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    
	    close = (TextView) findViewById(R.id.colors_info_close);
        close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.colors_info_close: {
			dismiss();
			break;
		}
		}
	}

}
