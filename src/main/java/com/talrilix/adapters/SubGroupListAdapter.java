package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.SubGroup;
import com.talrilix.tasks.SubGroupLoadTask;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

/**
 * Adapter for SubGroup rows. It reuses the store row layout and its name and code views.
 */
public class SubGroupListAdapter extends SimpleAdapter {
	private ArrayList<SubGroup> list = null;
	private boolean has_more_rows = false;
	private Context context = null;

	/**
	 * Init & Instantiation.
	 * 
	 * @param context The Context the view is running in.
	 * @param layout Resource identifier of a view layout that renders the values in data.
	 * @param list The data to be displayed.
	 */
	public SubGroupListAdapter(Context context, int layout, ArrayList<SubGroup> list) {
		// Null data, from and to work only because getCount, getItem and getView are overridden to
		// read from list.
		super(context, null, layout, null, null);
		this.list = list;
		// A null list becomes an empty one, so the other methods never see null.
		if (list == null)
			this.list = new ArrayList<SubGroup>(0);
		this.context = context;
	}

	/**
	 * Adds more items to the list.
	 * 
	 * @param items The items to be added.
	 */
	public void addItems(ArrayList<SubGroup> items) {
		// Items are appended as they are, with no placeholder row; items must not be null.
		list.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Clears all items from the list.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Gets the count of the items in the list.
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * Gets an item out of the list.
	 * 
	 * @param position The position of the item.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Gets hold of the row identifier of an item.
	 * 
	 * @param position The position of the item.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns a view for a row.
	 * 
	 * @param position Row number.
	 * @param view The view to be returned.
	 * @param parent_view The parent.
	 */
	public View getView(int position, View view, ViewGroup parent_view) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = null;
		if (view == null) {
			// The store row layout is used here, so its stor_name and stor_kod ids must stay in
			// that layout.
			view = inflater.inflate(R.layout.store_list_adapter, parent_view, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.stor_name);
			holder.kodView = (TextView) view.findViewById(R.id.stor_kod);
			view.setTag(holder);
		}
		holder = (ViewHolder) view.getTag();
		holder.nameView.setText(list.get(position).getName());
		holder.kodView.setText(String.valueOf(list.get(position).getKod()));

		// Even positions get the dark color and odd positions the light one, giving alternating
		// rows.
		int colorPos = position % 2;
		//display background for all items
		int background_color;
		if (colorPos == 0)
			background_color = ColorChooser.getColorDark();
		else
            background_color = ColorChooser.getColoLight();

		//associate background color
		view.setBackgroundResource(background_color);
		return view;
	}

	/**
	 * Gets the last item in the list.
	 */
	public SubGroup getlastItem() {
		// Throws if the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	/**
	 * Refreshes the sub group list.
	 */
	public void refresh() {
		SubGroupLoadTask task = new SubGroupLoadTask(context, this);
		// Reloads for the current customer code without clearing the list first.
		task.execute(new String[] { UniRequest.customer.getCode() });
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	class ViewHolder {
		TextView nameView;
		TextView kodView;
	}


}
