package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;

import java.util.ArrayList;

/**
 * Shows supplier names and delivery dates as two parallel sources indexed alike. dates needs at
 * least as many entries as names, or getView throws.
 */
public class SuppliersDeliveryDateAdapter extends SimpleAdapter {
	private Context mContext;
	private int src;
	private LayoutInflater mInflater;
	private ArrayList<String> names;
	private String[] dates;

	/**
	 * Init & Instantiation.
	 * 
	 * @param context The Context the view is running in.
	 * @param layout Resource identifier of a view layout that renders the values in data.
	 * @param names The supplier names to be displayed.
	 * @param dates The delivery dates to be displayed.
	 */
	public SuppliersDeliveryDateAdapter(Context context, int layout, ArrayList<String> names, String[] dates) {
		// Null data, from and to work only because the count, item and view methods are
		// overridden.
		super(context, null, layout, null, null);
		this.names = names;
		this.dates = dates;
		mInflater = LayoutInflater.from(context);
		this.src = layout;
	}

	/**
	 * Gets the count of the items in the list.
	 */
	public int getCount() {
		// A null names list gives zero rows.
		if (names != null)
			return names.size();
		return 0;
	}

	/**
	 * Gets an item out of the list.
	 * 
	 * @param position The position of the item.
	 */
	public Object getItem(int position) {
		// A null list or a position past the end returns null; a negative position still throws.
		if (names == null || position >= names.size())
			return null;
		return names.get(position);
	}

	/**
	 * Gets hold of the row identifier of an item.
	 * 
	 * @param position The position of the item.
	 */
	public long getItemId(int position) {
		// Every row has id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Returns a view for a row.
	 * 
	 * @param position Row number.
	 * @param convertView The view to be returned.
	 * @param parent The parent.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Tag tag;
		if (convertView == null) {
			tag = new Tag();
			// With a null parent, the layout params on the row layout's root are not applied.
			view = mInflater.inflate(src, null);
			tag.nameView = (TextView) view.findViewById(R.id.delivery_supplier_name);
			tag.dateView = (TextView) view.findViewById(R.id.delivery_date);
			view.setTag(tag);
		} else {
			tag = (Tag) convertView.getTag();
			view = convertView;
		}

		tag.nameView.setText(names.get(position));
		tag.dateView.setText(dates[position]);

		return view;
	}

	class Tag {
		TextView nameView;
		TextView dateView;
	}
}
