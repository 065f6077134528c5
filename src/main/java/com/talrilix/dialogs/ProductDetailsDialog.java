package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.customview.KeyboardController;
import com.talrilix.dialogs.sales.SalesHistoryDialog;
import com.talrilix.interfaces.HorizontalScrollViewListener;
import com.talrilix.interfaces.ScrollViewListener;
import com.talrilix.modelsMatrix.ModelsMatrixHorizontalScrollView;
import com.talrilix.modelsMatrix.ModelsMatrixScrollView;
import com.talrilix.objects.ModelItem;
import com.talrilix.objects.Product;
import com.talrilix.objects.SelectedModelItem;
import com.talrilix.tasks.LogTracker;
import com.talrilix.tasks.ModelItemsLoadTask;
import com.talrilix.tasks.ProductItemLoadTask;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.gmail.samehadar.iosdialog.CamomileSpinner;
import com.lazylist.ImageLoaderHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * The dialog listens to its own events. As a TextWatcher it recomputes money and packs whenever
 * quantity, price or discount change. As a touch listener it routes input to the custom keyboard.
 * As a scroll listener it keeps the grid headers aligned with the cell area.
 */
public class ProductDetailsDialog extends ComaxDialog implements DialogInterface.OnShowListener, TextWatcher,
		View.OnClickListener, View.OnTouchListener, HorizontalScrollViewListener, ScrollViewListener {

	/**
	 * Holds the most recently constructed dialog. Each constructor call overwrites it, and nothing
	 * shown clears it on dismiss.
	 */
	private static ProductDetailsDialog instance;

    private SimpleAdapter adapter;
    private ProductListRecyclerAdapter listRecyclerAdapter;
    private Button prev = null;
    private Button next = null;
    private Button submit = null;
	/**
	 * Starts true and is only ever cleared, when submitExec runs in mode 5 or 7; once cleared, the
	 * later price and stock checks are skipped for this instance.
	 */
	private boolean proceed = true;
	private TextView barcode = null;
    private TextView name = null;
    private TextView money = null;
    private TextView packaging = null;
    private TextView packaging_N_2 = null;
    private TextView unit = null;
    private TextView priceHistory = null;
    private TextView salesHistory = null;
    private EditText bonus = null;
    private TextView setBonus = null;
    private TextView monthlySales = null;
    private TextView labelBarcode = null;
    private TextView balance = null;
    private TextView orderFrom = null;
    private TextView orderByCustomer = null;
    private TextView totalBalance = null;
    /**
     * Texts and colours the four balance views have in the layout, captured once in the
     * constructor. update restores them before applying a product's values, so a value or red
     * colour from the previously shown product does not carry over during prev or next.
     */
    private CharSequence[] balanceTexts;
    private ColorStateList[] balanceColors;
    private TextView noPricePermissionTV = null;
    private TextView txtShowItemBalance;
    private TextView txtItemRemarks;
    EditText quantity = null;
    private EditText discount = null;
    EditText packs = null;
    EditText packs_N_2 = null;
    private EditText remark = null;
    private AlertDialog.Builder builder;
    private LinearLayout pack_wrapper = null;
    private LinearLayout pack_wrapper_N_2 = null;
    private LinearLayout main = null;
    private LinearLayout balanceDetailsView = null;
    private RelativeLayout modelsMatrix = null;
    private ImageView image = null;
	private LinearLayout dismiss;

    private Product innerProduct = null; // copy of original product
    /**
     * Index of the shown product in whichever adapter backs the list; prev and next move it and
     * read the next product from that same adapter.
     */
    private int position = 0;
    private int status;

    /**
     * Monthly money and quantity series for the previous and current period. They are filled from
     * outside through the setters and only passed on to the monthly sales dialog when that view is
     * clicked.
     */
    private double[] money_prev = null;
    private double[] money_this = null;
    private double[] quantity_prev = null;
    private double[] quantity_this = null;

	private EditText price_item;
	private Button keyboard_btn;

	private KeyboardController keyboard_layout;
	private Animation keyboardOpen, keyboardClose, buttonShake;
	/**
	 * Created by setUpCursor, which update calls, so it exists before any touch reaches onTouch;
	 * onTouch uses it without a null check.
	 */
	private KeyboardController keyboardController;

	private int countPacks_N_2 = -1;

	private TableLayout tableSizes;
	private TableLayout tableColors;
	TableLayout matrixTable;
	TextView emptyMatrixLabel;

	/**
	 * One entry per grid cell, empty cells included, rebuilt by generateTableItems. The cell
	 * watchers write quantities into it by matching prtC, and submit attaches it to innerProduct.
	 */
	ArrayList<ModelItem> matrixItems = new ArrayList<>();

	private ModelsMatrixHorizontalScrollView horizontalScrollVieSizes;
	private ModelsMatrixHorizontalScrollView horizontalScrollViewItems;

	private ModelsMatrixScrollView scrollViewColors;
	private ModelsMatrixScrollView scrollViewItems;
	/**
	 * The model item list last passed to generateModelItems; saveOrCurrentItem reads its entry at
	 * each column index.
	 */
	private ArrayList<ModelItem> items;

	/**
	 * Looked up only at the end of onShow for models, so on the first onShow the start branch sees
	 * null and only later calls (after prev or next) start it.
	 */
	CamomileSpinner camomileSpinner;

	/**
	 * Optional callback; without it, submitExec never reaches its own final dismiss and prev or
	 * next switch products without notifying anyone.
	 */
	private ProductDetailsDialog.OnProductUpdateListener mProductUpdateListener;

	@SuppressLint("ClickableViewAccessibility")
	public ProductDetailsDialog(Context context, int theme, SimpleAdapter adapter, Product product, int position, ProductListRecyclerAdapter adptr) {
		super(context, theme);
		super.setGravity(Gravity.CENTER);
		// Registered before anything else so getInstance can reach this dialog while it is still
		// being set up.
		instance = this;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// Sizes the window from the raw display size in pixels. Example: a 1080 by 1920 screen
		// gives a 930 by 1970 window, so the height exceeds the screen by 50.
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.width = width -150;
		wmlp.height = height + 50;
		getWindow().setAttributes(wmlp);
		setTitle(context.getString(R.string.products));
		this.adapter = adapter;
        this.listRecyclerAdapter = adptr;
		// The shared product must be set before the copy is made and before updateProduct and
		// onShow run, as both read UniRequest.product rather than a parameter.
		UniRequest.product = product;
		this.innerProduct  = new Product(UniRequest.product);
		this.position = position;

		// This second title call replaces the one above, picking the model or product title from
		// UniRequest.workWithModels.
		setTitle(UniRequest.workWithModels ? getContext().getString(R.string.model_dialog_title) : getContext().getString(R.string.product_dialog_title));

		prev = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		submit = (Button) findViewById(R.id.submit);
		txtShowItemBalance = (TextView) findViewById(R.id.showItemBalance);
		txtItemRemarks = (TextView) findViewById(R.id.showItemRemarks);
		barcode = (TextView) findViewById(R.id.barcode);
		labelBarcode = (TextView) findViewById(R.id.label_code);
		noPricePermissionTV = findViewById(R.id.no_price_permission);

		name = (TextView) findViewById(R.id.name);
		money = (TextView) findViewById(R.id.money);
		packaging = (TextView) findViewById(R.id.packaging);
		packaging_N_2 = (TextView) findViewById(R.id.packaging_N_2);
		unit = (TextView) findViewById(R.id.unit);
		salesHistory = (TextView) findViewById(R.id.sales_history);
		priceHistory = (TextView) findViewById(R.id.price_history);
		bonus = (EditText) findViewById(R.id.bonus);
		monthlySales = (TextView) findViewById(R.id.monthly_sales);

		dismiss = findViewById(R.id.dismiss);
		quantity = (EditText) findViewById(R.id.quantity);
		price_item = findViewById(R.id.price_item);
		keyboard_btn = findViewById(R.id.keyboard_btn);
		keyboard_layout = findViewById(R.id.keyboard_layout);

		// When params exist, the price field is locked and the no-permission label shown if params
		// block price changes; otherwise the label is hidden.
		if(UniRequest.params!=null) {
            if (UniRequest.params.isBlockChangePrice()) {
                price_item.setEnabled(false);
                noPricePermissionTV.setVisibility(View.VISIBLE);
            }else
                noPricePermissionTV.setVisibility(View.GONE);
        }
        // Price editing is disabled when either flag asks for it. The label stays shown when
        // either flag disabled the field.
        if (UniRequest.isPriceUpdate == 1) {
            price_item.setEnabled(false);
            noPricePermissionTV.setVisibility(View.VISIBLE);
        }else if (UniRequest.params == null || !UniRequest.params.isBlockChangePrice())
            noPricePermissionTV.setVisibility(View.GONE);

		discount = (EditText) findViewById(R.id.discount);
		packs = (EditText) findViewById(R.id.packs);
		packs_N_2 = (EditText) findViewById(R.id.packs_N_2);
		remark = (EditText) findViewById(R.id.remark);
		balance = (TextView) findViewById(R.id.balance);
		orderFrom = (TextView) findViewById(R.id.orderFrom);
		orderByCustomer = (TextView) findViewById(R.id.orderByCustomer);
		totalBalance = (TextView) findViewById(R.id.totalbalance);
		// Snapshot taken before update writes any product values into these views.
		balanceTexts = new CharSequence[]{balance.getText(), orderFrom.getText(), orderByCustomer.getText(), totalBalance.getText()};
		balanceColors = new ColorStateList[]{balance.getTextColors(), orderFrom.getTextColors(), orderByCustomer.getTextColors(), totalBalance.getTextColors()};
		pack_wrapper = (LinearLayout) findViewById(R.id.pack_wrapper);
		pack_wrapper_N_2 = (LinearLayout) findViewById(R.id.pack_wrapper_N_2);
		main = (LinearLayout) findViewById(R.id.main);
		balanceDetailsView = (LinearLayout) findViewById(R.id.item_balance);

		modelsMatrix = (RelativeLayout) findViewById(R.id.models_matrix_wrapper);
		emptyMatrixLabel = (TextView) findViewById(R.id.empty_matrix_label);
		tableSizes = (TableLayout) findViewById(R.id.table_sizes);
		tableColors = (TableLayout) findViewById(R.id.table_colors);
		matrixTable = (TableLayout) findViewById(R.id.matrix_table);
		horizontalScrollVieSizes = (ModelsMatrixHorizontalScrollView) findViewById(R.id.horizontal_scroll_view_sizes);
		horizontalScrollViewItems = (ModelsMatrixHorizontalScrollView) findViewById(R.id.horizontal_scroll_view_items);
		scrollViewColors = (ModelsMatrixScrollView) findViewById(R.id.scroll_view_colors);
		scrollViewItems = (ModelsMatrixScrollView) findViewById(R.id.scroll_view_items);
		image = (ImageView) findViewById(R.id.image);

		// Quantity, price and discount share the dialog's own watcher, so any of them changing
		// recomputes money, packs and the copy in onTextChanged.
		priceHistory.setOnClickListener(this);
		salesHistory.setOnClickListener(this);
		quantity.addTextChangedListener(this);
		price_item.addTextChangedListener(this);
		discount.addTextChangedListener(this);
		monthlySales.setOnClickListener(this);
		dismiss.setOnClickListener(this);
		keyboard_btn.setOnClickListener(this);

		// Both pack fields start with the first pack watcher. After the first onTextChanged,
		// packs_N_2 carries watcher_N_2 instead, as that method re-attaches that one.
		packs.addTextChangedListener(watcher);
		packs_N_2.addTextChangedListener(watcher);
		setOnShowListener(this);

		submit.setOnClickListener(this);
		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		txtShowItemBalance.setOnClickListener(this);
		txtItemRemarks.setOnClickListener(this);

		// Runs update, which also calls setUpCursor; this creates keyboardController, which the
		// touch listeners registered below depend on.
		updateProduct(UniRequest.product);

		// The custom keyboard is used only for plain items. Touch listeners are attached to the
		// six numeric fields so a tap focuses the field without raising the system keyboard.
		if (!UniRequest.workWithModels && AppPref.getCustomKeyboard()) {
			keyboard_layout.setVisibility(View.VISIBLE);
			quantity.setOnTouchListener(this);
			price_item.setOnTouchListener(this);
			discount.setOnTouchListener(this);
			packs.setOnTouchListener(this);
			packs_N_2.setOnTouchListener(this);
			bonus.setOnTouchListener(this);
			generateAnimation();
			setFocus();
		} else {
			keyboard_layout.setVisibility(View.GONE);
			// Animations are loaded in both branches because the keyboard toggle button and
			// rotateButton use them even when the custom keyboard starts hidden.
			generateAnimation();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}


	}

	/**
	 * Shows the minimum-price warning, including innerProduct's minimum price in the message, with
	 * a single OK button and no action.
	 */
	private void alertDialog(){
		builder = new AlertDialog.Builder(getContext());
		builder.setTitle(context.getResources().getString(R.string.min_sale_sw_set));
		builder.setMessage(context.getResources().getString(R.string.min_sale_sw)+" "+innerProduct.getMin_mhr());
		builder.setPositiveButton(R.string.ok_dialog, null);
		builder.show();
	}

	/**
	 * Counts the other lines with a positive quantity, matching the current item by reference, and
	 * returns true when that count exceeds UniRequest.MaxDocLinesStore. Callers treat true as
	 * "show the line-limit message". When the current quantity is not positive, or no positive
	 * getMaxDocLines() is set, it returns false without counting. Example: with MaxDocLinesStore 3,
	 * four other filled lines give true and three give false. UniRequest.params must be non-null
	 * once the quantity is positive.
	 */
	private boolean canAddItemToOrder(Product item){
		if(innerProduct.getQuantity() > 0
				&& UniRequest.params.getMaxDocLines()!=null
				&& UniRequest.params.getMaxDocLines() >0) {

            // Counts filled lines in the recycler adapter when one was given, otherwise in the
            // SimpleAdapter; the comparison is by reference, so the item passed in is skipped, not
            // an equal copy.
            int size = 0;
            if(listRecyclerAdapter != null){
                for (int i = 0; i < listRecyclerAdapter.getItemCount(); i++) {
                    final Product itemInner = listRecyclerAdapter.getItem(i);
                    if (itemInner != item && itemInner.getQuantity() > 0) {
                        size++;
                    }
                }
            }else{
                for (int i = 0; i < adapter.getCount(); i++) {
                    final Product itemInner = (Product) adapter.getItem(i);
                    if (itemInner != item && itemInner.getQuantity() > 0) {
                        size++;
                    }
                }
            }
            return size > UniRequest.MaxDocLinesStore;
        }else{
            return false;
        }
	}

	/**
	 * One header cell per distinct size code, in order of first appearance. A code counts as seen
	 * when it equals a whole entry of the comma-joined list of earlier codes.
	 */
	private TableRow componentSizesTableRow(ArrayList<ModelItem> sizes) {
		// s collects the size codes already given a cell, each followed by a comma, for the
		// containsCode test.
		String s = "";
		TableRow tableRow = new TableRow(getContext());
		TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(2, 2, 0, 0);

		for (int i = 0; i < sizes.size(); i++) {
			if (!Utils.containsCode(s, sizes.get(i).getSizeC() + "")) {
				TextView tv = headerTextView(sizes.get(i).getSizeKod());
				tv.setLayoutParams(lp);
				tableRow.addView(tv);
				// The code is recorded only after its cell is added, so a later item with the same
				// size adds nothing. Example: sizes 36, 38, 36 give two cells, 36 then 38.
				s += sizes.get(i).getSizeC() + ",";
			}
		}
		return tableRow;
	}

	/**
	 * Closes the dialog through dismiss with no other step.
	 */
	private void dismissOut() {
		dismiss();
	}

	/**
	 * Rounds dp times the screen density. Example: density 2.0 turns 80 dp into 160 px and 13 dp
	 * into 26 px.
	 */
	private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Loads the keyboard show, hide and shake animations; they must exist before the keyboard
	 * button is clicked or rotateButton runs.
	 */
	private void generateAnimation() {
		keyboardOpen = AnimationUtils.loadAnimation(context, R.anim.keyboard_show);
		keyboardClose = AnimationUtils.loadAnimation(context, R.anim.keyboard_hide);
		buttonShake = AnimationUtils.loadAnimation(context, R.anim.shake);
	}

	public static ProductDetailsDialog getInstance() {
		return instance;
	}

	/**
	 * Builds a bold, centred, single-line cell of 80 by 50 dp on the header background. The same
	 * builder is used for the size header row and each colour row, so header cells and grid cells
	 * match in size.
	 */
	private TextView headerTextView(String item) {
		TextView tableColorsTV = new TextView(getContext());
		tableColorsTV.setBackgroundColor(context.getResources().getColor(R.color.header_row_background));
		tableColorsTV.setText(item);
		tableColorsTV.setTextColor(Color.parseColor("#555555"));
		tableColorsTV.setWidth(dpToPx(80));
		tableColorsTV.setHeight(dpToPx(50));
		tableColorsTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tableColorsTV.setTypeface(null, Typeface.BOLD);
		tableColorsTV.setSingleLine(true);
		tableColorsTV.setGravity(Gravity.CENTER);
		tableColorsTV.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
		return tableColorsTV;
	}

	/**
	 * Builds a non-focusable numeric cell of the same size as the editable ones, on the
	 * editable-column background.
	 */
	private EditText itemDisabledEditText() {
		EditText et = new EditText(getContext());
		et.setBackgroundColor(context.getResources().getColor(R.color.editable_colum_background));
		et.setGravity(Gravity.CENTER);
		et.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
		et.setWidth(dpToPx(80));
		et.setHeight(dpToPx(50));
		et.setFocusable(false);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		et.setTypeface(null, Typeface.BOLD);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setSingleLine(true);
		return et;
	}

	/**
	 * Builds an editable grid cell showing s. The cell's tag is prtC, which ties it to its model
	 * item in matrixItems and in saveOrCurrentItem.
	 */
	private EditText itemEditText(String s, long prtC) {
		EditText et = new EditText(context);
		et.setGravity(Gravity.CENTER);
		et.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
		et.setWidth(dpToPx(80));
		et.setHeight(dpToPx(50));
		// prtC is boxed to a Long here, so the Long.equals tests in the sum watcher match the same
		// value read back from getPrtC.
		et.setTag(prtC);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		et.setTypeface(null, Typeface.BOLD);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setSingleLine(true);
		et.setText(s);
		// After any edit to this cell, every cell of the grid is re-read rather than only this
		// one, so the total always reflects the whole grid.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every child of each row is cast to EditText; both the editable cells and the
				// empty cells built in generateTableItems are EditText instances.
				int sum = 0;
				for (int i = 0; i < matrixTable.getChildCount(); i++) {
					TableRow row = (TableRow) matrixTable.getChildAt(i);
					for (int j = 0; j < row.getChildCount(); j++) {
						// Empty cells have no tag and never get text, so they fall in the empty
						// branch and match no matrix item.
						EditText et = (EditText) row.getChildAt(j);
						String s = et.getText().toString();
						if (s != null) {
							if (s.length() > 0) {
								// Input type is numeric, so the text is parsed as an integer and
								// added to the total. Example: cells holding 2 and 3 with the rest
								// empty give a sum of 5.
								sum += Integer.valueOf(s);
								for (int k = 0; k < matrixItems.size(); k++) {
									if (matrixItems.get(k).getPrtC().equals(et.getTag())) {
										matrixItems.get(k).setQuantity(Integer.valueOf(s));
									}
								}
							} else {
								// A cleared cell sets its item's quantity to null rather than 0,
								// so generateTableItems later treats it as blank and not as a zero
								// entry.
								for (int k = 0; k < matrixItems.size(); k++) {
									if (matrixItems.get(k).getPrtC().equals(et.getTag())) {
										matrixItems.get(k).setQuantity(null);
									}
								}
							}
						}
					}
				}
				// Writing the total into quantity fires the dialog's onTextChanged, which
				// recomputes money and updates innerProduct's quantity from the grid.
				quantity.setText(sum + "");
			}
		});
		return et;
	}

	/**
	 * Builds a one-cell row headed by the colour name.
	 */
	private TableRow tableRowForTableColors(String colorName) {
		TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(2, 2, 0, 0);
		TableRow tableRowNumbers = new TableRow(getContext());
		TextView headerColors = headerTextView(colorName);
		tableRowNumbers.addView(headerColors, lp);
		return tableRowNumbers;
	}

	/**
	 * Shakes the keyboard toggle button, but only while the custom keyboard is hidden, to point at
	 * the way to open it.
	 */
	private void rotateButton() {
		if (keyboard_layout.getVisibility() == View.GONE)
			keyboard_btn.startAnimation(buttonShake);
	}

	/**
	 * Syncs the grid into OrderDetailsDialog.selectedModelItems: the current model's old entries
	 * are dropped first, so re-saving never duplicates cells.
	 */
	private void saveOrCurrentItem() {

		// remove items with the ModelC of the current product
		Iterator<SelectedModelItem> iterator = OrderDetailsDialog.selectedModelItems.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getModelC().equals(UniRequest.product.getCode()))
				iterator.remove();
		}

		// table translated to selected Model Items array
		for (int i = 0; i < matrixTable.getChildCount(); i++) {
			TableRow row = (TableRow) matrixTable.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				// j is the column and i the row, the same x and y that generateTableItems matches
				// when it restores a cell's value.
				EditText et = (EditText) row.getChildAt(j);
				String s = et.getText().toString();
				if (s != null) {
					if (s.length() > 0) {
						// Each saved entry stores the model code, column, row, value, the cell's
						// prtC tag and the prtC of the model item at the same index as the column.
						OrderDetailsDialog.selectedModelItems.add(new SelectedModelItem(UniRequest.product.getCode(), j, i, Integer.valueOf(s), (long) et.getTag(), (long) items.get(j).getPrtC()));
						Log.w("atf", et.getTag() + " " + s);
					}
				}
			}
		}
	}

	/**
	 * Hides the system keyboard for all six numeric fields and stops it from appearing on focus,
	 * so only the custom keyboard takes input. Any failure is caught and ignored.
	 */
	private void setFocus() {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(quantity.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(price_item.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(discount.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(bonus.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(packs.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(packs_N_2.getWindowToken(), 0);
			quantity.setShowSoftInputOnFocus(false);
			price_item.setShowSoftInputOnFocus(false);
			discount.setShowSoftInputOnFocus(false);
			bonus.setShowSoftInputOnFocus(false);
			packs.setShowSoftInputOnFocus(false);
			packs_N_2.setShowSoftInputOnFocus(false);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception ex) {
			ex.toString();
		}

	}

	/**
	 * These tag strings are what both onScrollChanged methods compare against to decide which
	 * partner view to scroll; changing one means changing the matching test.
	 */
	private void setScrollViewAndHorizontalScrollViewTag() {
		horizontalScrollVieSizes.setTag("horizontal scroll view sizes");
		horizontalScrollViewItems.setTag("horizontal scroll view items");
		scrollViewColors.setTag("scroll view colors");
		scrollViewItems.setTag("scroll view items");
	}

	/**
	 * A new controller is made on each call. Ipad_SwHzmCursor picks the starting field: 0 is
	 * quantity; 1 is the first pack field if shown, else quantity; 2 is the second pack field if
	 * shown, else the first, else quantity. Any other value leaves the controller without a field.
	 */
	private void setUpCursor() {
		keyboardController = new KeyboardController(context);
		switch (InventoryShowUtil.Ipad_SwHzmCursor) {
			case 0: {
				keyboardController.setEditText(quantity);
				quantity.requestFocus();
				break;
			}
			case 1: {
				if (pack_wrapper.getVisibility() == View.VISIBLE) {
					keyboardController.setEditText(packs);
					packs.requestFocus();
				} else {
					keyboardController.setEditText(quantity);
					quantity.requestFocus();
				}
				break;
			}
			case 2: {
				if (pack_wrapper_N_2.getVisibility() == View.VISIBLE) {
					keyboardController.setEditText(packs_N_2);
					packs_N_2.requestFocus();
				} else {
					if (pack_wrapper.getVisibility() == View.VISIBLE) {
						keyboardController.setEditText(packs);
						packs.requestFocus();
					} else {
						keyboardController.setEditText(quantity);
						quantity.requestFocus();
					}
				}
				break;
			}
		}
	}

	/**
	 * Opens the remarks dialog for the shared product.
	 */
	private void showItemRemark() {
		ItemRemarksDialog itemRemarksDialog = new ItemRemarksDialog(getContext(), UniRequest.product);
		itemRemarksDialog.show();
		return;
	}

	/**
	 * Opens the per-store balance dialog for the shared product.
	 */
	private void showItemsByStoresBalance() {
		new ItemsBalanceByStoreDialog(context, R.layout.items_balance_by_store_dialog, UniRequest.product).show();
	}

	/**
	 * Shows the line-limit message; its dismiss listener does nothing, so the dialog stays on the
	 * current product.
	 */
	private void showLimitAddItemsErrorMessage() {
		String message = context.getResources().getString(R.string.items_quntity_limiting_text);
		DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.attention), message, new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Commits the edited copy and then decides whether the dialog may close. Status 1 means the
	 * line is held back and keeps the dialog open, while statuses 0 and 2 let the update listener
	 * run and close it.
	 */
	final void submitExec() {
		LogTracker.logMessage("SourceClass:" + this + " method:update(start) innerProduct:" + innerProduct);
		// Negative quantities are not written back and do not refresh the adapter; zero or more
		// copies discount, price, quantity, money, remark and, when typed, bonus to the shared
		// product.
		if (innerProduct.getQuantity() >= 0) {
			UniRequest.product.setAcz_dis(innerProduct.getAcz_dis());
			UniRequest.product.setMhr(innerProduct.getMhr());
			UniRequest.product.setQuantity(innerProduct.getQuantity());
			UniRequest.product.setMoney(innerProduct.getMoney());
			UniRequest.product.setRemark(remark.getText().toString());
			if (!bonus.getText().toString().equals("")) {
				UniRequest.product.setBonus(Long.parseLong(bonus.getText().toString()));
			}
            if (listRecyclerAdapter != null){
                listRecyclerAdapter.notifyDataSetChanged();
            }else {
                adapter.notifyDataSetChanged();
            }
		}
		LogTracker.logMessage("SourceClass:" + this + " method:update(end) UniRequest:" + UniRequest.uniRequestParamsAsString());
		// Modes 5 and 7 skip the minimum-price and stock checks entirely and go straight to the
		// final status test with whatever status the copy already has.
		if(UniRequest.mode == 7) {
			proceed = false;
		}
        if (UniRequest.mode == 5) {
            proceed = false;
        }
        if (proceed) {
            // First check: the undiscounted price is below the minimum. MhrMinSwBlock decides
            // between warning and holding the line (status 1) or letting it through (status 0).
            if((innerProduct.getMin_mhr() != null && Double.valueOf(innerProduct.getMin_mhr()) > Double.valueOf(innerProduct.getMhr()))){
                if (InventoryShowUtil.MhrMinSwBlock != 0 ){
                    alertDialog();
                    innerProduct.setStatus(1);
                }else{
                    innerProduct.setStatus(0);
                }
            }
            else {
                // Second check, applied only when params set a non-zero MhrMin and a discount is
                // present: the discounted price is compared with the minimum.
                if(UniRequest.params.getMhrMin() != null && !UniRequest.params.getMhrMin().equals("0") && !innerProduct.getAcz_dis().equals("0.00") && !innerProduct.getAcz_dis().equals("")){
                    // Example: price 100 with discount 10 gives a discount amount of 10.00 and a
                    // net price of 90.00. A minimum of 95 triggers the block rule, a minimum of 90
                    // gives status 2, and a minimum of 80 gives status 0.
                    Double mhrDisc = Double.valueOf(String.format("%.2f",((Double.parseDouble(innerProduct.getAcz_dis()) / 100) * Double.parseDouble(innerProduct.getMhr()))));
                    String mhrMinus = String.format("%.2f", (Double.parseDouble(innerProduct.getMhr()) - mhrDisc));
                    if(Double.valueOf(mhrMinus) < Double.valueOf(innerProduct.getMin_mhr())){
                        if(InventoryShowUtil.MhrMinSwBlock == 0){
                            innerProduct.setStatus(0);
                        }else{
                            alertDialog();
                            innerProduct.setStatus(1);
                        }
                    }
                    if(Double.valueOf(mhrMinus).equals(Double.valueOf(innerProduct.getMin_mhr()))){
                        innerProduct.setStatus(2);
                    }
                    if(Double.valueOf(mhrMinus) > Double.valueOf(innerProduct.getMin_mhr())){
                        innerProduct.setStatus(0);
                    }
                }else{
                    innerProduct.setStatus(0);
                }
            }
            // the dialog stays open when a stock warning was handled or the status blocks the line
            boolean closeDialog = true;
            // Stock check runs after the price check, so showItratMlay can override the status set
            // above. Every case except 0 keeps the dialog open.
            if (innerProduct.getQuantity() > UniRequest.product.getBalance()) {
                switch (InventoryShowUtil.showItratMlay) {
                    case 0:
                        break;
                    // Case 1 warns only if the price check has not already held the line, then
                    // holds it with status 1.
                    case 1:
                        if (innerProduct.getStatus() != 1) {
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(context.getResources().getString(R.string.min_sale_sw_set));
                            builder.setMessage(context.getString(R.string.min_sale_item_sw));
                            builder.setPositiveButton(R.string.ok_dialog, null);
                            builder.show();
                            innerProduct.setStatus(1);
                        }
                        closeDialog = false;
                        break;
                    // Case 2 always warns but sets status 0, so the final test below can still run
                    // the listener and close.
                    case 2:
                        builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(context.getResources().getString(R.string.min_sale_sw_set));
                        builder.setMessage(context.getString(R.string.min_sale_item_sw));
                        builder.setPositiveButton(R.string.ok_dialog, null);
                        builder.show();
                        innerProduct.setStatus(0);
                        closeDialog = false;
                        break;
                    // Case 3 warns when stock would go negative and holds the line with status 1.
                    case 3:
                        if ((UniRequest.product.getBalance() - innerProduct.getQuantity()) < 0) {
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(context.getResources().getString(R.string.min_sale_sw_set));
                            builder.setMessage(context.getString(R.string.min_sale_warn));
                            builder.setPositiveButton(R.string.ok_dialog, null);
                            builder.show();
                            innerProduct.setStatus(1);
                        }
                        closeDialog = false;
                        break;
                    // Case 4 warns the same way as case 3 but leaves status 0.
                    case 4:
                        if ((UniRequest.product.getBalance() - innerProduct.getQuantity()) < 0) {
                            builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(context.getResources().getString(R.string.min_sale_sw_set));
                            builder.setMessage(context.getString(R.string.min_sale_warn));
                            builder.setPositiveButton(R.string.ok_dialog, null);
                            builder.show();
                            innerProduct.setStatus(0);
                        }
                        closeDialog = false;
                        break;
                    default:
                        closeDialog = false;
                        break;
                }
            } else if (innerProduct.getStatus() == 1) {
                closeDialog = false;
            } else {
                innerProduct.getStatus();
                saveOrCurrentItem();
            }

            if (closeDialog) {
                dismiss();
            }
		}
		// This runs even when the steps above already closed the dialog, so a listener, when set,
		// still gets the edited copy for statuses 0 and 2.
		if (innerProduct.getStatus() == 0 || innerProduct.getStatus() == 2) {
			if (mProductUpdateListener != null){
				mProductUpdateListener.onProductUpdate(this, innerProduct);
				 dismiss();
			}
		}
	}

	/**
	 * Copies unit, pack and balance fields from product onto the shared product; the constructor
	 * and prev or next pass the shared product itself. Null balances and order amounts become 0.0,
	 * so the total and the negative checks in update can unbox them.
	 */
	private void updateProduct(Product product) {
		UniRequest.product.setMida(product.getMida());
		UniRequest.product.setMidaAmr(product.getMidaAmr());
		UniRequest.product.setMidaAmrIn(product.getMidaAmrIn());
		UniRequest.product.setCmtAmr(product.getCmtAmr());
		// The inner balance is taken from product's balance, so the total below is based on that
		// balance.
		UniRequest.product.setInnerProductBalance(product.getBalance());
		UniRequest.product.setOrderFrom(product.getOrderFrom());
		UniRequest.product.setOrderByCustomer(product.getOrderByCustomer());
		UniRequest.product.setItemRemarks(product.getRemark());
		UniRequest.product.setcmtAmr_N(product.getcmtAmr_N());
		UniRequest.product.setmidaAmrIn_N(product.getMidaAmrIn());
		UniRequest.product.setAmara2_N(product.getAmara2_N());
		if (UniRequest.product.getBalance() == null) {
			UniRequest.product.setBalance(0.0);
		}
		if (UniRequest.product.getInnerProductBalance() == null) {
			UniRequest.product.setInnerProductBalance(0.0);
		}
		if (UniRequest.product.getOrderByCustomer() == null) {
			UniRequest.product.setOrderByCustomer(0.0);
		}
		if (UniRequest.product.getOrderFrom() == null) {
			UniRequest.product.setOrderFrom(0.0);
		}
		// Total is inner balance minus customer orders minus orders from. Example: 50 minus 10
		// minus 5 gives 35.
		UniRequest.product.setTotalbalance(UniRequest.product.getInnerProductBalance() - UniRequest.product.getOrderByCustomer() - UniRequest.product.getOrderFrom());
		// Runs last so the views show the values normalised above.
		update();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Stores the list, then builds the sizes header, the colour column and the cell grid on the UI
	 * thread of the current activity, so it may be called from a background thread.
	 */
	public void generateModelItems(final ArrayList<ModelItem> items) {
		this.items = items;

		ComaxApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateTableSizes(items);
				populateTableColors(items);
				generateTableItems(items);
				// The empty-matrix label is shown whenever the spinner was present, whether or not
				// the grid got any cells.
				if (camomileSpinner != null) {
					// stop loader after model loading whether or not is there is/are model(s) within matrix
					camomileSpinner.stop();
					camomileSpinner.setVisibility(View.GONE);
					emptyMatrixLabel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds one row per distinct colour, in order of first appearance. Within a row there is one
	 * cell per distinct size seen from the scan start onward. Example: items A1, A2, B1, B2
	 * (colour plus size) give row A with sizes 1 and 2, then row B scanning from B1, for a 2 x 2
	 * grid. A cell is editable only when some item has that size and colour and a positive prtC.
	 * matrixItems is replaced by a new list with one entry per cell, empty cells included.
	 */
	public void generateTableItems(ArrayList<ModelItem> items) {
		// Replaced rather than cleared, so a list attached earlier to a product by submit keeps
		// its own entries.
		matrixItems = new ArrayList<>();
		String tccS = "";
		// each row continues scanning the list where the previous row's cells ended
        int itemIndex = 0;
        int indexRow = 0;

		for (int i = 0; i < items.size(); i++) {
			if (!Utils.containsCode(tccS, items.get(i).getColorC() + "")) {
				TableRow items_row = new TableRow(getContext());
				String tcS = "";
				// nextItemIndex grows once per cell, so the next colour row starts scanning that
				// many items after this row's start.
				int nextItemIndex = itemIndex;
                int indexColumn = 0;

				for (; itemIndex < items.size(); itemIndex++) {
					if (!Utils.containsCode(tcS, items.get(itemIndex).getSizeC() + "")) {
						TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
						lp.setMargins(2, 2, 0, 0);
						EditText emptyCell = new EditText(getContext());
						emptyCell.setBackgroundColor(context.getResources().getColor(R.color.editable_colum_background));
						emptyCell.setGravity(Gravity.CENTER);
						emptyCell.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
						emptyCell.setWidth(dpToPx(80));
						emptyCell.setHeight(dpToPx(50));
						emptyCell.setFocusable(false);
						emptyCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						emptyCell.setTypeface(null, Typeface.BOLD);
						emptyCell.setInputType(InputType.TYPE_CLASS_NUMBER);
						emptyCell.setSingleLine(true);

						// Looks across the whole list for an item with this cell's size and the
						// row's colour and a positive prtC; the first match makes the cell
						// editable and supplies its tag.
						long prtC = 0;
						boolean edit = false;
						for (int k = 0; k < items.size(); k++) {
							if (items.get(k).getSizeC() == items.get(itemIndex).getSizeC()
									&& items.get(k).getColorC() == items.get(i).getColorC()
									&& items.get(k).getPrtC() > 0L) {
								prtC = items.get(k).getPrtC();
								edit = true;
								break;
							}
						}
						if (edit) {
							String s = "";
							// Without items stored on the copy, the value comes from the
							// selections saved for this model at this column and row. Otherwise it
							// comes from the stored item with the same prtC, skipping null
							// quantities, and a later match overwrites an earlier one.
							if(innerProduct.getModelItems() == null){
								for (SelectedModelItem item : OrderDetailsDialog.selectedModelItems) {
									if(item.getModelC().equals(UniRequest.product.getCode())&& item.getX() == indexColumn && item.getY() == indexRow)
										s = String.valueOf(item.getValue());
								}
							}else{
								for (ModelItem item : innerProduct.getModelItems()) {
									if(item.getPrtC().equals(prtC) && item.getQuantity() != null){
										s = String.valueOf(item.getQuantity());
									}
								}
							}
                            EditText et = itemEditText(s, prtC);
                            items_row.addView(et, lp);
						} else {
							items_row.addView(emptyCell, lp);
						}

                        // Each cell adds the item at the scan position, empty cells included, so
                        // matrixItems follows the grid's reading order.
                        matrixItems.add(items.get(itemIndex));
                        indexColumn++;
						tcS += items.get(itemIndex).getSizeC() + ",";
						nextItemIndex++;
					}
				}
				matrixTable.addView(items_row);
                indexRow++;
				tccS += items.get(i).getColorC() + ",";
				// The scan position jumps back to the row start plus the cell count, not to where
				// the inner loop stopped.
				itemIndex = nextItemIndex;
			}
		}
	}

	/**
	 * The getters return the arrays themselves, as stored through the setters.
	 */
	public double[] getMoney_prev() {
		return money_prev;
	}

	public double[] getMoney_this() {
		return money_this;
	}

	public double[] getQuantity_prev() {
		return quantity_prev;
	}

	public double[] getQuantity_this() {
		return quantity_this;
	}

	public OnProductUpdateListener getmProductUpdateListener() {
		return mProductUpdateListener;
	}

	/**
	 * Every branch reads or writes the shared product; prev and next also swap which product it
	 * points to.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prev: {
				// Navigation is refused when the line limit is exceeded, before any state changes.
				if(canAddItemToOrder(UniRequest.product)){
					showLimitAddItemsErrorMessage();
					return;
				}
				LogTracker.logMessage("SourceClass:" + this + " method:prev(start) innerProduct:" + innerProduct);
				// At the first position the position is not changed and a toast is shown instead.
				if (position > 0) {
					position--;
					// Edits are committed to the shared product only when the quantity is zero or
					// more, and the list is refreshed so the row shows them.
					if (innerProduct.getQuantity() >= 0) {
						UniRequest.product.setAcz_dis(innerProduct.getAcz_dis());
						UniRequest.product.setMhr(innerProduct.getMhr());
						UniRequest.product.setQuantity(innerProduct.getQuantity());
						UniRequest.product.setMoney(innerProduct.getMoney());
						UniRequest.product.setBonus(innerProduct.getBonus());
						if (innerProduct.getQuantity() >= 0) {
							UniRequest.product.setRemark(remark.getText().toString());
							UniRequest.product.setBonus(innerProduct.getBonus());
						}
						if(listRecyclerAdapter!=null){
							listRecyclerAdapter.notifyDataSetChanged();
						}else {
							adapter.notifyDataSetChanged();
						}
					}
					// Only the children of each row are removed; the emptied rows stay inside the
					// three tables while the grid for the next product is built.
					int tableLayoutMatrixCount = matrixTable.getChildCount();
					for (int i = 0; i < tableLayoutMatrixCount; i++) {
						View child = matrixTable.getChildAt(i);
						if (child instanceof TableRow) (
								(ViewGroup) child).removeAllViews();
					}
					int tableLayoutSizesCount = tableSizes.getChildCount();
					for (int i = 0; i < tableLayoutSizesCount; i++) {
						View child = tableSizes.getChildAt(i);
						if (child instanceof TableRow) (
								(ViewGroup) child).removeAllViews();
					}
					int tableLayoutColorsCount = tableColors.getChildCount();
					for (int i = 0; i < tableLayoutColorsCount; i++) {
						View child = tableColors.getChildAt(i);
						if (child instanceof TableRow) (
								(ViewGroup) child).removeAllViews();
					}
				// The listener receives the shared product for the line being left, before
				// UniRequest.product moves to the new position.
				saveOrCurrentItem();
				if (mProductUpdateListener != null)
					mProductUpdateListener.onProductUpdate(this, UniRequest.product);
					// This assignment runs whether or not a listener is set. UniRequest.product
					// becomes the adapter item and innerProduct a separate copy holding the edits.
					UniRequest.product = (Product) (listRecyclerAdapter != null? listRecyclerAdapter.getItem(position) : adapter.getItem(position));
					innerProduct = new Product(UniRequest.product);
					updateProduct(UniRequest.product);
					onShow(this);
				}
				else {
					Toast.makeText(getContext(), getContext().getString(R.string.last_item), Toast.LENGTH_SHORT).show();
				}
				LogTracker.logMessage("SourceClass:" + this + " method:prev(end) UniRequest:" + UniRequest.uniRequestParamsAsString());
				break;
			}
			// Mirrors prev, but moves forward and reuses the same commit, clear, save and reload
			// steps.
			case R.id.next: {
				if(canAddItemToOrder(UniRequest.product)){
					showLimitAddItemsErrorMessage();
					return;
				}
				LogTracker.logMessage("SourceClass:" + this + " method:next(start) innerProduct:" + innerProduct);
                // The last index is count minus one in whichever adapter is active. Example: with
                // five items, position 4 shows the toast and stays put.
                if (listRecyclerAdapter != null ? position >= (listRecyclerAdapter.getItemCount()-1) : position >= (adapter.getCount()-1)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.last_item), Toast.LENGTH_SHORT).show();
                } else {
                    position++;
                    if (innerProduct.getQuantity() >= 0) {
                        UniRequest.product.setAcz_dis(innerProduct.getAcz_dis());
                        UniRequest.product.setMhr(innerProduct.getMhr());
                        UniRequest.product.setQuantity(innerProduct.getQuantity());
                        UniRequest.product.setMoney(innerProduct.getMoney());
                        UniRequest.product.setBonus(innerProduct.getBonus());
                        if (innerProduct.getQuantity() >= 0) {
                            UniRequest.product.setRemark(remark.getText().toString());
                            UniRequest.product.setBonus(innerProduct.getBonus());
                        }
                        if (listRecyclerAdapter!=null)
                            listRecyclerAdapter.notifyDataSetChanged();
                        else
                            adapter.notifyDataSetChanged();
                    }
                    int tableLayoutMatrixCount = matrixTable.getChildCount();
                    for (int i = 0; i < tableLayoutMatrixCount; i++) {
                        View child = matrixTable.getChildAt(i);
                        if (child instanceof TableRow) (
                                (ViewGroup) child).removeAllViews();
                    }
                    int tableLayoutSizesCount = tableSizes.getChildCount();
                    for (int i = 0; i < tableLayoutSizesCount; i++) {
                        View child = tableSizes.getChildAt(i);
                        if (child instanceof TableRow) (
                                (ViewGroup) child).removeAllViews();
                    }
                    int tableLayoutColorsCount = tableColors.getChildCount();
                    for (int i = 0; i < tableLayoutColorsCount; i++) {
                        View child = tableColors.getChildAt(i);
                        if (child instanceof TableRow) (
                                (ViewGroup) child).removeAllViews();
                    }
                    saveOrCurrentItem();
                    if (mProductUpdateListener != null)
                        mProductUpdateListener.onProductUpdate(this, UniRequest.product);
                    UniRequest.product = (Product) (listRecyclerAdapter != null? listRecyclerAdapter.getItem(position) : adapter.getItem(position));
                    innerProduct = new Product(UniRequest.product);
                    updateProduct(UniRequest.product);
                    onShow(this);
                }
				LogTracker.logMessage("SourceClass:" + this + " method:next(end) UniRequest:" + UniRequest.uniRequestParamsAsString());
				break;
			}
			// Puts the grid items, remark, bonus (0 when blank), discount text and shown money on
			// the copy, then hands it to the load task as its last item.
			case R.id.submit: {
				innerProduct.setModelItems(matrixItems);
				ProductItemLoadTask task = new ProductItemLoadTask(context, this, null, listRecyclerAdapter, true, null, false);
				innerProduct.setRemark(remark.getText().toString());
				innerProduct.setBonus(bonus.getText().toString().equals("") ? 0 : Long.valueOf(bonus.getText().toString()));
				innerProduct.setAcz_dis(discount.getText().toString());
				innerProduct.setMoney((money.getText().toString()));
				task.setLastItem(innerProduct);
				task.execute();
                break;
			}
			case R.id.price_history: {
				new PriceHistoryDialog(getContext(), R.layout.price_history_dialog, null).show();
				break;
			}
			// Feeds the stored money and quantity series into the monthly sales dialog before
			// showing it.
			case R.id.monthly_sales: {
				MonthlySalesDialog monthlySalesDialog = new MonthlySalesDialog(this.getContext(), null);
				monthlySalesDialog.updateMoneyGraph(money_prev, money_this);
				monthlySalesDialog.updateQuantityGraph(quantity_prev, quantity_this);
				monthlySalesDialog.show();
				break;
			}
			case R.id.sales_history: {
				new SalesHistoryDialog(getContext(), R.layout.sales_history_dialog, null).show();
				break;
			}
			// Clicks on the image arrive here only when onShow registered this listener, that is
			// for models or for items with a picture.
			case R.id.image: {
				(new ViewImageDialog(image.getContext(), R.layout.view_image_dialog, UniRequest.product, 2, false, false, null)).show();
				break;
			}
			case R.id.showItemBalance: {
				showItemsByStoresBalance();
				break;
			}
			case R.id.showItemRemarks: {
				showItemRemark();
				break;
			}
			// Leaving while the line is held (any status other than 0 or 2) zeroes the quantity on
			// both the copy and the shared product.
			case R.id.dismiss:{
				if(innerProduct.getStatus() != 0 && innerProduct.getStatus() != 2){
					innerProduct.setQuantity(0.0);
					UniRequest.product.setQuantity(innerProduct.getQuantity());
				}
				super.backPressedProdactDetailsDialog();
				break;
			}
			// Toggles the custom keyboard with its animation and swaps the button background to
			// match.
			case R.id.keyboard_btn:{
				if (keyboard_layout.getVisibility() == View.VISIBLE) {
					keyboard_layout.setVisibility(View.GONE);
					keyboard_layout.startAnimation(keyboardClose);
					keyboard_btn.setBackgroundResource(R.drawable.branch_btn);
				} else {
					keyboard_layout.setVisibility(View.VISIBLE);
					keyboard_layout.startAnimation(keyboardOpen);
					keyboard_btn.setBackgroundResource(R.drawable.package_btn);

				}
			}
		}
		// Every click reaches the base class's onClick after the switch, except the two early
		// returns for the line limit.
		super.onClick(v);
	}

	/**
	 * Scrolling the sizes header moves the cell area horizontally to the same x, and scrolling the
	 * cell area moves the header.
	 */
	@Override
	public void onScrollChanged(ModelsMatrixHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (((String) scrollView.getTag()).equalsIgnoreCase("horizontal scroll view sizes")) {
			horizontalScrollViewItems.scrollTo(x, 0);
		} else {
			horizontalScrollVieSizes.scrollTo(x, 0);
		}
	}

	/**
	 * Scrolling the colour column moves the cell area vertically to the same y and the reverse,
	 * matched by the tags set in onShow.
	 */
	@Override
	public void onScrollChanged(ModelsMatrixScrollView scrollView, int x, int y, int oldx, int oldy) {
		String mark = (String) scrollView.getTag();
		Log.w("atf", mark);
		if (mark.equalsIgnoreCase("scroll view colors")) {
			scrollViewItems.scrollTo(0, y);
		} else {
			scrollViewColors.scrollTo(0, y);
		}
	}

	/**
	 * Runs when the dialog is shown and again by hand after prev and next. It refills every field
	 * from the shared product, and the quantity and discount writes fire onTextChanged, so the
	 * copy is recomputed from what is displayed.
	 */
	@Override
	public void onShow(DialogInterface dialog) {

		// With SwBlockToSalePrices the price field is filled from the product price, and "0.00" is
		// used when that price is missing or zero.
		if (UniRequest.SwBlockToSalePrices)
			price_item.setText((UniRequest.product.getMhr() != null && Utils.parseDouble(UniRequest.product.getMhr()) != 0.00) ? UniRequest.product.getMhr(): "0.00".trim());

		LogTracker.logMessage("onShow class:" + this + " UniRequest_static:" + UniRequest.uniRequestParamsAsString());

		labelBarcode.setFocusableInTouchMode(true);

		// In model mode the balance block is hidden and quantity is not focusable, as the grid's
		// sum watcher writes it.
		if (UniRequest.workWithModels) {
			labelBarcode.setText(R.string.code_model);
			barcode.setText(UniRequest.product.getKod());

			balanceDetailsView.setVisibility(View.INVISIBLE);
			quantity.setFocusable(false);

			modelsMatrix.setVisibility(View.VISIBLE);
            horizontalScrollVieSizes.setHorisontalScrollViewListener(this);
            horizontalScrollViewItems.setHorisontalScrollViewListener(this);
            scrollViewColors.setScrollViewListener(this);
            scrollViewItems.setScrollViewListener(this);
			setScrollViewAndHorizontalScrollViewTag();

			// The spinner field is still null on the first show, as it is looked up further down,
			// so only repeat calls restart it here.
			if (camomileSpinner != null) {
				camomileSpinner.setVisibility(View.VISIBLE);
				camomileSpinner.start();
			}

			emptyMatrixLabel.setWidth(dpToPx(80));
			emptyMatrixLabel.setHeight(dpToPx(50));
			emptyMatrixLabel.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
			emptyMatrixLabel.setGravity(Gravity.LEFT);
			emptyMatrixLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			emptyMatrixLabel.setTypeface(null, Typeface.BOLD);
			emptyMatrixLabel.setSingleLine(true);
		} else {
			// Plain items show the alternate id or the barcode depending on
			// BarcodeUtils.SwViewItemCode.
			barcode.setText(BarcodeUtils.SwViewItemCode? UniRequest.product.getAlternateId() : UniRequest.product.getBar_code());
		}

		name.setText(UniRequest.product.getName());
		money.setText((UniRequest.product.getMoney() != null && Utils.parseDouble(UniRequest.product.getMoney()) != 0.00) ? UniRequest.product.getMoney() : "0.00".trim());
		// Setting quantity here fires onTextChanged, so innerProduct is recomputed from the text
		// shown. Example: 30 is shown as "30" and 2.5 as "2.50".
		quantity.setText((UniRequest.product.getQuantity() != null && UniRequest.product.getQuantity() != 0.00) ? String.format(UniRequest.product.getQuantity() == Math.round(UniRequest.product.getQuantity()) ? "%.0f" : "%.2f", UniRequest.product.getQuantity()) : (UniRequest.workWithModels ? "0.00" : ""));
		bonus.setText((UniRequest.product.getBonus() != null && UniRequest.product.getBonus() != 0.00) ? String.format("%.0f", UniRequest.product.getQuantity()): (UniRequest.workWithModels ? "0.00" : ""));
		discount.setText((UniRequest.product.getAcz_dis() != null && Utils.parseDouble(UniRequest.product.getAcz_dis()) != 0.00) ? UniRequest.product.getAcz_dis() : ("".trim()));
		bonus.setText((UniRequest.product.getBonus() != null && Utils.parseDouble(UniRequest.product.getBonus().toString()) != 0.00) ? UniRequest.product.getBonus().toString() : ("".trim()));
		remark.setText((UniRequest.product.getRemark() != null && UniRequest.product.getRemark().length() != 0.00) ? UniRequest.product.getRemark() : ("".trim()));
		ImageLoaderHelper helper = new ImageLoaderHelper(getContext());

		// Models always load the model image with a placeholder on error; plain items load only
		// when the product says it has a picture, and otherwise show the placeholder and drop the
		// click listener.
		if (UniRequest.workWithModels) {
			Picasso.with(context).load(Utils.formatModelImageURL(UniRequest.product))
					.error(R.drawable.no_image)
					.into(image);
			image.setOnClickListener(this);
		} else {
			if (!UniRequest.product.isSw_pic()) {
				image.setImageResource(R.drawable.no_image);
				image.setOnClickListener(null);
			} else {
				Picasso.with(context).load(
						Utils.formatItemImageURL(
								UniRequest.product,
								ImageSize.ImageSizeBig
						))
						.error(R.drawable.no_image)
						.into(image);
				image.setOnClickListener(this);
			}
		}

		// Grid items already stored on the copy are reused directly; otherwise a load task is
		// started with the product code.
		if (UniRequest.workWithModels) {
			camomileSpinner = (CamomileSpinner) findViewById(R.id.model_progress);

			if (innerProduct.getModelItems() != null)
				generateModelItems(innerProduct.getModelItems());
			else
				new ModelItemsLoadTask(getContext(), this, null).execute(UniRequest.product.getCode());
		}
		// Closes the system keyboard through the barcode label, which was made focusable in touch
		// mode above.
		Utils.closeKeyboard(labelBarcode);
	}

	/**
	 * Shared by quantity, price and discount. It recomputes money, resyncs the pack fields and
	 * stores the results on innerProduct. Pack watchers are detached while it runs so its own pack
	 * rewrites do not feed back into quantity.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Double quantity_value, discount_value = 0.0, money_value;
		Double mhr_value = 0.0;
		String phoneHasDigit;

		packs.removeTextChangedListener(watcher);
		packs_N_2.removeTextChangedListener(watcher);
		packs_N_2.removeTextChangedListener(watcher_N_2);

		try {
			quantity_value = Utils.parseDouble(quantity.getText().toString());
		} catch (Exception ex) {
			quantity_value = 0.0;
		}

		// With SwBlockToSalePrices the price comes from the price field, passed through
		// Utils.extractDigits before parsing; otherwise the product's stored price is used and the
		// field is ignored.
		if (UniRequest.SwBlockToSalePrices) {
			try {
				String onlyDigits = price_item.getText().toString();
				phoneHasDigit = Utils.extractDigits(onlyDigits);
				mhr_value = Utils.parseDouble(phoneHasDigit);
			} catch (Exception ex) {
				mhr_value = 0.0;
			}
		} else {
			mhr_value = Utils.parseDouble(UniRequest.product.getMhr());
		}

		try {
			discount_value = Utils.parseDouble(discount.getText().toString());
		} catch (Exception ex) {
			discount_value = 0.0;
		}

		Double cmtAmr_value = 0.0;
		try {
			cmtAmr_value = Utils.parseDouble(UniRequest.product.getCmtAmr());
		} catch (Exception e) {
		}

		Double cmtAmr_N_value = 0.0;
		try {
			cmtAmr_N_value = Utils.parseDouble(UniRequest.product.getcmtAmr_N());
		} catch (Exception e) {
		}

		Double packs_value = 0.0;
		try {
			packs_value = Utils.parseDouble(packs.getText().toString());
        } catch (Exception ex) {
            packs_value = 0.0;
        }

        Double packs_N_2_value = 0.0;
        try {
            packs_N_2_value = Utils.parseDouble(packs_N_2.getText().toString());
        } catch (Exception ex) {
            packs_N_2_value = 0.0;
        }

		// Money is price times quantity less the discount percent. Example: price 10, quantity 3
		// and discount 20 give 10 times 3 times 0.8, which is 24.00.
		money_value = mhr_value * quantity_value * (1-(discount_value / 100));

		// Packs and Package quantity
		if (cmtAmr_value != 0.0) {
			// Packs are rewritten only when they disagree with quantity, so a pack count the user
			// typed is left alone. Example: pack size 12 and quantity 30 give 2.50 packs, and a
			// later edit to 30 with 2.5 packs already shown changes nothing.
			if (quantity_value != (packs_value * cmtAmr_value)) {
				Double p = quantity_value / cmtAmr_value;
				// A zero result clears the field instead of showing 0.00.
				String packsPrintValue = (p != 0 ? (String.format("%.2f", p)) : "");
				packs.setText(packsPrintValue);
			}
		}
        if (cmtAmr_N_value != 0.0) {
            if (quantity_value != (packs_N_2_value * cmtAmr_N_value)) {
                Double p = quantity_value / cmtAmr_N_value;
                String packsPrintValue = (p != 0 ? (String.format("%.2f", p)) : "");
                packs_N_2.setText(packsPrintValue);
            }
        }

		money.setText(money_value!=0 ? String.format("%.2f", money_value) : "0.00");
		// innerProduct holds the values as shown: quantity as parsed, and discount, price and
		// money as two-decimal strings with a dot, so a stored draft reads them back.
		innerProduct.setQuantity(quantity_value);
		innerProduct.setAcz_dis(String.format(Locale.US, "%.2f", discount_value));
		innerProduct.setMhr(String.format(Locale.US, "%.2f", mhr_value));
		innerProduct.setMoney(String.format(Locale.US, "%.2f", money_value));

		// An empty quantity also empties the first pack field, which the check above does not do
		// on its own.
		String q = quantity.getText().toString();

		if (q.isEmpty()) {
			packs.setText("");
		}

		// The first pack field gets its watcher back and the second gets watcher_N_2, which is why
		// the second field's watcher differs from the one attached in the constructor.
		packs.addTextChangedListener(watcher);
		packs_N_2.addTextChangedListener(watcher_N_2);

	}

	/**
	 * Touches are consumed for every view, so the default EditText handling and its system
	 * keyboard never run; the tapped field is then focused by hand and bound to the keyboard
	 * controller.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (view instanceof EditText) {
			// With the custom keyboard on, each touch hides the system keyboard again and shakes
			// the toggle button if the keyboard is hidden.
			if(AppPref.getCustomKeyboard()) {
                setFocus();
                rotateButton();
            }
			EditText editText;
			switch (view.getId()) {
				case R.id.quantity:
					keyboardController.setEditText(quantity);
					quantity.setCursorVisible(true);
					editText = quantity;
					break;
				case R.id.price_item:
					keyboardController.setEditText(price_item);
					price_item.setCursorVisible(true);
					editText = price_item;
					break;
				case R.id.discount:
					keyboardController.setEditText(discount);
					discount.setCursorVisible(true);
					editText = discount;
					break;
				case R.id.packs:
					keyboardController.setEditText(packs);
					packs.setCursorVisible(true);
					editText = packs;
					break;
				case R.id.packs_N_2:
					keyboardController.setEditText(packs_N_2);
					packs_N_2.setCursorVisible(true);
					editText = packs_N_2;
					break;
				case R.id.bonus:
					keyboardController.setEditText(bonus);
					bonus.setCursorVisible(true);
					editText = bonus;
					break;
				// An EditText not in the list is consumed without being focused.
				default:
					return true;
			}
			editText.requestFocus();
		}
		return true;
	}

	/**
	 * One colour-name row per distinct colour, in first-appearance order, which is the same order
	 * generateTableItems uses for its rows, so names line up with cell rows.
	 */
	public void populateTableColors(ArrayList<ModelItem> items) {
		String tcS = "";
		for (int i = 0; i < items.size(); i++) {
			if (!Utils.containsCode(tcS, items.get(i).getColorC() + "")) {
				String color = items.get(i).getColorNm();
				TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.setMargins(2, 2, 0, 0);
				TableRow colorsRow = new TableRow(getContext());
				TextView tv = headerTextView(color);
				colorsRow.addView(tv, lp);
				tableColors.addView(colorsRow);
				tcS += items.get(i).getColorC() + ",";
			}
		}
	}

	/**
	 * Adds the single header row of distinct sizes built by componentSizesTableRow.
	 */
	public void populateTableSizes(ArrayList<ModelItem> items) {
		tableSizes.addView(componentSizesTableRow(items));
	}

	/**
	 * When returnDocument is set, the message joins the product's last order details with fixed
	 * texts and asks for confirmation; only the positive action runs submitExec, and cancelling
	 * leaves the dialog as it is.
	 */
	public void proceedAfterTask(Product product, boolean returnDocument){
		if(returnDocument) {
			String message1 = context.getString(R.string.message_plase_check);
			String message2 = context.getString(R.string.message_this_customer);
			String message3 = context.getString(R.string.msg_following_product);
			String message4 = context.getString(R.string.message_quantities);
			String message = message1 + product.getLastOrderCmt() + message2 + product.getLastOrder() + message3 +product.getLastOrderDate() +  message4;
			String dismissButtonTitle = context.getString(R.string.cancel);
			DialogUtils.showConfirmationDialog(context.getString(R.string.attention), message, dismissButtonTitle, new ConfirmationAlertDialog.Listener() {
				@Override
				public void onPositiveActionSelected() {
					submitExec();
				}

				@Override
				public void onNegativeActionSelected() {
				}
			});
		}else{
			submitExec();
		}
	}

	/**
	 * First pack watcher: turns a typed pack count into quantity.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			// The dialog's watcher is detached while quantity is written so the intermediate value
			// does not trigger a recompute.
			quantity.removeTextChangedListener(ProductDetailsDialog.this);

			try {
				Double cmtAmr_value = Utils.parseDouble(UniRequest.product.getCmtAmr());
				Double packs_value = Utils.parseDouble(packs.getText().toString());
				// Quantity is pack size times packs, shown without decimals when whole. Example:
				// 2.5 packs of 12 give "30", and 2.25 packs of 10 give "22.50". A parse failure is
				// swallowed and quantity keeps its old text.
				Double qty_value = cmtAmr_value * packs_value;

				if (qty_value == Math.round(qty_value)) {
					quantity.setText(String.format("%.0f", qty_value));
				} else {
					quantity.setText(String.format("%.2f", qty_value));
				}
			} catch (Exception ex) {

			}
				// After re-attaching, quantity is written once more (cleared when packs is empty)
				// so the dialog's onTextChanged recomputes money and the copy from it.
				quantity.addTextChangedListener(ProductDetailsDialog.this);

			if (packs.getText().toString().isEmpty()) {
				quantity.setText("");
			} else {
				quantity.setText(quantity.getText());
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	/**
	 * Second pack watcher: same conversion using the second pack size.
	 */
	private TextWatcher watcher_N_2 = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			// Reacts only while the second pack field has focus, so rewrites made by onTextChanged
			// do not loop back into quantity.
			if(!packs_N_2.isFocused())
				return;

			quantity.removeTextChangedListener(ProductDetailsDialog.this);
			packs.removeTextChangedListener(ProductDetailsDialog.this);
			// It detaches itself here; the quantity write at the end fires the dialog's
			// onTextChanged, whose last step attaches watcher_N_2 again.
			packs_N_2.removeTextChangedListener(this);
			try {
				Double cmtAmr_value = Utils.parseDouble(UniRequest.product.getcmtAmr_N());
				Double packs_value = Utils.parseDouble(packs_N_2.getText().toString());
				Double qty_value = cmtAmr_value * packs_value;

				if (qty_value == Math.round(qty_value)) {
					quantity.setText(String.format("%.0f", qty_value));
				} else {
					quantity.setText(String.format("%.2f", qty_value));
				}
			} catch (Exception ex) {
			}

			quantity.addTextChangedListener(ProductDetailsDialog.this);

			if (packs_N_2.getText().toString().isEmpty()) {
				quantity.setText("");
			} else {
				quantity.setText(quantity.getText());
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	/**
	 * The setters store the given arrays as they are; the monthly sales view reads them only when
	 * opened.
	 */
	public void setMoney_prev(double[] money_prev) {
		this.money_prev = money_prev;
	}

	public void setMoney_this(double[] money_this) {
		this.money_this = money_this;
	}

	/**
	 * Replaces any earlier listener; one listener is held at a time.
	 */
	public void setOnProductUpdateListener(ProductDetailsDialog.OnProductUpdateListener onProductUpdateListener) {
		this.mProductUpdateListener = onProductUpdateListener;
	}

	public void setQuantity_prev(double[] quantity_prev) {
		this.quantity_prev = quantity_prev;
	}

	public void setQuantity_this(double[] quantity_this) {
		this.quantity_this = quantity_this;
	}

	/**
	 * Shows the pack rows whose pack size is positive, labelled with the pack unit and size.
	 * Example: unit box with size 12 gives "box (12)". It then resets and fills the balance views
	 * and places the cursor.
	 */
	public void update() {
		Double cmtAmr_value = 0.0;
		try {
			cmtAmr_value = Utils.parseDouble(UniRequest.product.getCmtAmr());
		} catch (Exception e) {
		}

        Double cmtAmr_N_value = 0.0;
        try {
            cmtAmr_N_value = Utils.parseDouble(UniRequest.product.getcmtAmr_N());
        } catch (Exception e) {
        }

		if (cmtAmr_value > 0) {
			pack_wrapper.setVisibility(View.VISIBLE);
			packaging.setText(UniRequest.product.getMidaAmrIn() + " (" + String.format("%.0f", cmtAmr_value) + ")");
		} else {
			pack_wrapper.setVisibility(View.GONE);
			// Both hidden branches write the same unit view, so when neither pack row is shown the
			// second branch's text is the one left.
			unit.setText(UniRequest.product.getMida());
		}

        if (cmtAmr_N_value > 0) {
            pack_wrapper_N_2.setVisibility(View.VISIBLE);
            packaging_N_2.setText(UniRequest.product.getmidaAmrIn_N() + " (" + String.format("%.0f", cmtAmr_N_value) + ")");
        } else {
            pack_wrapper_N_2.setVisibility(View.GONE);
            unit.setText(UniRequest.product.getAmara2_N());
        }

		// Resets each balance view to its layout text and colour before product values are
		// applied.
		TextView[] balanceViews = {balance, orderFrom, orderByCustomer, totalBalance};
		for (int i = 0; i < balanceViews.length; i++) {
			balanceViews[i].setText(balanceTexts[i]);
			balanceViews[i].setTextColor(balanceColors[i]);
		}
		if (UniRequest.product.getLastEntry() != null) {
			balance.setText(UniRequest.product.getLastEntry());
		}

		// A non-zero inner balance wins over the plain balance; if both are zero the last entry,
		// or the layout text, stays.
		if (UniRequest.product.getInnerProductBalance() != null && UniRequest.product.getInnerProductBalance() != 0.00) {
			balance.setText(String.format("%.2f", UniRequest.product.getInnerProductBalance()));
		} else if(UniRequest.product.getBalance() != null && UniRequest.product.getBalance() != 0.00) {
			balance.setText(String.format("%.2f", UniRequest.product.getBalance()));
		}

		if (UniRequest.product.getOrderFrom() != 0.00 && UniRequest.product.getOrderFrom() != null) {
			orderFrom.setText(String.format("%.2f", UniRequest.product.getOrderFrom()));
		}

		if (UniRequest.product.getOrderByCustomer() != 0.00 && UniRequest.product.getOrderByCustomer() != null) {
			orderByCustomer.setText(String.format("%.2f", UniRequest.product.getOrderByCustomer()));
		}

		if (UniRequest.product.getTotalbalance() != 0.00 && UniRequest.product.getTotalbalance() != null) {
			totalBalance.setText(String.format("%.2f", UniRequest.product.getTotalbalance()));
		}
		// Negative values are shown in red; when reached through updateProduct, nulls were already
		// turned into 0.0, so these unboxings have a value.
		if (UniRequest.product.getBalance() < 0.00) {
			balance.setTextColor(Color.RED);
		}
		if (UniRequest.product.getOrderFrom() < 0.00) {
			orderFrom.setTextColor(Color.RED);
		}
		if (UniRequest.product.getOrderByCustomer() < 0.00) {
			orderByCustomer.setTextColor(Color.RED);
		}
		if (UniRequest.product.getTotalbalance() < 0.00) {
			totalBalance.setTextColor(Color.RED);
		}

		// Runs last so the pack rows' visibility is already set when the cursor field is chosen.
		setUpCursor();
	}

	/**
	 * Callback for line changes: prev and next call it with the shared product being left, and
	 * submitExec calls it with the edited copy when the status is 0 or 2.
	 */
	public interface OnProductUpdateListener {

		void onProductUpdate(ProductDetailsDialog dialog, Product product);
	}
}
