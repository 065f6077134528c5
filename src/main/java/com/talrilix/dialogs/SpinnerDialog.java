/*
 * Shows a list of strings in a dialog and records the user's choice as a one-based index, with 0
 * meaning the dialog was closed without a choice; the caller reads it through getSelect after
 * dismissal.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.SpinnerListAdapter;

public class SpinnerDialog extends ComaxDialog implements android.view.View.OnClickListener {
	private Context mContext;
	private ListView list;
	private TextView close;
	private TextView title;
	private SpinnerListAdapter listAdapter;
	private String[] mList;
	private int titleTxt;
	/**
	 * Starts at 0 and stays 0 unless a row is tapped; a tap on the third row (position 2) stores
	 * 3.
	 */
	int select;

	public SpinnerDialog(Context context, String[] list, int theme) {
		super(context, theme);
		this.mContext = context;
		this.mList = list;
	}

	public int getSelect() {
		return select;
	}

	@Override
	public void onClick(View v) {
		// Resets the result to 0 so that closing a re-shown dialog reports no choice, then still
		// passes the click on to the parent handler.
		if (v.getId() == R.id.dialog_close) {
			select = 0;
			this.dismiss();
		}
		super.onClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new SpinnerListAdapter(getContext(),
				R.layout.spinner_list_row, mList);
		list = (ListView) findViewById(R.id.select_list);
		list.setAdapter(listAdapter);
		close = (TextView) findViewById(R.id.dialog_close);
		close.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 0 is reserved for "closed without a choice"
				select = position + 1;
				SpinnerDialog.this.dismiss();
			}
		});
		super.setLeftTopMargins(700, 220);
	}

}
