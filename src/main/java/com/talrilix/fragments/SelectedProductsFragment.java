/*
 * Shows the products picked for a document and keeps a header of totals (sum, discount, amount
 * before VAT, VAT and final total) in step with two editable fields, discount percent and total
 * with VAT. On confirm it writes those totals into UniRequest.params and starts the creation step
 * that matches the mode. A factory method stores the products, order and pick items on the
 * instance and puts only the mode into the arguments. createContent inflates and wires the views,
 * then onActivityCreated builds the adapter and runs the first calculation. An edit in either
 * field schedules calculate after a 600 ms pause, with a flag saying which field led.
 */
package com.talrilix.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.SelectedProductsListAdapter;
import com.talrilix.dialogs.CustomersOrdersDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ExistingOrderDetailsDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.ReceiptPrintYesNoDialog;
import com.talrilix.dialogs.SignatureDialog;
import com.talrilix.dialogs.SupplyByPickItems;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.ModelItem;
import com.talrilix.objects.Order;
import com.talrilix.objects.Product;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.printer.MiniPrinterFunctions;
import com.talrilix.printer.PrintingDialog;
import com.talrilix.tasks.CreateNewOrderTask;
import com.talrilix.tasks.CreateNewSupplyByTask;
import com.talrilix.utils.CalculableWindow;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own click, search-query, Updateable and CalculableWindow handler, so these
 * callbacks read and write the fragment's fields directly.
 */
public class SelectedProductsFragment extends BaseFragment implements
        View.OnClickListener,
        SearchView.OnQueryTextListener,
        Updateable,
        CalculableWindow {

    private MasterActivity masterActivity;
    private Button submit, cancel;
    private Context context;
    private Typeface font;
    private LinearLayout old_title;

    private SearchView search = null;
    private EditText remark = null;
    /**
     * The two inputs that drive calculate; each has its own watcher, and calculate detaches both
     * before writing into them.
     */
    EditText discountPercent = null, totalWithVat = null;
    private TextView
            total = null,
            discountMoney = null,
            beforeVat = null,
            vat = null,
            vatMoney = null,
            textColumnBarcode = null;

    private TextView
            lines = null,
            quantity = null,
            pallet = null,
            enclosures = null,
            signature = null;
    private GridView list = null;
    private Button add_new_items = null;
    private LinearLayout listHeader = null;
    private Button
            listSwitch = null,
            gridSwitch = null;

    private LinearLayout
            main = null,
            amount_info = null,
            top_line = null;

    private TextView
            text_line1 = null,
            text_line2 = null,
            text_line3 = null,
            text_line4 = null,
            text_line5 = null,
            text_line6 = null,
            text_line7 = null;

    private SelectedProductsListAdapter adapter = null;
    private Order order;
    /**
     * Both dialogs are dismissed after an order is sent, when they are not null.
     */
    private OrderDetailsDialog parent = null;
    private ExistingOrderDetailsDialog existingOrderDetailsDialog = null;
    /**
     * Created in setControllers and attached only when UniRequest.noPriceUpdate is true; calculate
     * and start_calculate detach and reattach them around their own writes.
     */
    DiscountPercentWatcher discountWatcher = null;
    TotalWithVatWatcher totalWatcher = null;
    private ArrayList<Product> products = null;
    private ArrayList<ProductExistingOrder> existingProducts;
    private String title;
    //Calculations
    Handler calculate_handler = null;
    /**
     * Set by whichever watcher fired last: true makes calculate derive the discount from the typed
     * total, false derives the total from the typed percent.
     */
    boolean total_change = false;
    /**
     * Becomes true only when a receipt dialog opened in mode 10 reports that it was submitted;
     * read through isSubmited.
     */
    private boolean submited = false;

    private SupplyByPickItems supplyByPickItems;

    /**
     * Boxed Short read from the arguments in onActivityCreated; the values 10, 11 and 12 choose
     * separate paths in calculate and onClick.
     */
    private Short mode;

    //Simple Calc
    private double totalSumForCalc = 0.0,
            discountPercentValue = 0.0, discountAmount = 0.0,
            _Scm_NoMaam = 0.0, _Scm_Before_Maam = 0.0,
            vatPercent = 0.0, _ScmMaam = 0.0, finalTotal = 0.0;

    //Delayed recalculation started by the text watchers
    Runnable start_calculate = new Runnable() {
        @Override
        public void run() {
            // Runs on calculate_handler once the debounce delay has passed, with total_change
            // choosing which field leads the recalculation.
            discountPercent.removeTextChangedListener(discountWatcher);
            totalWithVat.removeTextChangedListener(totalWatcher);
            calculate(total_change);
            discountPercent.addTextChangedListener(discountWatcher);
            totalWithVat.addTextChangedListener(totalWatcher);
        }
    };


    public SelectedProductsFragment() {
    }

    final boolean checkPrinterStatus() {
        return MiniPrinterFunctions.CheckPrinterStatus(context);
    }

    private void initView(View view) {
        //LL Objects
        old_title = (LinearLayout) view.findViewById(R.id.old_layout);
        main = (LinearLayout) view.findViewById(R.id.header);

        search = (SearchView) view.findViewById(R.id.search);
        remark = (EditText) view.findViewById(R.id.remark);
        discountPercent = (EditText) view.findViewById(R.id.discountPercent);
        totalWithVat = (EditText) view.findViewById(R.id.totalWithVat);
        listHeader = (LinearLayout) view.findViewById(R.id.listHeader);

        total = (TextView) view.findViewById(R.id.total);
        discountMoney = (TextView) view.findViewById(R.id.discountMoney);
        beforeVat = (TextView) view.findViewById(R.id.beforeVat);
        vat = (TextView) view.findViewById(R.id.vat);
        vatMoney = (TextView) view.findViewById(R.id.vatMoney);

        listSwitch = (Button) view.findViewById(R.id.listSwitch);
        gridSwitch = (Button) view.findViewById(R.id.gridSwitch);

        //TV Objects
        lines = (TextView) view.findViewById(R.id.lines);
        quantity = (TextView) view.findViewById(R.id.quantity);
        pallet = (TextView) view.findViewById(R.id.pallet);
        enclosures = (TextView) view.findViewById(R.id.enclosures);
        textColumnBarcode = (TextView) view.findViewById(R.id.textColumnBarcode);

        signature = (TextView) view.findViewById(R.id.signature);
        list = (GridView) view.findViewById(R.id.list);
        submit = (Button) view.findViewById(R.id.done);
        add_new_items = (Button) view.findViewById(R.id.add_items);
    }

    /**
     * Products, order and pick items are set straight on the new instance; only the mode goes into
     * the argument Bundle, which onActivityCreated reads back.
     */
    public static SelectedProductsFragment newInstance(SupplyByPickItems items,
                                                       ArrayList<Product> products, short mode, Order order) {
        SelectedProductsFragment selectedProductsFragment = new SelectedProductsFragment();
        selectedProductsFragment.setSupplyByPickItems(items);
        selectedProductsFragment.setProducts(products);
        selectedProductsFragment.setOrder(order);

        Bundle args = new Bundle();
        args.putShort("mode", mode);

        selectedProductsFragment.setArguments(args);
        return selectedProductsFragment;
    }

    /**
     * Builds the fragment from existing-order rows converted to Product; order and
     * supplyByPickItems stay null on this path.
     */
    public static SelectedProductsFragment newInstance(ArrayList<ProductExistingOrder> products, short mode) {
        SelectedProductsFragment selectedProductsFragment = new SelectedProductsFragment();
        selectedProductsFragment.setProducts(Utils.convert(products));

        Bundle args = new Bundle();
        args.putShort("mode", mode);

        selectedProductsFragment.setArguments(args);
        return selectedProductsFragment;
    }

    /**
     * Printing needs API 19 or later and a ready printer; each failed condition shows its own
     * error dialog instead of the print prompt.
     */
    final void printRecipe(String docNum) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (MiniPrinterFunctions.CheckPrinterStatus(context)) {
                ReceiptPrintYesNoDialog printNo = new ReceiptPrintYesNoDialog(
                        context, docNum, "680", true, true);
                printNo.show();
            } else {
                ExceptionDialog exceptionDialog = new ExceptionDialog(
                        context, context.getString(R.string.printer_not_ready)
                        , context.getString(R.string.printer_error_title));
                exceptionDialog.show();
            }

        } else {
            ExceptionDialog exceptionDialog = new ExceptionDialog(
                    context, context.getString(R.string.printing_requires_kitkat),
                    context.getString(R.string.printer_error_title));
            exceptionDialog.show();
        }
    }

    /**
     * Needs initView, font and context to be set first, because it styles, colours and wires the
     * views they provide.
     */
    private void setControllers() {
        old_title.setVisibility(View.GONE);

        // Replaces the done button found in initView with the base fragment's button, so the
        // listener set below goes on that button, and its id is handled in onClick.
        submit = getDone_btn();
        cancel = getCancel_btn();

        listSwitch.setTypeface(font);
        gridSwitch.setTypeface(font);

        // The inner search plate has no public id, so its id is looked up by name; the null check
        // skips the background change when no view has that id.
        int searchPlateId = search.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateLinearLayout = search.findViewById(searchPlateId);
        if (searchPlateLinearLayout != null) {
            searchPlateLinearLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        signature.setOnClickListener(this);
        search.setOnQueryTextListener(this);
        submit.setOnClickListener(this);
        listSwitch.setOnClickListener(this);
        gridSwitch.setOnClickListener(this);

        //Calculation
        discountWatcher = new DiscountPercentWatcher(this);
        totalWatcher = new TotalWithVatWatcher(this);

        // When this flag is true the two fields stay editable and get their watchers; otherwise
        // they lose focusability and are greyed out, so only calculate fills them.
        if (UniRequest.noPriceUpdate) {
            totalWithVat.addTextChangedListener(totalWatcher);
            discountPercent.addTextChangedListener(discountWatcher);
        } else {
            totalWithVat.setFocusable(false);
            totalWithVat.setTextColor(context.getResources().getColor(R.color.color_64));
            discountPercent.setFocusable(false);
            discountPercent.setTextColor(context.getResources().getColor(R.color.color_64));
        }

        // The handler has to exist before the setText below, because an attached discount watcher
        // posts to calculate_handler as soon as the text changes.
        calculate_handler = new Handler();
        if (UniRequest.params != null && UniRequest.params.getAczDis() != null) {
            discountPercentValue = Utils.parseDouble(UniRequest.params.getAczDis());
            discountPercent.setText(String.format("%.2f", discountPercentValue));
        }
    }

    private void setOrder(Order order) {
        this.order = order;
    }

    private void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    private void setSupplyByPickItems(SupplyByPickItems supplyByPickItems) {
        this.supplyByPickItems = supplyByPickItems;
    }

    /**
     * Expands each product into one row per model item whose quantity is not null, skipping items
     * with a null quantity. Example: price "12.5" and an item quantity of 3 give a copied row with
     * quantity 3.0 and money "37.5", carrying that item's size code, size and part code.
     */
    private ArrayList<Product> splitModelItems(ArrayList<Product> products) {
        ArrayList<Product> productList = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            for (int j = 0; j < products.get(i).getModelItems().size(); j++) {
                Product product;
                if (products.get(i).getModelItems().get(j).getQuantity() != null) {
                    // Writes the parent's price into the model item itself, so the input list is
                    // changed as well as copied from.
                    products.get(i).getModelItems().get(j).setMhr(Double.valueOf(products.get(i).getMhr()));
                    product = new Product(products.get(i));
                    // Only the integer part of the item quantity is kept, so 2.7 becomes 2.0.
                    product.setQuantity((double) products.get(i).getModelItems().get(j).getQuantity().intValue());
                    product.setMoney(String.valueOf(product.getQuantity() * Double.valueOf(product.getMhr())));
                    product.setSize(products.get(i).getModelItems().get(j).getSizeKod());
                    product.setPrtCmoduleItem(products.get(i).getModelItems().get(j).getPrtC());
                    product.setSizeC(products.get(i).getModelItems().get(j).getSizeC());
                    productList.add(product);
                }
            }
        }
        return productList;
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup parent) {

        // Working with models takes priority; otherwise SwShowRechesh equal to 0 picks the plain
        // fragment layout, and any other value, or no params at all, picks the dialog layout.
        int convertView;
        if (UniRequest.workWithModels) //Если работа с моделями
            convertView = R.layout.selected_products_fragment_2;
        else if (UniRequest.params != null && UniRequest.params.getSwShowRechesh() == 0)
            convertView = R.layout.selected_products_fragment;
        else
            convertView = R.layout.selected_products_dialog;

        View root = inflater.inflate(convertView, parent, false);
        // The activity is cast to MasterActivity and used later for back navigation.
        masterActivity = (MasterActivity) getActivity();
        context = getContext();

        //Initializing XML View stuff
        initView(root);
        // The font is loaded before setControllers because that method applies it to the list and
        // grid switch buttons.
        font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        setControllers();

        return root;
    }

    @Override
    protected final String getTitleText() {
        // Null until onActivityCreated picks a title, and it stays null when UniRequest.mode
        // matches none of the listed values.
        return title;
    }

    @Override
    protected final int getTitleColor() {
        return 0;
    }

    @Override
    protected final int getLineColor() {
        return 0;
    }

    /**
     * Left empty; the totals are recomputed only through calculate(boolean).
     */
    @Override
    public void calculate() {

    }

    /**
     * Sums the lines, then either derives the total from the discount percent (apply false) or the
     * percent from the typed total (apply true). Out-of-range percents are clamped and the method
     * calls itself with false, then returns. Both watchers are detached for the whole run so that
     * writing into the two fields does not schedule another pass.
     */
    @Override
    public void calculate(boolean apply) {

        //Recalculates the totals shown at the top of the window

        //Disable listeners for text
        discountPercent.removeTextChangedListener(discountWatcher);
        totalWithVat.removeTextChangedListener(totalWatcher);

        // A second guard beside removing the listeners: any watcher call that still arrives while
        // this is false returns at once.
        discountWatcher.enabled = false;
        totalWatcher.enabled = false;

        // The line sums are rebuilt from scratch on every call and are not accumulated across
        // calls.
        totalSumForCalc = 0;
        _Scm_NoMaam = 0;

        //SUM(Qty * Price) after line discount
        if (mode == 12 || mode == 11) { //If Supply
            for (Product product : products) {
                totalSumForCalc += (Utils.parseDouble(product.getMhr()) *
                        product.getTo_supply()) * (1 - (Utils.parseDouble(product.getAcz_dis()) / 100));
                if (product.isNoVat()) {
                    _Scm_NoMaam += (Utils.parseDouble(product.getMhr()) *
                            product.getTo_supply()) * (1 - (Utils.parseDouble(product.getAcz_dis()) / 100));
                }
            }
        } else {
            for (Product product : products) {
                totalSumForCalc += (Utils.parseDouble(product.getMhr()) *
                        product.getQuantity()) * (1 - (Utils.parseDouble(product.getAcz_dis()) / 100));
                //**************
                //NoVat
                //**************
                if (product.isNoVat()) {
                    _Scm_NoMaam += (Utils.parseDouble(product.getMhr()) *
                            product.getQuantity()) * (1 - (Utils.parseDouble(product.getAcz_dis()) / 100));
                }
            }
        }
        // The percent is re-read from the field, so a value typed by the user or written by an
        // earlier clamp is what this pass uses.
        discountPercentValue = Utils.parseDouble(discountPercent.getText().toString());
        if (UniRequest.params != null)
            vatPercent = Utils.parseDouble(UniRequest.params.getAczMaam());
        // The typed total is captured now, before either branch below can overwrite the total
        // field.
        double finalRealTotal = Utils.parseDouble(totalWithVat.getText().toString());
        //Apply the document discount to the no-VAT sum
        _Scm_NoMaam = _Scm_NoMaam * (1 - (discountPercentValue / 100));
        if (null != UniRequest.params) {
            // Gross-price case. Example: a sum of 234, a 10 percent discount and VAT 17 give a
            // total of 210.6, 180 before VAT, a pre-discount net of 200, a discount of 20 and VAT
            // of 30.6.
            if (UniRequest.params.isMhrSwMaam()) { //Prices include VAT
                double before_discount = totalSumForCalc;
                finalTotal = totalSumForCalc * (1 - (discountPercentValue / 100));
                _Scm_Before_Maam = ((finalTotal - _Scm_NoMaam) * 100) / (100 + vatPercent) + _Scm_NoMaam;
                // At 100 percent the divisor would be zero, so the gross line sum is used as the
                // base instead.
                before_discount = discountPercentValue != 100 ? _Scm_Before_Maam / (1 - (discountPercentValue / 100)) : before_discount;
                discountAmount = before_discount * discountPercentValue / 100;
                //VAT
                _ScmMaam = ((_Scm_Before_Maam - _Scm_NoMaam) * vatPercent) / 100;
            } else { //Prices exclude VAT
                // Net-price case. Example: a sum of 250 with a 20 percent discount and VAT 17
                // gives a discount of 50, 200 before VAT, VAT of 34 and a total of 234.
                double vatSum = totalSumForCalc;
                discountAmount = vatSum * discountPercentValue / 100;
                _Scm_Before_Maam = vatSum - discountAmount;
                _ScmMaam = ((_Scm_Before_Maam - _Scm_NoMaam) * vatPercent) / 100;
                finalTotal = _Scm_Before_Maam + _ScmMaam;
            }
        }
        Log.w("atf", "total money - " + totalSumForCalc + " pdis " + discountAmount);

        // When the percent is the input, a value below 0 or above 100 is written back clamped and
        // the calculation restarts from it. The early return leaves the watchers to the inner
        // call, which reattaches them once.
        if (!apply) {
            if (Double.compare(discountPercentValue, 0) < 0) {
                discountPercentValue = 0;
                discountPercent.setText(String.format("%.2f", discountPercentValue));
                calculate(false);
                return;
            } else if (Double.compare(discountPercentValue, 100) > 0) {
                discountPercentValue = 100;
                discountPercent.setText(String.format("%.2f", discountPercentValue));
                calculate(false);
                return;
            }
            // Only the total field is rewritten here; the percent field keeps what the user typed.
            totalWithVat.setText(String.format("%.2f", finalTotal));
        } else {
            // The entered total is divided by 1 + VAT/100. Example: 234 with VAT 17 gives 200
            // before VAT. With prices without VAT, against a sum of 250 that is a discount of 50,
            // which is 20 percent.
            finalTotal = finalRealTotal;
            _Scm_Before_Maam = finalTotal / ((vatPercent / 100) + 1);
            _ScmMaam = finalTotal - _Scm_Before_Maam;
            // Gross-price case. Example: a sum of 260, a typed 234 and VAT 17 give 10 percent, 200
            // before VAT and a discount amount of 200 / 0.9 * 0.1, about 22.22.
            if (UniRequest.params.isMhrSwMaam()) {
                // Prices include VAT, so the percent comes from the gross sums and the amount is net.
                discountPercentValue = (1 - finalTotal / totalSumForCalc) * 100;
                // At exactly 100 percent the divisor would be zero, so the whole line sum is taken
                // as the discount.
                discountAmount = discountPercentValue != 100 ? (_Scm_Before_Maam / (1 - discountPercentValue / 100)) * discountPercentValue / 100 : totalSumForCalc;
            } else {
                discountAmount = totalSumForCalc - _Scm_Before_Maam;
                discountPercentValue = (discountAmount / totalSumForCalc) * 100;
            }
            Log.w("atf", "Second before wat - " + _Scm_Before_Maam);
            if (Double.compare(finalTotal, finalRealTotal) < 0) {
                discountPercentValue = 0;
                discountPercent.setText(String.format("%.2f", discountPercentValue));
                calculate(false);
                return;
            } else if (Double.compare(discountPercentValue, 0) < 0) {
                discountPercentValue = 0;
                discountPercent.setText(String.format("%.2f", discountPercentValue));
                calculate(false);
                return;
            } else if (Double.compare(discountPercentValue, 100) > 0) {
                discountPercentValue = 100;
                discountPercent.setText(String.format("%.2f", discountPercentValue));
                calculate(false);
                return;
            }
            // In this mode only the percent field is rewritten; the typed total is left as it
            // stands.
            discountPercent.setText(String.format("%.2f", discountPercentValue));
        }

        // The header always shows two decimals, and vat shows the VAT rate rather than the VAT
        // amount.
        total.setText(String.format("%.2f", totalSumForCalc));
        discountMoney.setText(String.format("%.2f", discountAmount));
        beforeVat.setText(String.format("%.2f", _Scm_Before_Maam));
        vat.setText(String.format("%.2f", vatPercent));
        vatMoney.setText(String.format("%.2f", _ScmMaam));

        //Enable listeners for text
        discountWatcher.enabled = true;
        totalWatcher.enabled = true;
        discountPercent.addTextChangedListener(discountWatcher);
        totalWithVat.addTextChangedListener(totalWatcher);
    }

    public boolean isSubmited() {
        return submited;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The mode has to be read before the adapter is built and calculate runs, since both
        // depend on it.
        if (getArguments() != null)
            mode = getArguments().getShort("mode");
        // The title follows the global UniRequest.mode, not the mode passed in the arguments;
        // values not listed leave it null.
        if (UniRequest.mode == 2) {
            title = getContext().getString(R.string.doc_invoice);
        } else if (UniRequest.mode == 7) {
            title = getContext().getString(R.string.doc_return_invoice);
        } else if (UniRequest.mode == 4) {
            title = getContext().getString(R.string.doc_shipping_document);
        } else if (UniRequest.mode == 5) {
            title = getContext().getString(R.string.doc_refund_certificate);
        } else if (UniRequest.mode == 6) {
            title = getContext().getString(R.string.doc_proposal);
        } else if (UniRequest.mode == 11) {
            title = getContext().getString(R.string.supply_by_shipping_certificate);
        } else if (UniRequest.mode == 12) {
            title = getContext().getString(R.string.supply_by_invoice);
        }

        // With models, rows are split per model item only when the first product has a model-item
        // list; otherwise the products are shown as they are.
        if (!UniRequest.workWithModels) {
            adapter = new SelectedProductsListAdapter(getContext(),
                    2131427563, products, null, mode, this);
        } else {
            if (products.get(0).getModelItems() != null) {
                adapter = new SelectedProductsListAdapter(getContext(),
                        2131427563,
                        splitModelItems(products), null, mode, this);
            } else {
                adapter = new SelectedProductsListAdapter(getContext(),
                        2131427563,
                        products, null, mode, this);
            }
            textColumnBarcode.setText(2131558796);
        }
        // switchToGrid is static, so the list or grid choice carries over to the next instance;
        // this applies the same three-column layout as the gridSwitch button.
        if (SelectedProductsListAdapter.switchToGrid) {
            listHeader.setVisibility(View.GONE);
            list.setNumColumns(3);
            list.setVerticalSpacing(15);
            list.setHorizontalSpacing(15);
        }
        list.setAdapter(adapter);
        if (UniRequest.params != null) {
            remark.setText(UniRequest.params.getRemark());
        }
        // The first pass runs in percent-driven mode, filling the total field from the discount
        // loaded from params.
        calculate(false);
    }

    @Override
    public void onClick(View v) {
        // The buttons whose listeners setControllers sets (signature, done, and the list and grid
        // switches) are handled here by their view id.
        switch (v.getId()) {
            case R.id.back:
                masterActivity.onBackPressed();
                break;
            case R.id.base_fragment_done_btn:
            case R.id.done: {
                // Copies the last computed values as full-precision strings, not the two-decimal
                // text shown, and stores the net amount as "0".
                UniRequest.params.setRemark(remark.getText().toString());
                UniRequest.params.setScmBeforeDis(String.valueOf(totalSumForCalc));
                UniRequest.params.setScmNetto("0");
                UniRequest.params.setScmNoNetto(String.valueOf(totalSumForCalc));
                UniRequest.params.setAczDis(String.valueOf(discountPercentValue));
                UniRequest.params.setScm_Dis(String.valueOf(discountAmount));
                UniRequest.params.setScmBeforeMaam(String.valueOf(_Scm_Before_Maam));
                UniRequest.params.setScm_Maam(String.valueOf(_ScmMaam));
                UniRequest.params.setScm(String.valueOf(finalTotal));
                UniRequest.params.setSignature(OrderDetailsDialog.sign);
                // Mode 10 opens a receipt dialog; on dismissal, a submitted dialog with a document
                // number prints when the printer is ready, and submitted is then set.
                if (mode == 10) {
                    final NewReceiptsDialog dialog = new NewReceiptsDialog(context, R.layout.new_receipts_dialog_2, mode, finalTotal, products);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog1) {
                            if (dialog.isSubmited()) {
                                if (dialog.isSubmited()) {
                                    if (dialog.getDocNum() != null) {
                                        String num = dialog.getDocNum();
                                        if (checkPrinterStatus()) {
                                            printRecipe(num);
                                        }
                                    }
                                }
                                setSubmited(true);
                            }
                        }

                    });
                    dialog.show();
                } else if (mode == 11 || mode == 12) {
                    CreateNewSupplyByTask task = new CreateNewSupplyByTask(context, products, null, order, this, mode);
                    task.execute();
                } else {
                    // The totals are also placed in PrintingDialog's static fields, as strings,
                    // before the order task is built.
                    PrintingDialog.before_discount = String.valueOf(totalSumForCalc);
                    PrintingDialog.discount = String.valueOf(discountAmount);
                    PrintingDialog.before_vat = String.valueOf(_Scm_Before_Maam);
                    PrintingDialog.vat = String.valueOf(_ScmMaam);
                    PrintingDialog.total = String.valueOf(finalTotal);
                    CreateNewOrderTask task;
                    // Flags the last row of each run of rows with equal codes. Example: codes A,
                    // A, B flag the second and third rows. The list copy holds the same Product
                    // objects, so the flags also land on the adapter's rows.
                    if (UniRequest.workWithModels) {
                        ArrayList<Product> productArrayList = new ArrayList<>(adapter.getList());
                        for (int i = 0; i < productArrayList.size(); i++) {
                            if (i + 1 < productArrayList.size()) {
                                if (!productArrayList.get(i).getCode().equals(productArrayList.get(i + 1).getCode())) {
                                    productArrayList.get(i).setLastModuleItem(true);
                                } else
                                    continue;
                            } else {
                                productArrayList.get(i).setLastModuleItem(true);
                            }
                        }
                        task = new CreateNewOrderTask(getContext(), productArrayList, null, this);
                    } else {
                        task = new CreateNewOrderTask(getContext(), products, null, this);
                    }
                    task.execute();
                    // After starting the task, the static dialog flags are set and any open
                    // details dialogs are dismissed.
                    CustomersOrdersDialog.submited = true;
                    OrderDetailsDialog.backPressed = false;
                    if (parent != null) {
                        parent.dismiss();
                    }
                    if (existingOrderDetailsDialog != null) {
                        existingOrderDetailsDialog.dismiss();
                    }
                }
                break;
            }
            // Opens the signature pad with the stored signature and saves its result back to the
            // same static field when the dialog closes.
            case R.id.signature: {
                final SignatureDialog dialog = new SignatureDialog(getContext(), OrderDetailsDialog.sign);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog1) {
                        OrderDetailsDialog.sign = dialog.getSign();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.add_items:
                break;
            // Switches to one column with the header row shown and no spacing, and stores the
            // choice in the static flag.
            case R.id.listSwitch:
                SelectedProductsListAdapter.switchToGrid = false;
                listHeader.setVisibility(View.VISIBLE);
                list.setNumColumns(1);
                list.setVerticalSpacing(0);
                list.setHorizontalSpacing(0);
                break;
            case R.id.gridSwitch:
                SelectedProductsListAdapter.switchToGrid = true;
                listHeader.setVisibility(View.GONE);
                list.setNumColumns(3);
                list.setVerticalSpacing(15);
                list.setHorizontalSpacing(15);
                break;
            default:
                break;
        }
    }

    /**
     * An empty query passes null to the filter so that the full list comes back; returning false
     * leaves the SearchView's own handling in place.
     */
    @Override
    public boolean onQueryTextChange(String text) {

        if (TextUtils.isEmpty(text)) {
            adapter.getFilter().filter(null);
        } else {
            adapter.getFilter().filter(text);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    /**
     * Passes newly chosen products to the adapter; adapter must already exist, so this is valid
     * only after onActivityCreated.
     */
    public void setSelectedProducts(ArrayList<Product> products) {
        adapter.addSelected(products);
    }

    public void setSubmited(boolean submited) {
        this.submited = submited;
    }


    /**
     * Expects a map of strings with the keys lines, quantity, enclosures and pallet, and writes
     * each one to its counter view.
     */
    @Override
    public void update(Object data) {
        HashMap<String, String> params = (HashMap<String, String>) data;
        lines.setText(params.get("lines"));
        try {
            // Quantity is shown rounded with no decimals, so "2.6" shows as 3; a missing or
            // non-numeric value clears the view instead.
            quantity.setText(String.format("%.0f", Double.parseDouble(params.get("quantity"))));
        } catch (Exception e) {
            quantity.setText("");
            e.printStackTrace();
        }
        enclosures.setText(params.get("enclosures"));
        pallet.setText(params.get("pallet"));
    }

    /**
     * Debounces edits of the discount percent and asks for a recalculation in which the percent
     * leads.
     */
    static class DiscountPercentWatcher implements TextWatcher {

        private SelectedProductsFragment fragment;
        public boolean enabled;

        private DiscountPercentWatcher(SelectedProductsFragment fragment) {
            this.fragment = fragment;
            enabled = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skipped while calculate is writing the fields, so the method's own output does not
            // schedule another run.
            if (!enabled)
                return;

            // Removing the pending run first means that only the last edit inside a 600 ms window
            // triggers a calculation.
            fragment.calculate_handler.removeCallbacks(fragment.start_calculate);
            fragment.total_change = false;
            fragment.calculate_handler.postDelayed(fragment.start_calculate, 600);
        }

    }

    /**
     * Same debounce as the percent watcher, but it sets total_change so that the typed total leads
     * the recalculation.
     */
    static class TotalWithVatWatcher implements TextWatcher {

        private SelectedProductsFragment fragment;
        public boolean enabled;

        private TotalWithVatWatcher(SelectedProductsFragment fragment) {
            this.fragment = fragment;
            enabled = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!enabled)
                return;

            fragment.calculate_handler.removeCallbacks(fragment.start_calculate);
            // Since both watchers share start_calculate, whichever fired last decides the mode of
            // the single pending run.
            fragment.total_change = true;
            fragment.calculate_handler.postDelayed(fragment.start_calculate, 600);
        }

    }
}
