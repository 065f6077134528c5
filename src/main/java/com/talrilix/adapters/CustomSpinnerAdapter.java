package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Status;
import com.talrilix.utils.ColorChooser;

import java.util.List;

/**
 * Spinner of business statuses, shown by name. The row last passed to setSelectedItem is drawn
 * highlighted in the drop-down.
 */
public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context context;
	/**
	 * The caller's list is held, not copied.
	 */
	private List<Status> list;
	private int selectedItem = 0;

	public CustomSpinnerAdapter(Context context, List<Status> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, parent, false));
		row.setText(list.get(position).getName());
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = getView(position, convertView, parent);
		// Set on every bind, since drop-down rows are recycled.
		row.setBackgroundResource(position == selectedItem ? ColorChooser.getColorDarkSimpleSelect() : ColorChooser.getColorLightSimpleSelect());
		return row;
	}

	/**
	 * Only stores the position; the drop-down shows it the next time it is drawn.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
}
