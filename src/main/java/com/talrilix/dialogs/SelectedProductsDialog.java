/*
 * Shows the selected lines of an order, supply or receipt in a filterable list or grid, works out
 * the discount and tax figures, and submits them. Two watchers, on the discount percent field and
 * on the total field, post one shared CalculateRunnable on calculate_handler. It runs calculate
 * after 600 ms without edits, and calculate fills the display fields and the amount fields. On
 * submit those amounts are copied into the static UniRequest.params and handed to a receipt
 * dialog, a supply task or an order task, depending on mode. onShow builds the list adapter and
 * runs the first calculation. update receives line and quantity counts as a string map.
 */
package com.talrilix.dialogs;
import com.talrilix.R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.adapters.SelectedProductsListAdapter;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Order;
import com.talrilix.objects.Product;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.printer.PrintingDialog;
import com.talrilix.tasks.CreateNewOrderTask;
import com.talrilix.tasks.CreateNewSupplyByTask;
import com.talrilix.tasks.LogTracker;
import com.talrilix.utils.CalculableWindow;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectedProductsDialog extends ComaxDialog implements DialogInterface.OnShowListener, View.OnClickListener, SearchView.OnQueryTextListener, Updateable, CalculableWindow{
	private Typeface font;

	private SupplyByPickItems supplyByPickItems;
	private Order order;

	private SearchView search = null;
	private EditText remark = null;
	/**
	 * Package-private, like discountWatcher, totalWatcher, calculate_handler, total_change and
	 * start_calculate, so the watchers and CalculateRunnable in this package can reach them.
	 */
	EditText discountPercent = null;
	EditText totalWithVat = null;
	private TextView total = null;
	private TextView discountMoney = null;
	private TextView beforeVat = null;
	private TextView vat = null;
	private TextView vatMoney = null;

	private TextView textColumnBarcode = null;
	private TextView lines = null;
	private TextView quantity = null;

	private TextView pallet = null;
	private TextView enclosures = null;
	private TextView signature = null;
	private GridView list = null;
	private Button submit = null;
	private Button add_new_items = null;

	private LinearLayout listHeader = null;
	private Button listSwitch = null;
	private Button gridSwitch = null;
	private LinearLayout main = null;
	private LinearLayout amount_info = null;
	private LinearLayout top_line = null;
	private TextView text_line1 = null;
	private TextView text_line2 = null;
	private TextView text_line3 = null;
	private TextView text_line4 = null;
	private TextView text_line5 = null;
	private TextView text_line6 = null;
	private TextView text_line7 = null;
	private Context context = null;

	/**
	 * Unboxed in the comparisons with 10, 11 and 12 in calculate and on submit, so it must not be
	 * null there.
	 */
	private Short mode;

	private SelectedProductsListAdapter adapter = null;
	private OrderDetailsDialog parent = null;
	private ExistingOrderDetailsDialog existingOrderDetailsDialog = null;
	DiscountPercentWatcher discountWatcher = null;
	TotalWithVatWatcher totalWatcher = null;
	/**
	 * The lines being priced. In mode 11 or 12 each line's to_supply count is summed; in any other
	 * mode its quantity is summed.
	 */
	private ArrayList<Product> products = null;
	private ArrayList<ProductExistingOrder> existingProducts;
	Handler calculate_handler = null;
	/**
	 * Direction for the next delayed run: true derives the discount percent from the entered
	 * total, and false derives the total from the percent.
	 */
	boolean total_change = false;
	private boolean submited = false;
	/**
	 * totalSumForCalc is the sum of line amounts after line discounts and before the header
	 * discount. AczDis is the header discount percent.
	 */
	private double totalSumForCalc = 0;
	private double AczDis = 0;
	
	/**
	 * Results of calculate, which submit sends on. _Scm_Dis is shown in discountMoney,
	 * _ScmBeforeMaam in beforeVat, vat_ (a percent) in vat, _ScmMaam in vatMoney and _Scm in
	 * totalWithVat. _Scm_NoMaam sums the isNoVat lines after all discounts.
	 */
	private double _Scm_Dis = 0;
	private double _ScmBeforeMaam = 0;
	private double vat_ = 0;
	private double _ScmMaam = 0;
	private double _Scm = 0;
	private double _ScmBeforeDis = 0;
	private double _Scm_NoMaam = 0;
	
	/**
	 * A single instance, so removeCallbacks in either watcher also cancels a run that the other
	 * watcher posted.
	 */
	Runnable start_calculate = new CalculateRunnable(this);

	/**
	 * For an existing order the products are converted to Product lines. order and parent stay
	 * null, so submit closes only existingOrderDetailsDialog.
	 */
	public SelectedProductsDialog(Context context, int theme,
			ArrayList<ProductExistingOrder> existingProducts, ExistingOrderDetailsDialog parent) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);
		this.products = Utils.convert(existingProducts);
		this.existingOrderDetailsDialog = parent;
		// The order is resubmitted in the current mode, the one the titles of onShow follow.
		this.mode = UniRequest.mode;
		this.context = context;
		font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
		initUI();
	}

	/**
	 * The selected list is stored as given, not copied, so calculate prices the same objects the
	 * caller holds.
	 */
	public SelectedProductsDialog(Context context, int theme,
			ArrayList<Product> selectedProducts, OrderDetailsDialog parent, Short mode, Order order, SupplyByPickItems supplyByPickItems) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		super.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		super.setLeftTopMargins(120, 54);
		this.products = selectedProducts;
		this.parent = parent;
		this.context = context;
		this.mode = mode;
		this.order = order;

		this.font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
		initUI();
	}

	final boolean checkPrinterStatus(){
		return MiniPrinterFunctions.CheckPrinterStatus(context);
	}

	/**
	 * Picks the layout from static UniRequest flags, binds the views and listeners, and seeds the
	 * discount percent. It runs once from each constructor, before the dialog is shown.
	 */
	private void initUI(){
		LogTracker.logMessage("SourceClass:" + this + " method:onShow" + " UniRequest:" + UniRequest.uniRequestParamsAsString() + " selectedProducts:" + products);
		// Model mode takes priority. A null params or a nonzero getSwShowRechesh both lead to the
		// errors layout.
		if(UniRequest.workWithModels){
			setContentView(R.layout.selected_products_with_models_receipt);
		} else {
			if(UniRequest.params != null && UniRequest.params.getSwShowRechesh() == 0){
				setContentView(R.layout.selected_products_receipt);
			} else {
				setContentView(R.layout.selected_products_errors);
			}
		}

		main = (LinearLayout) findViewById(R.id.main);
		search = (SearchView) findViewById(R.id.search);
		remark = (EditText) findViewById(R.id.remark);
		discountPercent = (EditText) findViewById(R.id.discountPercent);
		totalWithVat = (EditText) findViewById(R.id.totalWithVat);
		listHeader = (LinearLayout) findViewById(R.id.listHeader);
		total = (TextView) findViewById(R.id.total);
		discountMoney = (TextView) findViewById(R.id.discountMoney);
		beforeVat = (TextView) findViewById(R.id.beforeVat);
		vat = (TextView) findViewById(R.id.vat);
		vatMoney = (TextView) findViewById(R.id.vatMoney);

		listSwitch = (Button) findViewById(R.id.listSwitch);
		listSwitch.setTypeface(font);
		gridSwitch = (Button) findViewById(R.id.gridSwitch);
		gridSwitch.setTypeface(font);
		lines = (TextView) findViewById(R.id.lines);
		quantity = (TextView) findViewById(R.id.quantity);

		pallet = (TextView) findViewById(R.id.pallet);
		enclosures = (TextView) findViewById(R.id.enclosures);

		textColumnBarcode = (TextView) findViewById(R.id.textColumnBarcode);

		signature = (TextView) findViewById(R.id.signature);
		list = (GridView) findViewById(R.id.list);
		submit = (Button) findViewById(R.id.submit);
		add_new_items = (Button) findViewById(R.id.add_new_items);
		// Looks up the platform's internal search plate id by name. If it is not found the id is
		// 0, the view is null and the background is left unchanged.
		int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = search.findViewById(searchPlateId);
		if (searchPlate!=null)
		{
		    searchPlate.setBackgroundColor(Color.TRANSPARENT);
		}

		signature.setOnClickListener(this);
		
		setOnShowListener(this);
		search.setOnQueryTextListener(this);
		submit.setOnClickListener(this);
		listSwitch.setOnClickListener(this);
		gridSwitch.setOnClickListener(this);
		
		discountWatcher = new DiscountPercentWatcher(this);
		totalWatcher = new TotalWithVatWatcher(this);

		// Watchers are attached here only when noPriceUpdate is set; otherwise both fields are
		// made unfocusable. calculate attaches both watchers again at its end in either case.
		if (UniRequest.noPriceUpdate) {
			totalWithVat.addTextChangedListener(totalWatcher);
			discountPercent.addTextChangedListener(discountWatcher);
		}else{
			totalWithVat.setFocusable(false);
			totalWithVat.setTextColor(context.getResources().getColor(R.color.mdtp_white));
			discountPercent.setFocusable(false);
			discountPercent.setTextColor(context.getResources().getColor(R.color.mdtp_white));
		}
		
		// Must be created before the setText below, because an attached watcher posts to this
		// handler as soon as the text changes.
		calculate_handler = new Handler();
		// Seeds the percent from params, so "5" shows as 5.00. With the watchers attached, this
		// also queues a forward calculation.
		if (UniRequest.params != null && UniRequest.params.getAczDis() != null){
			AczDis = Utils.parseDouble(UniRequest.params.getAczDis());
			discountPercent.setText(String.format("%.2f", AczDis));
		}
	}

	/**
	 * Offers to print document nrDoc through ReceiptPrintYesNoDialog on KitKat or later when the
	 * printer check passes. Otherwise it shows a warning dialog, with a different title for an
	 * older platform than for a failed check.
	 */
	final void printRecipe(String nrDoc){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (MiniPrinterFunctions.CheckPrinterStatus(context)) {
					new ReceiptPrintYesNoDialog(context, nrDoc, "680", true, true).show();
				} else {
					new ExceptionDialog(context, context.getString(R.string.print_error2), context.getString(R.string.warning_no_paper)).show();
				}
        }else{
            new ExceptionDialog(context,context.getString(R.string.print_error1),context.getString(R.string.warning_no_paper)).show();
        }
    }

	// Expands every product into one line per model item that has a quantity.
	private ArrayList<Product> splitModelItems(ArrayList<Product> list) {

		ArrayList<Product> tempProductList = new ArrayList<Product>();

		// Example: a product with Mhr "5" and model quantities 2, null and 3 gives two lines, with
		// money "10.0" and "15.0". A product with no quantities gives none. Lines of one product
		// stay next to each other, which the submit marking loop depends on.
		for(int i=0;i<list.size();i++){
			for (int j=0;j<list.get(i).getModelItems().size();j++){
				if(list.get(i).getModelItems().get(j).getQuantity()!=null){
					// Side effect: the product's price is also written back into the source model
					// item.
					list.get(i).getModelItems().get(j).setMhr(Double.valueOf(list.get(i).getMhr()));
					// A new Product per line, built from the source product and then given the
					// model item's quantity, size and codes.
					Product item = new Product(list.get(i));

					item.setQuantity((double)list.get(i).getModelItems().get(j).getQuantity());
					item.setMoney(String.valueOf(item.getQuantity() * Double.valueOf(item.getMhr())));
					item.setSize(list.get(i).getModelItems().get(j).getSizeKod());
					item.setPrtCmoduleItem(list.get(i).getModelItems().get(j).getPrtC());
					item.setSizeC(list.get(i).getModelItems().get(j).getSizeC());
					tempProductList.add(item);
				}
			}
		}

		return tempProductList;
	}

	@Override
	public void calculate() {}

	// reverse: derive the discount percent from the entered total instead of the total from the discount
	@Override
	public void calculate(boolean reverse) {
		// Detach and disable both watchers first, because the setText calls below would otherwise
		// queue another run. Every exit path attaches them again, either at the end of this call
		// or in the recursive forward call.
		discountPercent.removeTextChangedListener(discountWatcher);
		totalWithVat.removeTextChangedListener(totalWatcher);
		discountWatcher.enabled = false;
		totalWatcher.enabled = false;
		
		// Both sums restart from zero on each run. A line amount is count × price × (1 − line
		// discount/100), so 2 at "50" with "10" gives 90.
		totalSumForCalc = 0;
		_Scm_NoMaam = 0;

		if (mode==11 | mode==12)
		{
			for (Product item: products) {
				totalSumForCalc += item.getTo_supply() * Utils.parseDouble(item.getMhr()) * (1 - Utils.parseDouble(item.getAcz_dis()) / 100);
				if (item.isNoVat()) {
					_Scm_NoMaam += item.getTo_supply() * Utils.parseDouble(item.getMhr()) * (1 - Utils.parseDouble(item.getAcz_dis()) / 100);
				}
			}
		}else {
			for (Product item : products) {
				totalSumForCalc += item.getQuantity() * Utils.parseDouble(item.getMhr()) * (1 - Utils.parseDouble(item.getAcz_dis()) / 100);
				if (item.isNoVat()) {
					_Scm_NoMaam += item.getQuantity() * Utils.parseDouble(item.getMhr()) * (1 - Utils.parseDouble(item.getAcz_dis()) / 100);
				}
			}
		}
		// The header percent is read back from the field on every run, so a forward run uses what
		// the user typed.
		AczDis =  Utils.parseDouble(discountPercent.getText().toString());
		if (UniRequest.params != null)
			vat_ = Utils.parseDouble(UniRequest.params.getAczMaam());
		double enteredNewPrice = Utils.parseDouble(totalWithVat.getText().toString());
		// The header discount also applies to the isNoVat part before that part is separated out
		// below.
		_Scm_NoMaam *= (1 - (AczDis / 100));
		// With params null none of the figures below are recomputed, and the values from the
		// previous run remain.
		if (UniRequest.params != null){
			// Gross-price branch. Example with no isNoVat lines: sum 118, discount 10 and vat_ 18
			// give _Scm 106.2, _ScmBeforeMaam 90, _ScmBeforeDis 100, _ScmMaam 16.2 and _Scm_Dis
			// 10.
			if (UniRequest.params.isMhrSwMaam()){
				
				_ScmBeforeDis = totalSumForCalc;
	
				_Scm = totalSumForCalc * (1 - (AczDis / 100));
				
				_ScmBeforeMaam = (_Scm - _Scm_NoMaam)*100/(vat_+100) + _Scm_NoMaam;
				// At 100 percent this would divide by zero, so _ScmBeforeDis keeps the gross sum
				// set above.
				if (AczDis != 100)
					_ScmBeforeDis = _ScmBeforeMaam/(1-(AczDis / 100));
				
				_ScmMaam = (_ScmBeforeMaam - _Scm_NoMaam)*vat_/100;
				
				_Scm_Dis = _ScmBeforeDis * AczDis / 100;
				
			}
			else{
				// Net-price branch: sum 100, discount 10 and vat_ 18 give _Scm_Dis 10,
				// _ScmBeforeMaam 90, _ScmMaam 16.2 and _Scm 106.2. _ScmBeforeDis is not set here.
				_Scm_Dis = totalSumForCalc * AczDis / 100;
				_ScmBeforeMaam = totalSumForCalc - _Scm_Dis;
				_ScmMaam = (_ScmBeforeMaam - _Scm_NoMaam)*vat_/100;
				
				_Scm = _ScmBeforeMaam + _ScmMaam;
			}
		}
		Log.w("atf", "total money - " + totalSumForCalc + " pdis " + _Scm_Dis);
		// Forward direction: a percent out of range is clamped, written back and recalculated. The
		// recursive call updates the display and attaches the watchers again, so this call returns
		// at once.
		if (!reverse){
			if (Double.compare(AczDis, 0) < 0){
				AczDis = 0;
				discountPercent.setText(String.format("%.2f", AczDis));
				calculate(false);
				return;
			}
			if (Double.compare(AczDis, 100) > 0){
				AczDis = 100;
				discountPercent.setText(String.format("%.2f", AczDis));
				calculate(false);
				return;
			}
			// Only the total field is written in this direction; the percent field keeps the
			// user's text.
			totalWithVat.setText(String.format("%.2f", _Scm));
		}else{
			// Reverse direction: the entered total is taken as final and the tax is separated from
			// it, so 106.2 at vat_ 18 gives 90 before tax and 16.2 of tax.
			_Scm = enteredNewPrice;
			_ScmBeforeMaam = _Scm / (1 + (vat_/100)) ;
			_ScmMaam = _Scm - _ScmBeforeMaam;
			if (UniRequest.params != null && UniRequest.params.isMhrSwMaam()) {
				// Prices include VAT, so the percent comes from the gross sums and the amount is net.
				AczDis = (1 - _Scm / totalSumForCalc) * 100;
				// With sum 118 and an entered 106.2 the percent is 10, and the amount is 90 / 0.9
				// × 0.1 = 10. At exactly 100 percent the amount is the whole sum.
				_Scm_Dis = AczDis != 100 ? (_ScmBeforeMaam / (1 - AczDis / 100)) * AczDis / 100 : totalSumForCalc;
			} else {
				// Net prices: the discount is the gap between the sum and the pre-tax part of the
				// entered total, so 100 − 90 = 10, which is 10 percent.
				_Scm_Dis = totalSumForCalc - _ScmBeforeMaam;
				AczDis = (_Scm_Dis / totalSumForCalc) * 100;
			}
			Log.w("atf", "Second before wat - " + _ScmBeforeMaam);
			if (Double.compare(_Scm, enteredNewPrice) < 0){
				AczDis = 0;
				discountPercent.setText(String.format("%.2f", AczDis));
				calculate(false);
				return;
			}
			// An entered total above the sum gives a negative percent, which is reset to 0. A zero
			// sum gives an infinite or NaN percent; Double.compare ranks NaN above every number,
			// so these cases end as 0 or 100.
			if (Double.compare(AczDis, 0) < 0){
				AczDis = 0;
				discountPercent.setText(String.format("%.2f", AczDis));
				calculate(false);
				return;
			}
			if (Double.compare(AczDis, 100) > 0){
				AczDis = 100;
				discountPercent.setText(String.format("%.2f", AczDis));
				calculate(false);
				return;
			}
			// Only the percent field is written here; the total field keeps the user's entry.
			discountPercent.setText(String.format("%.2f", AczDis));
		}

		// Both directions finish by showing the same figures. The vat field shows the percent, not
		// an amount.
		total.setText(String.format("%.2f", totalSumForCalc));
		
		discountMoney.setText(String.format("%.2f", _Scm_Dis));
		beforeVat.setText(String.format("%.2f", _ScmBeforeMaam));
		vat.setText(String.format("%.2f", vat_));
		vatMoney.setText(String.format("%.2f", _ScmMaam));
		
		discountWatcher.enabled = true;
		totalWatcher.enabled = true;
		
		discountPercent.addTextChangedListener(discountWatcher);
		totalWithVat.addTextChangedListener(totalWatcher);
	}
	
	public boolean isSubmited() {
		return submited;
	}

	@Override
	public void onClick(View view) {
		// Handles the list and grid toggles, the signature and submit, then passes every click on
		// to the base dialog.
		switch (view.getId()){
			case R.id.listSwitch:{
				// The toggle is a static adapter flag, so onShow in later dialogs opens in the
				// same layout.
				SelectedProductsListAdapter.switchToGrid = false;
				listHeader.setVisibility(View.VISIBLE);
				list.setNumColumns(1);
				list.setVerticalSpacing(0);
				list.setHorizontalSpacing(0);
				break;
			}
			case R.id.gridSwitch:{
				SelectedProductsListAdapter.switchToGrid = true;
				listHeader.setVisibility(View.GONE);
				list.setNumColumns(3);
				list.setVerticalSpacing(15);
				list.setHorizontalSpacing(15);
				break;
			}
			case R.id.add_new_items:{
				new ProductsDialog(context, R.layout.order_details_dialog_4, null, this, null).show();
				break;
			}
			case R.id.signature:{
				// The signature is kept in a static field of OrderDetailsDialog. It is given to
				// the signature dialog and replaced with that dialog's result when it closes, and
				// submit reads it from there.
				final SignatureDialog dialog = new SignatureDialog(getContext(), OrderDetailsDialog.sign);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						OrderDetailsDialog.sign = dialog.getSign();
						
					}
				});
				dialog.show();
				break;
			}
			case R.id.submit:{
				// Submit needs UniRequest.params to be non-null. It copies the figures from the
				// most recent calculate run.
				UniRequest.params.setRemark(remark.getText().toString());
				// _ScmBeforeDis is computed only in the gross-price branch, so in the net case the
				// plain sum is sent instead.
				UniRequest.params.setScmBeforeDis(String.valueOf(UniRequest.params.isMhrSwMaam() ? _ScmBeforeDis : totalSumForCalc));
				UniRequest.params.setScmNetto("0");
				UniRequest.params.setScmNoNetto(String.valueOf(totalSumForCalc));
				UniRequest.params.setAczDis(String.valueOf(AczDis));
				UniRequest.params.setScm_Dis(String.valueOf(_Scm_Dis));
				UniRequest.params.setScmBeforeMaam(String.valueOf(_ScmBeforeMaam));
				UniRequest.params.setScm_Maam(String.valueOf(_ScmMaam));
				UniRequest.params.setScm(String.valueOf(_Scm));
				UniRequest.params.setSignature(OrderDetailsDialog.sign);
				// Mode 10 passes the total and lines to the receipt dialog, and this dialog stays
				// open until that one reports a submission.
				if(mode == 10){
					final NewReceiptsDialog dialog = new NewReceiptsDialog(context, R.layout.new_receipt, mode, _Scm,products);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog1) {
							// A cancelled receipt leaves this dialog open. A submitted one is
							// printed when a document number exists and the printer check passes,
							// then this dialog is marked submitted and closed.
							if(dialog.isSubmited()){
								if(dialog.isSubmited() && dialog.getDocNum()!=null){
									String docNumForPrint = dialog.getDocNum();
									boolean printerStatus = checkPrinterStatus();
									if (printerStatus) {
										printRecipe(docNumForPrint);
									}
								}
								setSubmited(true);
								dismiss();
							}
						}
					});
					dialog.show();
				}else{
					// The supply modes hand off to a task that receives this dialog, the order and
					// the mode; this dialog is not closed here.
					if(mode==11 | mode==12) {
						new CreateNewSupplyByTask(context, products, this, order, null, mode).execute();
					}else{
						// PrintingDialog's static fields receive the same figures as strings.
						PrintingDialog.before_discount = String.valueOf(totalSumForCalc);
						PrintingDialog.discount = String.valueOf(_Scm_Dis);
						PrintingDialog.before_vat = String.valueOf(_ScmBeforeMaam);
						PrintingDialog.vat = String.valueOf(_ScmMaam);
						PrintingDialog.total = String.valueOf(_Scm);

						CreateNewOrderTask task;
						if(UniRequest.workWithModels){

							// mark the last line of every run of lines sharing a product code
							ArrayList<Product> temp_list = new ArrayList<Product>(adapter.getList());
							// Codes A, A, B mark the second A and the B. The copied list holds the
							// same Product objects, so the flags are also set on the adapter's
							// lines.
							for(int i = 0;i < temp_list.size(); i=i+1){
								if(i+1 >= temp_list.size() || !temp_list.get(i).getCode().equals(temp_list.get(i+1).getCode())){
									temp_list.get(i).setLastModuleItem(true);
								}
							}

							task = new CreateNewOrderTask(getContext(), temp_list, this, null);
						}else{
							task = new CreateNewOrderTask(getContext(), products, this, null);
						}
						// After the task starts, the static flags are set and the parent dialog
						// this one was opened from is closed.
						task.execute();
						CustomersOrdersDialog.submited = true;
						OrderDetailsDialog.backPressed = false;
						if (parent != null)
							parent.dismiss();
						if (existingOrderDetailsDialog != null)
							existingOrderDetailsDialog.dismiss();
					}
				}
				break;
			}
			default: {

			}
		}
		super.onClick(view);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query clears the filter by passing null. Returning false lets the SearchView
		// apply its default handling.
		if (TextUtils.isEmpty(newText)) {
			adapter.getFilter().filter(null);
		} else {
			adapter.getFilter().filter(newText);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		// Titles follow the static UniRequest.mode, which the second constructor does not tie to
		// this.mode. Any mode not listed keeps the existing title.
		if(UniRequest.mode == 2){
			setTitle(getContext().getString(R.string.detailed_booking_history_dialog_title1));
		} else if(UniRequest.mode == 7) {
			setTitle(getContext().getString(R.string.detailed_booking_history_dialog_title2));
		} else if(UniRequest.mode == 4) {
			setTitle(getContext().getString(R.string.detailed_order_history_dialog_title1));
		} else if(UniRequest.mode == 5) {
			setTitle(getContext().getString(R.string.detailed_order_history_dialog_title2));
		} else if(UniRequest.mode == 6) {
			setTitle(getContext().getString(R.string.detailed_order_history_dialog_title3));
		} else if(UniRequest.mode == 11){
			setTitle(getContext().getString(R.string.supply_by_order_mode_title));
		} else if(UniRequest.mode == 12) {
			setTitle(getContext().getString(R.string.supply_by_offer_mode_title));
		} else if(UniRequest.mode == 10) {
			setTitle(getContext().getString(R.string.predefined_items_dialog_title));
		} else if(UniRequest.mode == 9) {
			setTitle(getContext().getString(R.string.supply_and_recc_dialog_title));
		}

		// In model mode, when the first product has model items, the list shows one line per model
		// item; otherwise it shows the products themselves. In model mode the list must not be
		// empty.
		adapter = UniRequest.workWithModels ? (products.get(0).getModelItems() != null) ? new SelectedProductsListAdapter(getContext(), R.layout.selected_products_list_item, splitModelItems(products), this, mode, null) : new SelectedProductsListAdapter(getContext(), R.layout.selected_products_list_item, products, this, mode, null) : new SelectedProductsListAdapter(getContext(), R.layout.selected_products_list_item, products, this, mode,null);
		if(UniRequest.workWithModels){
			textColumnBarcode.setText(R.string.models);
		}
        
		// Restores the grid choice that an earlier dialog stored in the static flag.
		if (SelectedProductsListAdapter.switchToGrid){
			listHeader.setVisibility(View.GONE);
			list.setNumColumns(3);
			list.setVerticalSpacing(15);
			list.setHorizontalSpacing(15);
		}
		
		list.setAdapter(adapter);

		if(UniRequest.params != null){
			remark.setText(UniRequest.params.getRemark());
		}
		
		// The first calculation runs once the adapter and remark are in place, and it also
		// attaches both watchers.
		calculate(false);
	}

	public void setSelectedProducts(ArrayList<Product> list) {
		adapter.addSelected(list);
	}

	public void setSubmited(boolean submited) {
		this.submited = submited;
	}

	@Override
	public void update(Object obj) {
		// Expects a string map with lines, quantity, enclosures and pallet. Quantity is shown
		// rounded to a whole number, so "12.5" becomes 13, and a missing or unparsable value
		// leaves it blank.
		HashMap<String, String> map = (HashMap<String, String>) obj;
		lines.setText(map.get("lines"));
		try {
			quantity.setText(String.format("%.0f", Double.parseDouble(map.get("quantity"))));
		} catch (Exception e) {
			quantity.setText("");
			e.printStackTrace();
		}
		enclosures.setText(map.get("enclosures"));
		pallet.setText(map.get("pallet"));
	}
}
