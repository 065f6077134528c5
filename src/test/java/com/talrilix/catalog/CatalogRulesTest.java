/*
 * Exercises the catalog's guard and failure paths against the stub server: paging at the list's
 * end, an expired session, an item removed on the server, replacing the cart's customer, and
 * orders the server refuses. The @Before step empties the local customer, store and item tables,
 * since they persist between tests. search opens the item search dialog that most tests start
 * from. Each test drives the screens through CatalogRun and AppRun, then checks both the screen
 * and the local item table through ItemCatalogDataSource.count.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.dialogs.CatalogFunnelDialog;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ComaxSignatureDialog;
import com.talrilix.fragments.SummaryOrdersFragment;
import com.talrilix.service.sync.CartOrdersSyncService;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.UniRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the catalog jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogRulesTest {

    @Before
    public void emptyCart() {
        CatalogRun.emptyCart();
    }

    /**
     * Opens the item search dialog from the old main screen's catalog menu and returns it once it
     * is shown.
     */
    static CatalogItemsDialog search(Activity main) {
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_search);
        return CatalogRun.dialog(CatalogItemsDialog.class);
    }

    @Test
    public void catalogListLoadsTheNextPageAtItsEnd() {
        GridView list = search(AppRun.openMain(false)).findViewById(R.id.catalogItemsListView);
        CatalogRun.rows(list, 20);
        // The first page holds 20 items. Laying the grid out 8000 px tall brings its end into
        // view, which loads the next page and takes the list to 26 rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 8000);
        CatalogRun.rows(list, 26);
    }

    @Test
    public void searchWithAnExpiredSessionSendsToTheLogin() {
        Activity main = AppRun.openMain(false);
        CatalogItemsDialog d = search(main);
        // With UniRequest.LkC set as here before the query is submitted, the search is expected to
        // end with the not_connected toast and a start of LoginActivity.
        UniRequest.LkC = "";
        ((SearchView) d.findViewById(R.id.search)).setQuery("pot", true);
        assertEquals(main.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemGoneFromTheServerIsReportedOnItsCard() {
        StubServer server = AppRun.server();
        CatalogItemsDialog d = search(AppRun.openMain(false));
        GridView list = d.findViewById(R.id.catalogItemsListView);
        CatalogRun.rows(list, 20);
        // Removes the server row whose C field is 1001 after the grid has loaded, so the grid
        // still lists the item but fetching its card fails.
        server.table("items").removeIf(i -> i.optLong("C") == 1001);
        CatalogRun.pick(list, 0);
        CatalogDetailsDialog card = CatalogRun.dialog(CatalogDetailsDialog.class);
        // The card shows the fetch-error toast instead of the item's details.
        AppRun.waitFor("the toast", () -> card.getContext().getString(R.string.items_list_item_fetch_error_text).equals(ShadowToast.getTextOfLatestToast()));

        // Pressing done with no cart customer chosen must leave the card open and add nothing to
        // the local item table.
        card.findViewById(R.id.catalog_details_done).performClick();
        assertTrue("done without a cart customer keeps the card open", card.isShowing());
        assertEquals(0, ItemCatalogDataSource.getInstance().count());
    }

    @Test
    public void replacingTheCustomerOfAFilledCartWarnsAndEmptiesIt() {
        Activity main = AppRun.openMain(false);
        // fillCart puts one line in the cart for customer picker row 0, so the cart is not empty
        // when the customer is replaced.
        CatalogRun.fillCart(main, 0, "1");
        CatalogItemsDialog d = search(main);
        d.findViewById(R.id.filter).performClick();
        CatalogFunnelDialog funnel = CatalogRun.dialog(CatalogFunnelDialog.class);
        funnel.findViewById(R.id.customer).performClick();
        // Choosing a customer in the funnel while the cart holds items raises the replace-customer
        // warning before the picker opens.
        ComaxAlertDialog warning = CatalogRun.dialogFragment(main, ComaxAlertDialog.class);
        assertEquals(main.getString(R.string.warning_replace_customer_msg), ((TextView) warning.getView().findViewById(R.id.txt_alert_message)).getText().toString());
        warning.getView().findViewById(R.id.btn_alert_ok).performClick();
        // After OK, picker row 3 is chosen. The cart lines are gone and the local customer table
        // now starts with that customer.
        CatalogRun.pickCustomer(3);
        assertEquals(0, ItemCatalogDataSource.getInstance().count());
        assertEquals("Bistro Yafo", CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerName());
    }

    @Test
    public void ordersTheServerRefusesStayInTheCart() {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(false);
        // The server's document count is taken first, so the end can show that no new document was
        // written.
        int documents = server.table("documents").size();
        CatalogRun.fillCart(main, 4, "1", "1");
        // Two store rows get quantity 1 for customer row 4. Then the server customer whose C is
        // 105 is removed, and the test expects the server to refuse these orders.
        server.table("customers").removeIf(c -> c.optString("C").equals("105"));

        AppRun.click(main, R.id.cart_image_view);
        SummaryOrdersFragment summary = CatalogRun.dialogFragment(main, SummaryOrdersFragment.class);
        // Waits for the grand total to show text before pressing submit.
        AppRun.waitFor("the totals", () -> ((TextView) summary.getView().findViewById(R.id.cart_summary_grand_total)).getText().length() > 0);
        summary.getView().findViewById(R.id.summary_submit).performClick();
        ComaxSignatureDialog signature = CatalogRun.dialogFragment(main, ComaxSignatureDialog.class);
        CatalogRun.sign(signature.getView().findViewById(R.id.comax_signature_paint_holder));
        // A stroke is drawn on the pad and the signature is submitted. The app then requests
        // CartOrdersSyncService, which startService builds and runs by hand, because Robolectric
        // only records requested services.
        signature.getView().findViewById(R.id.comax_signature_submit).performClick();
        CatalogRun.startService(main, CartOrdersSyncService.class);

        // The stub server logs each request it serves. Two doc616 write executions mean both
        // stores' orders were attempted.
        AppRun.waitFor("both stores tried", () -> server.served.stream().filter(p -> p.equals("erp/doc616/write.aspx execute")).count() == 2);
        CatalogRun.idle();
        // Nothing was written on the server, both cart lines remain locally, and the cart icon is
        // still visible.
        assertEquals(documents, server.table("documents").size());
        assertEquals(2, ItemCatalogDataSource.getInstance().count());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cart_image_view).getVisibility());
    }
}
