/*
 * Binds a list of items to simple two-line rows, and each subclass supplies the title and subtitle
 * text for an item. getView inflates list_simple_item only when no row is handed back for reuse,
 * and caches the row's two TextViews in a Tag so a reused row skips the lookups. Row backgrounds
 * alternate by position parity. The list passed in is kept by reference, so addAdapterData and
 * clearAdapterData change the caller's list and then notify the list view.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrilix.utils.ColorChooser;

import java.util.List;

/**
 * adapter for ItemSelect lists.
 */
public abstract class BaseItemSelectAdapter<T> extends BaseAdapter {


	private List<T> mData;
	private Context mContext;
	private LayoutInflater mInflater;


	protected BaseItemSelectAdapter(Context context, List<T> data){
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	// texts shown in the row's title and subtitle views
	protected abstract String getTitle(T object);
	protected abstract String getSubtitle(T object);


	/**
	 * Unlike getCount, this needs a non-null list, because it calls addAll on it directly.
	 */
	public void addAdapterData(List<T> data){
		this.mData.addAll(data);
		this.notifyDataSetChanged();

	}

	public void clearAdapterData(){
		this.mData.clear();
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		}
		else {
			return 0;
		}

	}


	@Override
	public Object getItem(int i) {
		if(mData != null){
			// An index at or past the end gives null instead of throwing.
			if(i < mData.size()) {
				return mData.get(i);
			}
		}

		return  null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View v = view;
		Tag tag = null;

		// A reused row already carries the Tag set when it was first inflated, so only new rows do
		// the findViewById lookups.
		if (v == null){
			tag = new Tag();

			v = mInflater.inflate(R.layout.list_simple_item, null);

			tag.titleView = (TextView) v.findViewById(R.id.simple_list_item_title_textview);
			tag.subtitleView = (TextView) v.findViewById(R.id.simple_list_item_subtitle_textview);

			v.setTag(tag);
		} else {
			tag = (Tag) v.getTag();
		}

		// alternating colour on rows :
		v.setBackgroundResource( (i % 2) == 0 ? ColorChooser.getColorLightSimpleSelect(): ColorChooser.getColorDarkSimpleSelect() );

		T item = (T) getItem(i);

		tag.titleView.setText(getTitle(item));
		tag.subtitleView.setText(getSubtitle(item));

		return v;
	}


	// holds the views of a row
	class Tag{
		TextView titleView;
		TextView subtitleView;
	}


}
