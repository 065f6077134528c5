/*
 * Shows a list of TransactionType entries, one name per row, in an Android list view. The adapter
 * keeps its own list instead of SimpleAdapter's map data, and the ListView reads that list through
 * the overridden count, item and view methods. Rows are reused through a view holder and striped
 * dark and light by position. refresh hands the adapter to a TransactionTypeLoadTask.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.TransactionType;
import com.talrilix.tasks.TransactionTypeLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;

public class TransactionTypeListAdapter extends SimpleAdapter {

	private ArrayList<TransactionType> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	public TransactionTypeListAdapter(Context context, int resource, ArrayList<TransactionType> list) {
		// SimpleAdapter gets null data, keys and view ids, and every read goes through list
		// instead, so a null argument is swapped for an empty list to keep getCount at zero.
		super(context, null, resource, null, null);

		this.list = list;
		if (this.list == null) this.list = new ArrayList<TransactionType>(0);

		this.context = context;
	}

	public void addItems(ArrayList<TransactionType> list) {
		// A null argument makes addAll throw; notifyDataSetChanged then asks the ListView to
		// redraw with the grown list.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the row index, so ids shift after clear or addItems and are not tied to an
		// entry.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;

		// A holder is built only for a freshly inflated row; a reused convertView already carries
		// one in its tag, so both paths read it back below.
		if (view == null) {
			// row inflation
			view = vi.inflate(R.layout.transaction_type_list_layout, parent, false);

			// view holder creation
			ViewHolder holder = new ViewHolder();

			holder.name = (TextView)view.findViewById(R.id.transaction_type_name);

			view.setTag(holder);
		}

		// View holder usage
		ViewHolder holder = (ViewHolder)view.getTag();

		// data binding
		TransactionType current = list.get(position);

		holder.name.setText(current.getName());


		// backgoround color change for odd/even rows
		if( position % 2 == 0 ) {
			// Position 0 gets the dark background, 1 the light one, 2 dark again, and so on.
			view.setBackgroundResource(ColorChooser.getColorDark());
		} else {
			view.setBackgroundResource(ColorChooser.getColoLight());
		}



		return view;
	}

	public TransactionType getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		// An AsyncTask can execute only once, so each refresh builds a new task with the context
		// and this adapter.
		TransactionTypeLoadTask lt = new TransactionTypeLoadTask(context, this);
		lt.execute(new String[]{});
	}

	public void setHasMoreRows(boolean more) {
		has_more_rows = more;
	}

	static class ViewHolder {
		TextView name;
	}

}
