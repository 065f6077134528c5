/*
 * Covers the document lines of an order, mostly through the old screen's dialogs. The tests page,
 * filter, sort and scan the product list, and enter a line under the price, stock and open-order
 * checks. They also fill a size and colour matrix, open the item history dialogs, and edit a
 * chosen line while the new screen's list is searched. Finally they check the chosen-lines totals,
 * remark and signature that reach the written order. Tests get to the products through DocRun
 * (customer card, header, products) and act on views directly. They then wait with AppRun.waitFor
 * and DocRun.pass so debounced searches and asynchronous loads settle. Written documents are read
 * back from the stub server, and every expected name and figure comes from its seed data.
 */
package com.talrilix.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.OrderSuppliersSelectDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
import com.talrilix.objects.Product;
import com.talrilix.dialogs.ItemsBalanceByStoreDialog;
import com.talrilix.dialogs.MonthlySalesDialog;
import com.talrilix.dialogs.PriceHistoryDialog;
import com.talrilix.dialogs.ViewImageDialog;
import com.talrilix.dialogs.sales.SalesHistoryDialog;
import com.talrilix.fragments.dialog_fragment.ItemRemarkFragmentDialog;
import com.talrilix.objects.Price;
import com.talrilix.objects.Sale;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.SignatureDialog;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.AppPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Picking products, editing a line, item insight and the chosen lines (old screen dialogs, shared line screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DocumentLinesTest {

    static String first(RecyclerView list) {
        // The cast holds only while the list is backed by ProductListRecyclerAdapter; item 0 is
        // the first loaded product, not the first visible one.
        return ((ProductListRecyclerAdapter) list.getAdapter()).getItem(0).getName();
    }

    /** Waits for the list to show n rows, the first named name. */
    static void shows(RecyclerView list, int n, String name) {
        // The 1100 ms pass lets a debounced reload fire before polling.
        DocRun.pass(1100);
        // Both the count and the first name must match, so a stale list that happens to have the
        // same count does not pass.
        AppRun.waitFor(n + " rows from " + name, () -> list.getAdapter().getItemCount() == n && name.equals(first(list)));
    }

    static ProductsDialog products(Activity main) {
        // Opens the card of the customer in row 6, starts a new order and submits the header to
        // reach the products dialog.
        DocRun.oldCard(main, 6).findViewById(R.id.new_order).performClick();
        return DocRun.header(DocRun.dialog(OrderDetailsDialog.class));
    }

    @Test
    public void productsArePagedLinkedSortedLimitedFilteredScannedAndShownAsGrid() {
        AppRun.server();
        Activity main = AppRun.openMain(false);
        AppPref.setProductsQuantity(10);
        ProductsDialog products = products(main);
        RecyclerView list = products.findViewById(R.id.list);
        shows(list, 20, "Steel pot 24cm");
        // The list gets a real 100 px high viewport so the large scroll reaches its end and loads
        // the next page: 20 rows become 27.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 100);
        list.scrollBy(0, 100_000);
        shows(list, 27, "Steel pot 24cm");
        // The linked filter toggles: the first click narrows the list to 3 rows and the second
        // restores the 20-row first page.
        products.findViewById(R.id.filter_by_all_linked).performClick();
        shows(list, 3, "Frying pan 26cm");
        products.findViewById(R.id.filter_by_all_linked).performClick();
        shows(list, 20, "Steel pot 24cm");

        ((Spinner) products.findViewById(R.id.sort_by)).setSelection(1);
        // Sort option 1 puts "Aloe vera" first; reversing the order puts "Wok 30cm" first, and the
        // second click restores the order.
        shows(list, 20, "Aloe vera");
        products.findViewById(R.id.btn_sort_asc_desc).performClick();
        shows(list, 20, "Wok 30cm");
        products.findViewById(R.id.btn_sort_asc_desc).performClick();

        products.findViewById(R.id.supplier_filter).performClick();
        ListView suppliers = DocRun.dialog(OrderSuppliersSelectDialog.class).findViewById(R.id.list);
        AppRun.waitFor("the suppliers", () -> suppliers.getAdapter() != null && suppliers.getAdapter().getCount() == 4);
        // Supplier row 3 of 4 narrows the products to 9 and writes the supplier name on the
        // dialog.
        suppliers.performItemClick(suppliers.getAdapter().getView(3, null, suppliers), 3, 3);
        shows(list, 9, "Claw hammer");
        assertEquals("Tool Masters Ltd", DocRun.text(products.getWindow().getDecorView(), R.id.supplier));

        ((Spinner) products.findViewById(R.id.limit_by)).setSelection(1);
        DepartmentAndCategorySelectDialog limit = DocRun.dialog(DepartmentAndCategorySelectDialog.class);
        ListView deps = limit.findViewById(R.id.department_list);
        AppRun.waitFor("the departments", () -> deps.getAdapter() != null && deps.getAdapter().getCount() == 3);
        deps.performItemClick(deps.getAdapter().getView(2, null, deps), 2, 2);
        ListView groups = limit.findViewById(R.id.group_list);
        AppRun.waitFor("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        limit.findViewById(R.id.bt_save_Department_Group).performClick();
        shows(list, 5, "Cordless drill 18V");

        // The grid button switches the list to a GridLayoutManager with 3 columns.
        products.findViewById(R.id.gridView).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        products.findViewById(R.id.scan_button).performClick();
        // The scan button starts BarcodeCaptureActivity for a result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        request.putExtra(BarcodeCaptureActivity.EXTRA_BARCODE_VALUE, "7290000007168");
        // The test builds that activity itself from the request with a barcode extra.
        // receiveResult then hands its result code and intent back to main, which narrows the list
        // to the one matching product.
        BarcodeCaptureActivity reader = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).setup().get();
        shadowOf(main).receiveResult(request, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        shows(list, 1, "Hammer drill 750W");
        products.findViewById(R.id.listView).performClick();
        // The list button swaps the grid back for a non-grid layout manager.
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));
    }

    /** Types the line's fields (quantity, price, discount, bonus) and presses done; the open order is confirmed. */
    static void enter(Activity main, ProductsDetailsFragment details, String quantity, String price, String discount, String bonus) {
        View v = details.getView();
        ((EditText) v.findViewById(R.id.price_item)).setText(price);
        ((EditText) v.findViewById(R.id.discount)).setText(discount);
        ((EditText) v.findViewById(R.id.bonus)).setText(bonus);
        ((EditText) v.findViewById(R.id.quantity)).setText(quantity);
        // The packs field shows quantity / 6 with two decimals, e.g. "13" gives 2.17 and "12"
        // gives 2.00.
        assertEquals(String.format("%.2f", Double.parseDouble(quantity) / 6), DocRun.text(v, R.id.packs_N_2));
        details.getDone_btn().performClick();
        // Every done first raises the open-order confirmation, which must mention 1001; approving
        // it lets the line checks run.
        assertTrue(DocRun.approve(main).contains("1001"));
    }

    @Test
    public void lineTakesQuantityPacksPriceDiscountAndBonusAfterThePriceStockAndOpenOrderChecks() {
        // Logs in as the seed user "noa" and picks branch index 1.
        Activity main = DocRun.openAs("noa", "4321", false, 1);
        DocRun.oldCard(main, 6).findViewById(R.id.new_order).performClick();
        ProductsDialog products = DocRun.header(DocRun.dialog(OrderDetailsDialog.class));
        RecyclerView list = products.findViewById(R.id.list);
        // Waits for at least 4 rows and opens the line of the product at position 3.
        DocRun.row(list, 4, 3).findViewById(R.id.item_quantity).performClick();
        ProductsDetailsFragment details = DocRun.fragment(main, "details", ProductsDetailsFragment.class);
        assertEquals("Frying pan 26cm", DocRun.text(details.getView(), R.id.name));

        enter(main, details, "13", "30", "", "");
        // Quantity 13 at price 30 is refused with the price-below-minimum message followed by
        // 39.92; OK closes the alert and leaves the line open.
        assertEquals(main.getString(R.string.price_below_minimum) + " 39.92", DocRun.ok(main));
        // Quantity 12 at 45 with a 10% discount gives 12 × 45 = 540, less 10% = 486.00, the money
        // asserted below.
        enter(main, details, "12", "45", "10", "1");
        AppRun.waitFor("the line to close", () -> main.getFragmentManager().findFragmentByTag("details") == null);
        // The accepted line is the first entry of the dialog's selected list.
        Product line = products.selected.get(0);
        assertEquals(12.0, line.getQuantity(), 0);
        assertEquals("45.00", line.getMhr());
        assertEquals("10", line.getAcz_dis());
        assertEquals(Long.valueOf(1), line.getBonus());
        assertEquals("486.00", line.getMoney());

        DocRun.row(list, 2, 1).findViewById(R.id.item_quantity).performClick();
        ProductsDetailsFragment second = DocRun.fragment(main, "details", ProductsDetailsFragment.class);
        ((EditText) second.getView().findViewById(R.id.quantity)).setText("6");
        second.getDone_btn().performClick();
        // Quantity 6 on the product at position 1 exceeds its balance. Cancel then closes the line
        // without adding it, so only one line stays selected.
        assertEquals(main.getString(R.string.quantity_exceeds_balance), DocRun.ok(main));
        second.getCancel_btn().performClick();
        AppRun.waitFor("the line to close", () -> main.getFragmentManager().findFragmentByTag("details") == null);
        assertEquals(1, products.selected.size());
    }

    @Test
    public void modelLineTakesItsQuantitiesFromTheSizeAndColourMatrix() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        DocRun.oldCard(main, 0).findViewById(R.id.new_order).performClick();
        OrderDetailsDialog header = DocRun.dialog(OrderDetailsDialog.class);
        ((android.widget.Switch) header.findViewById(R.id.work_with_models)).setChecked(true);
        ProductsDialog products = DocRun.header(header);
        RecyclerView list = products.findViewById(R.id.list);
        DocRun.row(list, 3, 0).findViewById(R.id.item_quantity).performClick();
        ProductsDetailsFragment details = DocRun.fragment(main, "details", ProductsDetailsFragment.class);
        android.widget.TableLayout matrix = details.getView().findViewById(R.id.itemsTable);
        AppRun.waitFor("the size and colour matrix", () -> matrix.getChildCount() == 1);
        android.widget.TableRow colour = (android.widget.TableRow) matrix.getChildAt(0);
        // One matrix row (one colour) with 9 cells.
        assertEquals(9, colour.getChildCount());
        ((EditText) colour.getChildAt(0)).setText("3");
        ((EditText) colour.getChildAt(1)).setText("2");
        ((EditText) colour.getChildAt(2)).setText("4");
        // The quantity field is the sum of the cells: 3 + 2 + 4 = 9; emptying the third cell gives
        // 3 + 2 = 5.
        assertEquals("9", DocRun.text(details.getView(), R.id.quantity));
        ((EditText) colour.getChildAt(2)).setText("");
        assertEquals("5", DocRun.text(details.getView(), R.id.quantity));
        details.getDone_btn().performClick();
        AppRun.waitFor("the line to close", () -> main.getFragmentManager().findFragmentByTag("details") == null);
        products.findViewById(R.id.submit).performClick();
        DocRun.dialog(SelectedProductsDialog.class).findViewById(R.id.submit).performClick();
        // The alert that ends with "('ok')" marks a written order.
        assertTrue(DocRun.alert(main).endsWith("('ok')"));
        org.json.JSONArray lines = DocumentsOldScreenTest.last(s).getJSONArray("Lines");
        assertEquals(2, lines.length());
        // Each filled cell becomes its own line in the order, so the 3 and the 2 appear as two
        // lines of different products.
        assertEquals("Steel pot 24cm 3.0", lines.getJSONObject(0).getString("Nm") + " " + lines.getJSONObject(0).getDouble("Quantity"));
        assertEquals("Frying pan 26cm 2.0", lines.getJSONObject(1).getString("Nm") + " " + lines.getJSONObject(1).getDouble("Quantity"));
    }

    /** Name and quantity of row i of the chosen lines. */
    static String chosenRow(android.widget.GridView rows, int i) {
        // A fresh row view is built from the adapter, so the text reflects the adapter's current
        // data rather than what is laid out.
        View row = rows.getAdapter().getView(i, null, rows);
        return DocRun.text(row, R.id.r) + " " + DocRun.text(row, R.id.pq);
    }

    @Test
    public void aChosenLineEditedWhileTheListIsSearchedLeavesTheOtherLineAlone() {
        AppRun.server();
        Activity main = AppRun.openMain(true);
        // Opens the new screen's customer tab for row 0; that command button starts an order,
        // whose header newHeader then submits.
        DocRun.newCard(main, 0).findViewById(R.id.command_panel_row_0_1).performClick();
        com.talrilix.fragments.ProductsFragment products = DocRun.newHeader(main);
        DocRun.line(main, products.getView().findViewById(R.id.rvItems), 0, "2");
        // Two lines are chosen: row 0 with quantity 2 and row 3 with quantity 1.
        View chosen = DocRun.newPick(main, products, 3, "1").getView();
        android.widget.GridView rows = chosen.findViewById(R.id.list);
        android.widget.SearchView search = chosen.findViewById(R.id.search);
        // Passing false filters without submitting; only the "Frying" line remains.
        search.setQuery("Frying", false);
        AppRun.waitFor("the searched line", () -> rows.getAdapter().getCount() == 1);
        // The edit goes through row 0 of the filtered list, which must map to the Frying pan line
        // and not to row 0 of the full list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.pq).performClick();
        ProductsDetailsFragment details = DocRun.fragment(main, "details", ProductsDetailsFragment.class);
        ((EditText) details.getView().findViewById(R.id.quantity)).setText("5");
        details.getDone_btn().performClick();
        AppRun.waitFor("the line to close", () -> main.getFragmentManager().findFragmentByTag("details") == null);
        search.setQuery("cm", false);
        // "cm" matches both names, so both lines show again: Steel pot is still 2 and Frying pan
        // is now 5.
        AppRun.waitFor("both lines", () -> rows.getAdapter().getCount() == 2);
        assertEquals("Steel pot 24cm 2", chosenRow(rows, 0));
        assertEquals("Frying pan 26cm 5", chosenRow(rows, 1));
    }

    @Test
    public void lineShowsPriceAndSalesHistoryMonthlySalesStockByStoreImageAndRemark() {
        AppRun.server();
        Activity main = AppRun.openMain(false);
        DocRun.oldCard(main, 6).findViewById(R.id.new_order).performClick();
        ProductsDialog products = DocRun.header(DocRun.dialog(OrderDetailsDialog.class));
        RecyclerView list = products.findViewById(R.id.list);
        // Waits for 6 rows and takes the laid-out row at position 5; each of its fields opens a
        // different insight dialog.
        View row = DocRun.row(list, 6, 5);

        row.findViewById(R.id.item_price).performClick();
        ListView prices = DocRun.dialog(PriceHistoryDialog.class).findViewById(R.id.list);
        AppRun.waitFor("the price history", () -> prices.getAdapter() != null && prices.getAdapter().getCount() == 1);
        Price price = (Price) prices.getAdapter().getItem(0);
        // The one price entry's date, price and discount, joined with spaces.
        assertEquals("12/10/2026 49.9 5.0", price.getDate() + " " + price.getPrice() + " " + price.getDiscount());
        // find is enough here because the dialog is already showing.
        DocRun.find(PriceHistoryDialog.class).dismiss();

        row.findViewById(R.id.stockCode).performClick();
        ListView sales = DocRun.dialog(SalesHistoryDialog.class).findViewById(R.id.list);
        AppRun.waitFor("the sales history", () -> sales.getAdapter() != null && sales.getAdapter().getCount() == 1);
        assertEquals(10.0, ((Sale) sales.getAdapter().getItem(0)).getQuantity(), 0);
        DocRun.find(SalesHistoryDialog.class).dismiss();

        row.findViewById(R.id.item_image).performClick();
        assertTrue(DocRun.dialog(ViewImageDialog.class).isShowing());
        DocRun.find(ViewImageDialog.class).dismiss();

        row.findViewById(R.id.item_quantity).performClick();
        ProductsDetailsFragment details = DocRun.fragment(main, "details", ProductsDetailsFragment.class);
        // The item remark appears on its own shortly after the line opens, so the clock is run 900
        // ms before looking for it.
        DocRun.pass(900);
        ItemRemarkFragmentDialog remark = DocRun.fragment(main, "ItemRemarkFragmentDialog", ItemRemarkFragmentDialog.class);
        assertEquals("Sold in sets of six only", DocRun.text(remark.getView(), R.id.txt_message));
        remark.dismiss();

        details.getView().findViewById(R.id.txtShowItemBalance).performClick();
        ItemsBalanceByStoreDialog stock = DocRun.dialog(ItemsBalanceByStoreDialog.class);
        // replace(".0", "") lets a total shown as "49.0" compare equal to "49"; the stock is split
        // over 4 stores.
        AppRun.waitFor("the stock by store", () -> "49".equals(DocRun.text(stock.getWindow().getDecorView(), R.id.total_balance).replace(".0", "")));
        assertEquals(4, ((ListView) stock.findViewById(R.id.list_items)).getAdapter().getCount());
        stock.dismiss();

        details.getView().findViewById(R.id.monthlySales).performClick();
        assertTrue(DocRun.text(DocRun.dialog(MonthlySalesDialog.class).getWindow().getDecorView(), R.id.item_text).contains("Dinner plate white"));
    }

    @Test
    public void chosenLinesTakeADiscountATotalWithVatARemarkAndASignatureIntoTheWrittenOrder() throws Exception {
        StubServer s = AppRun.server();
        Activity main = DocRun.openAs("noa", "4321", false, 0);
        DocRun.oldCard(main, 0).findViewById(R.id.new_order).performClick();
        SelectedProductsDialog chosen = DocRun.pickOne(main, DocRun.header(DocRun.dialog(OrderDetailsDialog.class)));
        View v = chosen.getWindow().getDecorView();
        // The starting total of the one chosen line and its default discount.
        assertEquals("499.80", DocRun.text(v, R.id.total));
        assertEquals("2.50", DocRun.text(v, R.id.discountPercent));
        ((EditText) v.findViewById(R.id.discountPercent)).setText("10");
        DocRun.pass(700);
        // At 10%, the discount money is 49.98 out of 499.80 and the net is 449.82. VAT is 449.82 ×
        // 17% ≈ 76.47, so the total with VAT is 526.29.
        AppRun.waitFor("the totals at 10%", () -> "526.29".equals(DocRun.text(v, R.id.totalWithVat)));
        assertEquals("49.98 449.82 76.47", DocRun.text(v, R.id.discountMoney) + " " + DocRun.text(v, R.id.beforeVat) + " " + DocRun.text(v, R.id.vatMoney));
        ((EditText) v.findViewById(R.id.totalWithVat)).setText("468.00");
        // Typing the total works backwards: 468.00 = 400.00 net + 68.00 VAT (17%), and (499.80 −
        // 400) / 499.80 ≈ 19.97% discount.
        DocRun.pass(700);
        AppRun.waitFor("the discount of a total of 468", () -> "19.97".equals(DocRun.text(v, R.id.discountPercent)));
        assertEquals("400.00 68.00", DocRun.text(v, R.id.beforeVat) + " " + DocRun.text(v, R.id.vatMoney));
        ((EditText) v.findViewById(R.id.remark)).setText("Signed by the buyer");

        v.findViewById(R.id.signature).performClick();
        SignatureDialog sign = DocRun.dialog(SignatureDialog.class);
        View pad = sign.getWindow().getDecorView();
        // The pad must be measured and laid out so the drawing view has a size before touch events
        // reach it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 400);
        View paper = ((ViewGroup) sign.findViewById(R.id.paint_holder_2)).getChildAt(0);
        // Down, move and up draw one stroke; done then stores the signature in
        // OrderDetailsDialog.sign.
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 30, 0));
        sign.findViewById(R.id.done).performClick();
        AppRun.waitFor("the signature", () -> OrderDetailsDialog.sign != null);

        chosen.findViewById(R.id.submit).performClick();
        assertTrue(DocRun.alert(main).endsWith("('ok')"));
        JSONObject doc = DocumentsOldScreenTest.last(s);
        // The written document carries the back-solved discount, the typed total, the remark and a
        // non-trivial signature image string.
        assertEquals(19.97, doc.getDouble("AczDis"), 0.005);
        assertEquals(468.0, doc.getDouble("Money"), 0.005);
        assertEquals("Signed by the buyer", doc.getString("Remarks"));
        assertTrue(doc.getString("ImgSign").length() > 100);
    }
}
