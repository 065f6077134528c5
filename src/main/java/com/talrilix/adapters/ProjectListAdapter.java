/*
 * Shows Project objects as single-line rows, one name per row, from a caller-supplied list that
 * addItems extends and clear empties, and getView reuses recycled rows through a ViewHolder tag.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Project;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class ProjectListAdapter extends SimpleAdapter {

	private ArrayList<Project> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	public ProjectListAdapter(Context context, int layout_id, ArrayList<Project> object) {
		super(context, null, layout_id, null, null);
		// The list is kept by reference and replaced by an empty one when null, so later calls
		// never see null.
		list = object;

		if (list == null)
			list = new ArrayList<Project>(0);

		this.context = context;
	}

	/**
	 * Adds items loaded in the background to the list view.
	 */
	public void addItems(ArrayList<Project> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * For clear list
	 */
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
		return position;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		// The inflater is looked up on every call but used only when no recycled row is given.
		LayoutInflater layout_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View list_item = item;

		if (list_item == null) {
			list_item = layout_inflater.inflate(R.layout.line_simple_modules, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) list_item.findViewById(R.id.textview_name_simple_select);
			list_item.setTag(holder);

		}

		ViewHolder holder = (ViewHolder) list_item.getTag();
		Project project = list.get(position);
		// The name is set unconditionally, so a recycled row always shows this project's name.
		holder.name.setText(project.getName());

		list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDarkSimpleSelect() : ColorChooser.getColorLightSimpleSelect());
		int padd = 5;
		// setPadding takes pixels, so each side gets 5 pixels regardless of screen density.
		list_item.setPadding(padd, padd, padd, padd);

		return list_item;
	}

	public Project getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	// setters and getters
	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private class ViewHolder {
		TextView name;
	}
}
