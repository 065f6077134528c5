package com.talrilix.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.adapters.SummaryOrdersAdapter;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.ComaxSignatureDialog;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.daoObjects.ItemCatalogEntity;
import com.talrilix.objects.daoObjects.ItemCatalogEntityDao;
import com.talrilix.service.sync.CartOrdersSyncService;
import com.talrilix.ComaxApplication;
import com.talrilix.tasks.SummaryLoadTask;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.melnykov.fab.FloatingActionButton;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Calendar;
import java.util.List;

/**
 * Dialog that lists the cart items and shows order totals for the current store. The discount
 * percent and the grand total are both editable, and each one is recalculated from the other.
 */
public class SummaryOrdersFragment extends DialogFragment implements View.OnClickListener {

	private SummaryOrdersAdapter adapter;
	private RecyclerView itemsList;
	private LinearLayoutManager linearLayoutManager;
	LinearLayout amount_info;
	FloatingActionButton closeFab;
	public static Bitmap sign;
	private LinearLayout dismiss;
	private FloatingActionButton signatureFab;
	private Button submit;
	/*
	 * EDIT TEXT FIELDS AND VARIABLES
	 *
	 */

	//Sum of the prices of the products without VAT
	private double _Scm_NoMaam;
	boolean total_change = false;
	EditText discountPercent = null;
	TextView totalWithVat = null;
	DiscountPercentWatcher discountWatcher = null;
	TotalWithVatWatcher totalWatcher = null;
	private TextView total = null;
	private TextView discountMoney = null;
	private TextView beforeVat = null;
	private TextView vat = null;
	private TextView vatMoney = null;
	private double totalSumForCalc = 0;
	//Order discount percent, calculated in "calculate()"
	private double orderDiscount = 0;
	//Discount amount, calculated in "calculate()"
	private double discountAmount = 0;
	//Total SUM before adding VAT to the total
	private double _ScmBeforeMaam = 0;
	//VAT rate taken from the order params
	private double vatRate = 0;
	//Total VAT from  the grand total
	private double _ScmMaam = 0;
	//Grand total including VAT
	private double grandTotal = 0;
	/*
	 * END OF EDIT TEXT FIELDS AND VARIABLES
	 *
	 */

	//Returns the current date formatted as MM/dd/yyyy
	private String getCurrentDate() {

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		return (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + year;

	}

	// Posts start_calculate after a delay from the text watchers
	Handler calculate_handler = null;

	/**
	 * Runs after a watcher's delay. Both watchers are detached while it runs so that calculate()'s
	 * own setText calls do not post it again. total_change tells it which field was edited last.
	 */
	Runnable start_calculate = new Runnable() {
		public void run() {
			discountPercent.removeTextChangedListener(discountWatcher);
			totalWithVat.removeTextChangedListener(totalWatcher);
			calculate(total_change, true);
			discountPercent.addTextChangedListener(discountWatcher);
			totalWithVat.addTextChangedListener(totalWatcher);
		}
	};

	/**
	 * grand_value true takes the typed grand total as the source and derives the discount percent.
	 * false takes the discount percent as the source. recalculate false only hides the info panel
	 * and computes nothing.
	 */
	public void calculate(boolean grand_value, boolean recalculate) {
		if (!recalculate) {
			amount_info.setVisibility(View.GONE);
			closeFab.setVisibility(View.GONE);
			return;
		} else {
			if (amount_info.getVisibility() == View.GONE) {
				amount_info.setVisibility(View.VISIBLE);
				closeFab.setVisibility(View.VISIBLE);
			}
		}
		// Both watchers are detached and disabled before any field is written below. Each path out
		// of this method attaches and enables them again.
		discountPercent.removeTextChangedListener(discountWatcher);
		totalWithVat.removeTextChangedListener(totalWatcher);
		discountWatcher.enabled=false;
		totalWatcher.enabled=false;
		//Initializing again the total sum back to zero to avoid client error which may cause the
		//summmary to sum 2x or with other errors

		totalSumForCalc = 0;
		// Both sums are built up in the loop below, so they must start from zero on every run.
		_Scm_NoMaam = 0;

		//Retrieve datebase  items to iterate through and sum the total price of all products
		List<ItemCatalogEntity> list;
		// Falls back to the adapter's default store code when no store code is set.
		if (adapter.getStoreCode() != null) {
			list = ItemCatalogDataSource.getInstance().queryBuilder()
					.where(ItemCatalogEntityDao.Properties.StoreCode.eq(adapter.getStoreCode()))
					.list();
		} else {
			list = ItemCatalogDataSource.getInstance().queryBuilder()
					.where(ItemCatalogEntityDao.Properties.StoreCode.eq(adapter.getStoreCodeDefault()))
					.list();
		}


		// Each row adds quantity × price × (1 − item discount/100). For example, 2 × 50 at 10%
		// adds 90. Rows flagged NoVat are also added to _Scm_NoMaam, which is excluded from VAT
		// later.
		for (ItemCatalogEntity item : list) {
			totalSumForCalc += item.getQuantity() *
					Utils.parseDouble(String.valueOf(item.getStorePrice())) *
					(1 - Utils.parseDouble(item.getDiscount_precent()) / 100);

			if (item.getNoVat()) {
				_Scm_NoMaam += item.getQuantity() * Utils.parseDouble(String.valueOf(item.getStorePrice())) *
						(1 - Utils.parseDouble(item.getDiscount_precent()) / 100);
			}
		}

		// Every row carries the same order discount because the end of this method writes it to
		// all rows. The first row's value is the stored one.
		orderDiscount = list.isEmpty() ? 0 : list.get(0).getTotal_orderDiscount();

		boolean no_need_to_update = false;

		// An empty field skips the whole calculation and only reattaches the watchers. A positive
		// value that differs from the stored one is used, and so is the zero that the checks below
		// write back ("0.00"). Otherwise the field is reset to the stored value.
		if (!discountPercent.getText().toString().equals("")) {
			if (Utils.parseDouble(discountPercent.getText().toString()) > 0 && !Utils.parseDouble(discountPercent.getText().toString()).equals(
					orderDiscount
			) || discountPercent.getText().toString().equals(String.format("%.2f", 0.0))) {
				orderDiscount = Utils.parseDouble(discountPercent.getText().toString());
			} else {
				discountPercent.setText(String.valueOf(orderDiscount));
			}
		} else {
			no_need_to_update = true;
		}

		if (!no_need_to_update) {

			/*
			 * GET VAT VALUE FOR CALCULATION
			 */
			vatRate = Utils.parseDouble(
					UniRequest.params.getAczMaam()
			);

			// Read here, before anything below rewrites the grand total field.
			double current_total = Utils.parseDouble(totalWithVat.getText().toString());

			/*
			 * Apply the order discount to the sum of the products without VAT
			 */
			_Scm_NoMaam *= (1 - (orderDiscount / 100));
			if (UniRequest.params != null) {

				// Prices already include VAT. Example: 117 at 10% discount and 17% VAT, with no
				// NoVat rows, gives grand 105.3, before VAT 90, VAT 15.3 and discount amount 10.
				if (UniRequest.params.isMhrSwMaam()) {
					/*
					 * CALCULCATE SUMS WHEN PRICES containing VAT inside needs to calculate differntly
					 */
					double _Scm = totalSumForCalc;
					//Grand total after discount and VAT
					grandTotal = totalSumForCalc * (1 - (orderDiscount / 100));

					/*
					 * Calculate total before Vat, the products without VAT are added as they are
					 */
					_ScmBeforeMaam = (grandTotal - _Scm_NoMaam) * 100 / (vatRate + 100) + _Scm_NoMaam;

					/*
					 * Calculate total VAT
					 */
					_ScmMaam = (_ScmBeforeMaam - _Scm_NoMaam) * vatRate / 100;

					/*
					 * Claculate actual discount
					 */

					if (orderDiscount != 100) {
						// Dividing by (1 − d/100) recovers the pre-discount net sum. At 100% that
						// divisor is zero, so the gross sum is used instead.
						discountAmount = (_ScmBeforeMaam / (1 - orderDiscount / 100)) * orderDiscount / 100;
					} else {
						discountAmount = _Scm * orderDiscount / 100;
					}
				} else {
					/*
					 *CALCULCATE SUMS WHEN PRICES ARE WITHOUT VAT
					 */


					/*
					 * Calculate actual discount
					 */


					discountAmount = totalSumForCalc * orderDiscount / 100;

					/*
					 * Calculate total before Vat
					 */


					_ScmBeforeMaam = totalSumForCalc - discountAmount;


					/*
					 *  Calculate VAT from SUM
					 */

					_ScmMaam = (_ScmBeforeMaam - _Scm_NoMaam) * vatRate / 100;

					/*
					 * Calculate Grand total
					 */


					grandTotal = _ScmBeforeMaam + _ScmMaam;
				}
			}

			Log.w("atf", "total money - " + totalSumForCalc + " pdis " + discountAmount);
			// Discount percent is the source. A value outside 0–100 is clamped and written back,
			// and the method re-runs so every figure is computed from the clamped value.
			if (!grand_value) {
				//Resolve back all of the total sums if the recalculation was done from discount percent
				if (Double.compare(orderDiscount, 0.0) < 0) {
					orderDiscount = 0;
					discountPercent.setText(String.format("%.2f", orderDiscount));
					calculate(false, true);
					return;
				} else if (Double.compare(orderDiscount, 100.0) > 0) {
					orderDiscount = 100;
					discountPercent.setText(String.format("%.2f", orderDiscount));
					calculate(false, true);
					return;
				}
				//Rounding and resolving grand total by SAVING COMPATIBLE CALCULATION!!!
				totalWithVat.setText(String.format("%.2f", grandTotal));
			} else {
				//Setting back values in  case of recalculation from total
				// The typed total gives the total before VAT; grandTotal keeps the total computed
				// above, which the checks below compare it with. Before VAT here divides the whole
				// total by the VAT rate, NoVat rows included. Example: 117 at 17% gives 100; with
				// prices without VAT, against a sum of 110 that is a discount of 10, or about 9.09%.
				_ScmBeforeMaam = current_total / ((vatRate / 100) + 1);

				if (UniRequest.params.isMhrSwMaam()) {
					// Prices include VAT, so the percent comes from the gross sums and the amount is net.
					orderDiscount = (1 - current_total / totalSumForCalc) * 100;
					discountAmount = orderDiscount != 100 ? (_ScmBeforeMaam / (1 - orderDiscount / 100)) * orderDiscount / 100 : totalSumForCalc;
				} else {
					discountAmount = totalSumForCalc - _ScmBeforeMaam;

					orderDiscount = (discountAmount / totalSumForCalc) * 100;
				}

				Log.w("atf", "Second before wat - " + _ScmBeforeMaam);


				//Now Checking condition all the values doesn't overwhelm
				//logical conditions
				if (Double.compare(grandTotal, current_total) < 0) {
					orderDiscount = 0;
					discountPercent.setText(String.format("%.2f", orderDiscount));
					calculate(false, true);
					return;
				} else if (Double.compare(grandTotal, current_total) == 0) {
					orderDiscount = 0;
					discountPercent.setText(String.format("%.2f", orderDiscount));
					calculate(false, true);
					return;
				}

				// A derived percent outside 0–100 is clamped and the method re-runs as if the
				// discount percent had been edited.
				if (Double.compare(orderDiscount, 0.0) < 0) {
					orderDiscount = 0;
					discountPercent.setText(String.format("%.2f", orderDiscount));
					calculate(false, true);
					return;
				} else if (Double.compare(orderDiscount, 100.0) > 0) {
					orderDiscount = 100;
					discountPercent.setText(String.format("%.2f", orderDiscount));
					calculate(false, true);
					return;
				}

				//Rounding and resolving Total discount by SAVING COMPATIBLE CALCULATION
				discountPercent.setText(String.format("%.2f", orderDiscount));
			}


			// All figures are shown to two decimals. vat shows the rate, not the amount.
			total.setText(String.format("%.2f", totalSumForCalc));
			discountMoney.setText(String.format("%.2f", discountAmount));
			beforeVat.setText(String.format("%.2f", _ScmBeforeMaam));
			vat.setText(String.format("%.2f", vatRate));
			vatMoney.setText(String.format("%.2f", _ScmMaam));

			//Enabling onTextChangeListener again
			this.discountWatcher.enabled = true;
			this.totalWatcher.enabled = true;
			discountPercent.addTextChangedListener(discountWatcher);
			totalWithVat.addTextChangedListener(totalWatcher);

			/*
			 * Save the order discount to all the items in the DB
			 */
			for (ItemCatalogEntity item : list) {
				item.setTotal_orderDiscount(orderDiscount);

				ItemCatalogDataSource.getInstance().update(item);
			}
		}else{
			this.discountWatcher.enabled = true;
			this.totalWatcher.enabled = true;
			discountPercent.addTextChangedListener(discountWatcher);
			totalWithVat.addTextChangedListener(totalWatcher);
		}


    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the summary for today's date, formatted MM/dd/yyyy.
		new SummaryLoadTask(getContext(), this, null).execute(getCurrentDate());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.info_close:
				amount_info.setVisibility(View.GONE);
				closeFab.setVisibility(View.GONE);
				break;
			case R.id.summary_submit:
				// Submitting needs at least one item. After the signature is confirmed, it is kept
				// in the static sign, the order sync service is started, the cart button is
				// disabled and this dialog closes.
				if (adapter.getItemsList().size() > 0) {
					final ComaxSignatureDialog dialog = new ComaxSignatureDialog();
					dialog.setListener(new ComaxSignatureDialog.Listener() {
						@Override
						public void onButtonClicked() {
							sign = dialog.getSign();
							// Clears the dialog's static copy, so the signature is held only in
							// this class's sign.
							ComaxSignatureDialog.sign = null;
							getContext().startService(new Intent(getContext(), CartOrdersSyncService.class));
							ComaxApplication.getInstance().getMainMenuFragment().setCartClickable(false);
							dismiss();
						}
					});
					dialog.show(getFragmentManager(), "ss");
				}
				break;
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// requestFeature must run before the dialog gets its content, which has not happened yet
		// inside onCreateDialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		dialog.getWindow().setWindowAnimations(R.style.dialog);
		// Keeps the keyboard hidden on open and pans the window instead of resizing it when the
		// keyboard appears.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
		);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialog_summary, container, false);

		//All edittext fields and views for the purpose of calculaing values
		discountPercent = (EditText) view.findViewById(R.id.cart_summary_discount_percent);
		totalWithVat = (TextView) view.findViewById(R.id.cart_summary_grand_total);
		total = (TextView) view.findViewById(R.id.cart_summary_total);
		discountMoney = (TextView) view.findViewById(R.id.cart_summary_discount_money);
		beforeVat = (TextView) view.findViewById(R.id.cart_summary_total_before_vat);
		vat = (TextView) view.findViewById(R.id.cart_summary_vat);
		vatMoney = (TextView) view.findViewById(R.id.cart_summary_vat_money);
		submit = (Button) view.findViewById(R.id.summary_submit);
		itemsList = (RecyclerView) view.findViewById(R.id.cart_summary_items_list);

		amount_info = (LinearLayout) view.findViewById(R.id.amount_info);
		closeFab = (FloatingActionButton) view.findViewById(R.id.info_close);
		dismiss = (LinearLayout) view.findViewById(R.id.cancel);

		closeFab.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		submit.setOnClickListener(this);

		//Setting opacity of info layout
		amount_info.setAlpha(0.8f);
		closeFab.setAlpha(0.8f);
		//Initializing custom adapter
		adapter = new SummaryOrdersAdapter(getContext(), this);

		linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);

		itemsList.setLayoutManager(linearLayoutManager);
		//Setting the adapter to the list
		itemsList.setAdapter(adapter);

		itemsList.setHasFixedSize(true);
		//Shows top and bottom list fading if scrolling is done
		itemsList.setHorizontalFadingEdgeEnabled(true);
		itemsList.setVerticalFadingEdgeEnabled(true);

		itemsList.setItemAnimator(new DefaultItemAnimator());
		itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						// The info panel fades while the list is being dragged so the rows under
						// it stay visible, and returns to 0.9 when the list is idle.
						amount_info.setAlpha(0.9f);
						closeFab.setAlpha(0.9f);
						System.out.println("The RecyclerView is not scrolling");
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						amount_info.setAlpha(0.3f);
						closeFab.setAlpha(0.3f);
						System.out.println("Scrolling now");
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						System.out.println("Scroll Settling");
						break;

				}

			}
		});
		// The watchers are created here but only attached inside calculate(), so no edit triggers
		// a recalculation before the first calculation has run.
		calculate_handler = new Handler();
		discountWatcher = new DiscountPercentWatcher(this);
		totalWatcher = new TotalWithVatWatcher(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Set in onStart, once the dialog window is shown, so the dialog fills the screen.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		}
	}

	/***
	 * Stores the order params and starts the calculation of the summary details
	 */
	public void startCalculate(OrderDetailParams params) {
		// Kept in UniRequest because calculate() reads the VAT rate and the price mode from there.
		UniRequest.params=params;
		calculate(false,true);
	}

	/*
		Text onchange listener
	     */
	static class DiscountPercentWatcher implements TextWatcher {
		private SummaryOrdersFragment fragment;
		public boolean enabled;

		/**
		 * Edits to the discount percent field schedule a delayed recalculation with the discount as
		 * the source.
		 */
		DiscountPercentWatcher(SummaryOrdersFragment fragment){
			this.fragment = fragment;
			this.enabled=true;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public void afterTextChanged(Editable s) {
			if(!this.enabled){
				return;
			}
			// Each keystroke cancels the pending run and posts it again, so calculation happens only
			// after 1000 ms without typing.
			fragment.calculate_handler.removeCallbacks(fragment.start_calculate);
			fragment.total_change = false;
			fragment.calculate_handler.postDelayed(fragment.start_calculate, 1000);
		};
	}

	/**
	 * Edits to the grand total field schedule a delayed recalculation that derives the discount from
	 * the total.
	 */
	static class TotalWithVatWatcher implements TextWatcher {
		private SummaryOrdersFragment fragment;
		public boolean enabled;

		TotalWithVatWatcher(SummaryOrdersFragment fragment) {
			this.fragment = fragment;
			this.enabled = true;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public void afterTextChanged(Editable s) {
			if(!enabled){
				return;
			}
			// This debounce works like the discount watcher, but with a 600 ms delay and total_change
			// set to true.
			fragment.calculate_handler.removeCallbacks(fragment.start_calculate);
			fragment.total_change = true;
			fragment.calculate_handler.postDelayed(fragment.start_calculate, 600);
		}
	}
}
