/*
 * Shows one store's sales breakdown for one day: a header row with the total sales, followed by
 * two rows giving the other, ashrai and cash amounts, first as values and then as shares of the
 * total. The dialog is built either from a store list, a position in it and a date, which enables
 * store-by-store navigation, or from a single store code with today's date. onShow builds the
 * views and loads data. Date navigation (prev/next by one day, or the picker) changes calendar,
 * store navigation changes mStorePosition, and each change reloads through getCurrentStoreCode.
 * Every successful load replaces the adapter and refills the header.
 */
package com.talrilix.dialogs.sales;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.customview.PrevNextNavigationView;
import com.talrilix.customview.PrevNextNavigationView.OnPrevNextNavigateViewListener;
import com.talrilix.dialogs.ComaxDialog;
import com.talrilix.manager.Callback;
import com.talrilix.manager.ComaxApiManager;
import com.talrilix.objects.SalesByStoreDetails;
import com.talrilix.objects.SalesByStoreDetails.StoreInfo;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class SaleByStoreDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener, OnPrevNextNavigateViewListener{

	public static final String EXTRA_ARRAY_DATA 	= "EXTRA_ARRAY_DATA";
	public static final String EXTRA_ARRAY_POSITION = "EXTRA_ARRAY_POSITION";
	public static final String EXTRA_CURRENT_DATE 	= "EXTRA_CURRENT_DATE";
	public static final String EXTRA_STORE_CODE 	= "EXTRA_STORE_CODE";
	
	/**
	 * Inflated once in setupUI; each successful load removes it, refills it and adds it back.
	 */
	private View mListHeaderView;
	
	private DatePickerDialog mDatePickerDialog;
	private ListView 	mListView;
	private TextView 	mTitleTV;	
	private Button 		mDateBT;
	private SaleByStoreDetailsAdapter mAdapter;
	
	/**
	 * mStoreInfoList and mStorePosition drive both the store navigation title and the code that
	 * getCurrentStoreCode returns.
	 */
	private List<StoreInfo>	mStoreInfoList 	= new ArrayList<SalesByStoreDetails.StoreInfo>();
	private int mStorePosition 				= 0;
	
	private PrevNextNavigationView mNavigationByDateView;
	private PrevNextNavigationView mNavigationByStoreView;
	
	/**
	 * The day being shown. The list constructor copies pDate into it when pDate is non-null; the
	 * code constructor leaves it at the current time.
	 */
	Calendar calendar = Calendar.getInstance();
	
	private String mStoreCode;
	
	public SaleByStoreDetailsDialog(Context context, int pStorePosition, List<StoreInfo> pStoreInfoList, Date pDate) {
		super(context, R.layout.sale_by_store_details_dialog);

		super.setLeftTopMargins(327, 17);

		mStoreInfoList 		= pStoreInfoList;
		mStorePosition 		= pStorePosition;
		// With a null code, getCurrentStoreCode can only take its value from the list.
		mStoreCode 			= null;

		if(pDate!=null)
			calendar.setTime(pDate);
		
		setOnShowListener(this);
	}
	
	public SaleByStoreDetailsDialog(Context context, String code) {		
		super(context, R.layout.sale_by_store_details_dialog);
		
		super.setLeftTopMargins(327, 12);
		
    	// The list stays the empty list from its initializer, so getCurrentStoreCode returns this
    	// code and the store navigation shows a blank title.
    	mStoreCode = code;
		setOnShowListener(this);	
	}
	
	/**
	 * A non-empty list takes priority over mStoreCode. A position outside 0..size-1 falls back to
	 * index 0: with three stores, position 2 gives index 2 and position 5 gives index 0. The
	 * method returns null when there is no list entry and no code, and StoreC is turned into text
	 * by string concatenation.
	 */
	@SuppressLint("SimpleDateFormat")
	final String getCurrentStoreCode(){
		
		String pStoreCode = null;
		
		if(mStoreInfoList!=null && mStoreInfoList.size()>0){
			
			int i = mStorePosition;	
			
			if(mStorePosition<=0 || mStorePosition>=mStoreInfoList.size())
				i = 0;	
 			
			pStoreCode = ""+mStoreInfoList.get(i).StoreC;
			
		}else if(mStoreCode!=null){
			pStoreCode = mStoreCode;
		}
		
		return pStoreCode;
	}
	
	/**
	 * Requests details for the calendar's current day and the given store. A null result leaves
	 * the previous list untouched, and an error shows the network error dialog with the
	 * exception's message.
	 */
	final void loadData(final String StoreCode){
		ComaxApiManager mApiManager = ComaxApiManager.newInstance();

		showProgress();
		mApiManager.requestSaleByStoreDetails(calendar.getTime(), StoreCode, new Callback<SalesByStoreDetails>() {

			@Override
			public void onSuccess(SalesByStoreDetails pData) {
				hideProgress();
				if(pData!=null){
					setupListViewAdapter(pData);
				}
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
	
	final void setupListViewAdapter(SalesByStoreDetails pData){
		
		// Detaching the adapter and the header first lets the header be added again on every load
		// without appearing twice.
		mListView.setAdapter(null);
		
		mListView.removeHeaderView(mListHeaderView);
		
		if(pData!=null){

			//Header View
			((TextView)mListHeaderView.findViewById(R.id.oclock))
				.setText(Formatter.formatValue(pData.getSalesInfo().TotalSales));
			((TextView)mListHeaderView.findViewById(R.id.other_text_view)).setText(R.string.sales_other_oclock_title);
			((TextView)mListHeaderView.findViewById(R.id.achrai_text_view)).setText(R.string.sales_ashrai_title);
			((TextView)mListHeaderView.findViewById(R.id.cash_text_view)).setText(R.string.cash_column);
						
			// The header is added before setAdapter, which older ListView versions require.
			mAdapter = new SaleByStoreDetailsAdapter(this, 
					getContext(),
					 pData);
			
			mListView.addHeaderView(mListHeaderView);	
			mListView.setAdapter(mAdapter);
		}
	}
	
	final void showSelectDatePickerDialog(){
		
		if(mDatePickerDialog == null){
			mDatePickerDialog = new DatePickerDialog(
					getContext(), 
		            new DatePickerDialog.OnDateSetListener() {	
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,	int dayOfMonth) {
							
							System.out.println("onDateSet: year:"+year+" month:"+monthOfYear+" day:"+dayOfMonth);
							
							// Only year, month and day are replaced. The navigation title is then
							// updated before the reload for the current store.
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							
							updateNavigationByDateTitle();
							
							loadData(getCurrentStoreCode());
							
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
	
	final void updateNavigationByDateTitle(){
		// Formats as day/month/year followed by the full weekday name in the default locale.
		SimpleDateFormat sim = new SimpleDateFormat("dd/MM/yyyy EEEE");
		
		mNavigationByDateView.setTitle(sim.format(calendar.getTime()));
		
	}
	
	/**
	 * Resets a position past the end to 0, hides prev at the first store and next at the last, and
	 * hides both when only one store exists. A null or empty list leaves just a blank title.
	 */
	private void updateNavigationByStoreTitle(){
		
		if(mStoreInfoList!=null 
				&& mStoreInfoList.size()>0){
			
			if(mStorePosition>=mStoreInfoList.size())
				mStorePosition = 0;
			
			boolean pPrevVisible = true, 
					pNextVisible = true;
			
			if(mStorePosition==0)
				pPrevVisible = false;
			
			if(mStorePosition==mStoreInfoList.size()-1)
				pNextVisible = false;  
			
			mNavigationByStoreView.setPrevNextButtonsVisible(pPrevVisible, pNextVisible);
			
			String StoreName = mStoreInfoList.get(mStorePosition).StoreNm;
			mNavigationByStoreView.setTitle(Formatter.formatValue(StoreName));
			
		}else{
			mNavigationByStoreView.setTitle("");
		}
	}
	
	/**
	 * The date view moves forward one day; the store view advances only while a next store exists.
	 * The reload runs in either case, even if the position did not change.
	 */
	@Override
	public void onNextButtonClick(PrevNextNavigationView view) {
		
		if(view == mNavigationByDateView){
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			updateNavigationByDateTitle();
		}else{
			if(view == mNavigationByStoreView){
				if(mStorePosition < mStoreInfoList.size() - 1){
					++mStorePosition;
					updateNavigationByStoreTitle();
				}
			}
		}
		
		loadData(getCurrentStoreCode());
	}
	@Override
	public void onPrevButtonClick(PrevNextNavigationView view) {
		// The date view moves back one day; the store view steps back only while the position is
		// above 0.
		if(view == mNavigationByDateView){
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			updateNavigationByDateTitle();
		}else{
			if(view == mNavigationByStoreView){
				if(mStorePosition > 0){
					--mStorePosition;
					updateNavigationByStoreTitle();
					
					loadData(""+mStoreInfoList.get(mStorePosition).StoreC);
				}
			}
		}
		
		loadData(getCurrentStoreCode());
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// setupUI must come first, since a successful load uses mListView and mListHeaderView.
		setupUI();
		loadData(getCurrentStoreCode());
	}

	/**
	 * Always shows two rows built from the same SalesInfo: row 0 holds raw amounts and row 1 holds
	 * each amount as a fraction of TotalSales.
	 */
	static class SaleByStoreDetailsAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		private SalesByStoreDetails mSalesDetails;
		
		public SaleByStoreDetailsAdapter(SaleByStoreDetailsDialog dialog, Context pContext, SalesByStoreDetails pSalesDetails) {
			
			super();
    		mInflater = LayoutInflater.from(pContext);
    		mSalesDetails = pSalesDetails;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int pPosition) {
			return null;
		}

		@Override
		public long getItemId(int pPosition) {
			return 0;
		}

		@Override
		public View getView(int pPosition, View pConvertView, ViewGroup pParentView) {
	
			Tag tag;
			
        	if(pConvertView==null){
        		pConvertView = mInflater.inflate(R.layout.list_item_sale_details, null);
        		tag = new Tag();
        		
        		tag.otherView 		= (TextView)pConvertView.findViewById(R.id.other_text_view);
        		tag.ashraiView 		= (TextView)pConvertView.findViewById(R.id.achrai_text_view);
        		tag.cashView		= (TextView)pConvertView.findViewById(R.id.cash_text_view);
        		
        		pConvertView.setTag(tag);
        		
        	}else{
        		tag = (Tag)pConvertView.getTag();
        	}
        	
        	Double pTotalOther 	= null;
        	Double pTotalAshrai = null;
        	Double pTotalCash 	= null;
        	
        	pTotalOther = mSalesDetails.getSalesInfo().TotalOther;
        	pTotalAshrai = mSalesDetails.getSalesInfo().TotalAshrai;
        	pTotalCash = mSalesDetails.getSalesInfo().TotalCash;
        	
        	//save normal values
        	Double pOtherValue 	= pTotalOther;
        	Double pAshrayValue = pTotalAshrai;
        	Double pCashValue 	= pTotalCash;
        	
        	// TotalSales is the divisor for row 1's fractions.
        	Double pTotalSales	= mSalesDetails.getSalesInfo().TotalSales;
        	
        	switch (pPosition) {
			case 0:
				
				tag.otherView.setText(Formatter.formatValue(pTotalOther));
				tag.ashraiView.setText(Formatter.formatValue(pTotalAshrai));
				tag.cashView.setText(Formatter.formatValue(pTotalCash));
				
				break;
			case 1:
				
				// Row 1 is left blank when TotalSales is null or zero, so no division happens.
				// With other 30, ashrai 50, cash 20 and total 100, formatPercent receives 0.3, 0.5
				// and 0.2; a null component is passed through as null.
				if(pTotalSales==null || pTotalSales==0.0){

					tag.otherView.setText("");
					tag.ashraiView.setText("");
					tag.cashView.setText("");
					
				}else{
						
					if(pTotalOther!=null){
						pTotalOther = pOtherValue/pTotalSales;
					}
					
					if(pTotalAshrai!=null){
						pTotalAshrai = pAshrayValue/pTotalSales;
					}
					
					if(pTotalCash!=null){
						pTotalCash = pCashValue/pTotalSales;
					}
					  
					tag.otherView.setText(Formatter.formatPercent(pTotalOther));
					tag.ashraiView.setText(Formatter.formatPercent(pTotalAshrai));
					tag.cashView.setText(Formatter.formatPercent(pTotalCash));
				}
				
				break;
			default:
				break;
			}
        	return pConvertView;
		}
	
		static class Tag{
			TextView otherView;
			TextView ashraiView;
			TextView cashView;
		}
	}
	
	@SuppressLint("InflateParams")
	public void setupUI(){
		
		// Inflated without a parent, so it can be passed to addHeaderView on each load.
		mListHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.sale_by_store_details_dialog_2, null);
		
		mListView 		= (ListView)findViewById(R.id.list_view);
		findViewById(R.id.choose_date_button);
		mTitleTV 		= (TextView)findViewById(R.id.title_text_view);
		
		// Both navigation views report to this dialog, and the callbacks tell them apart by
		// reference.
		mNavigationByDateView 	= new PrevNextNavigationView(findViewById(R.id.prevNextNavByDateView));
		mNavigationByStoreView 	= new PrevNextNavigationView(findViewById(R.id.prevNextNavByStoreView));
		mNavigationByStoreView.setViewBackgroundColor(-8421505);
		
		mNavigationByDateView.setListener(this);
		mNavigationByStoreView.setListener(this);
		
		findViewById(R.id.choose_date_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDatePickerDialog();
			}
		});
		
		mTitleTV.setText("Sales details");
		// Both titles start from the state the constructor left: the calendar's day and the
		// clamped store position.
		updateNavigationByDateTitle();
		updateNavigationByStoreTitle();
	}
}
