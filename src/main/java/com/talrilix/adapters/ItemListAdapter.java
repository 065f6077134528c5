/*
 * Lists Product names in single-text rows, backed by a list the adapter keeps itself. Rows are
 * added with addItems and removed all at once with clear. The has-more-rows flag is only stored
 * and returned. Backgrounds alternate between the SimpleSelect color pair.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.objects.Product;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class ItemListAdapter extends SimpleAdapter {

	public ItemListAdapter(Context context, int resourceLayout, ArrayList<Product> list) {
		// SimpleAdapter is given null data; all counting, lookup and view creation below use the
		// list field instead.
		super(context, null, resourceLayout, null, null);
		this.list = list;
		// A null list is replaced by an empty one, so addItems and getCount work from the start.
		if (this.list == null)
			this.list = new ArrayList<Product>(0);
		this.context = context;
	}

	public void addItems(ArrayList<Product> new_items) {
		list.addAll(new_items);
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
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {

			// Inflates only when there is no view to recycle; the holder saved as the tag avoids a
			// findViewById call on each bind.
			convertView = inflater.inflate(R.layout.item_list_row_simple, parent, false);

			ViewHolder holder = new ViewHolder();

			holder.itemName = (TextView) convertView.findViewById(R.id.ListItemName);
			
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		Product current = list.get(position);
		// Only the product name is shown; a recycled row is fully overwritten because this is its
		// single field.
		holder.itemName.setText(current.getName());

		// Position 0 takes the dark select color and position 1 the light one, alternating from
		// there.
		convertView.setBackgroundResource(position%2==0?ColorChooser.getColorDarkSimpleSelect():ColorChooser.getColorLightSimpleSelect());
		return convertView;
	}
	
	public Product getlastItem(){
		// Needs at least one item; on an empty list the index is -1 and the call throws.
		return list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return has_more_rows;
	}
	
	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}

	private ArrayList<Product> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	static class ViewHolder {
		TextView itemName;
	}
}
