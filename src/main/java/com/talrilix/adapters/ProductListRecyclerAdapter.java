/*
 * Binds catalog products to list or grid rows and turns taps on their cells into edits of the open
 * document. Two lists work together: list holds the rows shown and selected holds the document's
 * lines. Every bind copies quantities from selected into the rows with the same code, and every
 * quantity change goes back into selected through mOnProductUpdateListener. After each change the
 * totals are recalculated on whichever of fragment and window is set, and closing the details view
 * writes the whole document held in UniRequest through generateDAO. Behaviour is steered by static
 * settings in UniRequest, InventoryShowUtil and BarcodeUtils, and by switchToGrid.
 */
package com.talrilix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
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
import com.talrilix.dialogs.ConfirmationWithTableDialog;
import com.talrilix.dialogs.PriceHistoryDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.dialogs.sales.SalesHistoryDialog;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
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

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView form of ProductListAdapter: the product list of ProductsDialog (old screens) and of
 * ProductsFragment (new screens), as list or grid. Rows are bound as ProductListAdapter binds them;
 * the add and remove buttons step the quantity, and the quantity and details cells open the line
 * in a ProductsDetailsFragment, which can step through this adapter's items. Exactly one of window
 * and fragment is given.
 */
public class ProductListRecyclerAdapter extends RecyclerView.Adapter<ProductListRecyclerAdapter.ViewHolder> {

    /**
     * Static, so the last list/grid choice carries over to the next screen.
     */
    public static boolean switchToGrid = false;
    /**
     * Values returned by getItemViewType. onCreateViewHolder inflates one layout for each, and
     * only the three list types get the alternating dark and light row backgrounds.
     */
    private static final int TYPE_ITEM_LIST = 0;
    private static final int TYPE_ITEM_GRID = 1;
    private static final int TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE = 2;
    private static final int TYPE_ITEM_LIST_WORK_WITH_MODELS = 3;

    /**
     * Rows shown on screen. onBindViewHolder writes quantity and alreadyChecked into them from
     * selected, and CellClickListener edits them in place, so a change shows on the next redraw.
     */
    private ArrayList<Product> list = null;
    /**
     * The document's lines, one entry per product code. Held as the caller's list, so it must not
     * be null: every bind and every quantity update iterates it.
     */
    private ArrayList<Product> selected = null;
    private Context context = null;
    /**
     * calculate() uses fragment when it is non-null and window otherwise. window is also handed to
     * each ProductsDetailsFragment this adapter opens.
     */
    private ProductsDialog window = null;
    private ProductsFragment fragment = null;
    /**
     * Read only by checkTotalRowsForInvoice: the document row limit applies when it equals 1.
     */
    private Short mode;
    /**
     * Decides what the code cell shows in onBindViewHolder; it is read on every bind that has a
     * code cell.
     */
    private String sort;
    /**
     * Only the accessors below read or write it; the adapter never changes it on its own.
     */
    private boolean has_more_rows = false;
    /**
     * Result of checkTotalBalance, kept between calls. It starts false, so an unknown
     * showItratMlay value before any known one has been seen refuses the step.
     */
    private boolean status;

    /**
     * Both lists are held, not copied: edits made here are seen by the caller, and the caller's
     * later changes are seen here.
     */
    public ProductListRecyclerAdapter(Context context, ArrayList<Product> arraylist, ArrayList<Product> selected,
                                      ProductsDialog window, Short mode, ProductsFragment fragment) {
        this.context = context;
        this.selected = selected;
        this.window = window;
        this.mode = mode;
        this.fragment = fragment;
        list = arraylist;
        // A null list becomes empty.
        if (list == null) {
            list = new ArrayList<>(0);
        }
    }

    /**
     * Click listener for the cells of a product row, as in ProductListAdapter.
     */
    class CellClickListener implements View.OnClickListener {

        /**
         * Captured when the row is bound. A click always acts on list.get(position), the row at
         * that position the last time it was bound.
         */
        int position = 0;

        CellClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The live list row, so the edits below change what the list shows.
            final Product pro = list.get(position);
            // Only products with sellBan 0 respond to the cells.
            if (pro.getSellBan() == 0)
                switch (v.getId()) {
                    // The details button and the quantity cell share this branch; only the
                    // quantity cell runs the zero-price check further down.
                    case (R.id.orderDetailsButton):
                    case (R.id.item_quantity): {
                        // At the row limit, a product not yet in the document is refused.
                        if (checkTotalRowsForInvoice() && pro.getQuantity() == 0) {
                            // The alert's dismiss does nothing, and the break leaves the switch,
                            // so the details view does not open for this product.
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.max_lines_for_invoice_error),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                    });
                            break;
                        }
                        // Copies the document's values into the list row with the same code, so
                        // the details open showing what is already entered.
                        for (Product p : selected) {
                            // Codes are matched exactly here, while mOnProductUpdateListener
                            // matches them ignoring case.
                            if (p.getCode().compareTo(pro.getCode()) == 0) {
                                pro.setQuantity(p.getQuantity());
                                pro.setMhr(p.getMhr());
                                pro.setAcz_dis(p.getAcz_dis());
                                pro.setMoney(p.getMoney());
                                pro.setBonus(p.getBonus());
                                pro.setRemark(p.getRemark());
                                // Redraws at once so the row shows the copied quantity, price,
                                // discount and money before the details open.
                                notifyDataSetChanged();
                                break;
                            }
                        }
                        // Only the exact text "0.00" triggers the zero-price warning; the details
                        // open once it is dismissed.
                        if (v.getId() == R.id.item_quantity && pro.getMhr().equals("0.00")) {
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.product_mhr_is_zero),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Opening the details from the dismiss callback keeps
                                            // them from showing until the alert is closed.
                                            showDetails(pro, position);
                                        }
                                    });
                            break;
                        }
                        showDetails(pro, position);
                    }
                    break;
                    case (R.id.orderAddButton): {
                        // The first press on a product that is unchecked and has zero quantity
                        // only loads its last order (or open orders) through a task, which then
                        // calls proceed. Later presses add a step at once.
                        if (pro.isAlreadyChecked() || pro.getQuantity() > 0) {
                            // bottomClicked is false here, so the step follows Ipad_SwHzmCursor in
                            // getQuantityToMultiply.
                            checkRowForInvoice(pro, false);
                        } else {
                            // Marked before the task runs, so a second press arriving before the
                            // task answers already takes the direct branch and adds a step.
                            pro.setAlreadyChecked(true);
                            // The tasks are handed the product through UniRequest.product and
                            // setLastItem before execute().
                            UniRequest.product = pro;
                            // Setting 1 looks up the product's open orders; any other value loads
                            // its last order.
                            if (InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1) {
                                // The adapter is passed to the task so that proceed can be called
                                // on it once the lookup is done.
                                ParamsOpenOrdersLoadTask loadTask = new ParamsOpenOrdersLoadTask(context, null, null, ProductListRecyclerAdapter.this, false, null, false);
                                loadTask.setLastItem(pro);
                                loadTask.execute();
                            } else {
                                ProductItemLoadTask load_task = new ProductItemLoadTask(context, null, null, ProductListRecyclerAdapter.this, false, null, false);
                                load_task.setLastItem(pro);
                                load_task.execute();
                            }
                        }
                    }
                    break;
                    case (R.id.orderRemoveButton): {
                        // Removal steps down by the same pack step used when adding.
                        if (checkRemoveQuantity(pro)) {
                            // Math.max clamps at zero: with quantity 4 and a pack step of 6, the
                            // result is 0 rather than -2.
                            pro.setQuantity(Math.max(0d, pro.getQuantity() - getQuantityToMultiply(pro, false)));
                            // Money is price times quantity: price "2.50" and quantity 6 give
                            // 15.0, stored as the text "15.0".
                            pro.setMoney(String.valueOf(Utils.parseDouble(pro.getMhr()) * pro.getQuantity()));
                            // A quantity that has reached 0 is dropped from selected by the
                            // listener, so the line leaves the document.
                            mOnProductUpdateListener.onProductUpdate(null, pro, false);
                            calculate();
                            notifyDataSetChanged();
                        } else {
                            // Quantity below 1 cannot be stepped down; the row is redrawn after
                            // the alert is closed.
                            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.less_zero_error),
                                    new ComaxAlertDialogDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            notifyDataSetChanged();
                                        }
                                    });
                        }
                    }
                    break;
                    case (R.id.orderDetailsButton1):
                    // The sales-history button and the code cell open the same dialog.
                    case (R.id.stockCode): {
                        // The product is placed in UniRequest.product before the dialog is built.
                        UniRequest.product = pro;
                        new SalesHistoryDialog(context, R.layout.dialog_sales_history, null).show();
                    }
                    break;
                    case (R.id.item_price): {
                        UniRequest.product = pro;
                        new PriceHistoryDialog(context, R.layout.dialog_items_dialog, null).show();
                    }
                    break;
                    case R.id.item_image: {
                        // The dialog is built from the view's own context rather than the
                        // adapter's.
                        new ViewImageDialog(v.getContext(), R.layout.dialog_view_image, pro, 2, false, false, null).show();
                    }
                    break;

                    default:
                        break;
                }
            else {
                // With sellBan set, none of the cell actions run, the image view included; the
                // user only sees the stop-sell alert.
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
     * Opens the line in a ProductsDetailsFragment that can step through this adapter. Accepted
     * edits go to selected; closing it saves the document.
     */
    private void showDetails(Product pro, int position) {
        // The position and this adapter are given so the details view can step to neighbouring
        // rows of the same list.
        ProductsDetailsFragment details = ProductsDetailsFragment.newInstance(position, pro, this, null, window);
        // Edits made in the details view pass through the same listener, so they too keep selected
        // at one entry per code.
        details.setOnProductUpdateListener(mOnProductUpdateListener);
        details.setDismissListener(new ProductsDetailsFragment.ProductsDetailsFragmentDismissListener() {
            @Override
            public void onDismiss() {
                // Saves the document and, with refresh true, recalculates the totals and redraws
                // the rows.
                generateDAO(true);
            }
        });
        // Shown on ComaxApplication's current activity, which must be set and able to show a
        // fragment when the cell is tapped.
        details.show(ComaxApplication.getInstance().getCurrentActivity().getFragmentManager(), "details");
    }

    /**
     * Keeps selected at one entry per code, matched case-insensitively. The old entry is removed,
     * and the product is added back only if its quantity is above 0.
     */
    ProductsDetailsFragment.OnProductUpdateListener mOnProductUpdateListener = new ProductsDetailsFragment.OnProductUpdateListener() {

        @Override
        public void onProductUpdate(ProductsDetailsFragment dialogFragment, Product product, boolean sw) {
            if (product != null) {
                // Only the first entry with a matching code is removed before the loop ends.
                for (Product pr : selected) {
                    if (pr.getCode().equalsIgnoreCase(product.getCode())) {
                        // Breaking right after remove keeps the for-each off the changed list.
                        selected.remove(pr);
                        break;
                    }
                }
                // A quantity whose text does not parse counts as 0, so the product is left out of
                // selected.
                double quan = 0;
                try {
                    quan = Utils.parseDouble(product.getQuantity().toString());
                } catch (NumberFormatException e) {
                }
                // Worked case: quantity 6 puts the product back in as the one entry for its code;
                // quantity 0 leaves the code out, which removes the line.
                if (quan > 0) {
                    selected.add(product);
                }
            }
        }
    };

    private void calculate() {
        // Needs one of fragment and window to be non-null; fragment is preferred when both are
        // set.
        if (fragment != null)
            fragment.calculate();
        else
            window.calculate();
    }

    /**
     * Writes the whole document through the DAO that matches UniRequest.mode (1 and 6 orders, 2
     * and 7 invoices, 4 and 5 shipping documents, 8 inventory orders and 9 transfers (whose drafts
     * OrderDetailsDialog keeps in the same table), 10 tax invoices), as
     * ProductListAdapter does when its details dialog closes. A failed save is only logged. With
     * refresh set, the totals are recalculated and the rows redrawn.
     */
    public void generateDAO(boolean refresh) {
        DAO dao = null;
        if (UniRequest.mode == 1 || UniRequest.mode == 6) {
            dao = new OrderDAO(context);
        } else if (UniRequest.mode == 2 || UniRequest.mode == 7) {
            dao = new InvoiceDAO(context);
        } else if (UniRequest.mode == 4 || UniRequest.mode == 5) {
            dao = new ShippingDocDAO(context);
        } else if (UniRequest.mode == 8 || UniRequest.mode == 9) {
            dao = new InventoryOrderDAO(context);
        } else if (UniRequest.mode == 10) {
            dao = new TaxInvoiceDAO(context);
        }
        // Every Throwable from add is caught, so close on the lines below runs after open even
        // when the save fails.
        dao.open();
        try {
            // The saved document is built from UniRequest's order id, customer, params and
            // products, not from this adapter's lists. A non-numeric CurrentOrderId throws
            // NumberFormatException, which is logged, and nothing is written.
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

        // Without refresh only the save happens; totals and rows stay as they were.
        if (refresh) {
            calculate();
            notifyDataSetChanged();
        }
    }

    /**
     * New rows go at the end, so the positions captured by listeners of rows already bound stay
     * valid.
     */
    public void addItems(ArrayList<Product> arg_items) {
        list.addAll(arg_items);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place, so the list returned by getList is emptied as well.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * The list itself, not a copy.
     */
    public ArrayList<Product> getList() {
        return list;
    }

    /**
     * The document's lines given to the constructor.
     */
    public ArrayList<Product> getSelected() {
        return selected;
    }

    /**
     * Returns the row at that position of list; it throws for a position outside the list.
     */
    public Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, as in ProductListAdapter.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns true only when MaxDocLinesStore is non-null and non-zero, mode is 1, and
     * selected.size() exactly equals the limit.
     */
    final boolean checkTotalRowsForInvoice() {
        if (UniRequest.MaxDocLinesStore == null || UniRequest.MaxDocLinesStore == 0)
            return false;
        // Worked case: with a limit of 20 and 20 lines in mode 1 this is true, and only products
        // with quantity 0 are refused; lines already in the document can still grow.
        return mode == 1 && selected.size() == UniRequest.MaxDocLinesStore;
    }

    /**
     * Adds one pack step when the product is not blocked by the row limit and checkTotalBalance
     * allows it. Money is recalculated as price times the new quantity.
     */
    final void checkRowForInvoice(Product pro, boolean bottomClicked) {
        // Only a product not yet in the document, with quantity 0, is blocked by the row limit.
        if (checkTotalRowsForInvoice() && pro.getQuantity() == 0) {
            DialogUtils.showComaxAlertDialog(context.getResources().getString(R.string.alert), context.getResources().getString(R.string.max_lines_for_invoice_error),
                    new ComaxAlertDialogDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
        } else if (checkTotalBalance(pro)) {
            // Worked case: quantity 6 with a pack step of 6 becomes 12, and money is then
            // recalculated for 12.
            pro.setQuantity(pro.getQuantity() + getQuantityToMultiply(pro, bottomClicked));
            pro.setMoney(String.valueOf(Utils.parseDouble(pro.getMhr()) * pro.getQuantity()));
            // Replaces this product's entry in selected, or adds it if it had none.
            mOnProductUpdateListener.onProductUpdate(null, pro, false);
            calculate();
            notifyDataSetChanged();
        }
    }

    /**
     * As in ProductListAdapter: showItratMlay 0 allows, 1 blocks with an alert, 2 allows with a
     * warning, 3 blocks when the balance is 0 or already below the quantity, 4 allows but warns in
     * that case. Any other value returns the previous result.
     */
    private boolean checkTotalBalance(Product pro) {
        // The balance checks use the quantity before this step is added: balance 10 and quantity
        // 12 give -2, so case 3 refuses the step and case 4 allows it with a warning.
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

    /**
     * The pack step. A bottom click prefers cmtAmr_N, then CmtAmr. Otherwise Ipad_SwHzmCursor
     * decides as in ProductListAdapter: 1 uses CmtAmr, 2 cmtAmr_N then CmtAmr. Anything else gives 1.
     */
    final Double getQuantityToMultiply(Product prod, boolean bottomClicked) {
        // Worked case for a bottom click: cmtAmr_N "0" and CmtAmr "6" give a step of 6, and both
        // at "0" give 1.
        if (bottomClicked) {
            if (Utils.parseDouble(prod.getcmtAmr_N()) > 0) {
                return Utils.parseDouble(prod.getcmtAmr_N());
            } else if (Utils.parseDouble(prod.getCmtAmr()) > 0) {
                return Utils.parseDouble(prod.getCmtAmr());
            }
            return 1d;
        }
        // Worked case: setting 1 with CmtAmr "0" breaks out of the switch and returns 1 below.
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
        // Reached when the chosen pack fields are not positive.
        return 1d;
    }

    /**
     * Removal is allowed while quantity is at least 1.
     */
    final boolean checkRemoveQuantity(Product pro) {
        // A fractional quantity below 1, such as 0.5, cannot be stepped down through the remove
        // button.
        return pro.getQuantity() >= 1;
    }

    /**
     * Called back by ProductItemLoadTask and ParamsOpenOrdersLoadTask after the first add press on
     * a product. With more than one open order (jump setting 1) the orders are shown in a table and
     * the step is added on approve. With alert set, the last order (or the single open order) is
     * shown and the step is added on confirm. Otherwise the step is added at once. A null product
     * (ParamsOpenOrdersLoadTask with no open orders) means the one the task was started for, which
     * is UniRequest.product.
     */
    public void proceed(Product product, boolean alert, final boolean bottomLLcliked, List<ConfirmationWithTableDialog.OpenOrder> openOrders) {
        // Final so the dialog listeners below can still add the step after this method has
        // returned.
        final Product pro = product != null ? product : UniRequest.product;
        // The message is assembled as first part, order number, second part, document, third part,
        // date, then a double space.
        String alertFirstPart = context.getString(R.string.last_order_alert_first_part);
        String alertSecondPart = context.getString(R.string.last_order_alert_second_part);
        String alertThirdPart = context.getString(R.string.last_order_alert_third_part);
        String doubleSpace = context.getString(R.string.double_space);

        // The table form needs more than one open order and the open-order setting at 1; the
        // return keeps the single-order alert below from also showing.
        if (openOrders != null && openOrders.size() > 1 && InventoryShowUtil.Ipad_SwRemarkJump_HzmOpen == 1) {
            // The first part of the alert text serves as the message above the table.
            DialogUtils.showConfirmationDialogWithTable(context.getString(R.string.alert), alertFirstPart, context.getString(R.string.continue_txt), openOrders,
                    new ConfirmationWithTableDialog.Listener() {
                        @Override
                        public void onPositiveActionSelected() {
                            checkRowForInvoice(pro, bottomLLcliked);
                        }

                        @Override
                        public void onNegativeActionSelected() {
                        }
                    });
            return;
        }

        if (alert) {
            String alertMessage;
            // When open orders are known, the first one is shown in place of the product's stored
            // last-order fields.
            if (openOrders != null && openOrders.size() > 0) {
                ConfirmationWithTableDialog.OpenOrder order = openOrders.get(0);
                alertMessage = alertFirstPart + order.getCmt() + alertSecondPart + order.getDoc() + alertThirdPart + order.getDateDoc() + doubleSpace;
            } else {
                alertMessage = alertFirstPart + pro.getLastOrderCmt() + alertSecondPart + pro.getLastOrder() + alertThirdPart + pro.getLastOrderDate() + doubleSpace;
            }
            DialogUtils.showConfirmationDialog(context.getString(R.string.alert), alertMessage, context.getString(R.string.continue_txt), new ConfirmationAlertDialog.Listener() {
                @Override
                public void onPositiveActionSelected() {
                    checkRowForInvoice(pro, bottomLLcliked);
                }

                @Override
                public void onNegativeActionSelected() {
                }
            });
        } else {
            // With no alert, the step is added at once, as on any later press.
            checkRowForInvoice(pro, bottomLLcliked);
        }
    }

    /**
     * Null when the list is empty.
     */
    public Product getlastItem() {
        if (list.size() > 0)
            return list.get(list.size() - 1);
        return null;
    }

    public boolean hasMoreRows() {
        return has_more_rows;
    }

    public void setHasMoreRows(boolean has_more_rows) {
        this.has_more_rows = has_more_rows;
    }

    /**
     * Must be called before any row is bound; "C" shows the item code in the code cell.
     */
    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Grid takes precedence over models. Without models, SwShowRechesh 0 selects the layout
     * without the last-entry date.
     */
    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so at any moment every row has the same type.
        if (switchToGrid) {
            return TYPE_ITEM_GRID;
        } else if (UniRequest.workWithModels) {
            return TYPE_ITEM_LIST_WORK_WITH_MODELS;
        } else if (UniRequest.params != null && UniRequest.params.getSwShowRechesh() == 0) {
            return TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE;
        }
        return TYPE_ITEM_LIST;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Each view type maps to its own layout; the ViewHolder looks up whichever cells that
        // layout has.
        if (viewType == TYPE_ITEM_GRID) {
            view = inflater.inflate(R.layout.gridlayout, parent, false);
        } else if (viewType == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
            view = inflater.inflate(R.layout.listlayout_with_out_last_entry_date, parent, false);
        } else if (viewType == TYPE_ITEM_LIST_WORK_WITH_MODELS) {
            view = inflater.inflate(R.layout.listlayout_work_with_models, parent, false);
        } else {
            view = inflater.inflate(R.layout.listlayout, parent, false);
        }
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recomputed on every bind from the same static settings used when the holder was created.
        int type = getItemViewType(position);
        View list_item = holder.itemView;

        // Every bind walks the whole list against the whole selected list, so 200 rows and 30
        // lines make 6,000 code comparisons for each row bound.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < selected.size(); j++) {
                if (list.get(i).getCode().compareTo(selected.get(j).getCode()) == 0) {
                    list.get(i).setQuantity(selected.get(j).getQuantity());
                    list.get(i).setAlreadyChecked(selected.get(j).isAlreadyChecked());
                }

            }
        }
        // The row read after that copy, so it already carries the document's quantity.
        Product product = list.get(position);

        // Reset on every bind, since the grid branches below may hide these views and holders are
        // recycled.
        holder.lastEntryDate.setVisibility(View.VISIBLE);
        holder.balance.setVisibility(View.VISIBLE);

        // IMAGE
        Product iproduct = list.get(position);
        // With models, the image is keyed on the model; a product without a model image gets the
        // placeholder.
        if (UniRequest.workWithModels) {
            String url = Utils.formatModelImageURL(iproduct);
            if (iproduct.hasModelImage()) {
                // The product's own bitmap is used when it has one; otherwise the URL is handed to
                // ShowPic.
                if (iproduct.getBitmap() == null) {
                    ShowPic.show(url, holder.image, iproduct, null, null, null ,null);
                } else {
                    holder.image.setImageBitmap(iproduct.getBitmap());
                }
                holder.image.setOnClickListener(new CellClickListener(
                        position));
            } else {
                // No listener for the placeholder, so tapping it does not open the image view.
                holder.image.setImageResource(R.drawable.items_missing_mini);
                holder.image.setOnClickListener(null); // disable touch
            }
        } else {
            // Without models, the sw_pic flag alone decides whether an item image exists.
            if (!iproduct.isSw_pic()) {
                holder.image.setOnClickListener(null); // disable touch
                holder.image.setImageResource(R.drawable.items_missing_mini);
            } else {
                Log.w("atf", "" + position);
                // Item images are requested in medium size for these rows.
                String url = Utils.formatItemImageURL(iproduct, ImageSize.ImageSizeMedium);
                if (iproduct.getBitmap() == null) {
                    ShowPic.show(url, holder.image, iproduct, null, null, null ,null);
                } else {
                    holder.image.setImageBitmap(iproduct.getBitmap());
                }
                holder.image.setOnClickListener(new CellClickListener(position));
            }
        }

        if (type == TYPE_ITEM_GRID) {
            // Hidden first, so when either PrtNew or SwChosenForTablet is null the icon stays
            // hidden.
            holder.statusIcon.setVisibility(View.GONE);
            if (product.getPrtNew() != null && product.getSwChosenForTablet() != null) {
                // Order of precedence: new and chosen, then chosen, then new, then old; a product
                // that is none of these gets an invisible icon that keeps its space.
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

        if (holder.quantity != null) {
            // Worked case for the grid: quantity 12 with a pack step of 6 shows "12 (2) ", while a
            // step of 1 shows plain "12".
            if (product.getQuantity() != null && product.getQuantity() != 0d) {
                if (type == TYPE_ITEM_GRID) {
                    Product prod = list.get(position);
                    if (product.getQuantity() != product.getQuantity() / getQuantityToMultiply(prod, false))
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()) + " (" + String.format("%.0f", product.getQuantity() / getQuantityToMultiply(prod, false)) + ") ");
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
            // List layouts always show the balance; the grid shows it too, except under models,
            // where it is hidden.
            if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
                holder.balance.setText(Formatter.formatValue(product
                        .getBalance()));
            } else if (type == TYPE_ITEM_GRID) {
                if (UniRequest.workWithModels) holder.balance.setVisibility(View.INVISIBLE);
                holder.balance.setText(Formatter.formatValue(product
                        .getBalance()));
            }
            // A negative balance such as -3 is drawn red; 0 and above are drawn green.
            if (product.getBalance() < 0)
                holder.balance.setTextColor(Color.RED);
            else
                holder.balance.setTextColor(context.getResources().getColor(
                        R.color.green));
        }

        // LAST ENTRY DATE
        if (holder.lastEntryDate != null) {
            // List layouts show the last-entry value itself; the grid shows only a fixed label.
            if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE) {
                holder.lastEntryDate.setText(Formatter.formatValue(product
                        .getLastEntry()));
            } else  if (type == TYPE_ITEM_GRID) {
                // A grid row hides the last-entry label when SwShowRechesh is 0 or models are
                // used; otherwise the label is shown with its text.
                boolean sw = false;
                // With params null, sw stays false and the grid row shows the label.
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
            // Code mode shows the item code rounded to a whole number, so "123.0" shows as "123";
            // kod must then parse as a number.
            if (sort.equals("C")) {
                holder.code
                        .setText(String.valueOf(Math.round(Double.parseDouble(product.getKod()))));
            } else {
                if (!UniRequest.workWithModels) {
                    if (product.getBar_code() != null && !product.getBar_code().isEmpty())  {
                        // SwViewItemCode chooses between the alternate id and the barcode.
                        holder.code.setText(BarcodeUtils.SwViewItemCode ? product.getAlternateId() : product.getBar_code());
                        holder.code.setVisibility(View.VISIBLE);
                    } else if (!holder.code.getText().toString().isEmpty()){
                        // A row with no barcode hides its code cell only when that cell still
                        // holds some text.
                        holder.code.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Under models the code cell always shows kod, whatever the barcode.
                    holder.code.setText(product.getKod());
                }
            }
        }

        // QUANTITY
        if (holder.quantity != null) {
            // Remark and bonus are shown only on rows that have a quantity.
            if (product.getQuantity() != null && product.getQuantity() != 0) {
                if (type == TYPE_ITEM_GRID) {
                    Product prod = list.get(position);
                    if (product.getQuantity() != product.getQuantity() / getQuantityToMultiply(prod, false))
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()) + " (" + String.format("%.0f", product.getQuantity() / getQuantityToMultiply(prod, false)) + ") ");
                    else
                        holder.quantity.setText(String.format("%.0f", product.getQuantity()));
                } else {
                    holder.quantity.setText(String.format("%.0f", product.getQuantity()));
                }
                holder.quantity.setVisibility(View.VISIBLE);
                // REMARK
                if (holder.remark != null) {
                    if (product.getRemark() != null && !product.getRemark().isEmpty()) {
                        // Shown as the remark title, a colon, then the remark text.
                        holder.remark.setText(context.getString(R.string.remark_title) + ":" + product.getRemark());
                        holder.remark.setVisibility(View.VISIBLE);
                    } else {
                        holder.remark.setVisibility(View.GONE);
                    }
                }

                // BONUS
                if (holder.bonus != null) {
                    // Only a bonus above 0 is shown; 0 or null hides the cell.
                    if (product.getBonus() != null && product.getBonus() > 0) {
                        holder.bonus.setText(context.getString(R.string.bonus_rcp_arg) + ":" + product.getBonus().toString());
                        holder.bonus.setVisibility(View.VISIBLE);
                    } else {
                        holder.bonus.setVisibility(View.GONE);
                    }
                }
            } else if (!holder.quantity.getText().toString().isEmpty()) {
                // A row whose quantity dropped to zero also loses its remark and bonus.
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
            // A customer flagged not to see prices hides the price cell; with no customer set, the
            // cell is left as it is.
            if (UniRequest.customer.getIpad_SwNotShowPrice() == 0) {
                holder.price.setVisibility(View.VISIBLE);
                // A price that parses to 0, such as "0.00", counts as no price and is hidden when
                // the cell holds some text.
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
            // Discount follows the same rule as price: empty or zero is hidden.
            if (product.getAcz_dis() != null && !product.getAcz_dis().isEmpty()  && Utils.parseDouble(product.getAcz_dis())!=0) {
                holder.discount.setText(product.getAcz_dis());
                holder.discount.setVisibility(View.VISIBLE);
            } else if (!holder.discount.getText().toString().isEmpty()){
                holder.discount.setVisibility(View.INVISIBLE);
            }
        }

        // MONEY
        if (holder.money != null) {
            // Money follows the same rule: empty or zero is hidden.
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
            // A stop-sell product's name turns red and gets the stop-sell text after a slash.
            holder.name.setTextColor(context.getResources().getColor(
                    R.color.red));
            // With no name, the view gets the stop-sell text alone, but only when it already shows
            // some text.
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
            // Black is set back on every bind, since a recycled view may have been red.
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

        // Alternating row colors come first; the quantity check below may then replace them.
        if (type == TYPE_ITEM_LIST || type == TYPE_ITEM_LIST_WITHOUT_LAST_ENTRY_DATE || type == TYPE_ITEM_LIST_WORK_WITH_MODELS)
            list_item.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark()
                    : ColorChooser.getColoLight());
        // highlight rows that have a quantity
        if (holder.quantity.getText() != null) {
            try {
                // A quantity text above 0, such as "12", turns the row green. An empty text fails
                // to parse, so the catch gives list types the alternating color and the grid a
                // transparent background.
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

        // New listeners are attached on every bind, so each cell acts on the position it was last
        // bound at.
        if (holder.salesHistoryButton != null)
            holder.salesHistoryButton
                    .setOnClickListener(new CellClickListener(position));

        if (holder.detailsButton != null)
            holder.detailsButton
                    .setOnClickListener(new CellClickListener(position));
        // The add and remove buttons go through the same listener as the other cells.
        if (holder.addButton != null)
            holder.addButton
                    .setOnClickListener(new CellClickListener(position));
        if (holder.removeButton != null)
            holder.removeButton
                    .setOnClickListener(new CellClickListener(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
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

        /**
         * Fields stay null where a layout lacks that view.
         */
        ViewHolder(View list_item) {
            super(list_item);
            image = (ImageView) list_item.findViewById(R.id.item_image);
            statusIcon = (ImageView) list_item.findViewById(R.id.item_status_icon);
            name = (TextView) list_item.findViewById(R.id.item_name);
            quantity = (TextView) list_item.findViewById(R.id.item_quantity);
            addButton = (ImageButton) list_item.findViewById(R.id.orderAddButton);
            removeButton = (ImageButton) list_item.findViewById(R.id.orderRemoveButton);
            // Cell backgrounds are made transparent so the row's background, alternating or green,
            // shows through.
            if (quantity != null) {
                quantity.setBackgroundResource(ColorChooser.getTransparent());
            }
            balance = (TextView) list_item.findViewById(R.id.item_balance);
            if (balance != null) {
                balance.setBackgroundResource(ColorChooser.getTransparent());
            }
            lastEntryDate = (TextView) list_item.findViewById(R.id.item_last_entry);
            if (lastEntryDate != null) {
                lastEntryDate.setBackgroundResource(ColorChooser.getTransparent());
            }
            salesHistoryButton = (Button) list_item.findViewById(R.id.orderDetailsButton1);
            detailsButton = (Button) list_item.findViewById(R.id.orderDetailsButton);
            code = (TextView) list_item.findViewById(R.id.stockCode);
            if (code != null) {
                code.setBackgroundResource(ColorChooser.getTransparent());
            }
            remark = (TextView) list_item.findViewById(R.id.item_remark);
            bonus = (TextView) list_item.findViewById(R.id.item_bonus);
            // The item_price view must be an EditText in every layout that has one.
            price = (EditText) list_item.findViewById(R.id.item_price);
            if (price != null) {
                price.setBackgroundResource(ColorChooser.getTransparent());
            }
            discount = (TextView) list_item.findViewById(R.id.item_discount);
            money = (TextView) list_item.findViewById(R.id.item_money);
        }
    }
}
