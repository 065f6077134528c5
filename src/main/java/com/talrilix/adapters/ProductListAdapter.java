/*
 * Binds a list of Product objects to list or grid rows and turns taps on those rows into quantity
 * changes, dialogs and alerts for the document being built. getView picks one of four layouts from
 * static flags and caches each row's views in a ViewHolder. Before filling a row, it copies
 * quantities from the shared `selected` list into the displayed products. Add and remove taps
 * recompute money as Mhr times quantity, then keep `selected` in step through
 * mOnProductUpdateListener and ask the owning fragment or dialog to recalculate. When the product
 * details dialog closes, the whole current document is written through a DAO chosen by
 * UniRequest.mode.
 */
package com.talrilix.adapters;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.database.DAO;
import com.talrilix.database.InventoryOrderDAO;
import com.talrilix.database.InvoiceDAO;
import com.talrilix.database.OrderDAO;
import com.talrilix.database.OrderPOJO;
import com.talrilix.database.ShippingDocDAO;
import com.talrilix.database.TaxInvoiceDAO;
import com.talrilix.dialogs.ComaxAlertDialog.ComaxAlertDialogDismissListener;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.PriceHistoryDialog;
import com.talrilix.dialogs.ProductDetailsDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.dialogs.sales.SalesHistoryDialog;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.objects.Product;
import com.talrilix.tasks.ParamsOpenOrdersLoadTask;
import com.talrilix.tasks.ProductItemLoadTask;
import com.talrilix.utils.BarcodeUtils;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.ImageSize;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.ShowPic;
import com.talrilix.utils.UniRequest;
import com.talrilix.utils.Utils;
import com.lazylist.ImageLoaderHelper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Objects;

/**
 * SimpleAdapter subclass that overrides getCount, getItem, getItemId and getView, so the
 * superclass's own data and mapping arguments are never used for binding. setSort must be called
 * before rows with a code cell are bound, because getView dereferences sort.
 */
public class ProductListAdapter extends SimpleAdapter {

    /**
     * When true, getItemViewType returns the grid type for every row, ahead of the models and
     * SwShowRechesh checks.
     */
    public static boolean switchToGrid = false;
    /**
     * Set by OrderDetailsDialog when the document date changes; nothing here reads it yet.
     */
    public static boolean needUpdate = false;
    /**
     * Rows shown by the adapter; the constructor replaces a null argument with an empty list, so
     * it is never null afterwards.
     */
    ArrayList<Product> list = null;
    Context context = null;
    Fragment fragment;
    private boolean has_more_rows = false;
    private ImageLoaderHelper image_loader = null;
    private ViewHolder holder = null;
    private LayoutInflater layout_inflater = null;
    /**
     * The caller's list of products that have a quantity. The adapter adds to and removes from
     * this same reference, and getView reads quantities back from it by product code.
     */
    ArrayList<Product> selected = null;
    /**
     * View type ids 0 to 3; getViewTypeCount returns 4, so any new type must stay inside that
     * range.
     */
    private static final int TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE = 2;
    private static final int TYPE_ITEM_LIST_WORK_WITH_MODELS = 3;
    private static final int TYPE_ITEM_LIST = 0;
    private static final int TYPE_ITEM_GRID = 1;
    /**
     * Last value computed by getItemViewType; getView works from its own local copy.
     */
    private int type = 0;
    /**
     * Compared with 1 in checkTotalRowsForInvoice, where the Short is unboxed, so it must be
     * non-null whenever a line limit is set.
     */
    private Short mode;
    /**
     * "C" makes getView show the product's Kod as a rounded number instead of a barcode.
     */
    private String sort;
    /**
     * Result of checkTotalBalance. The default branch there does not assign it, so an unknown
     * showItratMlay value returns whatever the previous call left.
     */
    private boolean status;

    private SearchView searchView;

    /**
     * Public constructor
     *
     * @param context   Parent activity context
     * @param row_id    Row layout id
     * @param arraylist List of products
     */
    public ProductListAdapter(Context context, int row_id,
                              ArrayList<Product> arraylist, ArrayList<Product> selected,
                              ProductsDialog window, Short mode, Fragment fragment) {
        // Null data, from and to arrays are passed because this class does all the binding itself.
        super(context, null, row_id, null, null);
        this.selected = selected;
        this.window = window;
        this.fragment = fragment;
        this.mode = mode;
        list = arraylist;
        // An empty list keeps getCount, getItem and getView from ever dereferencing null.
        if (list == null) {
            list = new ArrayList<>(0);
        }
        this.context = context;
        this.image_loader = new ImageLoaderHelper(context.getApplicationContext());
        this.layout_inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Looks the search view up in the fragment's root view when a fragment is given, otherwise
        // in the ProductsDialog. requireNonNull throws if the fragment has not created its view
        // yet, so the adapter must be built after that point.
        searchView = (SearchView) (fragment != null ? Objects.requireNonNull(fragment.getView()).findViewById(R.id.shlonit_search) : window.findViewById(R.id.shlonit_search));
    }

    /**
     * Click listener for the cells of a product row
     */
    class CellClickListener implements View.OnClickListener {

        int position = 0;

        public CellClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Read at click time, so the product is whatever sits at this position when the tap
            // happens.
            final Product pro = list.get(position);
            if (pro.getSellBan() == 0)
                switch (v.getId()) {
                    case (R.id.orderDetailsButton): {
                        // Once the document reaches its line limit, only products already on it
                        // (quantity not zero) can be opened. A new product gets the max-lines
                        // alert instead.
                        if (checkTotalRowsForInvoice() && pro.getQuantity() == 0) {
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.max_lines_for_invoice_error),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                    });
                            break;
                        }
                        // Copies quantity, price, discount, money, bonus and remark from the
                        // matching `selected` entry into the displayed product, so the dialog
                        // opens with the saved values. Codes are matched with compareTo, which is
                        // case-sensitive.
                        for (Product p : selected
                        ) {
                            if (p.getCode().compareTo(list.get(position).getCode()) == 0) {
                                list.get(position).setQuantity(p.getQuantity());
                                list.get(position).setMhr(p.getMhr());
                                list.get(position).setAcz_dis(p.getAcz_dis());
                                list.get(position).setMoney(p.getMoney());
                                list.get(position).setBonus(p.getBonus());
                                list.get(position).setRemark(p.getRemark());
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        // The dialog gets the adapter and position. Its edits come back through
                        // mOnProductUpdateListener, and its closing through
                        // mOnProductDetailsDismissListener.
                        ProductDetailsDialog dialog = new ProductDetailsDialog(
                                context, R.layout.dialog_product_details_layout,
                                ProductListAdapter.this,(Product) getItem(position), position, null);
                        dialog.setOnProductUpdateListener(mOnProductUpdateListener);
                        dialog.setOnDismissListener(mOnProductDetailsDismissListener);
                        dialog.show();
                    }
                    break;
                    case (R.id.orderAddButton): {
                        // A product already checked, or with a quantity, is incremented directly.
                        // On the first tap of an unchecked product with zero quantity, a load task
                        // runs instead.
                        if (pro.isAlreadyChecked() || pro.getQuantity() > 0) {
                            checkRowForInvoice(pro);
                        } else {
                            // Marking the product checked makes the next tap take the increment
                            // branch. UniRequest.product hands the product to the dialogs and
                            // tasks that read it from there.
                            pro.setAlreadyChecked(true);
                            UniRequest.product = pro;
                            // Ipad_SwRemarkJump_HzmOpen equal to 1 selects the open-orders
                            // parameter task. Any other value selects the item load task, which
                            // also receives this adapter.
                            if (InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1) {
                                ParamsOpenOrdersLoadTask loadTask = new ParamsOpenOrdersLoadTask(context, null, null, null, false, null, false);
                                loadTask.setLastItem(pro);
                                loadTask.execute();
                            } else {
                                ProductItemLoadTask load_task = new ProductItemLoadTask(context, null, ProductListAdapter.this, null, false, null, false);
                                load_task.setLastItem(pro);
                                load_task.execute();
                            }
                        }

                    }
                    break;
                    case (R.id.orderRemoveButton): {
                        // Subtracts one step and clamps at zero. For example, quantity 2 with a
                        // step of 6 gives max(0, -4) = 0. Quantities below 1 are refused with the
                        // less-than-zero alert.
                        if (checkRemoveQuantity(pro)) {
                            pro.setQuantity(Math.max(0d, pro.getQuantity() - getQuantityToMultiply(pro)));
                            // Money is stored as String.valueOf of a double, for example Mhr "2.5"
                            // times quantity 4 gives "10.0".
                            pro.setMoney(String.valueOf(Utils.parseDouble(pro.getMhr()) * pro.getQuantity()));
                            // No dialog is passed. The listener drops the old `selected` entry and
                            // re-adds the product only while its quantity is above zero, so
                            // reaching 0 takes it off the document.
                            mOnProductUpdateListener.onProductUpdate(null, pro);
                            if (fragment != null)
                                ((ProductsFragment) fragment).calculate();
                            else
                                window.calculate();
                            notifyDataSetChanged();
                        } else {
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.less_zero_error),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Refreshes the list once the alert is closed.
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                    }
                    break;
                    case (R.id.orderDetailsButton1): {
                        // The sales history dialog reads its product from UniRequest.product, so
                        // that field is set first.
                        UniRequest.product = pro;
                        new SalesHistoryDialog(context, R.layout.dialog_sales_history, null).show();
                    }
                    break;
                    // Tapping the quantity cell runs the same line-limit check and value sync as
                    // the details button, with an added zero-price warning.
                    case (R.id.item_quantity): {
                        if (checkTotalRowsForInvoice() && pro.getQuantity() == 0) {
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.max_lines_for_invoice_error),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                    });
                            break;
                        }
                        for (Product p : selected
                        ) {
                            if (p.getCode().compareTo(list.get(position).getCode()) == 0) {
                                list.get(position).setQuantity(p.getQuantity());
                                list.get(position).setMhr(p.getMhr());
                                list.get(position).setAcz_dis(p.getAcz_dis());
                                list.get(position).setMoney(p.getMoney());
                                list.get(position).setBonus(p.getBonus());
                                list.get(position).setRemark(p.getRemark());
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        // An exact string comparison: only the text "0.00" triggers the warning,
                        // while "0" or "0.0" go straight to the dialog.
                        if (pro.getMhr().equals("0.00")) {
                            // warn about the zero price, then open the details dialog
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.product_mhr_is_zero),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Opening the dialog from onDismiss makes it appear
                                            // only after the user closes the warning.
                                            ProductDetailsDialog dialog = new ProductDetailsDialog(
                                                    context, R.layout.dialog_product_details_layout,
                                                    ProductListAdapter.this, pro, position, null);
                                            dialog.setOnProductUpdateListener(mOnProductUpdateListener);
                                            dialog.setOnDismissListener(mOnProductDetailsDismissListener);
                                            dialog.show();
                                        }
                                    });
                            break;
                        }
                        ProductDetailsDialog dialog2 = new ProductDetailsDialog(
                                context, R.layout.dialog_product_details_layout,
                                ProductListAdapter.this, pro, position, null);
                        dialog2.setOnProductUpdateListener(mOnProductUpdateListener);
                        dialog2.setOnDismissListener(mOnProductDetailsDismissListener);
                        dialog2.show();
                    }
                    break;
                    case (R.id.item_price): {
                        // The price history dialog also reads its product from UniRequest.product.
                        UniRequest.product = list.get(position);
                        new PriceHistoryDialog(context, R.layout.dialog_items_dialog, null).show();
                    }
                    break;
                    case (R.id.stockCode): {
                        UniRequest.product = list.get(position);
                        new SalesHistoryDialog(context, R.layout.dialog_sales_history, null).show();
                    }
                    break;
                    case R.id.item_image: {
                        if (list_item.findViewById(R.id.item_image) != null) {
                            // Opens the image viewer for the product at this position, using the
                            // context of the image view found in list_item.
                            new ViewImageDialog(list_item.findViewById(R.id.item_image).getContext(), R.layout.dialog_view_image, list.get(position), 2, false, false, null).show();
                        }
                    }
                    break;

                    default:
                        break;
                }
            else {
                // Shown for any tapped cell of a product whose SellBan is not 0; nothing else
                // happens.
                DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.SellBanMessageTitle), context.getResources().getString(R.string.stop_sell_product),
                        new ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
            }
        }
    }

    /**
     * Holds the view most recently returned by getView; each getView call reassigns it.
     */
    View list_item = null;

    /**
     * Keeps `selected` with at most one entry per product code (compared ignoring case). Any
     * existing entry is removed and the given product is added back only if its quantity is
     * positive.
     */
    ProductDetailsDialog.OnProductUpdateListener mOnProductUpdateListener = new ProductDetailsDialog.OnProductUpdateListener() {

        @Override
        public void onProductUpdate(ProductDetailsDialog dialog, Product product) {
            if (product != null) {
                for (Product pr : selected
                ) {
                    if (pr.getCode().equalsIgnoreCase(product.getCode())) {
                        // The loop breaks right after remove, so the for-each iterator is never
                        // advanced after the list changed, which would throw
                        // ConcurrentModificationException.
                        selected.remove(pr);
                        break;
                    }
                }
                double quan = 0;
                // The quantity is parsed from its string form. A NumberFormatException leaves quan
                // at 0, so the product is not re-added.
                try {
                    quan = Utils.parseDouble(product.getQuantity().toString());
                } catch (NumberFormatException e) {
                }
                if (quan > 0) {
                    selected.add(product);
                }
            }
        }
    };

    /**
     * Host dialog used for calculate() when no fragment was given.
     */
    ProductsDialog window = null;
    /**
     * Saves the whole current document (order id, customer, params and products from UniRequest)
     * when the product details dialog closes, then recalculates totals and redraws.
     */
    DialogInterface.OnDismissListener mOnProductDetailsDismissListener = new DialogInterface.OnDismissListener() {


        @Override
        public void onDismiss(DialogInterface dialog) {

            DAO dao = null;
            // UniRequest.mode picks the store: 1 and 6 use orders; 2 and 7 use invoices; 4 and 5
            // use shipping documents; 8 uses inventory orders; 10 uses tax invoices.
            if (UniRequest.mode == 1 || UniRequest.mode == 6) {
                dao = new OrderDAO(context);
            } else if (UniRequest.mode == 2) {
                dao = new InvoiceDAO(context);
            } else if (UniRequest.mode == 7) {
                dao = new InvoiceDAO(context);
            } else if (UniRequest.mode == 4) {
                dao = new ShippingDocDAO(context);
            } else if (UniRequest.mode == 5) {
                dao = new ShippingDocDAO(context);
            } else if (UniRequest.mode == 8) {
                dao = new InventoryOrderDAO(context);
            } else if (UniRequest.mode == 10) {
                dao = new TaxInvoiceDAO(context);
            }
            dao.open();
            try {
                // CurrentOrderId is parsed with Integer.valueOf. A parse failure or any other
                // throwable is only printed, and the DAO is still closed because close follows the
                // try.
                dao.add(new OrderPOJO(
                        Integer.valueOf(UniRequest.CurrentOrderId),
                        UniRequest.customer,
                        UniRequest.params,
                        UniRequest.products));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            dao.close();

            // Totals are recalculated before notifyDataSetChanged, so redrawn rows and totals
            // agree.
            if (fragment != null)
                ((ProductsFragment) fragment).calculate();
            else {
                window.calculate();
            }
            notifyDataSetChanged();
        }
    };


    /**
     * Appends a batch to the existing rows and redraws; earlier rows are kept.
     */
    public void addItems(ArrayList<Product> arg_items) {
        list.addAll(arg_items);
        notifyDataSetChanged();
    }

    public void addAsyncItems(ArrayList<Product> arg_items) {
    }

    /**
     * True only when MaxDocLinesStore is set and non-zero, mode is 1, and the number of selected
     * products equals that limit. A limit of 0 means no limit. For example, with a limit of 20 in
     * mode 1 and 20 selected products, it returns true.
     */
    final boolean checkTotalRowsForInvoice() {
        if (UniRequest.MaxDocLinesStore != null)
            if (UniRequest.MaxDocLinesStore == 0)
                return false;
            else {
                if (fragment != null) {
                    if (mode == 1 && selected.size() == UniRequest.MaxDocLinesStore)
                        return true;
                } else if (mode == 1 && selected.size() == UniRequest.MaxDocLinesStore)
                    return true;
                else
                    return false;
            }
        else
            return false;
        return false;
    }

    /**
     * Adds one step to the product's quantity, unless the line limit is reached for a new product
     * or checkTotalBalance refuses. For example, quantity 0 with a step of 12 and Mhr "3" becomes
     * quantity 12 and money "36.0". The product then goes into `selected`, and totals are
     * recalculated.
     */
    final void checkRowForInvoice(Product pro) {
        if (checkTotalRowsForInvoice() && pro.getQuantity() == 0) {
            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.max_lines_for_invoice_error),
                    new ComaxAlertDialogDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
            return;
        } else {
            if (checkTotalBalance(pro)) {
                pro.setQuantity(pro.getQuantity() + getQuantityToMultiply(pro));
                pro.setMoney(String.valueOf(Utils.parseDouble(pro.getMhr()) * pro.getQuantity()));
                mOnProductUpdateListener.onProductUpdate(null, pro);
                if (fragment != null)
                    ((ProductsFragment) fragment).calculate();
                else
                    window.calculate();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Decides from InventoryShowUtil.showItratMlay whether an add may go ahead. 0 allows it. 1
     * refuses it with an alert. 2 allows it with a warning toast. 3 refuses it when the balance is
     * 0 or the balance minus the current quantity is negative. 4 allows it but warns in that same
     * case. The check uses the quantity before the step is added: for example, balance 5 and
     * quantity 6 give -1, which case 3 refuses.
     */
    private boolean checkTotalBalance(Product pro) {

        switch (InventoryShowUtil.showItratMlay) {
            case 0:
                status = true;
                break;
            case 1:
                status = false;
                DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getString(R.string.title_insert_from_list_to_cart),
                        new ComaxAlertDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                            }
                        });
                break;
            case 2:
                status = true;
                FancyToast.makeText(context, context.getString(R.string.title_insert_from_list_to_cart), Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                break;
            case 3:
                if (pro.getBalance() == 0d || pro.getBalance() - pro.getQuantity() < 0d) {
                    status = false;
                    FancyToast.makeText(context, context.getString(R.string.title_insert_from_balance_to_cart), Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                } else {
                    status = true;
                }
                break;
            case 4:
                status = true;
                if (pro.getBalance() - pro.getQuantity() < 0d) {
                    FancyToast.makeText(context, context.getString(R.string.title_insert_from_balance_to_cart), Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();

                }
                break;
            default:

                break;
        }
        return status;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list, not SimpleAdapter's data.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when rows are inserted or removed.
        return position;
    }

    /**
     * Returns the same type for every position, chosen from static state in this order: grid flag,
     * then working with models, then SwShowRechesh equal to 0 (layout without last entry date),
     * otherwise the plain list.
     */
    @Override
    public int getItemViewType(int position) {
        if (switchToGrid) {
            type = TYPE_ITEM_GRID;
        } else if (UniRequest.workWithModels) {
            type = TYPE_ITEM_LIST_WORK_WITH_MODELS;
        } else if (UniRequest.params != null) {
            if (UniRequest.params.getSwShowRechesh() == 0) {
                type = TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE;
            } else
                type = TYPE_ITEM_LIST;
        } else {
            type = TYPE_ITEM_LIST;
        }
        return type;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is. Because getItemViewType and getViewTypeCount are
        // overridden, the ListView only passes back views of the matching type.
        int type = getItemViewType(position);
        if (convertView != null) {
            list_item = convertView;
        } else {
            if (type == TYPE_ITEM_LIST) {
                list_item = layout_inflater.inflate(
                        R.layout.listlayout, parent, false);
            } else if (type == TYPE_ITEM_GRID) {
                list_item = layout_inflater.inflate(
                        R.layout.gridlayout, parent, false);
            } else if (type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
                list_item = layout_inflater.inflate(
                        R.layout.listlayout_with_out_last_entry_date, parent, false);
            } else if (type == TYPE_ITEM_LIST_WORK_WITH_MODELS) {
                list_item = layout_inflater.inflate(
                        R.layout.listlayout_work_with_models, parent, false);
            }
            // The holder is created only for freshly inflated views. A view missing from the
            // chosen layout leaves its holder field null, which the null checks below handle.
            holder = new ViewHolder();
            holder.image = (ImageView) list_item.findViewById(R.id.item_image);
            holder.statusIcon = (ImageView) list_item.findViewById(R.id.item_status_icon);
            holder.name = (TextView) list_item.findViewById(R.id.item_name);
            holder.quantity = (TextView) list_item
                    .findViewById(R.id.item_quantity);
            holder.addButton = (ImageButton) list_item.findViewById(R.id.orderAddButton);
            holder.removeButton = (ImageButton) list_item.findViewById(R.id.orderRemoveButton);

            if (holder.quantity != null) {
                holder.quantity.setBackgroundResource(ColorChooser
                        .getTransparent());
            }
            holder.balance = (TextView) list_item
                    .findViewById(R.id.item_balance);
            if (holder.balance != null) {
                holder.balance.setBackgroundResource(ColorChooser
                        .getTransparent());
            }
            holder.lastEntryDate = (TextView) list_item
                    .findViewById(R.id.item_last_entry);
            if (holder.lastEntryDate != null) {
                holder.lastEntryDate.setBackgroundResource(ColorChooser
                        .getTransparent());
            }
            if (list_item.findViewById(R.id.orderDetailsButton1) != null)
                holder.salesHistoryButton = (Button) list_item
                        .findViewById(R.id.orderDetailsButton1);

            if (list_item.findViewById(R.id.orderDetailsButton) != null)
                holder.detailsButton = (Button) list_item
                        .findViewById(R.id.orderDetailsButton);

            if (list_item.findViewById(R.id.TV_SaleExportState) != null)
                list_item.findViewById(R.id.TV_SaleExportState);
            if (list_item.findViewById(R.id.TV_MlayState) != null)
                list_item.findViewById(R.id.TV_MlayState);
            if (list_item.findViewById(R.id.TV_PurchesState) != null)
                list_item.findViewById(R.id.TV_PurchesState);
            holder.code = (TextView) list_item.findViewById(R.id.stockCode);
            if (holder.code != null) {
                holder.code.setBackgroundResource(ColorChooser
                        .getTransparent());
            }
            holder.name = (TextView) list_item.findViewById(R.id.item_name);
            holder.remark = (TextView) list_item.findViewById(R.id.item_remark);
            holder.bonus = (TextView) list_item.findViewById(R.id.item_bonus);
            holder.price = (EditText) list_item.findViewById(R.id.item_price);
            if (holder.price != null) {
                holder.price.setBackgroundResource(ColorChooser
                        .getTransparent());
            }
            list_item.findViewById(R.id.item_quantity_calculated);
            holder.discount = (TextView) list_item
                    .findViewById(R.id.item_discount);
            holder.money = (TextView) list_item.findViewById(R.id.item_money);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            list_item.setTag(holder);
        }

        holder = (ViewHolder) list_item.getTag();

        // On every getView call, copies quantity and checked state from `selected` into every
        // displayed product with the same code. This lets changes made elsewhere show up, at a
        // cost of list size times selected size comparisons per row.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < selected.size(); j++) {
                if (list.get(i).getCode().compareTo(selected.get(j).getCode()) == 0) {
                    list.get(i).setQuantity(selected.get(j).getQuantity());
                    list.get(i).setAlreadyChecked(selected.get(j).isAlreadyChecked());
                }

            }
        }
        Product product = list.get(position);

        // These two calls have no null check, so every layout inflated above is expected to
        // contain the balance and last-entry views.
        holder.lastEntryDate.setVisibility(View.VISIBLE);
        holder.balance.setVisibility(View.VISIBLE);

        // IMAGE
        Product iproduct = list.get(position);
        // In models mode, the model image URL is used and tapping is enabled only if the product
        // has a model image. Otherwise the item image is used when isSw_pic is set. A bitmap
        // cached on the product is shown directly; otherwise ShowPic loads it from the URL.
        if (UniRequest.workWithModels) {
            String url = Utils.formatModelImageURL(iproduct);
            if (iproduct.hasModelImage()) {
                if (iproduct.getBitmap() == null) {
                    ShowPic.show(url, holder.image, iproduct, null, null, null ,null);
                } else {
                    holder.image.setImageBitmap(iproduct.getBitmap());
                }
                holder.image.setOnClickListener(new CellClickListener(
                        position));
            } else {
                // Clearing the listener matters because a recycled view may still carry one from
                // another product.
                holder.image.setImageResource(R.drawable.items_missing_mini);
                holder.image.setOnClickListener(null); // disable touch
            }
        } else {
            if (!iproduct.isSw_pic()) {
                holder.image.setOnClickListener(null); // disable touch
                holder.image.setImageResource(R.drawable.items_missing_mini);
            } else {
                Log.w("atf", "" + position);
                String url = Utils.formatItemImageURL(iproduct, ImageSize.ImageSizeMedium);
                if (iproduct.getBitmap() == null) {
                    ShowPic.show(url, holder.image, iproduct, null, null, null ,null);
                } else {
                    holder.image.setImageBitmap(iproduct.getBitmap());
                }
                holder.image.setOnClickListener(new CellClickListener(position));
            }
        }

        // Grid rows start with the icon hidden. Both PrtNew and SwChosenForTablet equal to 1 gives
        // the combined icon; SwChosenForTablet alone gives the sale icon; PrtNew alone gives its
        // own icon; PrtOld equal to 1 gives the purchase icon. If either of the first two is null,
        // the icon stays GONE.
        if (type == TYPE_ITEM_GRID) {
            holder.statusIcon.setVisibility(View.GONE);
            if (product.getPrtNew() != null && product.getSwChosenForTablet() != null) {
                if (product.getPrtNew() == 1 && product.getSwChosenForTablet() == 1) {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.mlay_sale_icon));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else if (product.getSwChosenForTablet() == 1) {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sale_icon));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else if (product.getPrtNew() == 1) {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.mlay_icon));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else if (product.getPrtOld() != null && product.getPrtOld() == 1) {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.purches_icon));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Shows the quantity with no decimals. In grid rows whose step is not 1, the number of
        // steps is appended in parentheses: quantity 24 with a step of 12 shows "24 (2) ". A
        // quantity of 1 with a step of 1 shows just "1".
        if (holder.quantity != null) {
            if (product.getQuantity() != null && product.getQuantity() != 0d) {
                if (type == TYPE_ITEM_GRID) {
                    Product prod = list.get(position);
                    if (product.getQuantity() != product.getQuantity() / getQuantityToMultiply(prod))
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()) + " (" + String.format("%.0f", product.getQuantity() / getQuantityToMultiply(prod)) + ") ");
                    else
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()));

                } else {
                    holder.quantity.setText(String.format("%.0f", product.getQuantity()));
                }
                holder.quantity.setVisibility(View.VISIBLE);
            } else if (!holder.quantity.getText().toString().isEmpty()) {
                holder.quantity.setText("");
            }
        }

        // BALANCE
        if (holder.balance != null) {
            // Balance is shown in list layouts and in the grid, where it is hidden in models mode.
            // Negative balances are red, all others green.
            if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
                holder.balance.setText(Formatter.formatValue(product
                        .getBalance()));
            } else if (type == TYPE_ITEM_GRID) {
                if (UniRequest.workWithModels) holder.balance.setVisibility(View.INVISIBLE);
                holder.balance.setText(Formatter.formatValue(product
                        .getBalance()));
            }
            if (product.getBalance() < 0)
                holder.balance.setTextColor(Color.RED);
            else
                holder.balance.setTextColor(context.getResources().getColor(
                        R.color.green));
        }

        // LAST ENTRY DATE
        if (holder.lastEntryDate != null) {
            // In both list layouts, the label shows the formatted last entry value.
            if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
                holder.lastEntryDate.setText(Formatter.formatValue(product
                        .getLastEntry()));
            } else  if (type == TYPE_ITEM_GRID) {
                // A grid row hides the last-entry label when SwShowRechesh is 0 or models are
                // used; otherwise the label is shown with its text.
                boolean sw = false;
                if (UniRequest.params != null) {
                    if (UniRequest.params.getSwShowRechesh() == 0 || UniRequest.workWithModels) {
                        holder.lastEntryDate.setVisibility(View.INVISIBLE);
                        sw = true;
                    } else {
                        holder.lastEntryDate.setText(context.getString(R.string.last_entry));
                    }
                }
                if (!sw) {
                    holder.lastEntryDate.setVisibility(View.VISIBLE);
                    holder.lastEntryDate.setText(context.getString(R.string.last_entry));
                }
            }
        }

        // CODE
        if (holder.code != null) {
            // With sort "C", Kod is parsed as a double and rounded, so "123.0" shows "123"; a
            // non-numeric Kod throws here. Otherwise the row shows the alternate id or the
            // barcode, depending on BarcodeUtils.SwViewItemCode, and in models mode the Kod
            // itself.
            if (sort.equals("C")) {
                holder.code
                        .setText(String.valueOf(Math.round(Double.parseDouble(product.getKod()))));
            } else {
                if (!UniRequest.workWithModels) {
                    if (product.getBar_code() != null && !product.getBar_code().isEmpty())  {
                        holder.code.setText(BarcodeUtils.SwViewItemCode ? product.getAlternateId() : product.getBar_code());
                        holder.code.setVisibility(View.VISIBLE);
                    } else if (!holder.code.getText().toString().isEmpty()){
                        holder.code.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.code.setText(product.getKod());
                }
            }
        }

        // QUANTITY
        if (holder.quantity != null) {
            // This second quantity pass also sets the remark and bonus lines. Both are shown only
            // for a product with a quantity and hidden when the quantity is cleared.
            if (product.getQuantity() != null && product.getQuantity() != 0) {
                if (type == TYPE_ITEM_GRID) {
                    Product prod = list.get(position);
                    if (product.getQuantity() != product.getQuantity() / getQuantityToMultiply(prod))
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()) + " (" + String.format("%.0f", product.getQuantity() / getQuantityToMultiply(prod)) + ") ");
                    else
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()));
                } else {
                    holder.quantity.setText(String.format("%.0f", product.getQuantity()));
                }
                holder.quantity.setVisibility(View.VISIBLE);
                // REMARK
                if (holder.remark != null) {
                    if (product.getRemark() != null && !product.getRemark().isEmpty()) {
                        holder.remark.setText(context.getString(R.string.remark_title) + ":" + product.getRemark());
                        holder.remark.setVisibility(View.VISIBLE);
                    } else {
                        holder.remark.setVisibility(View.GONE);
                    }
                }

                // BONUS
                if (holder.bonus != null) {
                    if (product.getBonus() != null && product.getBonus() > 0) {
                        holder.bonus.setText(context.getString(R.string.bonus_rcp_arg) + ":" + product.getBonus().toString());
                        holder.bonus.setVisibility(View.VISIBLE);
                    } else {
                        holder.bonus.setVisibility(View.GONE);
                    }
                }
            } else if (!holder.quantity.getText().toString().isEmpty()) {
                holder.quantity.setText("");
                if (holder.remark != null) {
                    holder.remark.setVisibility(View.GONE);
                }
                if (holder.bonus != null) {
                    holder.bonus.setVisibility(View.GONE);
                }
            }
        }

        // PRICE
        if (holder.price != null && UniRequest.customer != null) {
            if (UniRequest.customer.getIpad_SwNotShowPrice() == 0) {
                holder.price.setVisibility(View.VISIBLE);
                if (product.getMhr() != null && !product.getMhr().isEmpty() && Utils.parseDouble(product.getMhr())!=0) {
                    holder.price.setText(product.getMhr());
                    holder.price.setVisibility(View.VISIBLE);
                } else if (!holder.price.getText().toString().isEmpty()){
                    holder.price.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.price.setVisibility(View.INVISIBLE);
            }
        }

        // DISCOUNT
        if (holder.discount != null) {
            // Discount and money follow the same rule: shown when they parse to a non-zero value,
            // and hidden only if a recycled view still holds text.
            if (product.getAcz_dis() != null && !product.getAcz_dis().isEmpty()  && Utils.parseDouble(product.getAcz_dis())!=0) {
                holder.discount.setText(product.getAcz_dis());
                holder.discount.setVisibility(View.VISIBLE);
            } else if (!holder.discount.getText().toString().isEmpty()){
                holder.discount.setVisibility(View.INVISIBLE);
            }
        }

        // MONEY
        if (holder.money != null) {
            if (product.getMoney() != null && !product.getMoney().isEmpty()  && Utils.parseDouble(product.getMoney())!=0) {
                holder.money
                        .setText(product.getMoney());
                holder.money.setVisibility(View.VISIBLE);
            } else if (!holder.money.getText().toString().isEmpty()) {
                holder.money.setVisibility(View.INVISIBLE);
            }
        }

        // SET ON CODE CLICK LISTENER
        if (holder.balance != null)
            holder.code
                    .setOnClickListener(new CellClickListener(position));

        // SET ON PRICE CLICK LISTENER
        if (holder.price != null)
            holder.price
                    .setOnClickListener(new CellClickListener(position));

        // DESCRIPTION
        if (product.getSellBan() == 1) {
            holder.name.setTextColor(context.getResources().getColor(
                    R.color.red));
            if (product.getName() == null || product.getName().isEmpty()) {
                if (!holder.name.getText().toString().isEmpty())
                    holder.name.setText(context.getResources().getString(
                            R.string.stop_sell_product));
            } else {
                holder.name
                        .setText(product.getName()
                                + " / "
                                + context.getResources().getString(
                                R.string.stop_sell_product));
                holder.name.setVisibility(View.VISIBLE);
            }
        } else {
            holder.name.setTextColor(context.getResources().getColor(
                    R.color.black));
            if (product.getName() == null || product.getName().isEmpty()) {
                if (!holder.name.getText().toString().isEmpty())
                    holder.name.setVisibility(View.INVISIBLE);
            } else {
                holder.name.setText(product.getName());
                holder.name.setVisibility(View.VISIBLE);
            }
        }

        // List layouts alternate dark and light backgrounds by position parity; the quantity check
        // below then overrides this.
        if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE || type == TYPE_ITEM_LIST_WORK_WITH_MODELS)
            list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
                    : ColorChooser.getColoLight());
        // highlight rows that have a quantity
        if (holder.quantity.getText() != null) {
            // Rows whose quantity text parses above 0 get the selected green background, others a
            // near-transparent one. Text that does not parse, such as an empty string or a grid
            // text like "24 (2) ", falls into the catch: list layouts get the alternating colour
            // there, grid rows the transparent one.
            try {
                if (Double.valueOf(holder.quantity.getText().toString()) > 0)
                    list_item.setBackgroundColor(context.getResources()
                            .getColor(R.color.row_green_selected));
                else
                    list_item.setBackgroundColor(context.getResources()
                            .getColor(R.color.very_transparent));

            } catch (Exception e) {
                String tmp=e.toString();
                if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE || type == TYPE_ITEM_LIST_WORK_WITH_MODELS)
                    list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
                            : ColorChooser.getColoLight());
                else
                    list_item.setBackgroundColor(context.getResources()
                            .getColor(R.color.very_transparent));

            }
        } else
            list_item.setBackgroundColor(context.getResources()
                    .getColor(R.color.very_transparent));
        // POPUP CLICK LISTENERS
        if (holder.quantity != null)
            holder.quantity
                    .setOnClickListener(new CellClickListener(position));

        if (holder.salesHistoryButton != null)
            holder.salesHistoryButton
                    .setOnClickListener(new CellClickListener(position));

        if (holder.detailsButton != null)
            holder.detailsButton
                    .setOnClickListener(new CellClickListener(position));
        if (holder.addButton != null)
            holder.addButton
                    .setOnClickListener(new CellClickListener(position));
        if (holder.removeButton != null)
            holder.removeButton
                    .setOnClickListener(new CellClickListener(position));

        return (list_item);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of TYPE_ constants, because ListView keeps one recycle pool per
        // type.
        return 4;
    }

    /**
     * Returns the last product in the list, or null when the list is empty.
     */
    public Product getlastItem() {
        if (list.size() > 0)
            return list.get(list.size() - 1);
        else
            return null;
    }

    public boolean hasMoreRows() {
        return has_more_rows;
    }

    /**
     * With alert set, builds a message from the product's last order fields, including the last
     * order date. The add only happens if the user picks continue; cancelling leaves the product
     * unchanged. Without alert, the add happens at once.
     */
    public void proceed(final Product product, boolean alert) {
        if (alert) {

            String alertFirstPart = context.getString(R.string.last_order_alert_first_part);

            String alertSecondPart = context.getString(R.string.last_order_alert_second_part);

            String alertThirdPart = context.getString(R.string.last_order_alert_third_part);

            String doubleSpace = context.getString(R.string.double_space);

            String alertMessage = alertFirstPart + product.getLastOrderCmt() + alertSecondPart + product.getLastOrder() + alertThirdPart + product.getLastOrderDate() + doubleSpace;

            DialogUtils.showConfirmationDialog(context.getString(R.string.alert), alertMessage, context.getString(R.string.continue_txt), new ConfirmationAlertDialog.Listener() {
                @Override
                public void onPositiveActionSelected() {
                    checkRowForInvoice(product);
                }

                @Override
                public void onNegativeActionSelected() {
                }
            });
        } else {
            checkRowForInvoice(product);
        }

    }

    /**
     * Only stores the flag returned by hasMoreRows; nothing in this adapter acts on it.
     */
    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }

    /**
     * Caches one row's views. Any field may be null when the inflated layout lacks that view.
     */
    private class ViewHolder {
        TextView code;
        TextView name;
        TextView quantity;
        TextView money;
        TextView discount;
        EditText price;
        TextView balance;
        TextView lastEntryDate;
        ImageButton addButton;
        ImageButton removeButton;
        Button salesHistoryButton;
        Button detailsButton;
        ImageView image;
        ImageView statusIcon;
        TextView remark;
        TextView bonus;
    }

    /**
     * Returns the step for add and remove. With Ipad_SwHzmCursor 1, the step is CmtAmr when
     * positive. With 2, it is cmtAmr_N when positive, else CmtAmr when positive. Every other case
     * returns 1. For example, cursor 2 with cmtAmr_N "0" and CmtAmr "6" gives 6. The result is
     * always positive, so the divisions in getView never divide by zero.
     */
    final Double getQuantityToMultiply(Product prod) {
        switch (InventoryShowUtil.Ipad_SwHzmCursor) {
            case 1:
                if (Utils.parseDouble(prod.getCmtAmr()) > 0) {
                    return Utils.parseDouble(prod.getCmtAmr());
                }
                break;
            case 2:
                if (Utils.parseDouble(prod.getcmtAmr_N()) > 0) {
                    return Utils.parseDouble(prod.getcmtAmr_N());
                } else if (Utils.parseDouble(prod.getCmtAmr()) > 0) {
                    return Utils.parseDouble(prod.getCmtAmr());
                }
                break;
            default:
                return 1d;
        }
        return 1d;
    }

    /**
     * Allows removal only from a quantity of at least 1, so 0.5 is refused and the caller shows
     * the less-than-zero alert.
     */
    final boolean checkRemoveQuantity(Product pro) {
        if (pro.getQuantity() >= 1)
            return true;
        return false;
    }

    /**
     * Empties the displayed rows but leaves `selected` untouched.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Read by getView when binding the code cell, so it must be set before the first bind.
     */
    public void setSort(String sort) {
        this.sort = sort;
    }
}
