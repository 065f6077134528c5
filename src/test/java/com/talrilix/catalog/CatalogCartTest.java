/*
 * Tests the local cart kept in ItemCatalogDataSource. It fills the cart from the item card on both
 * main screens, reviews and discounts it, then signs and sends it as one order document per store.
 * It also keeps or clears the cart across a restart and a branch change. CatalogRun.fillCart does
 * the card work; the tests then read the stored rows, the cart icon and order counter, and, for
 * sending, the server's "documents" table.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.ComaxSignatureDialog;
import com.talrilix.fragments.SummaryOrdersFragment;
import com.talrilix.fragments.catalog.CatalogItemsFragment;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.service.sync.CartOrdersSyncService;
import com.talrilix.objects.daoObjects.ItemCatalogEntity;

import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.UniRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The item card, the cart sent as orders and the cart kept locally. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogCartTest {

    @Before
    public void emptyCart() {
        // Emptying the cart before every test means sizes such as 2 and indices 0 and 1 count only
        // the rows the test itself added.
        CatalogRun.emptyCart();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void oldScreenItemCardPutsStoreQuantitiesIntoTheCart() {
        Activity main = AppRun.openMain(false);
        assertEquals(View.GONE, main.findViewById(R.id.cart_image_view).getVisibility());
        // Item 1 gets "2" for the first store, nothing for the second and "1" for the third, which
        // yields two cart rows in store order.
        CatalogRun.fillCart(main, 1, "2", null, "1");

        List<ItemCatalogEntity> cart = ItemCatalogDataSource.getInstance().loadAll();
        assertEquals(2, cart.size());
        assertEquals("Main Warehouse", cart.get(0).getStoreName());
        assertEquals(2.0, cart.get(0).getQuantity(), 0);
        // Each row keeps the price of its own store: 249.9 at Main Warehouse and 237.41 at Ramat
        // Gan Shop.
        assertEquals(249.9, cart.get(0).getStorePrice(), 0);
        assertEquals("Ramat Gan Shop", cart.get(1).getStoreName());
        assertEquals(237.41, cart.get(1).getStorePrice(), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cart_image_view).getVisibility());
        // The indicator counts cart rows, not units: quantities 2 and 1 give "2", and the restart
        // test's single row of 4 gives "1".
        assertEquals("2", text(main, R.id.orders_indicator));
    }

    @Test
    public void oldScreenItemCardTakesTheValidStoreQuantityBesideAPartialOne() {
        Activity main = AppRun.openMain(false);
        // "." is a partial number; the card skips that store and still adds the valid "1" at Ramat
        // Gan Shop, giving one row.
        CatalogRun.fillCart(main, 1, ".", null, "1");

        List<ItemCatalogEntity> cart = ItemCatalogDataSource.getInstance().loadAll();
        assertEquals(1, cart.size());
        assertEquals("Ramat Gan Shop", cart.get(0).getStoreName());
        assertEquals(1.0, cart.get(0).getQuantity(), 0);
    }

    @Test
    public void cartIsReviewedPerStoreDiscountedSignedAndSentAsOrders() throws Exception {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(false);
        // The document count is taken before filling, so the later checks count only the orders
        // this test adds.
        int documents = server.table("documents").size();
        CatalogRun.fillCart(main, 1, "2", null, "1");

        AppRun.click(main, R.id.cart_image_view);
        SummaryOrdersFragment summary = CatalogRun.dialogFragment(main, SummaryOrdersFragment.class);
        View v = summary.getView();
        TextView grand = v.findViewById(R.id.cart_summary_grand_total);
        AppRun.waitFor("the totals", () -> grand.getText().length() > 0);
        RecyclerView lines = v.findViewById(R.id.cart_summary_items_list);
        // Two items give four summary lines: rows 0 and 2 carry store names and row 1 the item
        // name, so a store line comes before its item line.
        assertEquals(4, lines.getAdapter().getItemCount());
        assertEquals("Main Warehouse", ((TextView) CatalogRun.row(lines, 0).findViewById(R.id.StoreNameTextView)).getText().toString());
        assertEquals("Steel pot 24cm", ((TextView) CatalogRun.row(lines, 1).findViewById(R.id.ItemNameTextView)).getText().toString());
        assertEquals("Ramat Gan Shop", ((TextView) CatalogRun.row(lines, 2).findViewById(R.id.StoreNameTextView)).getText().toString());
        // The totals cover the Main Warehouse lines: 2 × 249.90 = 499.80, and with 17% VAT 499.80
        // × 1.17 = 584.766, shown as 584.77.
        assertEquals("499.80", text(v, R.id.cart_summary_total));
        assertEquals("584.77", grand.getText().toString());

        ((EditText) v.findViewById(R.id.cart_summary_discount_percent)).setText("10");
        CatalogRun.idle();
        // 10% of 499.80 is 49.98, so the grand total becomes (499.80 − 49.98) × 1.17 = 449.82 ×
        // 1.17 = 526.2894, shown as 526.29.
        assertEquals("49.98", text(v, R.id.cart_summary_discount_money));
        assertEquals("526.29", grand.getText().toString());
        // A grand total above the undiscounted 584.77 would need a negative discount; instead the
        // percent resets to 0.00 and the grand total returns to 584.77.
        grand.setText("700");
        CatalogRun.idle();
        assertEquals("0.00", text(v, R.id.cart_summary_discount_percent));
        assertEquals("584.77", grand.getText().toString());
        // A typed grand total of 500 is worked back: 500 / 1.17 = 427.35 before VAT, and (499.80 −
        // 427.35) / 499.80 = 14.50%.
        grand.setText("500");
        CatalogRun.idle();
        assertEquals("14.50", text(v, R.id.cart_summary_discount_percent));
        assertEquals("427.35", text(v, R.id.cart_summary_total_before_vat));

        v.findViewById(R.id.summary_submit).performClick();
        ComaxSignatureDialog signature = CatalogRun.dialogFragment(main, ComaxSignatureDialog.class);
        // The signature is drawn on the pad before the signature's own submit is pressed.
        CatalogRun.sign(signature.getView().findViewById(R.id.comax_signature_paint_holder));
        signature.getView().findViewById(R.id.comax_signature_submit).performClick();
        // The signature submit starts CartOrdersSyncService; the test keeps that instance so it
        // can start it a second time.
        CartOrdersSyncService sync = CatalogRun.startService(main, CartOrdersSyncService.class);
        // A second start while the sync runs starts no second sync of the same cart.
        sync.onStartCommand(null, 0, 2);

        // One document per store is expected, so the wait ends when exactly two have been added.
        AppRun.waitFor("two orders", () -> server.table("documents").size() == documents + 2);
        JSONObject first = server.table("documents").get(documents), second = server.table("documents").get(documents + 1);
        assertEquals(616, first.optInt("DocType"));
        // The first document is Main Warehouse's order for Cafe Nitza, carrying the typed grand
        // total of 500 and the line quantity 2.
        assertEquals("Cafe Nitza", first.optString("CustomerNm"));
        assertEquals("Main Warehouse", first.optString("StoreNm"));
        assertEquals(500.0, first.optDouble("Money"), 0.01);
        assertEquals(2.0, first.getJSONArray("Lines").getJSONObject(0).optDouble("Quantity"), 0);
        assertEquals("Ramat Gan Shop", second.optString("StoreNm"));
        // The second store's order carries no discount: 237.41 × 1.17 = 277.7697, checked to
        // within 0.01.
        assertEquals(237.41 * 1.17, second.optDouble("Money"), 0.01);
        AppRun.waitFor("the cart emptied", () -> ItemCatalogDataSource.getInstance().count() == 0);
        // The sync thread posts the icon's update after it empties the cart, so the test waits for it.
        AppRun.waitFor("the cart icon hidden", () -> main.findViewById(R.id.cart_image_view).getVisibility() == View.GONE);
        // A further idle and recount after the cart empties shows that the second start added no
        // more documents.
        CatalogRun.idle();
        assertEquals(documents + 2, server.table("documents").size());
    }

    @Test
    public void cartIsKeptAcrossARestartAndClearedWhenTheBranchChanges() {
        Activity main = AppRun.openMain(false);
        // Item 0 gets a single filled store, quantity 4, giving one cart row.
        CatalogRun.fillCart(main, 0, null, "4");
        main.finish();

        // A fresh MainActivity built after finish() still shows the cart, so the cart is read back
        // from storage rather than held by the old activity.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        CatalogRun.idle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cart_image_view).getVisibility());
        assertEquals("1", text(again, R.id.orders_indicator));
        assertEquals(4.0, ItemCatalogDataSource.getInstance().loadAll().get(0).getQuantity(), 0);

        AppRun.click(again, R.id.select_branch);
        CategorySelectActivity branches = AppRun.next(again, CategorySelectActivity.class);
        GridView list = branches.findViewById(R.id.list);
        CatalogRun.list(list, 2);
        // Picking the second of the two branches switches to branch "2", which must empty the cart
        // and hide the icon on the new main screen.
        CatalogRun.pick(list, 1);
        MainActivity other = AppRun.next(branches, MainActivity.class);
        CatalogRun.idle();
        assertEquals("2", UniRequest.branch.getC());
        assertEquals(0, ItemCatalogDataSource.getInstance().count());
        assertEquals(View.GONE, other.findViewById(R.id.cart_image_view).getVisibility());
    }

    @Test
    public void oldScreenItemCardKeepsAFractionalQuantityWhenItsRowsAreDrawnAgain() {
        Activity main = AppRun.openMain(false);
        // The "+" on the second store adds a second row and redraws the store rows; the first
        // store's 2.5 must still read 2.5 afterwards.
        CatalogRun.fillCart(main, 1, "2.5", "+");

        List<ItemCatalogEntity> cart = ItemCatalogDataSource.getInstance().loadAll();
        assertEquals(2, cart.size());
        assertEquals(2.5, cart.get(0).getQuantity(), 0);
    }

    @Test
    public void newScreenItemCardAsksForTheCustomerThenTakesQuantities() {
        Activity main = AppRun.openMain(true);
        CatalogRun.drawer(main, R.string.catalog_view);
        CatalogItemsFragment f = CatalogRun.fragment(main, CatalogItemsFragment.class);
        GridView items = f.getView().findViewById(R.id.catalogItemsFragmentList);
        CatalogRun.rows(items, 20);
        CatalogRun.pick(items, 1);
        CatalogItemsFragmentDialog card = CatalogRun.dialogFragment(main, CatalogItemsFragmentDialog.class);
        View v = card.getView();
        TextView name = v.findViewById(R.id.row_catalog_detail_name_content_fragment_catalog_detail_dialog_row);
        AppRun.waitFor("the item", () -> "Steel pot 28cm".equals(name.getText().toString()));
        assertEquals("10.00", text(v, R.id.row_catalog_detail_balance_content_fragment_catalog_detail_dialog_row));
        // Before any customer is chosen, the store area shows the click-here prompt instead of
        // stores.
        assertEquals(card.getString(R.string.titleClickHere), text(v, R.id.error_loading_table_catalog_detail_fragment_dialog_row));

        v.findViewById(R.id.linear_container_select_store_frame).performClick();
        // The third customer, Pini Market, is chosen, as the catalog's customer sign later
        // confirms.
        CatalogRun.pickCustomer(2);
        RecyclerView stores = v.findViewById(R.id.recycler_list_stores_content_fragment_catalog_detail_dialog_row);
        // The three store rows load only after the customer is chosen, so they are awaited.
        AppRun.waitFor("the stores", () -> stores.getAdapter().getItemCount() == 3);
        View store = CatalogRun.row(stores, 1);
        assertEquals("Dizengoff Shop", text(store, R.id.catalogstore_text_name));
        assertEquals("8.0", text(store, R.id.catalogstore_text_balance));
        store.findViewById(R.id.catalogstore_plus_btn).performClick();
        // The row is fetched again for the second press and for the check, so both act on the view
        // the list holds after the first press; two presses read "2".
        CatalogRun.row(stores, 1).findViewById(R.id.catalogstore_plus_btn).performClick();
        assertEquals("2", text(CatalogRun.row(stores, 1), R.id.catalogstore_quantity_edit));
        // The done button lies outside the fragment's own view, so it is found from the root view.
        v.getRootView().findViewById(R.id.done_btn).performClick();
        CatalogRun.idle();

        List<ItemCatalogEntity> cart = ItemCatalogDataSource.getInstance().loadAll();
        assertEquals(1, cart.size());
        assertEquals("Dizengoff Shop", cart.get(0).getStoreName());
        assertEquals(2.0, cart.get(0).getQuantity(), 0);
        assertEquals("Pini Market", f.getView().<TextView>findViewById(R.id.catalogFragmentTextViewCustomerSign).getText().toString());

        // The framework builds the card again from its arguments, after a rotation say.
        CatalogItemsFragmentDialog again = (CatalogItemsFragmentDialog) Fragment.instantiate(main, CatalogItemsFragmentDialog.class.getName(), card.getArguments());
        // Showing the rebuilt card and idling runs its lifecycle; its name loading again shows
        // that the arguments alone are enough to load the item.
        again.show(main.getFragmentManager(), "again");
        CatalogRun.idle();
        TextView againName = again.getView().findViewById(R.id.row_catalog_detail_name_content_fragment_catalog_detail_dialog_row);
        AppRun.waitFor("the item again", () -> "Steel pot 28cm".equals(againName.getText().toString()));
    }
}
