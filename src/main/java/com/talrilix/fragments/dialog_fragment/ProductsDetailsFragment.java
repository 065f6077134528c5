/*
 * Edits one product line in a dialog: quantity, pack counts, price, discount, bonus and remark,
 * or, in model mode, a colour-by-size grid of quantities whose sum becomes the quantity. Text
 * watchers keep the pack counts and money in step with the quantity and write each result into
 * innerProduct, the working product for the shown item, while proceedWatcher pauses them during
 * programmatic fills. Next and previous move position through the list adapter, or through the
 * selected-products adapter when no list adapter is given, and send the current line down the
 * submit path first if it has a quantity. Submitting runs open-order, minimum-price and stock
 * checks before an accepted line goes to the update listener.
 */
package com.talrilix.fragments.dialog_fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.adapters.SelectedProductsListAdapter;
import com.talrilix.customview.KeyboardController;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ConfirmationDialog;
import com.talrilix.dialogs.ConfirmationWithTableDialog;
import com.talrilix.dialogs.ItemsBalanceByStoreDialog;
import com.talrilix.dialogs.MonthlySalesDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.PriceHistoryDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.ViewImageDialog;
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
import com.talrilix.tasks.ParamsOpenOrdersLoadTask;
import com.talrilix.tasks.ProductItemLoadTask;
import com.talrilix.utils.AgentUtil;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.gmail.samehadar.iosdialog.CamomileSpinner;
import com.lazylist.ImageLoaderHelper;
import com.squareup.picasso.Picasso;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProductsDetailsFragment extends BaseDialogFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, ScrollViewListener, HorizontalScrollViewListener, View.OnTouchListener {

    private TextInputLayout labelBarcode;
    private EditText price_item;
    private EditText money, name, code, barcode;
    private TextView packaging, packaging_N_2;
    TextView cornerLabel;
    private Button priceHistory, salesHistory, monthlySales, txtShowItemBalance, txtItemRemarks, keyboard_btn, next1, prev1, submit, dismiss;
    /**
     * Keypad view from the layout; the keyboard button shows, hides and animates it, and
     * setListeners lets swHideKbPrtDetails decide its final visibility.
     */
    private KeyboardController keyboard_layout;
    private ModelsMatrixScrollView scrollViewColors, scrollViewItems;
    private ModelsMatrixHorizontalScrollView horizontalScrollVieSizes, horizontalScrollViewItems;
    private TableLayout tableColors, tableSizes;
    TableLayout itemsTable;
    private TextView balance, totalBalance, orderFrom, orderByCustomer, minimumPrice;
    private EditText remark, bonus, discount;
    private LinearLayout balanceDetailsView, pack_wrapper, pack_wrapper_N_2, main, minimumPriceLL, orientation_layout;
    private RelativeLayout modelsMatrix;
    /**
     * Text and colours the four balance views had in the layout, in the order balance, orderFrom,
     * orderByCustomer, totalBalance; generateView captures them so update can reset the views
     * before it shows each product's figures.
     */
    private CharSequence[] balanceTexts;
    private ColorStateList[] balanceColors;

    private ShimmerLayout topShimmer;

    CamomileSpinner camomileSpinner;

    private ImageView image;
    /**
     * Cleared by submitExec in modes 5, 7 and 8; this class does not set it back to true, so from
     * then on submitExec skips its price and stock checks for this fragment.
     */
    private boolean proceed = true;
    /**
     * Product passed to newInstance; onActivityCreated builds innerProduct from it and reads its
     * balance figures.
     */
    private Product product;
    /**
     * Working product for the shown item: the watchers, show, update and submitExec read and write
     * it, and navigation replaces it with a new Product built from the adapter item at position.
     */
    Product innerProduct = null;
    /**
     * Index of the shown item in listRecyclerAdapter, or in selectedProductsListAdapter when the
     * first is null; starts from the position argument.
     */
    private int position = 0;
    /**
     * Model items last passed to generateModelItems; saveOrCurrentItem reads prtC values from it
     * by column index.
     */
    private ArrayList<ModelItem> items;
    /**
     * Owning products dialog, asked for more items by checkListStatus when navigation nears the
     * end of the list.
     */
    private ProductsDialog window;
    private ProductListRecyclerAdapter listRecyclerAdapter;
    private SelectedProductsListAdapter selectedProductsListAdapter;
    private Context context;

    /**
     * Quantity and the two pack-count fields, which onTouch and setUpCursor number 0, 1 and 2 in
     * editTextInFocus.
     */
    EditText quantity, packs, packs_N_2;
    private TextInputLayout packsTIL, packs_N_2TIL;

    /**
     * Passed as they are to the money and quantity graphs of MonthlySalesDialog.
     */
    private double[] money_prev, money_this, quantity_prev, quantity_this;

    private Animation keyboardOpen, keyboardClose, buttonShake;

    /**
     * True between onResume and onStop; submitExec's over-balance mode 0 dismisses the dialog only
     * while it is set.
     */
    private boolean isRunning;

    /**
     * Receives each accepted line from submitExec, together with this fragment and a false flag.
     */
    private ProductsDetailsFragment.OnProductUpdateListener mProductUpdateListener;
    /**
     * Told just before the fragment dismisses itself after an accepted line.
     */
    private ProductsDetailsFragmentDismissListener mListener = null;
    /**
     * Set once an accepted line has been reported to the update listener.
     */
    private boolean modified = false;

    /**
     * calculateFocus lets onFocusChange pull focus back to a count field that lost it, and is held
     * false while focus is cleared on purpose. proceedWatcher makes every watcher return at once
     * while show fills the fields; submitExec also reads it to choose between closing the dialog
     * (true) and loading the item at position (false, as next and prev leave it).
     */
    boolean calculateFocus = false, proceedWatcher = true;

    private AlertDialog.Builder builder;

    /**
     * One model item per grid cell, added in the order generateTableItems creates the cells; cell
     * edits write quantities into these items, and the done button attaches the list to
     * innerProduct.
     */
    ArrayList<ModelItem> matrixItems = new ArrayList<ModelItem>();

    /**
     * Which of quantity (0), packs (1) or packs_N_2 (2) had the cursor, so setUpCursor can put it
     * back after next or prev.
     */
    private int editTextInFocus = 0;

    ImageButton prev, next;

    /**
     * Keypad controller that receives the field to type into; setUpCursor creates a new one for
     * each item shown.
     */
    private KeyboardController keyboardController;

    /**
     * Set by next and prev and cleared only in onActivityCreated; it makes setUpCursor restore
     * editTextInFocus and makes the over-balance alerts leave proceedWatcher alone.
     */
    boolean fromSwipe;

    float x1, x2, y1, y2;

    /**
     * Attached to packs, and by setListeners first to packs_N_2 as well. It rebuilds the pack
     * counts and money from the quantity field and does not write the quantity itself.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // show clears proceedWatcher while it fills the fields, so the values it loads are
                // not recalculated or written back.
                if (!proceedWatcher) return;
                Double x, y;
                x = 0.0;
                y = 0.0;
                // The watchers come off both pack fields while pack texts are written below, so
                // those writes do not fire a watcher again; they are added back at the end. Both
                // are removed from packs_N_2 because setListeners attaches watcher there first,
                // while every re-attach uses watcher_N_2.
                packs.removeTextChangedListener(watcher);
                packs_N_2.removeTextChangedListener(watcher);
                packs_N_2.removeTextChangedListener(watcher_N_2);
                try {
                    // Everything except digits, '?', '!' and '.' is stripped, so "1,200" becomes
                    // "1200"; if parsing throws, the quantity stays 0.
                    x = Utils.parseDouble(quantity.getText().toString().replaceAll("[^0-9?!\\.]", ""));
                } catch (Exception e) {
                }
                try {
                    // The price comes from the price field only when SwBlockToSalePrices is set;
                    // otherwise it is innerProduct's stored Mhr. Any failure gives a price of 0.
                    if (UniRequest.SwBlockToSalePrices) {
                        y = Utils.parseDouble(Utils.extractDigits(price_item.getText().toString()));
                    } else {
                        y = Utils.parseDouble(innerProduct.getMhr());
                    }
                } catch (Exception e) {
                    y = 0.0;
                }
                double percent = 0.0;
                try {
                    percent = Utils.parseDouble(discount.getText().toString());
                } catch (Exception e) {
                }
                double packNumber = 0.0;
                try {
                    packNumber = Utils.parseDouble(innerProduct.getCmtAmr());
                } catch (Exception e) {
                }
                double packNumber_N = 0.0;
                try {
                    packNumber_N = Utils.parseDouble(innerProduct.getcmtAmr_N());
                } catch (Exception e) {
                }
                double packs_double = 0.0;
                try {
                    packs_double = Utils.parseDouble(packs.getText().toString().replaceAll("[^0-9?!\\.]", ""));
                } catch (Exception e) {
                }
                double packs_N_double = 0.0;
                try {
                    packs_N_double = Utils.parseDouble(packs_N_2.getText().toString().replaceAll("[^0-9?!\\.]", ""));
                } catch (Exception e) {
                }
                // Money is quantity times price less the discount percent: 10 units at 5.00 with a
                // discount of 20 give 10 × 5 × 0.8 = 40.00.
                double money_double = (x * y) * (1 - (percent / 100));
                if (packNumber != 0) {
                    // A pack count is rewritten only when it no longer matches the quantity. With
                    // a pack size of 12 and quantity 24, a field showing 2 is left alone; quantity
                    // 30 writes "2.50", and quantity 0 empties the field.
                    if (x != packs_double * packNumber) {                                                                        //quantity = packs * packNumber
                        if (x / packNumber != 0) {
                            packs.setText(String.format("%.2f", x / packNumber));
                        } else {
                            packs.setText("");
                        }
                    }
                }
                if (packNumber_N != 0) {
                    if (x != packs_N_double * packNumber_N) {
                        if (x / packNumber_N != 0) {
                            packs_N_2.setText(String.format("%.2f", (x / packNumber_N)));
                        } else {
                            packs_N_2.setText("");
                        }
                    }
                }
                // A zero result, including one from a missing price or quantity, shows "0.00".
                if (money_double != 0) {
                    money.setText(String.format("%.2f", money_double));
                } else {
                    money.setText("0.00");
                }

                // Stored values use Locale.US so the decimal separator stays a dot whatever the
                // device locale, while the texts shown above use the default locale.
                innerProduct.setQuantity(x);
                innerProduct.setAcz_dis(String.format(Locale.US, "%.2f", percent));
                innerProduct.setMhr(String.format(Locale.US, "%.2f", y));
                innerProduct.setMoney(String.format(Locale.US, "%.2f", money_double));

                // An empty quantity always empties the first pack field here, even when packNumber
                // is 0 and the block above was skipped.
                if (quantity.getText().toString().isEmpty()) {
                    packs.setText("");
                }

                // Only watcher_N_2 goes back on packs_N_2, so after the first recalculation that
                // field is served by watcher_N_2 alone.
                packs.addTextChangedListener(watcher);
                packs_N_2.addTextChangedListener(watcher_N_2);
            } catch (Exception wh) {
                Log.e("PCB_WATCHER", "What:" + wh.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Same calculation as watcher, placed on packs_N_2 after the first recalculation; it updates
     * packs_N_2 before packs and, when the quantity is empty, empties packs_N_2 instead of packs.
     */
    private TextWatcher watcher_N_2 = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (!proceedWatcher) return;
                Double x, y;
                x = 0.0;
                y = 0.0;
                packs.removeTextChangedListener(watcher);
                packs_N_2.removeTextChangedListener(watcher_N_2);
                try {
                    x = Utils.parseDouble(quantity.getText().toString().replaceAll("[^0-9?!\\.]", ""));
                } catch (Exception e) {
                }
                try {
                    if (UniRequest.SwBlockToSalePrices) {
                        y = Utils.parseDouble(Utils.extractDigits(price_item.getText().toString()));
                    } else {
                        y = Utils.parseDouble(innerProduct.getMhr());
                    }
                } catch (Exception e) {
                    y = 0.0;
                }
                double percent = 0.0;
                try {
                    percent = Utils.parseDouble(discount.getText().toString());
                } catch (Exception e) {
                }
                double packNumber = 0.0;
                try {
                    packNumber = Utils.parseDouble(innerProduct.getCmtAmr());
                } catch (Exception e) {
                }
                double packNumber_N = 0.0;
                try {
                    packNumber_N = Utils.parseDouble(innerProduct.getcmtAmr_N());
                } catch (Exception e) {
                }
                double packs_double = 0.0;
                try {
                    packs_double = Utils.parseDouble(packs.getText().toString().replaceAll("[^0-9?!\\.]", ""));
                } catch (Exception e) {
                }
                double packs_N_double = 0.0;
                try {
                    packs_N_double = Utils.parseDouble(packs_N_2.getText().toString().replaceAll("[^0-9?!\\.]", ""));
                } catch (Exception e) {
                }

                // With quantity 6, price 12.50 and no discount, money is 75.00; with pack sizes 6
                // and 24 the pack fields show "1.00" and "0.25".
                double money_double = (x * y) * (1 - (percent / 100));
                if (packNumber_N != 0) {
                    if (x != packs_N_double * packNumber_N)
                        if (x / packNumber_N != 0) {
                            packs_N_2.setText(String.format("%.2f", (x / packNumber_N)));
                        } else {
                            packs_N_2.setText("");
                        }
                }
                if (packNumber != 0) {
                    if (x != packs_double * packNumber) {
                        if (x / packNumber != 0) {
                            packs.setText(String.format("%.2f", x / packNumber));
                        } else {
                            packs.setText("");
                        }
                    }
                }
                if (money_double != 0) {
                    money.setText(String.format("%.2f", money_double));
                } else {
                    money.setText("0.00");
                }

                innerProduct.setQuantity(x);
                innerProduct.setAcz_dis(String.format(Locale.US, "%.2f", percent));
                innerProduct.setMhr(String.format(Locale.US, "%.2f", y));
                innerProduct.setMoney(String.format(Locale.US, "%.2f", money_double));

                if (quantity.getText().toString().isEmpty()) {
                    packs_N_2.setText("");
                }

                packs.addTextChangedListener(watcher);
                packs_N_2.addTextChangedListener(watcher_N_2);
            } catch (Exception wh) {
                Log.e("CB_WATCHER", "What:" + wh.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Only the position goes into the arguments bundle; the product, adapters and dialog are held
     * as fields, and onCreate's setRetainInstance keeps this instance, and so these fields, across
     * configuration changes.
     */
    public static ProductsDetailsFragment newInstance(int position, Product product, ProductListRecyclerAdapter products_list, SelectedProductsListAdapter selectedProductsListAdapter, ProductsDialog window) {
        ProductsDetailsFragment f = new ProductsDetailsFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        f.setArguments(bundle);
        f.setProduct(product);
        f.setProductListRecyclerAdapter(products_list);
        f.setSelectedProductsListAdapter(selectedProductsListAdapter);
        f.setProductDialog(window);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Objects.requireNonNull(dialog.getWindow()).setWindowAnimations(R.style.products_details_fragment_style);
        // Taps outside the dialog do not close it, so they cannot drop a half-edited line.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected final String getDialogTitle() {
        // Model mode gets the model title, any other mode the product title; context is assigned
        // in createContentView.
        if (UniRequest.workWithModels)
            return context.getString(R.string.title_model_details);
        else
            return context.getString(R.string.title_product_details);
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.products_details_fragment, container, false);
        // Every later step that builds views, shows dialogs or converts dp uses this context.
        context = ProductsDetailsFragment.super.getBaseContext();

        // generateView must run first, because setListeners and the shimmer use the views it looks
        // up.
        generateView(v);
        setListeners();
        initShimmerAnimation();

        // The root consumes every touch that reaches it, so touches on empty parts of the layout
        // end here.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return v;
    }

    private void updateProduct(Product newItem) {
        // Total balance is balance less customer orders and orders from, each null counted as 0:
        // balance 100 with 20 and 30 gives 50. Figures are read from newItem but always written to
        // innerProduct, and update then redraws the fields.
        innerProduct.setTotalbalance(newItem.getBalance() - (newItem.getOrderByCustomer() != null ? newItem.getOrderByCustomer() : 0.0) - (newItem.getOrderFrom() != null ? newItem.getOrderFrom() : 0.0));
        update();
    }

    @Override
    public void onScrollChanged(ModelsMatrixHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {

        // Tags from setScrollViewAndHorizontalScrollViewTag tell the two horizontal scrollers
        // apart; whichever one moved, the other follows to the same x, keeping the size headers
        // over their columns.
        if (((String) scrollView.getTag()).equalsIgnoreCase("horizontal scroll view sizes")) {
            horizontalScrollViewItems.scrollTo(x, 0);
        } else {
            horizontalScrollVieSizes.scrollTo(x, 0);
        }
    }

    @Override
    public void onScrollChanged(ModelsMatrixScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The vertical pair works the same way: the colour column and the grid follow each other's
        // y, so colour names stay beside their rows.
        String tag = (String) scrollView.getTag();
        Log.w("atf", tag);
        if (tag.equalsIgnoreCase("scroll view colors")) {
            scrollViewItems.scrollTo(0, y);
        } else {
            scrollViewColors.scrollTo(0, y);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Attached to quantity, price and discount by setListeners; it recomputes pack counts and
     * money the same way as watcher and stores quantity, discount, price and money in
     * innerProduct.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!proceedWatcher) return;
        packs.removeTextChangedListener(watcher);
        packs_N_2.removeTextChangedListener(watcher);
        packs_N_2.removeTextChangedListener(watcher_N_2);
        double x = 0.0;
        try {
            x = Utils.parseDouble(quantity.getText().toString().replaceAll("[^0-9?!\\.]", ""));
        } catch (Exception e) {
        }
        Double y;
        // With SwBlockToSalePrices off, the price is innerProduct's Mhr, which this method itself
        // rewrote on its last run, so typing in the price field does not change the result.
        if (UniRequest.SwBlockToSalePrices) {
            try {
                y = Utils.parseDouble(Utils.extractDigits(price_item.getText().toString()));
            } catch (Exception e) {
                y = 0.0;
            }
        } else {
            y = Utils.parseDouble(innerProduct.getMhr());
        }
        double percent = 0.0;
        try {
            percent = Utils.parseDouble(discount.getText().toString());
        } catch (Exception e) {
        }
        double packNumber = 0.0;
        try {
            packNumber = Utils.parseDouble(innerProduct.getCmtAmr());
        } catch (Exception e) {
        }
        double packNumber_N = 0.0;
        try {
            packNumber_N = Utils.parseDouble(innerProduct.getcmtAmr_N());
        } catch (Exception e) {
        }
        double packs_double = 0.0;
        try {
            packs_double = Utils.parseDouble(packs.getText().toString().replaceAll("[^0-9?!\\.]", ""));
        } catch (Exception e) {
        }
        double packs_N_double = 0.0;
        try {
            packs_N_double = Utils.parseDouble(packs_N_2.getText().toString().replaceAll("[^0-9?!\\.]", ""));
        } catch (Exception e) {
        }
        double money_double = y * x * (1 - (percent / 100));
        // The pack counts follow the quantity: with a pack size of 10, quantity 35 shows "3.50".
        if (packNumber != 0 && x != packs_double * packNumber) {
            if (x / packNumber != 0) {
                packs.setText(String.format("%.2f", x / packNumber));
            } else {
                packs.setText("");
            }
        }
        if (packNumber_N != 0 && x != packs_N_double * packNumber_N) {
            if (x / packNumber_N != 0) {
                packs_N_2.setText(String.format("%.2f", x / packNumber_N));
            } else {
                packs_N_2.setText("");
            }
        }
        if (money_double != 0) {
            money.setText(String.format("%.2f", money_double));
        } else {
            money.setText("0.00");
        }

        // These stored values are the ones submitExec checks and the update listener receives.
        innerProduct.setQuantity(x);
        innerProduct.setAcz_dis(String.format(Locale.US, "%.2f", percent));
        innerProduct.setMhr(String.format(Locale.US, "%.2f", y));
        innerProduct.setMoney(String.format(Locale.US, "%.2f", money_double));

        if (quantity.getText().toString().isEmpty()) {
            packs.setText("");
        }

        packs.addTextChangedListener(watcher);
        packs_N_2.addTextChangedListener(watcher_N_2);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:

                // Status 0 or 2 keeps the values already entered; any other status (submitExec
                // sets 1 for a blocked price or stock) clears quantity, discount, price, money and
                // remark before leaving.
                if (innerProduct.getStatus() == 0 || innerProduct.getStatus() == 2) {
                    backPressedProdactDetailsDialog();
                } else {
                    innerProduct.setQuantity(0.0);
                    innerProduct.setAcz_dis("");
                    innerProduct.setMhr("");
                    innerProduct.setMoney("");
                    innerProduct.setRemark("");
                    backPressedProdactDetailsDialog();
                }
                break;
            case R.id.nextI:
            case R.id.next_item1:
                // Nothing but onActivityCreated clears fromSwipe, so once set it changes how
                // setUpCursor and the over-balance alerts behave.
                fromSwipe = true;
                if (listRecyclerAdapter != null) {
                    // At the last item nothing happens. checkListStatus runs before position
                    // moves, so more items are requested while the old position is within five of
                    // the end.
                    if (position < listRecyclerAdapter.getItemCount() - 1) {
                        checkListStatus();
                        position++;
                        // Each table row is emptied but stays in its table; the next model grid
                        // adds its rows after these.
                        int itemsCount = itemsTable.getChildCount();
                        for (int i = 0; i < itemsCount; i++) {
                            View child = itemsTable.getChildAt(i);
                            if (child instanceof TableRow) {
                                ((TableRow) child).removeAllViews();
                            }
                        }
                        int sizesCount = tableSizes.getChildCount();
                        for (int i = 0; i < sizesCount; i++) {
                            View child = tableSizes.getChildAt(i);
                            if (child instanceof TableRow) {
                                ((TableRow) child).removeAllViews();
                            }
                        }
                        int colorsCount = tableColors.getChildCount();
                        for (int i = 0; i < colorsCount; i++) {
                            View child = tableColors.getChildAt(i);
                            if (child instanceof TableRow) {
                                ((TableRow) child).removeAllViews();
                            }
                        }
                        // With a quantity entered, the current innerProduct, the item being left,
                        // goes down the submit path with proceedWatcher false, so submitExec or
                        // the open-order negative action loads the item at the new position
                        // afterwards.
                        if (!quantity.getText().toString().isEmpty()) {
                            proceedWatcher = false;
                            // An item already reported skips the last-order prompt; otherwise the
                            // prompt appears when a last order number other than 0 exists.
                            if (innerProduct.isAlreadyChecked()) {
                                proceedAfterTask(innerProduct, false, null);
                            } else {
                                proceedAfterTask(innerProduct, innerProduct.getLastOrder() != null && innerProduct.getLastOrder() != 0, null);
                            }
                        } else {
                            // With no quantity nothing is submitted and the next item is loaded at
                            // once.
                            innerProduct = new Product(listRecyclerAdapter.getItem(position));
                            updateProduct(innerProduct);
                            show();
                            setUpCursor();
                            proceedWatcher = true;
                        }
                    }
                } else if (position < selectedProductsListAdapter.getItemCount() - 1) {
                    checkListStatus();
                    position++;
                    int itemsCount = itemsTable.getChildCount();
                    for (int i = 0; i < itemsCount; i++) {
                        View child = itemsTable.getChildAt(i);
                        if (child instanceof TableRow) {
                            ((TableRow) child).removeAllViews();
                        }
                    }
                    int sizesCount = tableSizes.getChildCount();
                    for (int i = 0; i < sizesCount; i++) {
                        View child = tableSizes.getChildAt(i);
                        if (child instanceof TableRow) {
                            ((TableRow) child).removeAllViews();
                        }
                    }
                    int colorsCount = tableColors.getChildCount();
                    for (int i = 0; i < colorsCount; i++) {
                        View child = tableColors.getChildAt(i);
                        if (child instanceof TableRow) {
                            ((TableRow) child).removeAllViews();
                        }
                    }
                    if (!quantity.getText().toString().isEmpty()) {
                        proceedWatcher = false;
                        if (innerProduct.isAlreadyChecked()) {
                            proceedAfterTask(innerProduct, false, null);
                        } else {
                            proceedAfterTask(innerProduct, innerProduct.getLastOrder() != null && innerProduct.getLastOrder() != 0, null);
                        }
                    } else {
                        innerProduct = new Product((Product) selectedProductsListAdapter.getItem(position));
                        updateProduct(innerProduct);
                        show();
                        setUpCursor();
                        proceedWatcher = true;
                    }
                }
                break;
            case R.id.prevI:
            case R.id.prev_item1:
                fromSwipe = true;
                // Previous does not call checkListStatus; at position 0 it only shows a toast.
                if (position > 0) {
                    position--;
                    int itemsCount = itemsTable.getChildCount();
                    for (int i = 0; i < itemsCount; i++) {
                        View child = itemsTable.getChildAt(i);
                        if (child instanceof TableRow) {
                            ((TableRow) child).removeAllViews();
                        }
                    }
                    int sizesCount = tableSizes.getChildCount();
                    for (int i = 0; i < sizesCount; i++) {
                        View child = tableSizes.getChildAt(i);
                        if (child instanceof TableRow) {
                            ((TableRow) child).removeAllViews();
                        }
                    }
                    int colorsCount = tableColors.getChildCount();
                    for (int i = 0; i < colorsCount; i++) {
                        View child = tableColors.getChildAt(i);
                        if (child instanceof TableRow) {
                            ((TableRow) child).removeAllViews();
                        }
                    }
                    if (!quantity.getText().toString().isEmpty()) {
                        proceedWatcher = false;
                        if (innerProduct.isAlreadyChecked()) {
                            proceedAfterTask(innerProduct, false, null);
                        } else {
                            proceedAfterTask(innerProduct, innerProduct.getLastOrder() != null && innerProduct.getLastOrder() != 0, null);
                        }
                    } else {
                        if (listRecyclerAdapter != null)
                            innerProduct = new Product(listRecyclerAdapter.getItem(position));
                        else
                            innerProduct = new Product((Product) selectedProductsListAdapter.getItem(position));
                        updateProduct(innerProduct);
                        show();
                        setUpCursor();
                        proceedWatcher = true;
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.first_item_reached), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.priceHistory:

                PriceHistoryDialog priceHistoryDialog = new PriceHistoryDialog(context, R.layout.price_history_dialog, innerProduct);
                priceHistoryDialog.show();
                break;

            case R.id.salesHistory:
                SalesHistoryDialog salesHistoryDialog = new SalesHistoryDialog(context, R.layout.sales_history_dialog, innerProduct);
                salesHistoryDialog.show();
                break;

            case R.id.monthlySales:

                MonthlySalesDialog monthlySalesDialog = new MonthlySalesDialog(context, innerProduct);
                monthlySalesDialog.updateMoneyGraph(money_prev, money_this);
                monthlySalesDialog.updateQuantityGraph(quantity_prev, quantity_this);
                monthlySalesDialog.show();
                break;
            case R.id.image_product:
                ViewImageDialog viewImageDialog = new ViewImageDialog(context, R.layout.view_image_dialog, innerProduct, 2, false, false, null);
                viewImageDialog.show();
                break;

            case R.id.keyboard_button:
                // Toggles the keypad and swaps the button image to match its new state.
                if (keyboard_layout.getVisibility() == View.VISIBLE) {
                    keyboard_layout.setVisibility(View.GONE);
                    keyboard_layout.startAnimation(keyboardClose);
                    keyboard_btn.setBackgroundResource(R.drawable.image_14b);
                } else {
                    keyboard_layout.setVisibility(View.VISIBLE);
                    keyboard_layout.startAnimation(keyboardOpen);
                    keyboard_btn.setBackgroundResource(R.drawable.image_149);
                }
                break;
            case R.id.txtShowItemBalance:
                showItemsByStoresBalance();
                break;
            case R.id.txtItemRemarks:
                showItemRemark();
                break;
            case R.id.done_btn:
            case R.id.btnParamsOpenOrders:
                // The grid's model items go onto the product before the open-order check, so they
                // are present when the line is reported.
                innerProduct.setModelItems(matrixItems);
                startParamsOpenOrders();
                break;
        }
    }

    private void showItemRemark() {

        // Shows the product's remarks, or an empty text when there are none, in a separate dialog
        // fragment.
        ItemRemarkFragmentDialog newFragment = ItemRemarkFragmentDialog.newInstance(innerProduct.getItemRemarks() != null ? innerProduct.getItemRemarks() : "");
        newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ItemRemarkFragmentDialog");
    }

    final void showItemRemarks() {

        // Same as showItemRemark; onActivityCreated calls this one after its delay.
        ItemRemarkFragmentDialog newFragment = ItemRemarkFragmentDialog.newInstance(innerProduct.getItemRemarks() != null ? innerProduct.getItemRemarks() : "");
        newFragment.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "ItemRemarkFragmentDialog");
    }

    private boolean checkTotalRowsForInvoice() {
        // The line limit applies only with a list adapter. A null or zero MaxDocLinesStore means
        // no limit; otherwise the line is blocked when the selected count equals it, e.g. 20 of 20
        // lines.
        if (listRecyclerAdapter == null) return false;
        if (UniRequest.MaxDocLinesStore != null) {
            if (UniRequest.MaxDocLinesStore == 0) return false;
            if (listRecyclerAdapter.getSelected().size() == UniRequest.MaxDocLinesStore) {
                return true;
            }
        }
        return false;
    }

    private void showItemsByStoresBalance() {
        ItemsBalanceByStoreDialog itemsBalanceByStoreDialog = new ItemsBalanceByStoreDialog(context, R.layout.items_balance_by_store_dialog, innerProduct);
        itemsBalanceByStoreDialog.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While calculateFocus is set, a count field that loses focus hides the system keyboard
        // and takes the focus back, so typing stays on that field.
        if (calculateFocus) {
            InputMethodManager inputMethodManager;
            switch (v.getId()) {
                case R.id.quantity:
                    if (!hasFocus) {
                        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(quantity.getWindowToken(), 0);
                        quantity.setShowSoftInputOnFocus(false);
                        quantity.requestFocus();
                        quantity.setCursorVisible(true);
                    }
                    break;
                case R.id.packs:
                    if (!hasFocus) {
                        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(packs.getWindowToken(), 0);
                        packs.setShowSoftInputOnFocus(false);
                        packs.requestFocus();
                        packs.setCursorVisible(true);
                    }
                    break;
                case R.id.packs_N_2:
                    if (!hasFocus) {
                        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(packs_N_2.getWindowToken(), 0);
                        packs_N_2.setShowSoftInputOnFocus(false);
                        packs_N_2.requestFocus();
                        packs_N_2.setCursorVisible(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof EditText) {
            EditText edittext;
            // Focus is cleared with calculateFocus off so onFocusChange does not pull it back;
            // calculateFocus then stays off until setUpCursor sets it again.
            calculateFocus = false;
            quantity.clearFocus();
            packs.clearFocus();
            packs_N_2.clearFocus();
            // With the custom keyboard the system keyboard is hidden again, and the keyboard
            // button shakes if the keypad is hidden.
            if (AppPref.getCustomKeyboard()) {
                setFocus();
                rotateButton();
            }

            // Returning true consumes the touch, so the field's own touch handling, and with it
            // the system keyboard, does not run; focus and the keypad target are set here instead.
            // Only the three count fields record editTextInFocus.
            switch (v.getId()) {
                case R.id.quantity:
                    keyboardController.setEditText(quantity);
                    quantity.setCursorVisible(true);
                    quantity.requestFocus();
                    editTextInFocus = 0;
                    return true;
                case R.id.packs:
                    keyboardController.setEditText(packs);
                    packs.setCursorVisible(true);
                    packs.requestFocus();
                    editTextInFocus = 1;
                    return true;
                case R.id.packs_N_2:
                    keyboardController.setEditText(packs_N_2);
                    packs_N_2.setCursorVisible(true);
                    packs_N_2.requestFocus();
                    editTextInFocus = 2;
                    return true;
                case R.id.discount:
                    keyboardController.setEditText(discount);
                    discount.setCursorVisible(true);
                    edittext = discount;
                    break;
                case R.id.price_item:
                    keyboardController.setEditText(price_item);
                    price_item.setCursorVisible(true);
                    edittext = price_item;
                    break;
                case R.id.bonus:
                    keyboardController.setEditText(bonus);
                    bonus.setCursorVisible(true);
                    edittext = bonus;
                    break;
                default:
                    return true;
            }
            edittext.requestFocus();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Window dialogWindow = getDialog().getWindow();
            Point size = new Point();

            Objects.requireNonNull(dialogWindow).getWindowManager().getDefaultDisplay().getSize(size);

            // The dialog takes 95% of the screen width and 90% of its height: 1080 × 1920 gives
            // 1026 × 1728. On failure the trace is printed and the default size stays.
            dialogWindow.setLayout((int) (size.x * 0.95), (int) (size.y * 0.90));
            dialogWindow.setGravity(Gravity.CENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new fragment starts as not swiped, so setUpCursor uses Ipad_SwHzmCursor for the first
        // item.
        fromSwipe = false;
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        // updateProduct and show both read innerProduct, so it must exist before they run.
        innerProduct = new Product(product);
        updateProduct(product);
        show();
        setUpCursor();
        // Item remarks pop up 800 ms after opening, and only when they are non-empty.
        if (innerProduct.getItemRemarks() != null && !innerProduct.getItemRemarks().equals("")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    showItemRemarks();
                }
            }, 800);
        }
        // This runs after show and update, so the pack wrappers' visibility already reflects this
        // product: quantity is disabled whenever either pack field is shown.
        if (PriceUtils.Ipad_SwHzmAmara_Only) {
            if (pack_wrapper.getVisibility() == View.VISIBLE || pack_wrapper_N_2.getVisibility() == View.VISIBLE) {
                quantity.setEnabled(false);
            } else {
                quantity.setEnabled(true);
            }
        }
    }

    private void executeNewProduct() {
        ProductItemLoadTask task = new ProductItemLoadTask(context, null, null, null, true, ProductsDetailsFragment.this, false);
        innerProduct.setRemark(remark.getText().toString());
        innerProduct.setBonus(bonus.getText().toString().equals("") ? 0 : Long.valueOf(bonus.getText().toString()));
        innerProduct.setAcz_dis(discount.getText().toString());
        innerProduct.setMoney(money.getText().toString());
        task.setLastItem(innerProduct);
        task.execute();
    }


    final void submitExec() {
        // The line limit is checked first; when it is reached an alert is shown and the product is
        // left unchanged.
        if (checkTotalRowsForInvoice()) {
            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.attention_title),
                    context.getResources().getString(R.string.max_document_lines_reached), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
            return;
        }
        // Remark and bonus are taken from the form only for a non-negative quantity, and an empty
        // bonus field leaves the stored bonus as it is.
        if (innerProduct.getQuantity() >= 0) {
            innerProduct.setRemark(remark.getText().toString());
            if (!bonus.getText().toString().equals(""))
                innerProduct.setBonus(Long.parseLong(bonus.getText().toString()));
        }

        LogTracker.logMessage("SourceClass:" + this + " method:update(end) UniRequest:" + UniRequest.uniRequestParamsAsString());

        // Modes 5, 7 and 8 clear proceed, skipping the price and stock checks; the line then goes
        // straight to the reporting step below with whatever status it already had.
        if (UniRequest.mode == 7) {
            proceed = false;
        }

        if (UniRequest.mode == 5) {
            proceed = false;
        }
        if (UniRequest.mode == 8) {
            proceed = false;
        }

        if (proceed) {
            // The status records the outcome: 1 keeps the line from being reported, 0 and 2 let it
            // through. A price below the minimum is blocked only when MhrMinSwBlock is not 0.
            if (innerProduct.getMin_mhr() != null && Double.valueOf(innerProduct.getMin_mhr()) > Double.valueOf(innerProduct.getMhr())) {
                if (InventoryShowUtil.MhrMinSwBlock != 0) {
                    alertDialog();
                    innerProduct.setStatus(1);
                } else {
                    innerProduct.setStatus(0);
                }
            } else {

                // When the price itself is not below the minimum, a discount that is neither empty
                // nor "0.00" is checked against it, but only if the MhrMin parameter is set and
                // not "0".
                if (UniRequest.params.getMhrMin() != null && !UniRequest.params.getMhrMin().equals("0") &&
                        (!innerProduct.getAcz_dis().equals("0.00") && !innerProduct.getAcz_dis().equals(""))) {

                    // The discount amount is rounded to cents before it is subtracted: price
                    // 100.00 at 15% gives 15.00 off and 85.00. Against a minimum of 90 that is
                    // below (status 1 when MhrMinSwBlock is not 0, else 0); exactly 90 gives
                    // status 2, above it 0.
                    Double myDis = Double.valueOf(String.format("%.2f", (Double.parseDouble(innerProduct.getAcz_dis()) / 100 * Double.parseDouble(innerProduct.getMhr()))));
                    Double myDisPrice = Double.parseDouble(innerProduct.getMhr()) - myDis;
                    String discountedPriceStringFormat = String.format("%.2f", myDisPrice);

                    if (Double.valueOf(discountedPriceStringFormat) < Double.valueOf(innerProduct.getMin_mhr())) {
                        if (InventoryShowUtil.MhrMinSwBlock == 0) {
                            innerProduct.setStatus(0);

                        } else {
                            alertDialog();
                            innerProduct.setStatus(1);
                        }
                    }
                    if (Double.valueOf(discountedPriceStringFormat).equals(Double.valueOf(innerProduct.getMin_mhr()))) {
                        innerProduct.setStatus(2);
                    }
                    if (Double.valueOf(discountedPriceStringFormat) > Double.valueOf(innerProduct.getMin_mhr())) {
                        innerProduct.setStatus(0);
                    }

                } else {
                    innerProduct.setStatus(0);
                }


            }

            // Over-balance handling follows showItratMlay, e.g. for balance 5 and quantity 8. Mode
            // 0 closes the dialog if it is running and proceedWatcher is set; 1 and 3 block with
            // status 1; 2 and 4 warn but let the line through with status 0; other values do
            // nothing.
            if (innerProduct.getQuantity() > innerProduct.getBalance()) {
                switch (InventoryShowUtil.showItratMlay) {
                    case 0:
                        if (isRunning && proceedWatcher) {
                            dismiss();
                        }
                        break;
                    case 1:
                        // The alert appears only if the line is not already blocked, so a blocked
                        // price does not also raise the stock alert.
                        if (innerProduct.getStatus() != 1) {
                            // Without a swipe, proceedWatcher is set so the later steps treat this
                            // as a normal submit; closing the alert clears it again, which also
                            // pauses the field watchers until show sets it back.
                            if (!fromSwipe)
                                proceedWatcher = true;
                            innerProduct.setStatus(1);
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.message_title),
                                    context.getString(R.string.quantity_exceeds_balance),
                                    new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // After a swipe the listener leaves proceedWatcher
                                            // unchanged; the alert closes itself either way.
                                            if (fromSwipe) {
                                                return;
                                            }
                                            proceedWatcher = false;
                                        }
                                    });
                        }
                        break;
                    case 2:
                        // Mode 2 lets the line through: with status 0 it reaches the reporting
                        // step below straight after the alert is opened.
                        if (!fromSwipe)
                            proceedWatcher = true;
                        innerProduct.setStatus(0);
                        DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.message_title),
                                context.getString(R.string.quantity_exceeds_balance),
                                new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        if (fromSwipe) {
                                            return;
                                        }
                                        proceedWatcher = false;
                                    }
                                });
                        break;
                    case 3:
                        // This repeats the outer test, so mode 3 acts like mode 1 with the
                        // not-enough-stock message and without the already-blocked check.
                        if ((innerProduct.getBalance() - innerProduct.getQuantity()) < 0) {
                            if (!fromSwipe)
                                proceedWatcher = true;
                            innerProduct.setStatus(1);
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.message_title),
                                    context.getString(R.string.not_enough_stock)
                                    , new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (fromSwipe) {
                                                return;
                                            }
                                            proceedWatcher = false;
                                        }
                                    });
                            break;
                        }
                        break;
                    case 4:
                        // Mode 4 warns with the not-enough-stock message and lets the line through
                        // with status 0.
                        if ((innerProduct.getBalance() - innerProduct.getQuantity()) < 0) {
                            innerProduct.setStatus(0);
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.message_title),
                                    context.getString(R.string.not_enough_stock)
                                    , new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            if (fromSwipe) {
                                                return;
                                            }
                                            proceedWatcher = false;
                                        }
                                    });
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Within the balance both ternary branches yield proceedWatcher, so the grid is
                // saved and the dialog closed when the line is not blocked and proceedWatcher is
                // set.
                if (innerProduct.getStatus() != 1 && (innerProduct.getStatus() != 2 ? proceedWatcher : proceedWatcher)) {
                    saveOrCurrentItem();
                    dismiss();
                }
            }
        }

        // Reporting step: with status 0 or 2 and a listener set, the line is marked checked,
        // modified is set and the line is handed to the listener.
        if (innerProduct.getStatus() == 0 || innerProduct.getStatus() == 2) {
            if (mProductUpdateListener != null) {
                innerProduct.setAlreadyChecked(true);
                modified = true;
                mProductUpdateListener.onProductUpdate(this, innerProduct, false);
                // proceedWatcher true means a normal submit: the dismiss listener is told and the
                // dialog closes. False means next or prev started this, so the item at the already
                // moved position is loaded instead.
                if (proceedWatcher) {
                    if (mListener != null) {
                        mListener.onDismiss();
                    }
                    dismiss();
                } else {
                    if (listRecyclerAdapter != null) {
                        listRecyclerAdapter.generateDAO(true);
                        innerProduct = new Product(listRecyclerAdapter.getItem(position));
                    } else {
                        innerProduct = new Product((Product) selectedProductsListAdapter.getItem(position));
                    }
                    // Quantity is emptied while proceedWatcher is still false, so no watcher
                    // writes 0 into the newly loaded product.
                    quantity.setText("");
                    updateProduct(innerProduct);
                    show();
                    setUpCursor();
                    proceedWatcher = true;
                }
            }
        }
    }

    private void setUpCursor() {
        // Focus is cleared with calculateFocus off so onFocusChange lets it go, then
        // calculateFocus is turned back on so later focus losses are pulled back.
        calculateFocus = false;
        quantity.clearFocus();
        packs.clearFocus();
        packs_N_2.clearFocus();
        calculateFocus = true;
        keyboardController = new KeyboardController(context);
        // After next or prev the cursor returns to the field used before, falling back to packs
        // and then to quantity when a pack row is hidden for this item; e.g. editTextInFocus 2
        // with only the first pack size shown lands on packs.
        if (fromSwipe) {
            switch (editTextInFocus) {
                case 0:
                    keyboardController.setEditText(quantity);
                    quantity.setCursorVisible(true);
                    quantity.requestFocus();
                    break;
                case 1:
                    if (pack_wrapper.getVisibility() == View.VISIBLE) {
                        keyboardController.setEditText(packs);
                        packs.setCursorVisible(true);
                        packs.requestFocus();
                    } else {
                        keyboardController.setEditText(quantity);
                        quantity.setCursorVisible(true);
                        quantity.requestFocus();
                    }

                    break;
                case 2:
                    if (pack_wrapper_N_2.getVisibility() == View.VISIBLE) {
                        keyboardController.setEditText(packs_N_2);
                        packs_N_2.setCursorVisible(true);
                        packs_N_2.requestFocus();
                    } else if (pack_wrapper.getVisibility() == View.VISIBLE) {
                        keyboardController.setEditText(packs);
                        packs.setCursorVisible(true);
                        packs.requestFocus();
                    } else {
                        keyboardController.setEditText(quantity);
                        quantity.setCursorVisible(true);
                        quantity.requestFocus();
                    }
                    break;
                default:
                    break;
            }

        } else {
            // On first opening Ipad_SwHzmCursor picks the field and records it: 0 for quantity, 1
            // for packs, 2 or 3 for the second pack field, with 1, 2 and 3 falling back as above.
            // Any other value leaves focus and editTextInFocus unchanged.
            switch (InventoryShowUtil.Ipad_SwHzmCursor) {
                case 0:
                    keyboardController.setEditText(quantity);
                    quantity.requestFocus();
                    editTextInFocus = 0;
                    break;
                case 1:
                    if (pack_wrapper.getVisibility() == View.VISIBLE) {
                        keyboardController.setEditText(packs);
                        packs.requestFocus();
                        editTextInFocus = 1;
                    } else {
                        keyboardController.setEditText(quantity);
                        quantity.requestFocus();
                        editTextInFocus = 0;
                    }

                    break;
                case 2:
                case 3:
                    if (pack_wrapper_N_2.getVisibility() == View.VISIBLE) {
                        keyboardController.setEditText(packs_N_2);
                        packs_N_2.requestFocus();
                        editTextInFocus = 2;
                    } else if (pack_wrapper.getVisibility() == View.VISIBLE) {
                        keyboardController.setEditText(packs);
                        packs.requestFocus();
                        editTextInFocus = 1;
                    } else {
                        keyboardController.setEditText(quantity);
                        quantity.requestFocus();
                        editTextInFocus = 0;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * lastOrderTask asks for a last-order confirmation, and list carries open orders when the
     * caller has them and may be null; each path ends in submitExec, a cancel, or the negative
     * action.
     */
    public void proceedAfterTask(Product p, boolean lastOrderTask, List<ConfirmationWithTableDialog.OpenOrder> list) {
        // This local shadows the field proceed, which is not changed here.
        boolean proceed = lastOrderTask;

        // More than one open order, with Ipad_SwRemarkJump_HzmOpen at 1, lists them all in a
        // table; approving submits, cancelling empties the quantity, and nothing below runs.
        if (list != null && list.size() > 1 && InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1) {
            String msg = context.getString(R.string.open_order_alert_first_part);
            DialogUtils.showConfirmationDialogWithTable(context.getString(R.string.attention_title), msg, context.getString(R.string.open_order_continue), list, new ConfirmationWithTableDialog.ConfirmListener() {

                @Override
                public void onApprove(Dialog dialog) {
                    submitExec();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    quantity.setText("");
                }
            });
            return;
        }

        if (proceed) {
            String msg = "";
            // The message names the product's last order; without a product it names the first
            // open order in the list, and with neither it stays empty.
            if (p != null) {
                msg = context.getString(R.string.open_order_alert_first_part) + p.getLastOrderCmt() + context.getString(R.string.open_order_alert_document) + p.getLastOrder() + context.getString(R.string.open_order_alert_date) + p.getLastOrderDate() + context.getString(R.string.open_order_alert_end);
            } else {
                if (list != null && list.size() > 0) {
                    ConfirmationWithTableDialog.OpenOrder dao = list.get(0);
                    msg = context.getString(R.string.open_order_alert_first_part) + dao.getCmt() + context.getString(R.string.open_order_alert_document) + dao.getDoc() + context.getString(R.string.open_order_alert_date) + dao.getDateDoc() + context.getString(R.string.open_order_alert_end);
                }
            }
            DialogUtils.showConfirmationDialog(context.getString(R.string.attention_title), msg, context.getString(R.string.open_order_continue), new ConfirmationDialog.ConfirmListener() {
                @Override
                public void onApprove(Dialog dialog) {
                    submitExec();
                }

                @Override
                public void onNegativeActionSelected() {
                    // Reached from next or prev (which moved the position and cleared
                    // proceedWatcher), the line is not submitted and the item at the position is
                    // loaded, as after an approved submit.
                    if (fromSwipe && !proceedWatcher) {
                        innerProduct = new Product(listRecyclerAdapter != null ? listRecyclerAdapter.getItem(position) : (Product) selectedProductsListAdapter.getItem(position));
                        quantity.setText("");
                        updateProduct(innerProduct);
                        show();
                        setUpCursor();
                        proceedWatcher = true;
                    }
                }
            });
        } else {
            // No confirmation is needed, so the line is submitted right away.
            submitExec();
        }
    }

    public void startParamsOpenOrders() {
        // With Ipad_SwRemarkJump_HzmOpen at 1 the open orders are loaded by a task that receives
        // this fragment and the product, with remark, bonus, discount and money copied from the
        // form; otherwise the last-order check runs directly.
        if (InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1) {
            ParamsOpenOrdersLoadTask task = new ParamsOpenOrdersLoadTask(getContext(), null, null, listRecyclerAdapter, true, ProductsDetailsFragment.this, false);
            innerProduct.setRemark(remark.getText().toString());
            innerProduct.setBonus(bonus.getText().toString().equals("") ? 0 : Long.valueOf(bonus.getText().toString()));
            innerProduct.setAcz_dis(discount.getText().toString());
            innerProduct.setMoney(money.getText().toString());
            task.setLastItem(innerProduct);
            task.execute();
        } else {
            proceedAfterTask(innerProduct, innerProduct.getLastOrder() != null && innerProduct.getLastOrder() != 0, null);
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setDismissListener(ProductsDetailsFragmentDismissListener listener) {
        this.mListener = listener;
    }

    public interface ProductsDetailsFragmentDismissListener {
        void onDismiss();
    }

    /**
     * Stores the items and builds the grid on the UI thread, since views may only be changed
     * there; sizes, colours and cells are built in that order from the same list.
     */
    public void generateModelItems(ArrayList<ModelItem> items) {
        this.items = items;

        ComaxApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                populateTableSizes(items);
                populateTableColors(items);
                generateTableItems(items);
            }
        });
    }

    /**
     * Builds one row of cells per distinct colour in first-seen order, matching the rows of
     * populateTableColors. For items [(c1,s1),(c1,s2),(c2,s1),(c2,s2)] the c1 row scans from 0 and
     * gets cells for s1 and s2, start moves to 2, and the c2 row scans from 2 and gets s1 and s2.
     */
    public void generateTableItems(ArrayList<ModelItem> items) {
        int n1, n2;
        n1 = n2 = 0;
        String j = "";
        // each color row continues scanning the list after the entries consumed by the previous rows
        int start = 0;
        int rowIndex = 0;

        for (int i = 0; i < items.size(); i++) {
            n1 = i;
            // j gathers each handled colour code followed by a comma; a colour already found in it
            // adds no row.
            if (!Utils.containsCode(j, items.get(n1).getColorC() + "")) {
                TableRow row = new TableRow(context);
                String a = "";
                int nextStart = start;
                int columnIndex = 0;
                // Within a row a cell is made for each size not yet seen in that row, scanning
                // from start; nextStart counts the cells so the next colour's scan begins after
                // them.
                for (int k = start; k < items.size(); k++) {
                    n2 = k;
                    if (!Utils.containsCode(a, items.get(n2).getSizeC() + "")) {
                        TableRow.LayoutParams params = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(2, 2, 0, 0);

                        EditText itemDisabledEditText = itemDisabledEditText();

                        long prtC = 0;
                        boolean isExcist = false;
                        // A cell is editable only if some item has this size, this row's colour
                        // and a prtC above 0; that prtC becomes the cell's tag.
                        for (int kk = 0; kk < items.size(); kk++) {
                            if (items.get(kk).getSizeC() == items.get(n2).getSizeC() && items.get(kk).getColorC() == items.get(n1).getColorC() && items.get(kk).getPrtC() > 0) {
                                prtC = items.get(kk).getPrtC();
                                isExcist = true;
                                break;
                            }
                        }

                        if (isExcist) {
                            String quantity = "";
                            // Cell quantities come from the product's own model items by prtC when
                            // it has them, else from the shared selectedModelItems entry for this
                            // model code at this column and row, as saveOrCurrentItem stores them.
                            if (innerProduct.getModelItems() == null) {
                                for (SelectedModelItem selectedModelItem : OrderDetailsDialog.selectedModelItems) {
                                    if (selectedModelItem.getModelC().equals(innerProduct.getCode())) {
                                        if (selectedModelItem.getX() == columnIndex && selectedModelItem.getY() == rowIndex) {
                                            quantity = String.valueOf(selectedModelItem.getValue());
                                        }
                                    }
                                }
                            } else {
                                for (ModelItem modelItem : innerProduct.getModelItems()) {
                                    if (modelItem.getPrtC().equals(prtC)) {
                                        if (modelItem.getQuantity() != null) {
                                            quantity = String.valueOf(modelItem.getQuantity());
                                        }
                                    }
                                }
                            }

                            EditText editText = itemEditText(quantity, prtC);
                            row.addView(editText, params);
                        } else {
                            row.addView(itemDisabledEditText, params);
                        }

                        // matrixItems gains the scanned item for every cell, disabled ones
                        // included.
                        matrixItems.add(items.get(k));
                        columnIndex++;

                        a += items.get(n2).getSizeC() + ",";
                        nextStart++;
                    }
                }
                itemsTable.addView(row);
                rowIndex++;

                j += items.get(n1).getColorC() + ",";
                start = nextStart;
            }
        }
    }

    /**
     * Each pack field is shown only for a positive pack size, with a hint like "<unit> (12)" for
     * size 12. A zero or null balance figure shows the text its view had in the layout. Negative
     * figures turn red.
     */
    public void update() {


        double amr = 0;
        double amrN = 0;
        // A missing or unparseable pack size counts as 0, which hides its wrapper.
        try {
            amr = Utils.parseDouble(innerProduct.getCmtAmr());
        } catch (Exception e) {
        }
        try {
            amrN = Utils.parseDouble(innerProduct.getcmtAmr_N());
        } catch (Exception e) {
        }
        if (amr > 0) {
            pack_wrapper.setVisibility(View.VISIBLE);
            packsTIL.setHint(innerProduct.getMidaAmrIn() + " " + "(" + String.format("%.0f", amr) + ")");
            packsTIL.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            if (pack_wrapper.getVisibility() == View.VISIBLE)
                pack_wrapper.setVisibility(View.GONE);
        }

        if (amrN > 0) {
            pack_wrapper_N_2.setVisibility(View.VISIBLE);
            packs_N_2TIL.setHint(innerProduct.getmidaAmrIn_N() + " " + "(" + String.format("%.0f", amrN) + ")");
            packs_N_2TIL.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            if (pack_wrapper_N_2.getVisibility() == View.VISIBLE)
                pack_wrapper_N_2.setVisibility(View.GONE);
        }

        // The balance views are first reset to their layout text and colour, so figures and red
        // text from the previous item do not carry over.
        TextView[] balanceViews = {balance, orderFrom, orderByCustomer, totalBalance};
        for (int i = 0; i < balanceViews.length; i++) {
            balanceViews[i].setText(balanceTexts[i]);
            balanceViews[i].setTextColor(balanceColors[i]);
        }
        // The balance text is chosen in order: last entry, then a non-zero inner product balance,
        // then a non-zero balance, each later match overriding the earlier.
        if (innerProduct.getLastEntry() != null) {
            balance.setText(innerProduct.getLastEntry());
        }
        if (innerProduct.getInnerProductBalance() != null && innerProduct.getInnerProductBalance() != 0.00) {
            balance.setText(String.format("%.2f", innerProduct.getInnerProductBalance()));
        } else if (innerProduct.getBalance() != null && innerProduct.getBalance() != 0.00) {
            balance.setText(String.format("%.2f", innerProduct.getBalance()));
        }
        if (innerProduct.getOrderFrom() != null && innerProduct.getOrderFrom() != 0.00) {
            orderFrom.setText(String.format("%.2f", innerProduct.getOrderFrom()));
        }
        if (innerProduct.getOrderByCustomer() != null && innerProduct.getOrderByCustomer() != 0.00) {
            orderByCustomer.setText(String.format("%.2f", innerProduct.getOrderByCustomer()));
        }
        if (innerProduct.getTotalbalance() != 0.00 && innerProduct.getTotalbalance() != null) {
            totalBalance.setText(String.format("%.2f", innerProduct.getTotalbalance()));
        }

        if (innerProduct.getBalance() < 0) {
            balance.setTextColor(Color.RED);
        }
        if (innerProduct.getOrderFrom() != null && innerProduct.getOrderFrom() < 0) {
            orderFrom.setTextColor(Color.RED);
        }
        if (innerProduct.getOrderByCustomer() != null && innerProduct.getOrderByCustomer() < 0) {
            orderByCustomer.setTextColor(Color.RED);
        }
        if (innerProduct.getTotalbalance() < 0) {
            totalBalance.setTextColor(Color.RED);
        }

    }

    private void show() {
        // Watchers are paused while the fields are filled, so loading neither recalculates nor
        // writes into innerProduct.
        proceedWatcher = false;
        // The price field shows Mhr only with SwBlockToSalePrices on and a non-zero Mhr, matching
        // the watchers, which read this field only in that case.
        price_item.setText(UniRequest.SwBlockToSalePrices && innerProduct.getMhr() != null && Utils.parseDouble(innerProduct.getMhr()) != 0.0 ? innerProduct.getMhr() : "0.00");

        try {
            // A minimum of "0.00" hides the minimum-price row; a null minimum throws inside the
            // try and leaves the row as it was.
            if (innerProduct.getMin_mhr().equals("0.00")) {
                minimumPriceLL.setVisibility(View.GONE);
            } else {
                minimumPrice.setText(innerProduct.getMin_mhr() + " (" + innerProduct.getMinAcz() + "% )");
                minimumPriceLL.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        LogTracker.logMessage("onShow class:" + this + " UniRequest_static:" + UniRequest.uniRequestParamsAsString());
        labelBarcode.setFocusableInTouchMode(true);
        if (UniRequest.workWithModels) {
            barcode.setText(innerProduct.getKod());
            code.setText(innerProduct.getCode());

            balanceDetailsView.setVisibility(View.INVISIBLE);
            // In model mode the balance block is hidden and quantity cannot take focus; the grid
            // cells set it instead.
            quantity.setFocusable(false);

            modelsMatrix.setVisibility(View.VISIBLE);

            horizontalScrollVieSizes.setHorisontalScrollViewListener(this);
            horizontalScrollViewItems.setHorisontalScrollViewListener(this);
            scrollViewColors.setScrollViewListener(this);
            scrollViewItems.setScrollViewListener(this);
            setScrollViewAndHorizontalScrollViewTag();

            if (camomileSpinner != null) {
                camomileSpinner.setVisibility(View.VISIBLE);
                camomileSpinner.start();
            }

            cornerLabel.setWidth(dpToPx(80));
            cornerLabel.setHeight(dpToPx(50));
            cornerLabel.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
            cornerLabel.setGravity(Gravity.LEFT);
            cornerLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            cornerLabel.setTypeface(null, Typeface.BOLD);
            cornerLabel.setSingleLine(true);
        } else {
            // Outside model mode the barcode field shows the alternate id with the item-code hint
            // when SwViewItemCode is set, and the barcode with its hint otherwise.
            barcode.setText(BarcodeUtils.SwViewItemCode ? innerProduct.getAlternateId() : innerProduct.getBar_code());
            barcode.setHint(getString(BarcodeUtils.SwViewItemCode ? R.string.hint_item_code : R.string.hint_barcode));
            code.setText(innerProduct.getKod());
        }

        name.setText(innerProduct.getName());

        money.setText(innerProduct.getMoney() != null && Utils.parseDouble(innerProduct.getMoney()) != 0.0 ? innerProduct.getMoney() : "0.00");
        bonus.setText(innerProduct.getBonus() != null && innerProduct.getBonus() != 0.00 ? String.format("%.0f", innerProduct.getQuantity()) : UniRequest.workWithModels ? "0.00" : "");

        discount.setText(innerProduct.getAcz_dis() != null && Utils.parseDouble(innerProduct.getAcz_dis()) != 0.0 ? innerProduct.getAcz_dis() : "");
        // The bonus field ends up with the product's bonus, or empty when the bonus is null or
        // zero.
        bonus.setText(innerProduct.getBonus() == null || (innerProduct.getBonus() != null && Utils.parseDouble(innerProduct.getBonus().toString()) == 0.0) ? "" : innerProduct.getBonus() + "");
        remark.setText(innerProduct.getRemark() != null && innerProduct.getRemark().length() != 0.0 ? innerProduct.getRemark() : "");


        ImageLoaderHelper imageLoaderHelper = new ImageLoaderHelper(context);
        if (UniRequest.workWithModels) {
            // Model images come from the model image URL with a fallback drawable; item images
            // load only when isSw_pic is set, and otherwise the placeholder shows and tapping the
            // image does nothing.
            Picasso.with(context).load(Utils.formatModelImageURL(innerProduct)).error(R.drawable.image_1a9).into(image);
            image.setOnClickListener(ProductsDetailsFragment.this);

        } else {
            if (innerProduct.isSw_pic()) {
                Picasso.with(context).load(Utils.formatItemImageURL(innerProduct, ImageSize.ImageSizeBig)).error(R.drawable.image_1a9).into(image);
                image.setOnClickListener(ProductsDetailsFragment.this);
            } else {
                image.setImageResource(R.drawable.image_1a9);
                image.setOnClickListener(null);
            }
        }


        if (UniRequest.workWithModels) {

            // Grid items kept on the product are reused; otherwise ModelItemsLoadTask loads them
            // by model code.
            if (innerProduct.getModelItems() != null) {
                generateModelItems(innerProduct.getModelItems());
            } else {
                ModelItemsLoadTask loadTask = new ModelItemsLoadTask(context, null, ProductsDetailsFragment.this);
                loadTask.execute(innerProduct.getCode());
            }

        }

        Utils.closeKeyboard(labelBarcode);
        // Watchers resume before the quantity is set, so setting it below fires onTextChanged and
        // recomputes packs and money for the loaded item.
        proceedWatcher = true;

        if (innerProduct.getQuantity() != null && innerProduct.getQuantity() != 0.00) {
            // Whole numbers are shown without decimals. For example, 30 is shown as "30" and 2.5 as
            // "2.50".
            quantity.setText(String.format(innerProduct.getQuantity() == Math.round(innerProduct.getQuantity()) ? "%.0f" : "%.2f", innerProduct.getQuantity()));
        } else {
            if (UniRequest.workWithModels)
                quantity.setText("0.00");
            else
                quantity.setText("");
        }
    }

    private void setListeners() {

        // Focus listeners on the three count fields feed onFocusChange.
        quantity.setOnFocusChangeListener(this);
        packs.setOnFocusChangeListener(this);
        packs_N_2.setOnFocusChangeListener(this);


        // The next and prev icons are hidden in model mode.
        if (UniRequest.workWithModels) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
        } else {
            next.setVisibility(View.VISIBLE);
            prev.setVisibility(View.VISIBLE);
        }

        // A price lock from params, or isPriceUpdate at 1, disables the price field and adds a
        // locked hint.
        if (UniRequest.params != null && UniRequest.params.isBlockChangePrice()) {
            price_item.setEnabled(false);
            price_item.setHint(context.getString(R.string.price_hint) + " " + "(" + context.getString(R.string.price_locked) + ") ");
            price_item.setHighlightColor(Color.RED);
        }
        if (UniRequest.isPriceUpdate == 1) {
            price_item.setEnabled(false);
            price_item.setHint(context.getString(R.string.price_hint) + " " + "(" + context.getString(R.string.price_locked) + ") ");
        }
        submit.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        next1.setOnClickListener(this);
        prev1.setOnClickListener(this);
        priceHistory.setOnClickListener(this);
        salesHistory.setOnClickListener(this);

        // Quantity, price and discount recalculate through this fragment's onTextChanged; the pack
        // fields use the separate watchers.
        quantity.addTextChangedListener(this);
        price_item.addTextChangedListener(this);
        discount.addTextChangedListener(this);


        monthlySales.setOnClickListener(this);
        keyboard_btn.setOnClickListener(this);

        packs.addTextChangedListener(watcher);
        packs_N_2.addTextChangedListener(watcher);

        txtShowItemBalance.setOnClickListener(this);
        txtItemRemarks.setOnClickListener(this);

        // With the custom keyboard and no model mode the fields take touches through onTouch and
        // the system keyboard is suppressed; otherwise the keypad is hidden and the soft keyboard
        // is kept visible.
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
            generateAnimation();
            keyboard_layout.setVisibility(View.GONE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // This block runs last, so swHideKbPrtDetails decides the keypad's final visibility: 1
        // hides it and shows the bar with next1 and prev1, any other value shows it and detaches
        // those two buttons.
        if (AgentUtil.swHideKbPrtDetails == 1) {
            orientation_layout.setVisibility(View.VISIBLE);
            keyboard_layout.setVisibility(View.GONE);
            next1.setOnClickListener(this);
            prev1.setOnClickListener(this);
        } else {
            orientation_layout.setVisibility(View.GONE);
            keyboard_layout.setVisibility(View.VISIBLE);
            next1.setOnClickListener(null);
            prev1.setOnClickListener(null);
        }


    }

    private void generateView(View v) {
        // Done, cancel, next and prev come from the base dialog's getters, the rest from the
        // inflated layout.
        submit = getDone_btn();
        dismiss = getCancel_btn();
        next = getNext();
        prev = getPrev();

        txtShowItemBalance = v.findViewById(R.id.txtShowItemBalance);
        txtItemRemarks = v.findViewById(R.id.txtItemRemarks);
        barcode = v.findViewById(R.id.barcode);
        code = v.findViewById(R.id.code);
        next1 = v.findViewById(R.id.next_item1);
        prev1 = v.findViewById(R.id.prev_item1);
        labelBarcode = v.findViewById(R.id.labelBarcode);
        name = v.findViewById(R.id.name);
        money = v.findViewById(R.id.money);
        packaging = v.findViewById(R.id.packaging);
        packaging_N_2 = v.findViewById(R.id.packaging_N_2);
        salesHistory = v.findViewById(R.id.salesHistory);
        priceHistory = v.findViewById(R.id.priceHistory);
        bonus = v.findViewById(R.id.bonus);
        monthlySales = v.findViewById(R.id.monthlySales);
        quantity = v.findViewById(R.id.quantity);
        price_item = v.findViewById(R.id.price_item);
        keyboard_btn = v.findViewById(R.id.keyboard_button);
        keyboard_layout = v.findViewById(R.id.keyboard_layout);
        discount = v.findViewById(R.id.discount);
        packs = v.findViewById(R.id.packs);
        packs_N_2 = v.findViewById(R.id.packs_N_2);
        packsTIL = v.findViewById(R.id.packs_label);
        packs_N_2TIL = v.findViewById(R.id.packs_N_2_label);

        remark = v.findViewById(R.id.remark);
        balance = v.findViewById(R.id.balance);
        orderFrom = v.findViewById(R.id.orderFrom);
        orderByCustomer = v.findViewById(R.id.orderByCustomer);
        totalBalance = v.findViewById(R.id.totalBalance);
        pack_wrapper = v.findViewById(R.id.pack_wrapper);
        pack_wrapper_N_2 = v.findViewById(R.id.pack_wrapper_N_2);

        main = v.findViewById(R.id.main);
        balanceDetailsView = v.findViewById(R.id.balanceDetailsView);
        modelsMatrix = v.findViewById(R.id.modelsMatrix);

        cornerLabel = v.findViewById(R.id.cornerLabel);
        tableSizes = v.findViewById(R.id.tableSizes);
        tableColors = v.findViewById(R.id.tableColors);
        itemsTable = v.findViewById(R.id.itemsTable);
        horizontalScrollVieSizes = v.findViewById(R.id.horizontalScrollViewSizes);
        horizontalScrollViewItems = v.findViewById(R.id.horizontalScrollViewItems);
        scrollViewColors = v.findViewById(R.id.scrollViewColors);
        scrollViewItems = v.findViewById(R.id.scrollViewItems);
        image = v.findViewById(R.id.image_product);
        camomileSpinner = v.findViewById(R.id.camomile_spinner);
        minimumPrice = v.findViewById(R.id.minimumPrice);
        minimumPriceLL = v.findViewById(R.id.minimumPriceLL);
        orientation_layout = v.findViewById(R.id.orientation_layout);
        topShimmer = v.findViewById(R.id.topShimmer);
        // The layout's texts and colours are captured here, before any product is shown, for
        // update to restore.
        balanceTexts = new CharSequence[]{balance.getText(), orderFrom.getText(), orderByCustomer.getText(), totalBalance.getText()};
        balanceColors = new ColorStateList[]{balance.getTextColors(), orderFrom.getTextColors(), orderByCustomer.getTextColors(), totalBalance.getTextColors()};

    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isRunning = false;
    }

    private void initShimmerAnimation() {
        topShimmer.startShimmerAnimation();
    }

    private void setFocus() {
        try {
            // Hides the system keyboard from every editable field and stops it from opening on
            // focus, leaving the custom keypad; any failure is ignored.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(quantity.getWindowToken(), 0);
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

            Objects.requireNonNull(getDialog().getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception ex) {
            ex.toString();
        }
    }

    private void setSelectedProductsListAdapter(SelectedProductsListAdapter selectedProductsListAdapter) {
        this.selectedProductsListAdapter = selectedProductsListAdapter;
    }

    private void setProductListRecyclerAdapter(ProductListRecyclerAdapter listRecyclerAdapter) {
        this.listRecyclerAdapter = listRecyclerAdapter;
    }

    private void setProductDialog(ProductsDialog window) {
        this.window = window;
    }

    private void setProduct(Product p) {
        product = p;
    }

    public ProductsDetailsFragment.OnProductUpdateListener getmProductUpdateListener() {
        return mProductUpdateListener;
    }

    public void setOnProductUpdateListener(ProductsDetailsFragment.OnProductUpdateListener listener) {
        mProductUpdateListener = listener;
    }

    private void setScrollViewAndHorizontalScrollViewTag() {
        // These exact strings are what the two onScrollChanged handlers compare.
        horizontalScrollVieSizes.setTag("horizontal scroll view sizes");
        horizontalScrollViewItems.setTag("horizontal scroll view items");
        scrollViewColors.setTag("scroll view colors");
        scrollViewItems.setTag("scroll view items");
    }

    private void alertDialog() {
        // Sets proceedWatcher so the later steps treat this as a normal submit; the alert shows
        // the minimum price.
        proceedWatcher = true;
        DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.message_title),
                context.getResources().getString(R.string.price_below_minimum) + " " + innerProduct.getMin_mhr(),
                new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

    }

    private void generateAnimation() {
        keyboardOpen = AnimationUtils.loadAnimation(context, R.anim.keyboard_show);
        keyboardClose = AnimationUtils.loadAnimation(context, R.anim.keyboard_hide);
        buttonShake = AnimationUtils.loadAnimation(context, R.anim.shake);
    }

    private void rotateButton() {
        // Shakes the keyboard button when a field is touched while the keypad is hidden.
        if (keyboard_layout.getVisibility() == View.GONE) keyboard_btn.startAnimation(buttonShake);
    }

    private void checkListStatus() {
        if (listRecyclerAdapter != null) {
            // Within five of the last item the owning dialog is asked for more: with 50 items,
            // positions 45 and up trigger it.
            if (position >= listRecyclerAdapter.getItemCount() - 5) {
                if (window != null) {
                    window.getItems();
                }
            }
        }
    }

    public interface OnProductUpdateListener {
        /**
         * sw is false on every call made in this class.
         */
        void onProductUpdate(ProductsDetailsFragment dialogFragment, Product makat, boolean sw);
    }

    // items table

    private void saveOrCurrentItem() {

        // All saved cells of this model are removed from the shared list before the current grid
        // is written, so cells emptied since the last save disappear.
        for (Iterator<SelectedModelItem> iterator = OrderDetailsDialog.selectedModelItems.iterator(); iterator.hasNext(); ) {
            SelectedModelItem symbol = iterator.next();
            // Remove the current element from the iterator and the list.
            if (symbol.getModelC().equals(innerProduct.getCode())) {
                iterator.remove();
            }
        }
        for (int i = 0; i < itemsTable.getChildCount(); ++i) {
            TableRow row = (TableRow) itemsTable.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); ++j) {
                // Every cell is an EditText, disabled ones included; those stay empty and are
                // skipped.
                EditText t = (EditText) row.getChildAt(j);
                String value = t.getText().toString();
                if (value != null && value.length() > 0) {

                    // Each entry keeps column j and row i, the coordinates generateTableItems
                    // matches when it rebuilds the grid, plus the cell's prtC tag.
                    OrderDetailsDialog.selectedModelItems.add(new SelectedModelItem(innerProduct.getCode(), j, i, Integer.valueOf(value), (Long) t.getTag(), items.get(j).getPrtC()));
                    Log.w("atf", t.getTag() + " " + value);
                }
            }
        }
    }


    private EditText itemDisabledEditText() {
        EditText editText = new EditText(context);
        // Grey, non-focusable placeholder for a colour and size with no item; its empty text is
        // ignored by the sum and by saveOrCurrentItem.
        editText.setBackgroundColor(context.getResources().getColor(R.color.color_6c));
        editText.setGravity(Gravity.CENTER);
        editText.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
        editText.setWidth(dpToPx(80));
        editText.setHeight(dpToPx(50));
        editText.setFocusable(false);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTypeface(null, Typeface.BOLD);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine(true);

        return editText;
    }

    private EditText itemEditText(String text, long tag) {
        EditText editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
        editText.setWidth(dpToPx(80));
        editText.setHeight(dpToPx(50));
        // The tag holds the cell's prtC, which the sum watcher and saveOrCurrentItem use to find
        // its model item.
        editText.setTag(tag);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setTypeface(null, Typeface.BOLD);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine(true);
        editText.setText(text);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * As in ProductDetailsDialog: each filled cell sets the quantity of the model items
             * with its prtC, and the quantity field shows the sum of the cells.
             */
            @Override
            public void afterTextChanged(Editable s) {
                int sum = 0;
                // The whole grid is summed on every edit: cells of 2 and 3 with one empty give a
                // quantity of 5.
                for (int i = 0; i < itemsTable.getChildCount(); i++) {
                    TableRow row = (TableRow) itemsTable.getChildAt(i);
                    for (int j = 0; j < row.getChildCount(); j++) {
                        String value = ((EditText) row.getChildAt(j)).getText().toString();
                        if (value.length() > 0) {
                            sum += Integer.valueOf(value);
                            for (ModelItem item : matrixItems) {
                                if (item.getPrtC().equals(row.getChildAt(j).getTag())) {
                                    item.setQuantity(Integer.valueOf(value));
                                }
                            }
                        } else {
                            // An emptied cell clears the quantity of its model items.
                            for (ModelItem item : matrixItems) {
                                if (item.getPrtC().equals(row.getChildAt(j).getTag())) {
                                    item.setQuantity(null);
                                }
                            }
                        }
                    }
                }
                // Setting quantity fires onTextChanged, which recomputes money from the new total.
                quantity.setText(sum + "");
            }
        });

        return editText;
    }

    /**
     * One header row per distinct colour name in first-seen order, so the rows line up with those
     * of generateTableItems.
     */
    public void populateTableColors(ArrayList<ModelItem> items) {
        int i = 0;
        String j = "";
        for (i = 0; i < items.size(); i++) {
            if (!Utils.containsCode(j, items.get(i).getColorC() + "")) {
                TableRow row = tableRowForTableColors(items.get(i).getColorNm());
                tableColors.addView(row);
                j += items.get(i).getColorC() + ",";

            }
        }
    }

    /**
     * Converts dp to pixels with the screen density, rounded: 80 dp at density 2.0 is 160 px.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    private TableRow tableRowForTableColors(String item) {

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 0, 0);

        TableRow row = new TableRow(context);
        TextView header = headerTextView(item);
        row.addView(header, layoutParams);
        return row;
    }

    private TableRow componentSizesTableRow(ArrayList<ModelItem> items) {
        TableRow row = new TableRow(context);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 0, 0);
        String j = "";
        for (int i = 0; i < items.size(); i++) {
            if (!Utils.containsCode(j, items.get(i).getSizeC() + "")) {
                TextView header = headerTextView(items.get(i).getSizeKod());
                header.setLayoutParams(layoutParams);
                row.addView(header);
                j += items.get(i).getSizeC() + ",";
            }
        }
        return row;
    }

    /**
     * Header cells use the same 80 × 50 dp size and padding as the grid cells, so headers and
     * cells line up.
     */
    private TextView headerTextView(String text) {
        TextView header = new TextView(context);
        header.setBackgroundColor(context.getResources().getColor(R.color.color_3d));
        header.setText(text);
        header.setTextColor(Color.parseColor("#555555"));
        header.setWidth(dpToPx(80));
        header.setHeight(dpToPx(50));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setTypeface(null, Typeface.BOLD);
        header.setSingleLine(true);
        header.setGravity(Gravity.CENTER);
        header.setPadding(dpToPx(5), dpToPx(13), dpToPx(5), dpToPx(13));
        return header;
    }

    /**
     * A single header row holding one size code per distinct size, in first-seen order.
     */
    public void populateTableSizes(ArrayList<ModelItem> items) {

        TableLayout tableSizes = this.tableSizes;

        TableRow row = new TableRow(context);
        int n1, n2;
        n1 = n2 = 0;
        String j = "";

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 0, 0);
        for (int i = 0; i < items.size(); i++) {
            n1 = i;
            if (!Utils.containsCode(j, items.get(n1).getSizeC() + "")) {
                TextView header = headerTextView(items.get(n1).getSizeKod());
                header.setLayoutParams(layoutParams);
                row.addView(header);
                j += items.get(n1).getSizeC() + ",";
            }
        }
        tableSizes.addView(row);
    }
}
