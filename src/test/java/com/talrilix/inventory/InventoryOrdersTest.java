/*
 * Robolectric tests of inventory orders covering the list's filters on both main screens, paging
 * on scroll, an order's details and print, creating an order on each screen, and the rule that an
 * order needs both stores. The old screen is reached through openOrders, and the new screen as
 * child 0 of drawer group 5. Filters are typed into search views or date texts. InvRun.rows first
 * lets 1100 ms of main-thread time pass so the debounced search reloads the table. New orders go
 * through the header, products and chosen-products steps, then show up as order 304.
 */
package com.talrilix.inventory;

import static com.talrilix.inventory.InvRun.click;
import static com.talrilix.inventory.InvRun.dialog;
import static com.talrilix.inventory.InvRun.rowShows;
import static com.talrilix.inventory.InvRun.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.ExistingInventoryDetailsDialog;
import com.talrilix.dialogs.InventoryOrdersDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.fragments.BaseFragment;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.fragments.SelectedProductsFragment;
import com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment;
import com.talrilix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Inventory orders (document 416) from the main screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class InventoryOrdersTest {

    /**
     * Opens the inventory window from the old screen's menu, presses its inventory orders button,
     * and waits for that dialog.
     */
    private static InventoryOrdersDialog openOrders(MainActivity main) {
        InvRun.window(main, R.id.inventory_item).findViewById(R.id.inventory_inventory).performClick();
        return dialog(InventoryOrdersDialog.class);
    }

    @Test
    public void ordersListFiltersOnTheOldScreen() {
        InventoryOrdersDialog orders = openOrders((MainActivity) AppRun.openMain(false));
        ListView table = rows(orders.findViewById(R.id.table), 3);
        // Row 0 of the three seeded orders is 301, showing two dates, its source and target
        // stores, and its status.
        rowShows(table, 0, "301", "05/01/2025", "08/01/2025", "Main Warehouse", "Dizengoff Shop", "Open");

        // The from-store search matches the source column only. "dizengoff" keeps 303, which
        // leaves Dizengoff Shop, and drops 301, which goes to it. The lower-case query still
        // matches.
        InvRun.type(orders.findViewById(R.id.search_by_from_store), "dizengoff");
        rowShows(rows(table, 1), 0, "303", "Dizengoff Shop", "Ramat Gan Shop");
        // Clearing a search brings all three rows back, so each filter is checked against the full
        // list.
        InvRun.type(orders.findViewById(R.id.search_by_from_store), "");
        rows(table, 3);
        // Shipping document 7005 belongs to the closed order 302.
        InvRun.type(orders.findViewById(R.id.search_by_shipping_document), "7005");
        rowShows(rows(table, 1), 0, "302", "Closed");
        InvRun.type(orders.findViewById(R.id.search_by_shipping_document), "");
        rows(table, 3);
        ((TextView) orders.findViewById(R.id.date_limit)).setText("19/01/2025");
        rowShows(rows(table, 1), 0, "303");
    }

    @Test
    public void ordersListFiltersOnTheNewScreen() {
        Fragment f = InvRun.drawerChild((MasterActivity) AppRun.openMain(true), 5, 0);
        ListView table = rows(f.getView().findViewById(R.id.table), 3);
        ((SearchView) f.getView().findViewById(R.id.SearchByToStore)).setQuery("ramat", false);
        rows(table, 2);
        ((TextView) f.getView().findViewById(R.id.supplyDateTextView)).setText("14/01/2025");
        rowShows(rows(table, 1), 0, "302", "Main Warehouse", "Ramat Gan Shop");
    }

    @Test
    public void ordersListPagesOnScroll() throws Exception {
        StubServer server = AppRun.server();
        MainActivity main = (MainActivity) AppRun.openMain(false);
        // Adds 22 more orders of type 416 before the list opens, making 25 in all with the three
        // seeded ones.
        for (int i = 0; i < 22; i++) {
            server.table("documents").add(new JSONObject().put("C", 9000 + i).put("Doc", 400 + i).put("DocType", 416).put("Company", "1")
                    .put("Date", "02/02/2025").put("StoreNm", "Main Warehouse").put("ToStoreNm", "Haifa Shop").put("Money", i));
        }
        // The first load shows only 20 of the 25.
        ListView table = rows(openOrders(main).findViewById(R.id.table), 20);
        // Reports the last row as visible, which makes the list fetch the rest. Row 24 is then the
        // last added order, Doc 400 + 21 = 421.
        InvRun.scrollToEnd(table);
        rowShows(rows(table, 25), 24, "421");
    }

    @Test
    public void orderDetailsAndPrint() throws Exception {
        InventoryOrdersDialog orders = openOrders((MainActivity) AppRun.openMain(false));
        ListView table = rows(orders.findViewById(R.id.table), 3);
        // Opens order 301 from row 0. Its details list two lines, the second of them the frying
        // pan.
        click(table, 0);
        ExistingInventoryDetailsDialog details = dialog(ExistingInventoryDetailsDialog.class);
        assertEquals("301", ((TextView) details.findViewById(R.id.ordernumField)).getText().toString());
        ListView lines = rows(details.findViewById(R.id.itemslist), 2);
        rowShows(lines, 1, "Frying pan 26cm");

        // InvRun.ticket prints with a yes answer and returns the ticket, which must carry both a
        // line and the order's remark.
        String ticket = InvRun.ticket(details.findViewById(R.id.printBtn));
        assertTrue(ticket, ticket.contains("Frying pan 26cm") && ticket.contains("Remark: Weekend stock"));
    }

    @Test
    public void createOrderFromStoreToStore() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        openOrders(main).findViewById(R.id.add_button).performClick();
        OrderDetailsDialog header = dialog(OrderDetailsDialog.class);
        // The old header picks the source and target stores through store-select dialogs.
        header.findViewById(R.id.from_store_name).performClick();
        InvRun.pickStore(dialog(StoreSelectDialog.class).findViewById(R.id.select_list), "Dizengoff Shop");
        header.findViewById(R.id.store_name).performClick();
        InvRun.pickStore(dialog(StoreSelectDialog.class).findViewById(R.id.select_list), "Ramat Gan Shop");
        // The store pick reaches UniRequest.params later than the click, so submit waits until its
        // to-store code reads "3".
        AppRun.waitFor("the order's parameters", () -> "3".equals(com.talrilix.utils.UniRequest.params.getToStoreC()));
        header.findViewById(R.id.submit).performClick();

        // Orders 2 of the first product, then submits the products and the review. The saved
        // message is closed before the list opens again.
        InvRun.orderFirstProduct(dialog(ProductsDialog.class), "2");
        dialog(ProductsDialog.class).findViewById(R.id.submit).performClick();
        dialog(SelectedProductsDialog.class).findViewById(R.id.submit).performClick();
        InvRun.dialogShowing("The document was saved").dismiss();

        ListView table = rows(openOrders(main).findViewById(R.id.table), 4);
        // The new order 304 lands in row 3 of four, open, with a total of 499.80.
        rowShows(table, 3, "304", "Dizengoff Shop", "Ramat Gan Shop", "Open", "499.80");
    }

    @Test
    public void createOrderOnTheNewScreen() {
        StubServer server = AppRun.server();
        MasterActivity master = (MasterActivity) AppRun.openMain(true);
        BaseFragment list = (BaseFragment) InvRun.drawerChild(master, 5, 0);
        rows(list.getView().findViewById(R.id.table), 3);
        // The options button opens the header as a dialog fragment; the 300 ms pass lets it build
        // its views before they are clicked.
        list.getOptionsFab().performClick();
        OrderDetailsDialogFragment header = (OrderDetailsDialogFragment) InvRun.fragmentDialog(master, "orderDetailsDialogFragment");
        InvRun.pass(300);
        header.getView().findViewById(R.id.from_store).performClick();
        // Each store picker is a child dialog fragment of the header, found under the tag "tag".
        InvRun.pickStore(InvRun.childDialog(header).getDialog().findViewById(R.id.brochure_list), "Dizengoff Shop");
        header.getView().findViewById(R.id.store).performClick();
        InvRun.pickStore(InvRun.childDialog(header).getDialog().findViewById(R.id.brochure_list), "Ramat Gan Shop");
        AppRun.waitFor("the order's parameters", () -> "3".equals(com.talrilix.utils.UniRequest.params.getToStoreC()));
        assertEquals("Dizengoff Shop", ((TextView) header.getView().findViewById(R.id.from_store)).getText().toString());
        header.getDone_btn().performClick();

        AppRun.waitFor("the products tab", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof ProductsFragment);
        ProductsFragment products = (ProductsFragment) master.getFragmentManager().findFragmentById(R.id.frameContainer);
        // DocRun.line sets quantity 2 on row 0 of the products list.
        com.talrilix.documents.DocRun.line(master, products.getView().findViewById(R.id.rvItems), 0, "2");
        products.getDone_btn().performClick();
        AppRun.waitFor("the chosen lines", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof SelectedProductsFragment);
        ((SelectedProductsFragment) master.getFragmentManager().findFragmentById(R.id.frameContainer)).getDone_btn().performClick();
        // Waits on the stub server's documents table, not the screen, until order 304 has been
        // written.
        AppRun.waitFor("the written order", () -> server.table("documents").stream().anyMatch(d -> d.optLong("Doc") == 304));

        // Presses back at most four times until the list fragment is shown again. An unexpected
        // back stack then fails at the row check below instead of looping forever.
        for (int i = 0; i < 4 && master.getFragmentManager().findFragmentById(R.id.frameContainer) != list; i++) {
            master.onBackPressed();
            InvRun.pass(300);
        }
        rowShows(rows(list.getView().findViewById(R.id.table), 4), 3, "304", "Dizengoff Shop", "Ramat Gan Shop", "Open");
    }

    @Test
    public void orderNeedsBothStores() {
        // With only the source store picked, submit must keep the header open, and no products
        // dialog may appear.
        openOrders((MainActivity) AppRun.openMain(false)).findViewById(R.id.add_button).performClick();
        OrderDetailsDialog header = dialog(OrderDetailsDialog.class);
        header.findViewById(R.id.from_store_name).performClick();
        InvRun.pickStore(dialog(StoreSelectDialog.class).findViewById(R.id.select_list), "Dizengoff Shop");
        header.findViewById(R.id.submit).performClick();
        InvRun.pass(500);
        assertTrue(header.isShowing());
        assertNull(InvRun.find(ProductsDialog.class));
    }
}
