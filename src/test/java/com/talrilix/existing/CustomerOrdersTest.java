/*
 * Checks customer orders on both screens. On the new screen, the customer orders tab is narrowed
 * by the open-orders checkbox, a name search, a start date and a status, and then its open order
 * is opened. On the old screen, the sales window lists orders in a dialog narrowed by customer and
 * by branch, and supplying one closed order brings up an error dialog. Each filter change is
 * followed by a wait on the row count rather than an immediate assertion.
 */
package com.talrilix.existing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomersOrdersDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ExistingOrderDetailsDialog;
import com.talrilix.dialogs.StatusSelectDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.fragments.CustomerOrdersFragment;
import com.talrilix.fragments.ExistingOrderDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Customer orders across customers, with their filters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomerOrdersTest {

    @Test
    public void ordersOfAllCustomersAreFilteredAndOneIsOpened() {
        Activity master = AppRun.openMain(true);
        DocSteps.openDrawer(master, master.getString(R.string.function_marketing_customer_orders));
        View tab = DocSteps.shown(master, CustomerOrdersFragment.class).getView();
        ListView list = tab.findViewById(R.id.table_table_main);
        // Tapping the open-orders checkbox switches the list to what the test treats as closed
        // orders, two rows.
        tab.findViewById(R.id.base_fragment_open_orders_CB).performClick();
        AppRun.waitFor("the closed orders", () -> list.getAdapter().getCount() == 2);
        // The total field must read 219.2 for these two orders.
        assertEquals("219.2", DocSteps.text(tab, R.id.select_customer_order_by_total_VALUE));

        ((SearchView) tab.findViewById(R.id.select_customer_order_by_name_SEARCH)).setQuery("nitza", true);
        DocSteps.later(1100);
        AppRun.waitFor("the closed order of that name", () -> list.getAdapter().getCount() == 1);
        View row = DocSteps.row(list.getAdapter(), 0);
        // The one row's order doc, customer code, customer name and document are joined with
        // spaces. 6001 is also the invoice number found in the new-screen documents test for the
        // same customer query.
        assertEquals("1002 1002 Cafe Nitza 6001", DocSteps.text(row, R.id.list_line_item_order_doc) + " " + DocSteps.text(row, R.id.list_line_item_order_customer_kod)
                + " " + DocSteps.text(row, R.id.list_line_item_order_customer_name) + " " + DocSteps.text(row, R.id.list_line_item_order_document));

        ((SearchView) tab.findViewById(R.id.select_customer_order_by_name_SEARCH)).setQuery("", true);
        // The submitted empty query clears the name filter, and once it reloads both closed orders
        // are back.
        DocSteps.later(1100);
        AppRun.waitFor("the closed orders of every name", () -> list.getAdapter().getCount() == 2);
        // Tapping the checkbox again returns to open orders, one row.
        tab.findViewById(R.id.base_fragment_open_orders_CB).performClick();
        AppRun.waitFor("the open order", () -> list.getAdapter().getCount() == 1);
        tab.findViewById(R.id.select_customer_order_by_date_LAY).performClick();
        // The month is passed 1-based; pickDate subtracts one for DatePickerDialog and then
        // presses OK.
        DocSteps.pickDate(master, "datePicker", 2026, 10, 1);
        AppRun.waitFor("the open orders from October", () -> list.getAdapter().getCount() == 1);
        tab.findViewById(R.id.select_customer_order_by_status_LAY).performClick();
        // The Closed status leaves no rows because the list is still limited to open orders.
        // Picking Open next restores the single row.
        DocSteps.pick(StatusSelectDialog.class, "Closed");
        AppRun.waitFor("no open order is closed", () -> list.getAdapter().getCount() == 0);
        tab.findViewById(R.id.select_customer_order_by_status_LAY).performClick();
        DocSteps.pick(StatusSelectDialog.class, "Open");
        AppRun.waitFor("the open order", () -> list.getAdapter().getCount() == 1);

        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        View order = DocSteps.shown(master, ExistingOrderDetailsFragment.class).getView();
        ListView lines = order.findViewById(R.id.list);
        // The opened order's details tab must list two lines.
        AppRun.waitFor("the order's lines", () -> lines.getAdapter().getCount() == 2);
    }

    @Test
    public void salesWindowCustomerOrdersAreFilteredByCustomerAndBranch() {
        Activity main = AppRun.openMain(false);
        // openTile clicks the sales menu item, idles the main looper so its window appears, then
        // clicks the customerOrder tile.
        DocSteps.openTile(main, R.id.sales_item, R.id.customerOrder);
        CustomersOrdersDialog orders = DocSteps.dialog(CustomersOrdersDialog.class);
        ListView list = orders.findViewById(R.id.table_table_main);
        // This dialog starts on open orders, one row once the adapter exists.
        AppRun.waitFor("the open orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The title bar checkbox switches the list to closed orders, two rows.
        orders.findViewById(R.id.select_orders_title_bar_CB).performClick();
        AppRun.waitFor("the closed orders", () -> list.getAdapter().getCount() == 2);
        ((SearchView) orders.findViewById(R.id.select_customer_order_by_customer_SEARCH)).setQuery("1001", true);
        DocSteps.later(1100);
        // Both the count and the order number are checked, because a one-row count alone would not
        // tell this result apart from other one-row results.
        AppRun.waitFor("the closed order of that customer", () -> list.getAdapter().getCount() == 1
                && "1003".equals(DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.list_line_item_order_doc)));
        ((SearchView) orders.findViewById(R.id.select_customer_order_by_customer_SEARCH)).setQuery("", true);
        // The customer search is cleared before the branch is picked, so only the branch narrows
        // the closed orders.
        DocSteps.later(1100);
        orders.findViewById(R.id.select_customer_order_by_branch_LAY).performClick();
        DocSteps.pick(StoreSelectDialog.class, "Main Warehouse");
        // The one row left for that branch must be order 1002.
        AppRun.waitFor("the closed order of that branch", () -> list.getAdapter().getCount() == 1
                && "1002".equals(DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.list_line_item_order_doc)));
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        ExistingOrderDetailsDialog details = DocSteps.dialog(ExistingOrderDetailsDialog.class);
        // Supplying this closed order shows an ExceptionDialog, whose title text must equal the
        // supply_order_msg string.
        details.findViewById(R.id.supplyBtn).performClick();
        ExceptionDialog closed = DocSteps.dialog(ExceptionDialog.class);
        assertEquals(main.getString(R.string.supply_order_msg), DocSteps.text(closed.getWindow().getDecorView(), R.id.titleText));
    }
}
