package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Supplier;
import com.talrilix.tasks.SuppliersLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

/**
 * Adapter for a list of Supplier rows. Data comes only from the list field, not from
 * SimpleAdapter's maps.
 */
public class SuppliersListAdapter extends SimpleAdapter {
	private ArrayList<Supplier> list = null;
	private boolean has_more_rows = false;
	private Context context = null;

	/**
	 * Init & Instantiation.
	 * 
	 * @param context The Context the view is running in.
	 * @param layout Resource identifier of a view layout that renders the values in data.
	 * @param list The data to be displayed.
	 */
	public SuppliersListAdapter(Context context, int layout, ArrayList<Supplier> list) {
		// Null data, from and to work only because getCount, getItem and getView read from list.
		super(context, null, layout, null, null);
		this.list = list;
		// A null list becomes an empty one, so the other methods never check for null.
		if (list == null)
			this.list = new ArrayList<Supplier>(0);
		this.context = context;
	}

	/**
	 * Adds more items to the list.
	 * 
	 * @param items The items to be added.
	 */
	public void addItems(ArrayList<Supplier> items) {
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
			view = inflater.inflate(R.layout.suppliers_list_adapter, parent_view, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.supplier_list_name);
			view.setTag(holder);
		}
		// The holder comes from the tag on both fresh and recycled views, so recycled views must
		// use suppliers_list_adapter.
		holder = (ViewHolder) view.getTag();
		holder.nameView.setText(list.get(position).getName());

		// Even positions get the dark color and odd positions the light one, so adjacent rows
		// alternate.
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
	public Supplier getlastItem() {
		// Throws if the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	/**
	 * Clears and reloads the supplier list.
	 */
	public void refresh() {
		// The list is cleared first so reloaded suppliers are not appended to the old rows. The
		// task gets no arguments.
		clear();
		SuppliersLoadTask task = new SuppliersLoadTask(context, this);
		task.execute(new String[] { });
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	class ViewHolder {
		TextView nameView;
	}


}
