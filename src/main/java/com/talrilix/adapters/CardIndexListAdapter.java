package com.talrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.CardIndex;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.Formatter;

import java.util.ArrayList;

/**
 * Customer card index (ledger) rows, appended page by page by CardIndexLoadTask. Each row shows its
 * amount in the debit column, or in the credit column when Horz is 2, as the load task counts it
 * for the first page, and the running balance the task set on it.
 */
public class CardIndexListAdapter extends SimpleAdapter {

	private ArrayList<CardIndex> list = null;
	private Context context = null;
	private boolean has_more_rows = false;

	public CardIndexListAdapter(Context context, int resource, ArrayList<CardIndex> list) {
		// The base adapter gets no data; rows are served from this.list. A null list becomes empty.
		super(context, null, resource, null, null);
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<CardIndex>(0);
		}
		this.context = context;
	}

	public void addItems(ArrayList<CardIndex> items) {
		list.addAll(items);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inf.inflate(R.layout.card_index_list_item, parent, false);
			holder = new ViewHolder();
			holder.dateView = (TextView) row.findViewById(R.id.card_index_list_item_date);
			holder.codeView = (TextView) row.findViewById(R.id.card_index_list_item_code);
			holder.debitView = (TextView) row.findViewById(R.id.card_index_list_item_debit);
			holder.creditView = (TextView) row.findViewById(R.id.card_index_list_item_credit);
			holder.balanceView = (TextView) row.findViewById(R.id.card_index_list_item_balance);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		CardIndex card = list.get(position);
		holder.dateView.setText(card.getDate());
		holder.codeView.setText(String.valueOf(card.getC()));
		// Both amount columns are set on every bind, because rows are recycled.
		if (isCredit(card)) {
			holder.debitView.setText("");
			holder.creditView.setText(Formatter.formatDecimal(card.getMoney()));
		} else {
			holder.debitView.setText(Formatter.formatDecimal(card.getMoney()));
			holder.creditView.setText("");
		}
		holder.balanceView.setText(Formatter.formatDecimal(card.getBalance()));

		row.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
		return row;
	}

	private static boolean isCredit(CardIndex card) {
		return card.getHorz() == 2;
	}

	/**
	 * Sum of the credit amounts (Horz 2) of the rows loaded so far.
	 */
	public Double getTotalCredit() {
		double total = 0;
		for (CardIndex card : list) {
			if (isCredit(card))
				total += card.getMoney();
		}
		return total;
	}

	/**
	 * Sum of the debit amounts (every Horz but 2) of the rows loaded so far.
	 */
	public Double getTotalDebit() {
		double total = 0;
		for (CardIndex card : list) {
			if (!isCredit(card))
				total += card.getMoney();
		}
		return total;
	}

	/**
	 * Debit minus credit over the rows loaded so far.
	 */
	public Double getTotalBalance() {
		return getTotalDebit() - getTotalCredit();
	}

	/**
	 * Null when the list is empty.
	 */
	public CardIndex getlastItem() {
		if (list.size() > 0)
			return list.get(list.size() - 1);
		return null;
	}

	public boolean hasMoreRows() {
		return has_more_rows;
	}

	public void setHasMoreRows(boolean has_more_rows) {
		this.has_more_rows = has_more_rows;
	}

	private static class ViewHolder {
		TextView dateView;
		TextView codeView;
		TextView debitView;
		TextView creditView;
		TextView balanceView;
	}
}
