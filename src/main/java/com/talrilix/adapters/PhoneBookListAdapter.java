/*
 * Shows a phone book of contacts, each row carrying name, mobile, telephone, fax, email, code and
 * address. Rows keep the layout's own background, with no alternating shades. refresh empties the
 * list before starting the load task that receives this adapter, so reloaded contacts replace the
 * old ones instead of being added after them.
 */
package com.talrilix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.Contact;
import com.talrilix.tasks.PhoneBookLoadTask;

import java.util.ArrayList;

public class PhoneBookListAdapter extends SimpleAdapter {
	private ArrayList<Contact> list = null;

	private Context context = null;
	private boolean has_more_rows = false;

	private class ViewHolder {
		TextView name;
		TextView mobile;
		TextView telephone;
		TextView fax;
		TextView email;
		TextView code;
		TextView address;
	}

	public PhoneBookListAdapter(Context context, int layout,
			ArrayList<Contact> list) {
		// No data or mappings reach SimpleAdapter; rows always come from phone_book_item, whatever
		// layout is passed.
		super(context, null, layout, null, null);

		// The caller's list is kept by reference, so addItems and clear change it too; null
		// becomes an empty list.
		this.list = list;

		if (this.list == null)
			this.list = new ArrayList<Contact>(0);

		this.context = context;

	}

	public void addItems(ArrayList<Contact> list) {
		this.list.addAll(list);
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
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View vi = view;

		// View lookups run only for a newly inflated row; a reused row takes its holder from the
		// tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.phone_book_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.table_phone_name);
			holder.mobile = (TextView) vi
					.findViewById(R.id.table_phone_mobile_one);
			holder.telephone = (TextView) vi
					.findViewById(R.id.table_phone_telephone);
			holder.fax = (TextView) vi.findViewById(R.id.table_phone_fax);
			holder.email = (TextView) vi.findViewById(R.id.table_phone_email);
			holder.code = (TextView) vi.findViewById(R.id.table_phone_kod);
			holder.address = (TextView) vi.findViewById(R.id.table_phone_address);

			vi.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) vi.getTag();
		
		holder.name.setText(list.get(position).getName());
		holder.mobile.setText(list.get(position).getMobile());
		holder.telephone.setText(list.get(position).getTelephone());
		holder.fax.setText(list.get(position).getFax());
		holder.email.setText(list.get(position).getEmail());
		// A contact with a null code keeps this empty text; any other code is shown through
		// String.valueOf.
		String code = "";
		if (list.get(position).getKod() != null) {
			code = String.valueOf(list.get(position).getKod());
		}
		// a recycled row must not keep the previous contact's code
		holder.code.setText(code);
		holder.address.setText(list.get(position).getAddress());
		
		return vi;
	}

	public Contact getlastItem() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return list.get(list.size() - 1);
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void refresh() {
		// clear notifies the view at once, so the list shows empty until the task adds contacts.
		this.clear();
		new PhoneBookLoadTask(context, this).execute();
	}

	public void setHasMoreRows(boolean has_more_rows) {
		// The flag is only stored here; the adapter itself never reads it.
		this.has_more_rows = has_more_rows;
	}
}
