/*
 * Serves a fixed array of strings as list rows, answering count, item and view from that array so
 * the base adapter's null data is never read. Each row is inflated from the given layout unless a
 * recycled row comes in, gets its string in text1, and has its background set by position.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.utils.ColorChooser;

/**
 * The choices of a SpinnerDialog, one string a row. The row layout given to the constructor must
 * hold a TextView with the id android.R.id.text1.
 */
public class SpinnerListAdapter extends SimpleAdapter {

	private Context context = null;
	private int resource;
	private String[] list = null;

	public SpinnerListAdapter(Context context, int resource, String[] list) {
		super(context, null, resource, null, null);
		this.context = context;
		this.resource = resource;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		((TextView) row.findViewById(android.R.id.text1)).setText(list[position]);
		// Even positions take getColorDarkSimpleSelect and odd ones getColorLightSimpleSelect, so
		// rows 0, 1, 2 come out dark, light, dark; a recycled row is repainted each time.
		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDarkSimpleSelect() : ColorChooser.getColorLightSimpleSelect());
		return row;
	}
}
