/*
 * Shows sales totals for one selected date at four levels (that day, its week, its month and its
 * year) as a fixed four-row list. The calendar field is the shared state: the date picker writes
 * it, while loadSalesByDay and the row-click handler read it. onShow must call initUI before
 * loadSalesByDay, because the request's success callback hands the result to the adapter that
 * initUI creates. Tapping a row opens a SaleByStoreDialog for the same date, with the period that
 * matches the row.
 */
package com.talrilix.dialogs.sales;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.manager.ComaxApiManager.DateViewType;
import com.talrilix.objects.SalesByDayDetails;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SaleByDateDialog extends ComaxDialog implements DialogInterface.OnShowListener,
OnItemClickListener{

	/**
	 * Holds the selected date and starts at the current moment; only the picker callback changes
	 * it.
	 */
	Calendar calendar = Calendar.getInstance();
	private DatePickerDialog mDatePickerDialog;
	private ListView 	mListView;
	private TextView 	mTitleTV;	
	private Button 		mDateBT;
	
	/**
	 * Created in initUI, so it stays null until onShow has run; loadSalesByDay's success callback
	 * dereferences it.
	 */
	SaleByDateAdapter adapter;
	
	public SaleByDateDialog(Context context) {
		super(context, R.layout.sale_by_date_dialog);		
		super.setLeftTopMargins(327, 12);
		
		// View lookup and the first data load are deferred to onShow, when the dialog's content
		// view exists.
		setOnShowListener(this);
		
	}

	private void initUI(){
		mListView = (ListView) findViewById(R.id.list_view);
		mTitleTV = (TextView) findViewById(R.id.title_text_view);
		mDateBT = (Button) findViewById(R.id.choose_date_button);
		
		mDateBT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDatePickerDialog();
			}
		});
		mTitleTV.setText(context.getResources().getString(R.string.sale_by_date_title));

		// Starts with an empty SalesByDayDetails, so all four rows render with blank values before
		// the first response arrives.
		adapter = new SaleByDateAdapter(getContext(), new SalesByDayDetails(), calendar.getTime());
		
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Renders exactly four rows from one SalesByDayDetails and one date: row 0 uses the day
	 * getters, row 1 the _w getters, row 2 the _m getters and row 3 the _y getters, and each row
	 * labels the date at the matching granularity.
	 */
	public static class SaleByDateAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private SalesByDayDetails mDataModel;
		private Date mDate;
		
		/**
		 * One formatter is shared across rows, and getView applies the row's pattern before every
		 * format call, so a pattern set for one row never affects the next.
		 */
		@SuppressLint("SimpleDateFormat")
		private SimpleDateFormat mDateFormat = new SimpleDateFormat();
		
		public SaleByDateAdapter(Context context, SalesByDayDetails pDataModel, Date pDate ){
			mContext = context;
			mInflater = LayoutInflater.from(context);
        	mDataModel = pDataModel;
        	mDate = pDate;
		}
		
		/**
		 * The arguments run total, card, cash, check, and getView passes its formatted strings in
		 * that order.
		 */
		private void bindTagValue(Tag tag, String pTotal, String pCach, String pCachE, String pCachC){
			tag.totalView.setText(pTotal);
			tag.cardView.setText(pCach);
			tag.cashView.setText(pCachE);
			tag.checkView.setText(pCachC);
		}
		
		@Override
		public int getCount() {
			// Fixed at four to match the cases in getView and the positions handled by
			// onItemClick.
			return 4;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Tag tag;
        	
        	// Inflates and caches the five TextViews only for a new row view; recycled views reuse
        	// the Tag that was stored on them.
        	if(convertView==null){
        		convertView = mInflater.inflate(R.layout.list_item_sale, null);
        		tag = new Tag();
        		
        		tag.dateView = (TextView) convertView.findViewById(R.id.date_text_view);
        		tag.totalView = (TextView) convertView.findViewById(R.id.total_text_view);
        		tag.cardView = (TextView) convertView.findViewById(R.id.card_text_view);
        		tag.checkView = (TextView) convertView.findViewById(R.id.check_text_view);
        		tag.cashView = (TextView) convertView.findViewById(R.id.cash_view);
        		
        		convertView.setTag(tag);
        		
        	}else{
        		tag = (Tag)convertView.getTag();
        	}
        	
        	// These stay null when mDataModel is null or the position falls to the default case,
        	// and Formatter then receives null.
        	Double total = null;
        	Double card = 	null;
        	Double check = 	null;
        	Double cash = 	null;
        	
        	switch (position) {
			case 0:
					
	        		mDateFormat.applyPattern("dd/MM/yyyy");
	        		tag.dateView.setText(mDateFormat.format(mDate));
	        		
	        		if(mDataModel!=null){
						total = mDataModel.getTotalSales();
						card = mDataModel.getTotalCard();
		        		check = mDataModel.getTotalCheck();
		        		cash = mDataModel.getTotalCash();
	        		}
					
				break;
			case 1:
				
					// The "w" pattern yields only the week-of-year number, which is inserted into
					// the week title resource.
					mDateFormat.applyPattern("w");
					tag.dateView.setText(mContext.getString(R.string.sales_week_of_year_title, mDateFormat.format(mDate)));
					
					if(mDataModel!=null){
						total = mDataModel.getTotalSales_w();
						card = mDataModel.getTotalCard_w();
		        		check = mDataModel.getTotalCheck_w();
		        		cash = mDataModel.getTotalCash_w();
					}
					
				break;
			case 2:
				
					mDateFormat.applyPattern("MM/yyyy");
					tag.dateView.setText(mDateFormat.format(mDate));
					
					if(mDataModel!=null){
						total = mDataModel.getTotalSales_m();
						card = mDataModel.getTotalCard_m();
		        		check = mDataModel.getTotalCheck_m();
		        		cash = mDataModel.getTotalCash_m();
					}
					
				break;
			case 3:
					
					mDateFormat.applyPattern("yyyy");
					tag.dateView.setText(mDateFormat.format(mDate));
					
					if(mDataModel!=null){
						total = mDataModel.getTotalSales_y();
						card = mDataModel.getTotalCard_y();
		        		check = mDataModel.getTotalCheck_y();
		        		cash = mDataModel.getTotalCash_y();
					}
					
				break;
			default:
				break;
			}

        	// Turns each component into a share of the total before percent formatting: a total of
        	// 200 with card 50 gives 0.25. A component that is null or exactly 0.0 keeps its
        	// value, and nothing is divided when total is null.
        	if(total!=null){
        		if(card!=null && card != 0.0)
        			card = card/total;
        		if(check!=null && check != 0.0)
        			check = check/total;
        		if(cash!=null && cash != 0.0)
        			cash = cash/total;
        	}
        	
        	bindTagValue(	tag,
        					Formatter.formatValue(total),
							mContext.getString(R.string.sales_card_title, Formatter.formatPercent(card)),
							mContext.getString(R.string.sales_cash_title, Formatter.formatPercent(cash)),
							mContext.getString(R.string.sales_check_title, Formatter.formatPercent(check))
		    		 );
        	
        	
			return convertView;
		}
		
		/**
		 * Replaces the model and the label date together, then notifies the list so getView runs
		 * again for all four rows.
		 */
		public void setSalesByDayDetails(SalesByDayDetails pDatadataModel, Date pDate) {
			mDataModel = pDatadataModel;
			mDate = pDate;
			notifyDataSetChanged();
		}
		
		static class Tag{
			TextView dateView;
			TextView totalView;
			TextView cardView;
			TextView checkView;
			TextView cashView;
		}
	}

	
	
	/**
	 * The picker is built once and reused; it is non-cancelable, so it closes only through its own
	 * buttons.
	 */
	final void showSelectDatePickerDialog(){
		
		if(mDatePickerDialog == null){
			mDatePickerDialog = new DatePickerDialog(
					getContext(), 
		            new DatePickerDialog.OnDateSetListener() {	
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,	int dayOfMonth) {
							
							System.out.println("onDateSet: year:"+year+" month:"+monthOfYear+" day:"+dayOfMonth);
							
							// Only the year, month and day change; the time-of-day fields keep
							// whatever the calendar already held.
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							
							loadSalesByDay();
							
						}
					},
		            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
		            calendar.get(Calendar.DAY_OF_MONTH)
		        ); 
				
				
			
			mDatePickerDialog.setCancelable(false);
						
		}
		// always update with correct date  
		mDatePickerDialog.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		mDatePickerDialog.show();
	}
	
	/**
	 * Both callbacks hide the progress indicator. On success, calendar.getTime() is read again
	 * when the callback runs, so the label uses the calendar's value at that moment.
	 */
	protected final void loadSalesByDay(){
		showProgress();
		ComaxApiManager.newInstance().requestSaleDetailsByDay(calendar.getTime(), new Callback<SalesByDayDetails>() {

			@Override
			public void onSuccess(SalesByDayDetails pData) {
				hideProgress();	
				adapter.setSalesByDayDetails(pData, calendar.getTime());
			}
			
			@Override
			public void onError(Exception exception) {
				hideProgress();
				Utils.showErrorDialog(getContext(), 
										getContext().getString(R.string.error_network_error),
										exception.getMessage());
				
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map to DateViewType: 0 to day, 1 to week, 2 to month and 3 to year. Each opens
		// a new SaleByStoreDialog for the selected date.
		if(position == 0){
		SaleByStoreDialog dialog = new SaleByStoreDialog(	getContext(), 
															calendar.getTime(), 
															DateViewType.VIEW_BY_DAY);
		dialog.show();
		}
		if(position == 1){
		SaleByStoreDialog dialog = new SaleByStoreDialog(	getContext(), 
															calendar.getTime(), 
															DateViewType.VIEW_BY_WEEK);
		dialog.show();
		}
		if(position == 2){
		SaleByStoreDialog dialog = new SaleByStoreDialog(	getContext(), 
															calendar.getTime(), 
															DateViewType.VIEW_BY_MONTH);
		dialog.show();
		}	
		if(position == 3){
			SaleByStoreDialog dialog = new SaleByStoreDialog(	getContext(), 
																calendar.getTime(), 
																DateViewType.VIEW_BY_YEAR);
		dialog.show();
		}	
	}

	@Override
	public void onShow(DialogInterface dialog) {
		initUI();
		loadSalesByDay();
	}
	
}
