/*
 * Shows one customer's contact details, a menu of document and action rows, and a chart comparing
 * this year's and last year's monthly values. Every show of the dialog starts a CustomerLoadTask
 * for the current customer. setDetails fills the contact fields and greys document rows by
 * document type. updateBarGraph and updateLineGraph draw into graphContainer and keep the last
 * arrays, so the chart-type buttons can redraw without loading again. The prev and next buttons
 * move position through the shared CustomerListAdapter and reload. All menu rows share one
 * OnMenuClickListener, which opens a sub-dialog and hides the chart until that sub-dialog is
 * dismissed; the static UniRequest role and access matrix decide which rows are usable.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.CustomerListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.objects.Customer;
import com.talrilix.tasks.CustomerGraphLoadTask;
import com.talrilix.tasks.CustomerLoadTask;
import com.talrilix.utils.ComaxBarGraphUtils;
import com.talrilix.utils.ComaxLineGraphUtils;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart.Type;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The dialog registers itself as its own OnShowListener, so each time it is shown, onShow reloads
 * whatever customer the field holds at that moment.
 */
public class CustomerDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener  {
	/**
	 * These are package-visible so OnMenuClickListener can switch their clickability while a menu
	 * row is active.
	 */
	Button prev = null, next = null;
	private TextView mobile = null,
		telephone = null,
		address = null,
		group = null;
	private TextView graphTitle = null;
	private String string_result_name;
	/**
	 * This is replaced by prev/next navigation before the reload task starts, so later reloads and
	 * sub-dialogs see the new customer.
	 */
	Customer customer = null;
	private ImageButton lineGraph = null;
	private ImageButton barGraph = null;
	
	private LinearLayout revenue_tab = null;
	private LinearLayout payments_tab = null;
	private TextView revenue_text_view = null;
	private TextView payments_text_view = null;
	
	LinearLayout graphContainer = null;
	
	private TableRow meetings = null;
	private TableRow shipping_docs = null;
	private TableRow refund_certificates = null;
	private TableRow invoices = null;
	private TableRow tax_invoices = null;
	private TableRow tax_invoices_return = null;
	private TableRow return_invoices = null;
	private TableRow proposal = null;
	private TableRow new_order = null;
	private TableRow new_invoice = null;
	private TableRow new_return_invoice = null;
	private TableRow existing_orders = null;
	private TableRow price_list = null;
	private TableRow aging_debts = null;
	private TableRow open_invoices = null;
	private TableRow card_index = null;
	private TableRow update = null;
	private TableRow service = null;
	
	MainContentFragment fragment = null;
	/**
	 * The adapter supplies neighbouring customers for prev/next, and it is refreshed after a
	 * submitted customer update.
	 */
	CustomerListAdapter adapter = null;
	
	/**
	 * These hold the arrays last passed to an update method, so toggling bar/line can redraw the
	 * same data. They stay null until the first graph update.
	 */
	private double[] for_prev = null;
	private double[] for_this = null;
	
	/**
	 * This is the index of the shown customer in adapter, valid from 0 to getCount() - 1; prev and
	 * next keep it inside that range.
	 */
	private int position;

	/**
	 * These two layouts are alternatives, and onShow makes exactly one of them visible depending
	 * on PriceUtils.isShowGraph.
	 */
	private LinearLayout graph_layout;
	private LinearLayout graph_layout_img;
	
	/**
	 * Background of each document row as it was before setDetails first greyed anything out.
	 */
	private final Map<View, Drawable.ConstantState> docRowBackgrounds = new HashMap<View, Drawable.ConstantState>();
	// constructor
	public CustomerDetailsDialog(Context context, int theme,
			Customer customer, MainContentFragment fragment, CustomerListAdapter adapter, int pos) {
		// Views are looked up right after this call, so the layout must already be set when
		// ComaxDialog's constructor returns.
		super(context, theme);
		
		this.customer = customer;
		this.fragment = fragment;
		this.adapter = adapter;
		this.position = pos;
		
		super.setLeftTopMargins(68, 17);
		
		prev = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		
		mobile = (TextView) findViewById(R.id.mobile);
		graphTitle = (TextView) findViewById(R.id.graphTitle);
		
		telephone = (TextView) findViewById(R.id.telephone);
		address = (TextView) findViewById(R.id.address);
		group = (TextView) findViewById(R.id.group);
		
		lineGraph = (ImageButton) findViewById(R.id.lineGraph);
		barGraph = (ImageButton) findViewById(R.id.barGraph);
		
		graph_layout = (LinearLayout) findViewById(R.id.graph_layout);
		graph_layout_img = (LinearLayout) findViewById(R.id.graph_layout_img);
		
		revenue_tab = (LinearLayout) findViewById(R.id.revenue_tab);
		revenue_text_view = (TextView) findViewById(R.id.revenue_text_view);
		
		payments_tab = (LinearLayout) findViewById(R.id.payments_tab);
		payments_text_view = (TextView) findViewById(R.id.payments_text_view);
		
		// The revenue tab starts as the selected one, shown with white text, and the payments tab
		// starts with dark grey text.
		revenue_tab.setActivated(true);
		revenue_text_view.setTextColor(Color.WHITE);
		
		payments_tab.setActivated(false);
		payments_text_view.setTextColor(Color.DKGRAY);
		
		graphContainer = (LinearLayout) findViewById(R.id.firstGraph);
		
		prev.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
		
		meetings = (TableRow) findViewById(R.id.meetings);
		shipping_docs = (TableRow) findViewById(R.id.shipping_docs);
		refund_certificates = (TableRow) findViewById(R.id.refund_certificates);
		invoices = (TableRow) findViewById(R.id.invoices);
		tax_invoices = (TableRow) findViewById(R.id.tax_invoices);
		tax_invoices_return = (TableRow) findViewById(R.id.tax_invoices_return);
		return_invoices = (TableRow) findViewById(R.id.return_invoices);
		proposal = (TableRow) findViewById(R.id.proposal);
		new_order = (TableRow) findViewById(R.id.new_order);
		new_invoice = (TableRow) findViewById(R.id.new_invoice);
		new_return_invoice = (TableRow) findViewById(R.id.new_return_invoice);
		existing_orders = (TableRow) findViewById(R.id.existing_orders);
		price_list = (TableRow) findViewById(R.id.price_list);
		aging_debts = (TableRow) findViewById(R.id.aging_debts);
		open_invoices = (TableRow) findViewById(R.id.open_invoices);
		card_index = (TableRow) findViewById(R.id.card_index);
		update = (TableRow) findViewById(R.id.update);
		service = (TableRow) findViewById(R.id.service);
		
		lineGraph.setOnClickListener(this);
		barGraph.setOnClickListener(this);
		revenue_tab.setOnClickListener(this);
		payments_tab.setOnClickListener(this);
		
		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		
		// A single listener instance serves every row, so its last field tracks the active row
		// across all of them.
		OnMenuClickListener l = new OnMenuClickListener(this);
		
		meetings.setOnClickListener(l);
		shipping_docs.setOnClickListener(l);
		refund_certificates.setOnClickListener(l);
		invoices.setOnClickListener(l);
		tax_invoices.setOnClickListener(l);
		tax_invoices_return.setOnClickListener(l);
		return_invoices.setOnClickListener(l);
		proposal.setOnClickListener(l);
		new_order.setOnClickListener(l);
		new_invoice.setOnClickListener(l);
		new_return_invoice.setOnClickListener(l);
		existing_orders.setOnClickListener(l);
		price_list.setOnClickListener(l);
		aging_debts.setOnClickListener(l);
		open_invoices.setOnClickListener(l);
		card_index.setOnClickListener(l);
		update.setOnClickListener(l);
		service.setOnClickListener(l);
		
		// The contact fields stay hidden until setDetails makes them visible and fills them.
		mobile.setVisibility(View.GONE);
		telephone.setVisibility(View.GONE);
		address.setVisibility(View.GONE);
		group.setVisibility(View.GONE);
			
		// role 2 has access to every menu entry
		if(UniRequest.role != 2)
		{
			// Each flag in access[1] gates one row by index. The row is disabled, and the
			// recursive pass also greys its children. setDetails re-reads the same indices for its
			// eight document rows, so a change to a mapping here must be made there too.
			if(!UniRequest.access[1][1])
			{
				meetings.setEnabled(false);
				disableEnableControls(false, meetings);				
			}
			if(!UniRequest.access[1][2]){
				new_order.setEnabled(false);		
				disableEnableControls(false, new_order);
			}
			if(!UniRequest.access[1][3]){
				new_invoice.setEnabled(false);		
				disableEnableControls(false, new_invoice);
			}
			if(!UniRequest.access[1][4]){
				existing_orders.setEnabled(false);
				disableEnableControls(false, existing_orders);
			}
			if(!UniRequest.access[1][5])
			{
				price_list.setEnabled(false);		
				disableEnableControls(false, price_list);
			}
			if(!UniRequest.access[1][6])
			{
				aging_debts.setEnabled(false);
				disableEnableControls(false, aging_debts);
				}
			if(!UniRequest.access[1][7])
			{
				open_invoices.setEnabled(false);
				disableEnableControls(false, open_invoices);
				}
			if(!UniRequest.access[1][8])
			{
				card_index.setEnabled(false);
				disableEnableControls(false, card_index);
				}
			if(!UniRequest.access[1][9])
			{
				update.setEnabled(false);
				disableEnableControls(false, update);
				}
			if(!UniRequest.access[1][10])
			{
				proposal.setEnabled(false);
				disableEnableControls(false, proposal);
				}
			if(!UniRequest.access[1][11])
			{
				return_invoices.setEnabled(false);
				disableEnableControls(false, return_invoices);
				}
			if(!UniRequest.access[1][12])
			{
				shipping_docs.setEnabled(false);
				disableEnableControls(false, shipping_docs);
				}
			if(!UniRequest.access[1][13])
			{
				refund_certificates.setEnabled(false);
				disableEnableControls(false, refund_certificates);
				}
			if(!UniRequest.access[1][14])
			{
				invoices.setEnabled(false);
				disableEnableControls(false, invoices);
				}
			if(!UniRequest.access[1][15])
			{
				new_return_invoice.setEnabled(false);
				disableEnableControls(false, new_return_invoice);
				}
			if(!UniRequest.access[1][16])
			{ 
				tax_invoices.setEnabled(false);
				disableEnableControls(false, tax_invoices);
				}
			// The service row is the only one gated by row 5 of the access matrix rather than row
			// 1.
			if(!UniRequest.access[5][0])
			{
				service.setEnabled(false);
				disableEnableControls(false, service);
				}
			if(!UniRequest.access[1][17])
			{
				tax_invoices_return.setEnabled(false);
				disableEnableControls(false, tax_invoices_return);
				}
		}
		
		// From here on, every show() call runs onShow, which picks the graph layout and starts the
		// customer load.
		this.setOnShowListener(this);
		
		// Darkens the button background while it is pressed and clears the tint on release. Every
		// branch returns false, which leaves the event unconsumed so the click listener still
		// fires. Actions other than down, up and cancel skip the redraw.
		lineGraph.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	 Drawable background = v.getBackground();
		             background.setColorFilter(Color.parseColor("#66000000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		             break;
		        }
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		            v.getBackground().clearColorFilter();
		            break;
		        default:
		            return false;
		        }
		        v.invalidate();
		        return false;
		    }
		});
		
		// This gives the same pressed-state tint as the lineGraph listener, and it likewise
		// returns false so the click still reaches onClick.
		barGraph.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	 Drawable background = v.getBackground();
		             background.setColorFilter(Color.parseColor("#66000000"), android.graphics.PorterDuff.Mode.SRC_ATOP);
		             break;	
		        }
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		            v.getBackground().clearColorFilter();
		            break;
		        default:
		            return false;
		        }
		        v.invalidate();
		        return false;
		    }
		});
	}
	
	/**
	 * Restores a document row's original background and its access-based enabled state.
	 */
	private void restoreDocRow(TableRow row, boolean allowed) {
		// The background is captured only on the first call for a row. setDetails calls this
		// before its switch, so the cache holds the layout's background and not a greyed colour.
		if (!docRowBackgrounds.containsKey(row)) {
			Drawable bg = row.getBackground();
			docRowBackgrounds.put(row, bg == null ? null : bg.getConstantState());
		}
		Drawable.ConstantState state = docRowBackgrounds.get(row);
		// Building a new drawable from the constant state gives each restore its own instance. A
		// row that had no background gets none back.
		row.setBackgroundDrawable(state == null ? null : state.newDrawable(getContext().getResources()));
		// Role 2 always re-enables the row. Only the row itself is set here; its children keep
		// whatever state the constructor gave them.
		row.setEnabled(UniRequest.role == 2 || allowed);
	}
	
	/**
	 * Set the enabled state of all children, recursively
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg){
	    // This recurses depth-first, so rows nested inside layouts are reached at any depth.
	    for (int i = 0; i < vg.getChildCount(); i++){
	        View child = vg.getChildAt(i);
	        child.setEnabled(enable);
	        if (child instanceof ViewGroup){
	        	disableEnableControls(enable, (ViewGroup)child);
	        }
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.barGraph:
			barGraph.setBackgroundResource(R.drawable.parts_graphic_selected);
			lineGraph.setBackgroundResource(R.drawable.parts_chart_unselected);
			
			// Before any graph data arrives, for_prev is null and the redraw throws. The exception
			// is caught and printed, and the preference below is still saved.
			try {
				updateBarGraph(for_prev, for_this);				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// commit writes synchronously. setDetails reads this key back to decide which chart
			// button is shown as selected.
			SharedPreferences.Editor ed1 = PreferenceManager.getDefaultSharedPreferences(super.context).edit();
			ed1.putBoolean("lineGraph", false);
			ed1.commit();
			break;
		case R.id.lineGraph:
			lineGraph.setBackgroundResource(R.drawable.parts_chart_selected);
			barGraph.setBackgroundResource(R.drawable.parts_graphic_unselected);
			
			try {
				updateLineGraph(for_prev, for_this);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(super.context).edit();
			ed.putBoolean("lineGraph", true);
			ed.commit();
			break;
		case R.id.next:
			// With 5 items and position 4, 5 - 1 <= 4 holds, so the toast shows and position stays
			// at the last index.
			if(adapter.getCount() - 1 <= position) {
				Toast.makeText(getContext(), getContext().getString(R.string.last_item), Toast.LENGTH_SHORT).show();
			}
			else {
				position++;
				
				// The customer field is swapped before the task runs, so the task and any later
				// menu sub-dialog use the new customer.
				customer = (Customer) adapter.getItem(position);
				
				// The arguments match onShow's load: code, name and the literal "item".
				new CustomerLoadTask(getContext(), this, null)
				.execute(new String[] {customer.getCode(), customer.getName(), "item"});
			}
			break;
		case R.id.prev:
			// At position 0 the toast shows and the index never goes negative.
			if(0 >= position) {
				Toast.makeText(getContext(), getContext().getString(R.string.first_item), Toast.LENGTH_SHORT).show();
			}
			else {
				position--;
				
				customer = (Customer) adapter.getItem(position);
			
				new CustomerLoadTask(getContext(), this, null)
				.execute(new String[] {customer.getCode(), customer.getName(), "item"});
			}
			break;
		}
		// Every click reaches ComaxDialog.onClick, including the revenue and payments tabs, which
		// this switch does not handle.
		super.onClick(v);
	}
	
	/**
	 * Class that listen menu clicks
	 */
	public class OnMenuClickListener implements DialogInterface.OnDismissListener, View.OnClickListener {
		
		CustomerDetailsDialog customerDialog = null;
		
		/**
		 * This is the row whose sub-dialog is open, or null when none is; onDismiss resets it to
		 * null.
		 */
		private View last = null;
		
		/**
		 * Constructor
		 */
		protected OnMenuClickListener(CustomerDetailsDialog customerDialog) {
			this.customerDialog = customerDialog;
			last = null;
		}
		
		@Override
		public void onClick(View view) {
			// The clicked row is marked active and made unclickable, and navigation is blocked
			// while its sub-dialog opens.
			if(view != null) {
				view.setActivated(true);
				view.setClickable(false);
				
				customerDialog.prev.setClickable(false); 
				customerDialog.next.setClickable(false);
			}
			
			// The previously active row is released, and prev/next are made clickable again.
			if(last != null) {
				last.setActivated(false);
				last.setClickable(true);
				
				customerDialog.prev.setClickable(true);
				customerDialog.next.setClickable(true);
			}
			
			// This re-applies the clicked row's state, because the block above would have undone
			// it when view is the same row as last.
			if(view != null) {
				view.setActivated(true);
				view.setClickable(false);
			}
			
			// Clicking the already active row opens nothing a second time.
			if(view != null && !view.equals(last)) {
				switch(view.getId()) {
				//meetings
				case R.id.meetings:

					// Each sub-dialog gets this listener as its dismiss listener, so closing it
					// runs onDismiss and clears the active row.
					MeetingsDialog dialog = new MeetingsDialog(customerDialog.getContext(), R.layout.meetings_dialog, customerDialog.customer, customerDialog.fragment);	
					dialog.setOnDismissListener(this);
					dialog.show();
					break;
					
				//shipping documents
				case R.id.shipping_docs:
		
					// Several rows reuse ShippingDocumentsDialog. Only the code string, the short
					// argument and the title differ between them.
					ShippingDocumentsDialog shippingDocumentsDialog = new ShippingDocumentsDialog(customerDialog.getContext(), R.layout.shipping_documents_dialog, customerDialog.fragment, "670", (short) 4);
					shippingDocumentsDialog.setOnDismissListener(this);
					
					shippingDocumentsDialog.setTitle(R.string.delivery_notes);
					shippingDocumentsDialog.show();
					break;
					
				//refunds certificates
				case R.id.refund_certificates:

					ShippingDocumentsDialog al = new ShippingDocumentsDialog(customerDialog.getContext(), R.layout.shipping_documents_dialog, customerDialog.fragment, "671", (short) 5);
					al.setOnDismissListener(this);
					
					al.setTitle(R.string.refunds_certificates);
					al.show();
					break;
					
				//invoices
				case R.id.invoices:

					ShippingDocumentsDialog srl = new ShippingDocumentsDialog(customerDialog.getContext(), R.layout.shipping_documents_dialog, customerDialog.fragment, "650", (short) 2);
					srl.setOnDismissListener(this);
					
					srl.setTitle(R.string.invoices);
					srl.show();
					break;
					
				//tax invoices
				case R.id.tax_invoices:
					
					ShippingDocumentsDialog sslr = new ShippingDocumentsDialog(customerDialog.getContext(), R.layout.shipping_documents_dialog, customerDialog.fragment, "652", (short) 10);
					sslr.setOnDismissListener(this);
					
					sslr.setTitle(R.string.tax_invoices);
					sslr.show();
					break;
					
				//tax invoices return
				case R.id.tax_invoices_return:
					
					// Tax invoice returns use their own dialog, built from the layout id alone,
					// with no fragment argument.
					TaxInvoiceReturnDialog asdf = new TaxInvoiceReturnDialog(customerDialog.getContext(), R.layout.tax_invoice_return_dialog);
					asdf.setOnDismissListener(this);
					
					asdf.setTitle(R.string.tax_invoices_return);
					asdf.show();
					break;
					
				//return invoices
				case R.id.return_invoices:
					
					ShippingDocumentsDialog aslr = new ShippingDocumentsDialog(customerDialog.getContext(), R.layout.shipping_documents_dialog, customerDialog.fragment, "651", (short) 7);
					aslr.setOnDismissListener(this);
					
					aslr.setTitle(R.string.return_invoices);
					aslr.show();
					break;
					
				//proposal
				case R.id.proposal:
			
					ExistingOrdersDialog lr = new ExistingOrdersDialog(customerDialog.getContext(), R.layout.existing_orders_dialog, customerDialog.fragment, 612);
					lr.setOnDismissListener(this);
					lr.show();
					lr.setOnDismissListener(this);
					
					lr.setTitle(R.string.proposal);
					lr.show();
					break;
					
				//new order
				case R.id.new_order:
			
					// A new order uses the short constructor. The new invoice and new return
					// invoice rows pass a short type and a null extra argument.
					OrderDetailsDialog asd = new OrderDetailsDialog(customerDialog.getContext(), R.layout.order_details_dialog_2, customerDialog.fragment);
					asd.setOnDismissListener(this);
					
					asd.show();
					break;
					
				//new invoice
				case R.id.new_invoice:
						
					OrderDetailsDialog Adsf = new OrderDetailsDialog(customerDialog.getContext(), R.layout.order_details_dialog_2, customerDialog.fragment, (short) 2, null);
					Adsf.setOnDismissListener(this);
					
					Adsf.show();
					break;
					
				//new return invoice
				case R.id.new_return_invoice:
						
					OrderDetailsDialog Asdf = new OrderDetailsDialog(customerDialog.getContext(), R.layout.order_details_dialog_2, customerDialog.fragment, (short) 7, null);
					Asdf.setOnDismissListener(this);
					
					Asdf.show();
					break;
					
				//existing orders
				case R.id.existing_orders:
			
					ExistingOrdersDialog asdfg = new ExistingOrdersDialog(customerDialog.getContext(), R.layout.existing_orders_dialog, customerDialog.fragment, 616);
					asdfg.setOnDismissListener(this);
					asdfg.show();
					break;
					
				//price list
				case R.id.price_list:
			
					PriceListDialog plDialog = new PriceListDialog(customerDialog.getContext(), R.layout.price_list_dialog);	
					plDialog.setOnDismissListener(this);
					plDialog.show();
					break;
					
				//aging debts
				case R.id.aging_debts:
	
					AgingDebtsDialog qwer = new AgingDebtsDialog(customerDialog.getContext(), R.layout.aging_debts_dialog);
					qwer.setOnDismissListener(this);
					qwer.show();
					break;
				
				//open invoices
				case R.id.open_invoices:
					
					OpenInvoicesDialog oDialog = new OpenInvoicesDialog(customerDialog.getContext(), R.layout.dialog_open_invoices);		
					// Open invoices is given the dialog's current customer explicitly before it is
					// shown.
					oDialog.setSelectedCustomer(customerDialog.customer);	
					oDialog.setOnDismissListener(this);
					oDialog.show();
					break;
				
				//card index
				case R.id.card_index:
				
					CardIndexDialog lDialog = new CardIndexDialog(customerDialog.getContext(), R.layout.card_index_dialog);
					lDialog.setOnDismissListener(this);
					lDialog.show();
					break;
					
				//update
				case R.id.update:
					
					// This is the only sub-dialog that onDismiss inspects. A submitted update
					// triggers a reload.
					CustomerUpdateDialog dfdg = new CustomerUpdateDialog(customerDialog.getContext(), R.layout.customer_update_dialog_2, (short) 1, true, null);
					dfdg.setTitle(customerDialog.getContext().getString(R.string.update_title));
					dfdg.setOnDismissListener(this);
					dfdg.show();
					break;
				
				//service
				case R.id.service:
					ServiceListDialog sDialog = new ServiceListDialog(customerDialog.getContext(), customerDialog.fragment);	
					sDialog.setOnDismissListener(this);
					sDialog.show();
					break;
					
				// For an unrecognised row id, the row is recorded as active but no sub-dialog
				// opens and the chart stays visible.
				default:
					last = view;
					return;
				}
				
				// The chart is hidden while a sub-dialog is open and made visible again in
				// onDismiss.
				customerDialog.graphContainer.setVisibility(View.INVISIBLE);
			}
			
			last = view;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// With a null view only the release block runs. It deactivates the last row,
			// re-enables prev/next, and then sets last to null.
			onClick(null);

			customerDialog.graphContainer.setVisibility(View.VISIBLE);
			
			// After a submitted update, onShow reloads the customer and the list is refreshed so
			// the edited values appear in both places.
			if(dialog instanceof CustomerUpdateDialog) {
				if(((CustomerUpdateDialog) dialog).isSubmited()) {	
					customerDialog.onShow(dialog);
					
					if(customerDialog.adapter != null) {
						customerDialog.adapter.refresh();
					}
				}
			}
		}
	}
	
	@Override
	public void onShow(final DialogInterface dialog) {
		
		// When isShowGraph is true, the image layout is shown and the chart layout is hidden; when
		// it is false, the reverse.
		if (PriceUtils.isShowGraph){
			graph_layout.setVisibility(View.GONE);
			graph_layout_img.setVisibility(View.VISIBLE);
		} else {
			graph_layout.setVisibility(View.VISIBLE);
			graph_layout_img.setVisibility(View.GONE);
		}
		
		// A reload runs on every show, including the manual call from onDismiss after a customer
		// update.
		new CustomerLoadTask(getContext(), this, null)
		.execute(new String[] {customer.getCode(), customer.getName(), "item"});
	}
	
	public void proceedToGraphLoadTask() {
		// When isShowGraph is set, the chart layout is hidden, so no graph data is requested and
		// the method does nothing.
		if (!PriceUtils.isShowGraph)
			new CustomerGraphLoadTask(context, this, null)
			.execute(new String[]{customer.getCode()});
	}
	
	/**
	 * Set current customer
	 */
	public void setCustomer(Customer customer) {
		// This only replaces the field. The new customer is loaded on the next show or navigation.
		this.customer = customer;
	}
	
	/**
	 * Update all details for this customer
	 */
	public void setDetails(String title, String mobile, String telephone,
			String address, String group) {
		this.mobile.setVisibility(View.VISIBLE);
		this.telephone.setVisibility(View.VISIBLE);
		this.address.setVisibility(View.VISIBLE);
		this.group.setVisibility(View.VISIBLE);
		
		// The title goes to the application-wide instance as well as the dialog title.
		ComaxApplication.getInstance().setCustomerTitle(title);
		setTitle(title);
		this.mobile.setText(mobile);
		this.telephone.setText(telephone);
		this.address.setText(address);
		this.group.setText(group);
		
		// restore the rows greyed out for a previous customer
		restoreDocRow(refund_certificates, UniRequest.access[1][13]);
		restoreDocRow(shipping_docs, UniRequest.access[1][12]);
		restoreDocRow(tax_invoices, UniRequest.access[1][16]);
		restoreDocRow(tax_invoices_return, UniRequest.access[1][17]);
		restoreDocRow(invoices, UniRequest.access[1][14]);
		restoreDocRow(return_invoices, UniRequest.access[1][11]);
		restoreDocRow(new_invoice, UniRequest.access[1][3]);
		restoreDocRow(new_return_invoice, UniRequest.access[1][15]);
		
		// grey out the document types that do not apply to this customer
		switch(UniRequest.customer.getSwDocType())
		{
		// Document types 1, 2 and 3 each grey a different subset of the eight rows restored above,
		// and any other value leaves them as restored. The type is read from UniRequest.customer,
		// not from this dialog's customer field.
		case 1 :
			refund_certificates.setEnabled(false);
			// setBackgroundColor replaces the row's drawable, which is why restoreDocRow keeps the
			// original for the next customer.
			refund_certificates.setBackgroundColor(Color.parseColor("#dbdbdb"));
			shipping_docs.setEnabled(false);
			shipping_docs.setBackgroundColor(Color.parseColor("#dbdbdb"));
			tax_invoices.setEnabled(false);
			tax_invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
			tax_invoices_return.setEnabled(false);
			tax_invoices_return.setBackgroundColor(Color.parseColor("#dbdbdb"));
			break;
		case 2 :
			invoices.setEnabled(false);
			invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
			tax_invoices.setEnabled(false);
			tax_invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
			tax_invoices_return.setEnabled(false);
			tax_invoices_return.setBackgroundColor(Color.parseColor("#dbdbdb"));
			return_invoices.setEnabled(false);
			return_invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
			new_invoice.setEnabled(false);
			new_invoice.setBackgroundColor(Color.parseColor("#dbdbdb"));
			new_return_invoice.setEnabled(false);
			new_return_invoice.setBackgroundColor(Color.parseColor("#dbdbdb"));
			break;
		case 3 :
			refund_certificates.setEnabled(false);
			refund_certificates.setBackgroundColor(Color.parseColor("#dbdbdb"));
			shipping_docs.setEnabled(false);
			shipping_docs.setBackgroundColor(Color.parseColor("#dbdbdb"));
			return_invoices.setEnabled(false);
			return_invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
			invoices.setEnabled(false);
			invoices.setBackgroundColor(Color.parseColor("#dbdbdb"));
			new_invoice.setEnabled(false);
			new_invoice.setBackgroundColor(Color.parseColor("#dbdbdb"));
			new_return_invoice.setEnabled(false);
			new_return_invoice.setBackgroundColor(Color.parseColor("#dbdbdb"));
			break;
		}
		
		// When the key is absent the default is false, so the bar chart button shows as selected.
		if(PreferenceManager.getDefaultSharedPreferences(super.context).getBoolean("lineGraph", false) == true) {
			barGraph.setBackgroundResource(R.drawable.parts_graphic_unselected);
			lineGraph.setBackgroundResource(R.drawable.parts_chart_selected);
		}
		else {
			barGraph.setBackgroundResource(R.drawable.parts_graphic_selected);
			lineGraph.setBackgroundResource(R.drawable.parts_chart_unselected);
		}
	}
	
	/**
	 * Set title of graph
	 * @param resId string resource of the title
	 */
	public void setStringResultName(int resId) {
		// The string is resolved once here and reused as the title by both graph update methods.
		// It must be set before they run.
		this.string_result_name = getContext().getString(resId);
	}
	
	/**
	 * Update bar graph
	 * @param for_prev monthly values of the previous year
	 * @param for_this monthly values of the current year
	 */
	public void updateBarGraph(double[] for_prev, double[] for_this) {
		// The arrays are stored before drawing so the line/bar toggle in onClick can redraw the
		// same data.
		this.for_prev = for_prev;
		this.for_this = for_this;
		
		// The previous chart view is removed, so the container only ever holds the newest chart.
		graphContainer.removeAllViews();
		
		Calendar calendar = Calendar.getInstance();
		
		// There is one colour per series, in the same order as sLegend and values: previous year
		// first, then the current year.
		int[] compColor = {
				Color.parseColor("#5fac5e"),
				Color.parseColor("#d6ab16")
		};
		int bgColor = Color.parseColor("#eeeeee");
		int axesColor = Color.parseColor("#000000");
		int textColor = Color.parseColor("#000000");
		
		XYMultipleSeriesRenderer renderer = ComaxBarGraphUtils.buildBarRenderer(compColor, bgColor);
		renderer.setOrientation(Orientation.HORIZONTAL);
		
		String[] sLegend = new String[2];
		// The legend years come from the device clock at draw time. Last year's label is the
		// current year minus one.
		sLegend[0] = String.valueOf(calendar.get(Calendar.YEAR) -1);
		sLegend[1] = String.valueOf(calendar.get(Calendar.YEAR));
		
		List<double[]> values = new ArrayList<double[]>();
		values.add(for_prev);
		values.add(for_this);
		
		// Both bounds start at 0, so the axis always includes zero. The loop reads indices 0 to
		// 11, so each array needs at least 12 entries.
		double minY = 0;
		double maxY = 0;
		for(int i = 0; i < 12; i++){
			if(for_prev[i] < minY){
				minY = for_prev[i];
			}
			if(for_this[i] < minY){
				minY = for_this[i];
			}
			
			if(for_prev[i] > maxY){
				maxY = for_prev[i];
			}
			if(for_this[i] > maxY){
				maxY = for_this[i];
			}
		}
		
		graphTitle.setText(string_result_name);
		
		// Each Y bound is padded by an eighth of itself. With a maximum of 800 and a minimum of
		// -160, the range is -180 to 900, and all-zero data leaves both bounds at 0. An X range of
		// 0.5 to 12.5 puts months 1 to 12 on whole numbers with half-unit margins.
		ComaxBarGraphUtils.setChartSettings(renderer, null, getContext().getString(R.string.Month),
				getContext().getString(R.string.sl), 0.5, 12.5, minY + minY/8, maxY+ maxY/8, axesColor, textColor);
		// Zero numeric X labels means only the month text labels added at x = 1 to 12 appear.
		renderer.setXLabels(0);
		renderer.setYLabels(1);
		renderer.addXTextLabel(1, getContext().getString(R.string.short_jan));
		renderer.addXTextLabel(2, getContext().getString(R.string.short_feb));
		renderer.addXTextLabel(3, getContext().getString(R.string.short_mar));
		renderer.addXTextLabel(4, getContext().getString(R.string.short_apr));
		renderer.addXTextLabel(5, getContext().getString(R.string.short_may));
		renderer.addXTextLabel(6, getContext().getString(R.string.short_jun));
		renderer.addXTextLabel(7, getContext().getString(R.string.short_jul));
		renderer.addXTextLabel(8, getContext().getString(R.string.short_aug));
		renderer.addXTextLabel(9, getContext().getString(R.string.short_sep));
		renderer.addXTextLabel(10, getContext().getString(R.string.short_oct));
		renderer.addXTextLabel(11, getContext().getString(R.string.short_nov));
		renderer.addXTextLabel(12, getContext().getString(R.string.short_dec));
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		
		// The cast relies on buildBarRenderer having added XYSeriesRenderer instances. Each series
		// then prints its value on every bar.
		for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
		      SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
		      XYSeriesRenderer d = (XYSeriesRenderer)r;
		      d.setDisplayChartValues(true);
		}

		renderer.setGridColor(Color.parseColor("#AA000000"));
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		
		// The dataset pairs each legend entry with the array at the same index in values.
		GraphicalView barChartGraph = ChartFactory.getBarChartView(getContext(),
		    ComaxBarGraphUtils.buildBarDataset(sLegend, values), renderer, Type.DEFAULT);
		    
		graphContainer.addView(barChartGraph);
	}
	
	/**
	 * Update line graph
	 * @param for_prev monthly values of the previous year
	 * @param for_this monthly values of the current year
	 */
	public void updateLineGraph(double[] for_prev, double[] for_this) {
		// As with the bar chart, the arrays are kept so a chart-type toggle can redraw without
		// reloading.
		this.for_prev = for_prev;
		this.for_this = for_this;
		
		graphContainer.removeAllViews();
		
		Calendar calendar = Calendar.getInstance();
		
		int[] compColor = {
				Color.parseColor("#5fac5e"),
				Color.parseColor("#d6ab16")
		};
		int bgColor = Color.parseColor("#eeeeee");
		int axesColor = Color.parseColor("#000000");
		int textColor = Color.parseColor("#000000");
		
		// This method follows updateBarGraph step by step. Only the renderer and dataset builders,
		// the line width and the chart factory call differ.
		XYMultipleSeriesRenderer renderer = ComaxLineGraphUtils.buildLineRenderer(compColor, bgColor);
		renderer.setOrientation(Orientation.HORIZONTAL);
		
		String[] sLegend = new String[2];
		sLegend[0] = String.valueOf(calendar.get(Calendar.YEAR) - 1);
		sLegend[1] = String.valueOf(calendar.get(Calendar.YEAR));
		
		List<double[]> values = new ArrayList<double[]>();
		values.add(for_prev);
		values.add(for_this);
		
		double minY = 0;
		double maxY = 0;
		// The same 12-entry requirement and zero-anchored bounds apply as in updateBarGraph.
		for(int i = 0; i < 12; i++){
			if(for_prev[i] < minY){
				minY = for_prev[i];
			}
			if(for_this[i] < minY){
				minY = for_this[i];
			}
			
			if(for_prev[i] > maxY){
				maxY = for_prev[i];
			}
			if(for_this[i] > maxY){
				maxY = for_this[i];
			}
		}
		
		graphTitle.setText(string_result_name);
		
		// The padding is the same as the bar chart's, so switching chart type keeps the Y range
		// unchanged.
		ComaxLineGraphUtils.setChartSettings(renderer, null, getContext().getString(R.string.Month),
				getContext().getString(R.string.sl), 0.5, 12.5, minY + minY/8, maxY+ maxY/8, axesColor, textColor);
		renderer.setXLabels(0);
		renderer.setYLabels(1);
		renderer.addXTextLabel(1, getContext().getString(R.string.short_jan));
		renderer.addXTextLabel(2, getContext().getString(R.string.short_feb));
		renderer.addXTextLabel(3, getContext().getString(R.string.short_mar));
		renderer.addXTextLabel(4, getContext().getString(R.string.short_apr));
		renderer.addXTextLabel(5, getContext().getString(R.string.short_may));
		renderer.addXTextLabel(6, getContext().getString(R.string.short_jun));
		renderer.addXTextLabel(7, getContext().getString(R.string.short_jul));
		renderer.addXTextLabel(8, getContext().getString(R.string.short_aug));
		renderer.addXTextLabel(9, getContext().getString(R.string.short_sep));
		renderer.addXTextLabel(10, getContext().getString(R.string.short_oct));
		renderer.addXTextLabel(11, getContext().getString(R.string.short_nov));
		renderer.addXTextLabel(12, getContext().getString(R.string.short_dec));
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		
		// Every series gets value labels and a 5-pixel line width.
		for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
		      SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
		      XYSeriesRenderer d = (XYSeriesRenderer)r;
		      d.setDisplayChartValues(true);
		      d.setLineWidth(5.0f);
		}

		renderer.setGridColor(Color.parseColor("#AA000000"));
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		
		// The final 0.2f is the cubic smoothing factor for the curved line through the monthly
		// points.
		GraphicalView lineChartGraph = ChartFactory.getCubeLineChartView(getContext(),
		    ComaxLineGraphUtils.buildLineDataset(sLegend, values), renderer, 0.2f);
		    
		graphContainer.addView(lineChartGraph);
	}
}
