/*
 * Base class for slide-in dialogs. Its setContentView override fills the screen, anchors the
 * window bottom right with no dimming and a slide animation, and lets outside touches through
 * while still seeing them. It also wires the layout's dialog_dismiss view to close the dialog.
 * Subclasses then shrink the window with the sizing helpers. onBackPressedFlag records whether the
 * dialog closed through back, the dismiss view or an outside touch, and mProgressDialog holds an
 * optional WaitDialog.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.utils.Utils;

public class ComaxDialog extends Dialog implements OnClickListener {

	private LinearLayout dismiss = null;
	private TextView title = null;
	/**
	 * Created lazily by showProgress and set back to null by hideProgress, so the next
	 * showProgress builds a new one.
	 */
	private WaitDialog mProgressDialog;
	/**
	 * Set by every back, dismiss-view and outside-touch path and never cleared, so isBackPressed
	 * stays true for the rest of this dialog's life.
	 */
	private boolean onBackPressedFlag = false;
	private View main = null;
	
	public Context context = null;

	public ComaxDialog(Context c, int contentID) {
		super(c, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		// Must be set before setContentView, because the override uses context to reach the
		// WindowManager.
		this.context = c;
		System.err.println("Open dialog: " + this.getClass().getName());
		
		setContentView(contentID);
	}

	/**
	 * Multiplies by the screen density and rounds, so 5dp at density 2.0 gives 10px.
	 */
	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int px = Math.round(dp * (displayMetrics.density));
		return px;
	}

	public void backPressedProdactDetailsDialog() {
		onBackPressedFlag = true;
		onBackPressed();
		dismiss();
	}

	@Override
	public void dismiss() {
		System.err.println("Dismiss dialog: " + this);

		// Moves focus to the title and closes the keyboard before dismissing. With no focused view
		// getCurrentFocus returns null, and the resulting exception is swallowed so the dismiss
		// still happens.
		try {
			View view = getCurrentFocus();
			view.clearFocus();
			title.requestFocus();
			Utils.closeKeyboard(view);
		} catch (Exception e2) {}

		super.dismiss();
	}

	public void hideProgress() {
		if(mProgressDialog != null  && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public boolean isBackPressed() {
		return onBackPressedFlag;
	}

	@Override
	public void onBackPressed() {
		onBackPressedFlag = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v != null)
		{
			switch (v.getId()) {
			case R.id.dialog_dismiss: {
				onBackPressedFlag = true;
				onBackPressed();
				dismiss();
			}
			break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.err.println("onTouch " + this);
		// ACTION_OUTSIDE arrives only because setContentView sets FLAG_WATCH_OUTSIDE_TOUCH. A
		// touch below the top edge and left of the decor view's right edge dismisses the dialog
		// and sets the back flag.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (event.getY() > 0) {
				if (event.getX() < getWindow().getDecorView().getWidth()) {
					dismiss();
					onBackPressed();
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	public int pxToDp(int px)
	{	
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Divides by xdpi over 160 rather than by density, so 320px with an xdpi of 320 gives
		// 160dp.
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	@Override
	public void setContentView(int layoutResID) {

		// FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind, and
		// FLAG_WATCH_OUTSIDE_TOUCH still reports them to onTouchEvent.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setCanceledOnTouchOutside(true);
		super.setContentView(layoutResID);

		// slide_menu_main is optional; when present it is kept from taking focus or clicks.
		main = findViewById(R.id.slide_menu_main);
		if(main != null)
		{
			main.setFocusableInTouchMode(false);
			main.setClickable(false);
		}

		// get a reference to the WindowManager
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;		
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = 0;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		getWindow().setDimAmount((float) 0.0);
		// The window starts at the full display size; setLeftTopMargins, setWidthRelative,
		// setHeightRelative or setSmallWindow shrink it afterwards.
		getWindow().setLayout(width, height);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		getWindow().setWindowAnimations(R.style.mydialogslide);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Every layout passed here must contain dialog_dismiss and slide_menu_title. The listener
		// call needs the first, and setTitle and dismiss rely on the second.
		dismiss = (LinearLayout) findViewById(R.id.dialog_dismiss);
		title = (TextView) findViewById(R.id.slide_menu_title);

		dismiss.setOnClickListener(this);
		
		try {
	        View view = getCurrentFocus();
			view.clearFocus();
			title.requestFocus();
			Utils.closeKeyboard(view);
		} catch (Exception e) {
			e.toString();
		}
	}

	public void setGravity(int gravity) {
		getWindow().setGravity(gravity);
	}
	
	/**
	 * Sets the height to the display height less dp_height, so a 1200px display, 100dp and density
	 * 1.5 give 1050px.
	 */
	public void setHeightRelative(int dp_height)
	{
		// get a reference to the WindowManager
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
				
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int height = size.y;		
				
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.x = 0;
				// dp_height is converted to pixels before it is subtracted.
				params.height = height-dpToPx(dp_height);
				getWindow().setAttributes(params);
	}
	
	/**
	 * Shrinks the window by left and top in dp and offsets it 5dp from its gravity corner. At
	 * density 2.0, margins of 120 and 54 take 240px off the width and 108px off the height.
	 */
	public void setLeftTopMargins(int left, int top)
	{
		// get a reference to the WindowManager
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;		
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = dpToPx(5);
		params.y = dpToPx(5);
		
		getWindow().setAttributes(params);
		getWindow().setLayout(width - dpToPx(left), height - dpToPx(top));
	}
	
	public void setSmallWindow()
	{
		// get a reference to the WindowManager
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;		
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// These subtract raw pixels, not dp, so the margin looks smaller on denser screens.
		params.width = width - 360;
		params.height = height - 150;
		getWindow().setAttributes(params);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into slide_menu_title, so this works only after setContentView has found that
		// view.
		this.title.setText(title);
	}
	
	/**
	 * Keeps the full display height and takes dp_width, converted to pixels, off the width.
	 */
	public void setWidthRelative(int dp_width)
	{
		// get a reference to the WindowManager
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
				
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				int height = size.y;		
				
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.x = 0;
				getWindow().setAttributes(params);
				getWindow().setLayout(width - dpToPx(dp_width), height);
				
	}
	
	public void showProgress() 
	{
		// Creates a WaitDialog only when none exists and shows it only if it is not already
		// showing, so repeated calls show one dialog.
		if(mProgressDialog == null)
			mProgressDialog = new WaitDialog(context);
		
		if(mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.show();
	}
}
