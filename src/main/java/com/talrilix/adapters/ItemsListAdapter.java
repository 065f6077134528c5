/*
 * Lists CatalogItem names in single-text rows, backed by a list the adapter keeps itself. Rows are
 * added with addItems and removed with clear. refresh empties the list before handing this adapter
 * to an ItemsLoadTask. The has-more-rows flag is only stored and returned. Backgrounds alternate
 * dark and light by position.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.objects.CatalogItem;
import com.talrilix.tasks.ItemsLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class ItemsListAdapter extends SimpleAdapter {

	public ItemsListAdapter(Context context, int resourceLayout, ArrayList<CatalogItem> list) {
		// SimpleAdapter's own data is null; the overrides below read only the list field.
		super(context, null, resourceLayout, null, null);
		this.list = list;
		// A null list becomes an empty one, so getCount returns 0.
		if (this.list == null)
			this.list = new ArrayList<CatalogItem>(0);
		this.context = context;
	}

	public void addItems(ArrayList<CatalogItem> new_items) {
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
		
		// A new row is inflated only when none is offered for reuse, and its holder is kept as the
		// tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_list_row_simple, parent, false);

			ViewHolder holder = new ViewHolder();

			holder.itemName = (TextView) convertView.findViewById(R.id.ListItemName);
			
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		CatalogItem current = list.get(position);
		// Setting the name is the only binding step, so a recycled row shows no stale text.
		holder.itemName.setText(current.getName());

		// Even positions are dark and odd ones light.
		convertView.setBackgroundResource(position%2==0?ColorChooser.getColorDark():ColorChooser.getColoLight());
		return convertView;
	}
	
	public CatalogItem getlastItem(){
		// Throws IndexOutOfBoundsException on an empty list, for example right after refresh has
		// cleared it.
		return list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return has_more_rows;
	}
	
	public void refresh() {
		// Clearing first empties the view and tells it so before the load task starts.
		clear();
		new ItemsLoadTask(context, this).execute();
	}
	
	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}

	private ArrayList<CatalogItem> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	static class ViewHolder {
		TextView itemName;
	}
}
