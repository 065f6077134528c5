/*
 * Shows InventoryCounts rows from a list the adapter keeps itself. Callers append with addItems,
 * empty it with clear, and read the last row with getlastItem. hasMoreRows only returns whatever
 * setHasMoreRows last stored. getView reuses row views through a ViewHolder tag and starts a
 * ThumbnailTask for each bind, which writes the text on the UI thread. refresh hands this adapter
 * to an InventoryCountsListLoadTask.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.objects.InventoryCounts;
import com.talrilix.tasks.InventoryCountsListLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;
import java.util.List;

public class InvetoryCountsListAdapter extends SimpleAdapter {

	public InvetoryCountsListAdapter(Context context, int resourceLayout, List<InventoryCounts> list) {
		// SimpleAdapter gets null data and mappings, so getCount, getItem, getItemId and getView
		// below read only the list field.
		super(context, null, resourceLayout, null, null);
		this.list = list;
		// A null argument becomes an empty list, so later calls need no null checks on list.
		if (this.list == null)
			this.list = new ArrayList<InventoryCounts>(0);
		this.context = context;
	}

	public void addItems(List<InventoryCounts> new_items) {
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
		// The id is the position itself, so it is not stable once the list is cleared and
		// refilled.
		return postion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored as its tag. Each text view is set selected so any marquee scrolling set in the
		// layout can run.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_list_row_invetory_counts, parent, false);

			ViewHolder holder = new ViewHolder();

			holder.countLines = (TextView) convertView.findViewById(R.id.ListItemCountLines);
			holder.countLines.setSelected(true);

			holder.sfiraDate = (TextView) convertView.findViewById(R.id.ListItemSfiraDate);
			holder.sfiraDate.setSelected(true);
			
			holder.sfiraTime = (TextView) convertView.findViewById(R.id.ListItemSfiraTime);
			holder.sfiraTime.setSelected(true);		
			
			holder.storeNm = (TextView) convertView.findViewById(R.id.ListItemStoreNm);
			holder.storeNm.setSelected(true);
			
			holder.page = (TextView) convertView.findViewById(R.id.ListItemPage);
			holder.page.setSelected(true);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The holder records the position it now shows, and ThumbnailTask compares against it
		// before writing text.
		holder.position = position;
		InventoryCounts current = list.get(position);
		// doInBackground does nothing, so the text arrives in onPostExecute after getView has
		// returned. Until then, a recycled row still shows its old text. THREAD_POOL_EXECUTOR runs
		// these tasks in parallel rather than one after another.
		new ThumbnailTask(position, holder, current).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

		// Even positions get the dark color and odd ones the light color, so position 0 is dark
		// and position 1 is light.
		convertView.setBackgroundResource(position%2==0?ColorChooser.getColorDark():ColorChooser.getColoLight());
		return convertView;
	}
	
	public InventoryCounts getlastItem(){
		// On an empty list this asks for index -1 and throws IndexOutOfBoundsException.
		return list.get(list.size()-1);
	}
	
	public boolean hasMoreRows(){
		return has_more_rows;
	}
	
	public void refresh() {
		new InventoryCountsListLoadTask(context, this).execute();
	}
	
	public void setHasMoreRows(boolean has_more_rows){
		this.has_more_rows = has_more_rows;
	}

	private List<InventoryCounts> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	/**
	 * Carries one row's data and its holder. By the time onPostExecute runs, the holder may
	 * already show a different position.
	 */
	static class ThumbnailTask extends AsyncTask<Void, Void, Void> {

		private InventoryCounts current;
		private ViewHolder holder;
		private int position;

		public ThumbnailTask(int postion, ViewHolder holder, InventoryCounts current) {
			this.position = postion;
			this.holder = holder;
			this.current = current;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		protected void onPostExecute(Void result) {
			// the row view may have been recycled for another position meanwhile
			if (holder.position == position) {

				// The %.0f format needs a floating-point value and prints it with no decimals, so
				// 12.6 shows as 13.
				holder.countLines.setText(String.format("%.0f", current.getCountLines()));
				holder.sfiraDate.setText(current.getSfiraDate());
				holder.sfiraTime.setText(current.getSfiraTime());
				holder.storeNm.setText(current.getStoreNm());
				holder.page.setText(String.format("%.0f", current.getPage()));


			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Caches the five text views and the position most recently bound to the row.
	 */
	static class ViewHolder {
		TextView countLines;
		TextView sfiraDate;
		TextView sfiraTime;
		TextView storeNm;
		TextView page;
		int position;
	}
}
