/*
 * Shows StoreItemBalance rows and fetches further pages on demand. When getView binds the last
 * row, tryLoadNextPortionOfData asks the DataLoader for more, passing the last row's C. This
 * happens only if the latest result reports more rows and no request is pending.
 * updateAdapterModel appends the new table, stores the result and clears the pending flag. A
 * loader that never calls updateAdapterModel leaves the flag set, and no further page is
 * requested.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrilix.manager.ItemsBalanceByStoreResult;
import com.talrilix.objects.StoreItemBalance;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.List;

public class ItemsBalanceByStoreAdapter extends BaseAdapter {	

	private LayoutInflater mInflater;
	private Context mContext;
	
	private List<StoreItemBalance> mData;
	private ItemsBalanceByStoreResult mLastResult;

	private DataLoader mDataLoader;
	private boolean isDataLoadInProgress;
	
	public ItemsBalanceByStoreAdapter(Context context, ItemsBalanceByStoreResult result, DataLoader dataLoader) {
		this.mContext = context;  
		// result must not be null here. mData is the result's own table, so later pages are
		// appended into that same list.
		mData = result.getTable();
		
		this.mInflater = LayoutInflater.from(context);  
		
		this.mDataLoader = dataLoader;
        this.mLastResult= result;
	}	
	
	private void tryLoadNextPortionOfData() {
		// All three must hold: a last result exists, it reports more rows, and no load is pending.
		boolean dataCanBeLoaded = (mLastResult != null && mLastResult.getHasMoreRows() && !isDataLoadInProgress);
		if (dataCanBeLoaded && null != mDataLoader) {  
			// The request is keyed by the C value of the row currently at the end.
			StoreItemBalance balance = (StoreItemBalance)getItem(getCount() - 1);
			if (null != balance) {
				// The flag is set before calling the loader, so a loader that calls
				// updateAdapterModel synchronously still leaves it cleared afterwards.
				isDataLoadInProgress = true;
				mDataLoader.loadData(balance.getC());
			}
		}
	}
	
	@Override  
	public int getCount() {  
		if (null != mData) {
			return mData.size();
		}
		return 0;
	}  
	
	@Override  
	public Object getItem(int position) {  
		// A position past the end gives null instead of throwing, and getView then leaves the
		// row's text as it was.
		if (mData != null 
				&& position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}  

	@Override  
	public long getItemId(int position) {  
		return position;
	}  

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		Tag tag; 
		if (null == convertView) {
			// Inflating with a null root means the row's root layout attributes get no parent to
			// apply to.
			convertView = mInflater.inflate(R.layout.items_list_row_balance, null);
			tag = new Tag();  
			tag.itemNameText = (TextView) convertView.findViewById(R.id.item_balance_item_name_txt);
			tag.cmtText = (TextView)convertView.findViewById(R.id.item_balance_cmt_txt);
			convertView.setTag(tag);  
		}
		else {
			tag = (Tag) convertView.getTag();
		}
		StoreItemBalance entry = (StoreItemBalance) getItem(position);
		if (null != entry) {
			tag.itemNameText.setText(entry.getNm());	
			Double val = entry.getCmt();
			// Only a non-null negative value turns red; null, zero and positive values show black,
			// which also resets recycled rows.
			if (null != val && val < 0) {
				tag.cmtText.setTextColor(Color.RED);
			}
			else {
				tag.cmtText.setTextColor(Color.BLACK);
			}
			tag.cmtText.setText(Formatter.formatValue(val));
		}		
		convertView.setBackgroundResource(position%2==0?ColorChooser.getColorDark():ColorChooser.getColoLight());
		// reaching the last row asks the loader for the next page
		if (position == getCount() - 1) {			
			tryLoadNextPortionOfData();  
		}
		return convertView;  
	}  

	public void updateAdapterModel(ItemsBalanceByStoreResult result) {
		// A null result keeps the rows but stores null as the last result, so no further page is
		// requested.
		if (result != null) {
			if (null == mData) {
				mData = result.getTable();
			}
			else {
				// New rows go after the existing ones, so the row shown last becomes the new last
				// item.
				mData.addAll(result.getTable());
			}
		}
		  
		mLastResult = result;
		isDataLoadInProgress = false;
		notifyDataSetChanged();
	}

	/**
	 * Asked for the next page; c is the C of the last row shown.
	 */
	public interface DataLoader {
		void loadData(Long c);
	}

	static class Tag {
		TextView itemNameText;
		TextView cmtText;
	}
}
