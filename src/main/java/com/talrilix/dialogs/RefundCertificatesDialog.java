/*
 * Shows a dialog listing refund certificates, loading more rows as the user scrolls to the end,
 * with an add button that opens an order details dialog titled for a refund deposit. The adapter
 * and first load are created in onShow, and the scroll listener keeps starting follow-up
 * RefundCertificatesLoadTask runs from the adapter's last item while more rows exist.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talrilix.R;
import com.talrilix.adapters.RefundCertificatesListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.CustomerDocument;
import com.talrilix.tasks.RefundCertificatesLoadTask;
import com.talrilix.utils.UniRequest;

public class RefundCertificatesDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ListView list = null;
	private Button add = null;

	RefundCertificatesLoadTask refund_load_task = null;
	RefundCertificatesListAdapter adapter = null;
	private MainContentFragment fragment = null;
	
	public RefundCertificatesDialog(Context context, int theme, MainContentFragment fragment) {
		super(context, theme);
		// The dialog is anchored to the bottom right of the screen.
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		this.fragment = fragment;
		
		list = (ListView) findViewById(R.id.list);
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(this);
		list.setOnItemClickListener(this);

		this.setOnShowListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.add:
				// Opens an order details dialog with this dialog's fragment and retitles it for a
				// refund deposit.
				OrderDetailsDialog order_dialog = new OrderDetailsDialog(getContext(), R.layout.order_details_dialog_2, fragment, (short) 5, null);
				order_dialog.setTitle(R.string.refund_deposit);
				order_dialog.show();
				break;
		}
		// The base class click handler runs after the switch for every view.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onShow(DialogInterface arg0) {
		adapter = new RefundCertificatesListAdapter(getContext(), R.id.date_limit, null);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			// A next page is requested only when the last row is visible, no task is running, the
			// list is not empty and the adapter reports more rows; each page resumes after the
			// current last item.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

				if(loadMore && refund_load_task != null && !refund_load_task.isRunning()) {
					if(adapter.getCount() > 0){
						CustomerDocument o =  adapter.getlastItem();
						if(o != null && adapter.hasMoreRows()){
							refund_load_task = new RefundCertificatesLoadTask(getContext(), adapter);
							refund_load_task.setLastItem(o);
							// Follow-up pages pass the current customer's code, while the first
							// load in onShow is started with no arguments.
							refund_load_task.execute(UniRequest.customer.getCode());
						}
					}
				}
			}
		});
		refund_load_task = new RefundCertificatesLoadTask(getContext(), adapter);
		refund_load_task.execute();
	}
}
