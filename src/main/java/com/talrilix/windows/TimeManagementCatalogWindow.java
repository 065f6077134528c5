/*
 * Shows a menu with two tiles, a time tracker and an hours report, each opening its own dialog
 * when tapped. The constructor adds the inflated content first so that findViewById can reach both
 * tiles, then registers this object for clicks. Unless UniRequest.role is 2, it disables a tile
 * and all its descendants when the tile's flag in row 6 of UniRequest.access is false. onClick
 * picks the dialog from the view id and sends other ids to the superclass.
 */
package com.talrilix.windows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrilix.R;
import com.talrilix.dialogs.CatalogItemsBalanceDialog;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.CatalogModelsBalanceDialog;
import com.talrilix.dialogs.CatalogPricingDialog;
import com.talrilix.dialogs.InventoryOrdersDialog;
import com.talrilix.dialogs.TimeManagementDialog;
import com.talrilix.dialogs.TimeTrackerDialog;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.utils.UniRequest;

@SuppressLint("ViewConstructor")
public class TimeManagementCatalogWindow extends ComaxBaseWindow implements View.OnClickListener 
{
	private LinearLayout timetracker = null;
	private LinearLayout hoursreport = null;
	private CatalogItemsDialog catalogItems = null;
	private CatalogItemsBalanceDialog catalogBalanceItems = null;
	private CatalogModelsBalanceDialog catalogModelsBalanceItems = null;
	private CatalogPricingDialog catalogPricingItems = null;
	private InventoryOrdersDialog inventoryListDialog = null;


	public TimeManagementCatalogWindow(Context context, LinearLayout view, MainContentFragment fragment, int contentViewId) 
	{
		super(context, view, fragment,false);
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = (LinearLayout) inflater.inflate(contentViewId, null, false);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(params);

		// Adding the content first lets the findViewById calls below search a tree that already
		// contains both tiles.
		super.addContent(content);

		timetracker = (LinearLayout) findViewById(R.id.timetracker);
		hoursreport = (LinearLayout) findViewById(R.id.hoursreport);

		timetracker.setOnClickListener(this);
		hoursreport.setOnClickListener(this);

		// Column 1 of row 6 guards the time tracker and column 2 the hours report. For example,
		// access[6][2] false disables the hours report tile while the tracker stays usable.
		if (UniRequest.role != 2) 
		{
			if (!UniRequest.access[6][1])
			{
				timetracker.setEnabled(false);
				// The tile is disabled directly, and the helper disables every view inside it.
				disableEnableControls(false, timetracker);
			}

			if (!UniRequest.access[6][2])
			{
				hoursreport.setEnabled(false);
				disableEnableControls(false, hoursreport);
			}
		}
	}

	/**
	 * Sets the enabled state on each descendant of vg, recursing into child ViewGroups; vg itself
	 * is not touched, so callers disable it separately.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg)
	{
		for (int i = 0; i < vg.getChildCount(); i++)
		{
			View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			}
		}
	}

	/**
	 * Inflates a layout at full size and adds it to the window, without finding tiles or
	 * registering listeners.
	 */
	private void setContentView(int contentViewId) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout content = (LinearLayout) inflater.inflate(contentViewId, null, false);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		super.addContent(content);
	}


	@Override
	public void onClick(View v) 
	{
		// Each tap builds a new dialog; only the hours report dialog receives the fragment.
		switch (v.getId()) 
		{
		case R.id.timetracker:
			TimeTrackerDialog dlg = new TimeTrackerDialog(getContext());
			dlg.show();
			return;
		case R.id.hoursreport:
			TimeManagementDialog dlgs = new TimeManagementDialog(getContext() ,fragment);
			dlgs.show();
			return;
		// Ids not handled here go to the superclass's click handler.
		default:
			super.onClick(v);
			return;
		}
	}

}
