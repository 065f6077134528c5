/*
 * Shows one contact at a time and keeps contact and position in step with the adapter. The
 * constructor binds the views and routes both arrow buttons and the show event to this dialog.
 * onShow and each successful step first paint the list row with update and then start a load,
 * whose result comes back through update as Updateable. A step past either end shows a toast and
 * changes nothing, and ComaxDialog's own onClick handling still runs after every click.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.PhoneBookListAdapter;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Contact;
import com.talrilix.tasks.ContactDetailsLoadTask;

/**
 * Details of one phone-book contact. Prev/next walk the phone book list by position; each contact
 * is fetched by ContactDetailsLoadTask (its IdxC and SwSug) and delivered through update().
 */
public class ContactDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener, Updateable {

	private Button prev = null;
	private Button next = null;

	private TextView name = null;
	private TextView kod = null;
	private TextView mobile = null;
	private TextView telephone = null;
	private TextView fax = null;
	private TextView address = null;
	private TextView email = null;

	private Contact contact = null;
	private PhoneBookListAdapter adapter = null;
	private int position = 0;

	/**
	 * position is the contact's index in adapter.
	 */
	public ContactDetailsDialog(Context context, Contact contact, PhoneBookListAdapter adapter, int position) {
		super(context, R.layout.contact_details_dialog);
		super.setLeftTopMargins(68, 17);
		this.contact = contact;
		this.adapter = adapter;
		this.position = position;

		setTitle(getContext().getString(R.string.phone_book_title));
		prev = (Button) findViewById(R.id.contact_details_prev);
		next = (Button) findViewById(R.id.contact_details_next);
		name = (TextView) findViewById(R.id.contact_details_name);
		kod = (TextView) findViewById(R.id.contact_details_kod);
		mobile = (TextView) findViewById(R.id.contact_details_mobile);
		telephone = (TextView) findViewById(R.id.contact_details_telephone);
		fax = (TextView) findViewById(R.id.contact_details_fax);
		address = (TextView) findViewById(R.id.contact_details_address);
		email = (TextView) findViewById(R.id.contact_details_email);

		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		setOnShowListener(this);
	}

	/**
	 * Sends getCode() and getSwSug() of the current contact as strings, so it must run after
	 * contact has been reassigned.
	 */
	private void load() {
		new ContactDetailsLoadTask(getContext(), this).execute(String.valueOf(contact.getCode()),
				String.valueOf(contact.getSwSug()));
	}

	@Override
	public void onShow(DialogInterface dialog) {
		update(contact);
		load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_details_prev:
			if (position <= 0) {
				Toast.makeText(getContext(), getContext().getString(R.string.no_prev), Toast.LENGTH_SHORT).show();
			} else {
				position--;
				contact = (Contact) adapter.getItem(position);
				update(contact);
				load();
			}
			break;
		case R.id.contact_details_next:
			// For 5 rows the last index is 4, so next from 4 toasts; with an empty adapter the
			// bound is -1 and every position toasts.
			if (position >= adapter.getCount() - 1) {
				Toast.makeText(getContext(), getContext().getString(R.string.no_next), Toast.LENGTH_SHORT).show();
			} else {
				position++;
				contact = (Contact) adapter.getItem(position);
				update(contact);
				load();
			}
			break;
		}
		// Runs for every click, the arrows included, after the local handling.
		super.onClick(v);
	}

	/**
	 * Shows the list row at once and the loaded details when they arrive. Missing values show as
	 * empty.
	 */
	@Override
	public void update(Object data) {
		// Only kod is converted with toString, so it alone needs the null check; the other values
		// go to setText as they are.
		Contact c = (Contact) data;
		name.setText(c.getName());
		kod.setText(c.getKod() != null ? c.getKod().toString() : "");
		mobile.setText(c.getMobile());
		telephone.setText(c.getTelephone());
		fax.setText(c.getFax());
		address.setText(c.getAddress());
		email.setText(c.getEmail());
	}
}
