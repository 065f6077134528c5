/*
 * Shows card companies as two-line rows, with the name as title and the code as subtitle, on
 * alternating dark and light backgrounds. The adapter holds the list it was given, or an empty one
 * when given null. addItems and clear change that list and then notify the view. refresh starts a
 * CardCompaniesLoadTask that is handed this adapter. The has-more-rows flag is only stored and
 * returned here, and nothing in this class reads it.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.objects.CardCompany;
import com.talrilix.tasks.CardCompaniesLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class CardCompaniesListAdapter extends SimpleAdapter {

	private ArrayList<CardCompany> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	public CardCompaniesListAdapter(Context context, int resource, ArrayList<CardCompany> data) {
		super(context, null, resource, null, null); // note that we don't use
													// SimpleAdapter
													// functionality, only
													// customized views
		list = data;
		// Replacing null with an empty list lets getCount, addItems and clear run without null
		// checks.
		if (list == null) {
			list = new ArrayList<CardCompany>(0);
		}
		this.context = context;



	}

	public void addItems(ArrayList<CardCompany> items) {
		list.addAll(items);
		notifyDataSetChanged();

	}
	
	public void clear() {
		list.clear();		
		notifyDataSetChanged();
		
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id follows the slot, not the company, after clear or
		// addItems.
		return position;
	}

	// =======================================================================
    // getView(int) - Customize how each cell of the list is displayed
    // =======================================================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_simple_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.simple_list_item_title_textview);
			holder.codeView = (TextView) convertView.findViewById(R.id.simple_list_item_subtitle_textview);
			convertView.setTag(holder);
		}

		// The tag is read on both paths, so new and reused rows are filled by the same code.
		holder = (ViewHolder) convertView.getTag();
		holder.nameView.setText(list.get(position).getName());
		// String.valueOf turns the code into text whatever its type. An int passed straight to
		// setText would be read as a string resource id.
		holder.codeView.setText(String.valueOf(list.get(position).getCode()));

        // Even positions get the dark colour and odd ones the light, so position 3 is light.
        convertView.setBackgroundResource((position % 2) == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());

		return convertView;

	}
	
	/**
	 * The list must not be empty here, because size() - 1 is -1 on an empty list and get throws.
	 */
	public CardCompany getlastItem() {
		return list.get(list.size() - 1);
	}
	
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}
	public boolean hasMoreRows() {
		return has_more_rows;
	}
	
	// =======================================================================
	// refresh the adapter data list - launches the load task for this adapter
	// =======================================================================
	public void refresh() {
		// Each call starts a new task and does not clear the current rows first.
		new CardCompaniesLoadTask(context, this).execute();
	}
	// =======================================================================
	// inner class for holding views for viewholder 
	// =======================================================================
	private class ViewHolder {
		TextView nameView;
		TextView codeView;
	}

}
