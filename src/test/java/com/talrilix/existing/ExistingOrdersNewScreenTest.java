/*
 * Follows the new screen's customer card into its existing orders tab. The open-orders checkbox is
 * checked both ways, then an open order is opened, printed without a copy, mailed, and supplied by
 * an invoice that is printed too. A second test reads the proposals tab, edits an order and
 * submits it again, then finds the resubmitted order in the customer orders tab. orders() rebuilds
 * the path from the customer search each time, so it can be called from any tab.
 */
package com.talrilix.existing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.SupplyByDialog;
import com.talrilix.dialogs.SupplyByPickItems;
import com.talrilix.fragments.CustomerOrdersFragment;
import com.talrilix.fragments.ExistingOrderDetailsFragment;
import com.talrilix.fragments.ExistingOrdersFragment;
import com.talrilix.fragments.SelectedProductsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** On the new screen: the customer card's existing orders tab, an order's tab, its supply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ExistingOrdersNewScreenTest {

    /**
     * Searches the customers for green, taps the card's command panel button at row 0, position 3,
     * and waits for n rows in the ExistingOrdersFragment's orders list.
     */
    private static ListView orders(Activity master, int n) {
        DocSteps.cardTab(master, "green").findViewById(R.id.command_panel_row_0_3).performClick();
        View tab = DocSteps.shown(master, ExistingOrdersFragment.class).getView();
        ListView list = tab.findViewById(R.id.orders);
        AppRun.waitFor(n + " orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    @Test
    public void ordersTabOpensAnOrderThatIsPrintedMailedAndSuppliedByAnInvoice() {
        // The paper is created before any print, and later checks search everything printed on it
        // so far.
        File paper = DocSteps.paper();
        Activity master = AppRun.openMain(true);
        ListView list = orders(master, 1);
        View tab = DocSteps.shown(master, ExistingOrdersFragment.class).getView();
        tab.findViewById(R.id.base_fragment_open_orders_CB).performClick();
        // The count is 1 with the checkbox either way, so the order number, 1003 or 1001, tells
        // which list is shown.
        AppRun.waitFor("the closed order", () -> list.getAdapter().getCount() == 1
                && "1003".equals(DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order)));
        tab.findViewById(R.id.base_fragment_open_orders_CB).performClick();
        AppRun.waitFor("the open order", () -> list.getAdapter().getCount() == 1
                && "1001".equals(DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order)));

        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        View order = DocSteps.shown(master, ExistingOrderDetailsFragment.class).getView();
        ListView lines = order.findViewById(R.id.list);
        AppRun.waitFor("the order's lines", () -> lines.getAdapter().getCount() == 2);
        order.findViewById(R.id.print_fab).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed order", () -> DocSteps.printed(paper).contains("Dinner plate white"));
        // DocSteps.dialog takes the newest showing PrintYesNoDialog, so this reaches the prompt
        // raised after the print.
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.no).performClick(); // no copy
        order.findViewById(R.id.send_email_btn).performClick();
        AppRun.waitFor("the mail's answer", () -> master.getString(R.string.exception_mail_success).equals(DocSteps.toast()));

        // Supply by invoice passes through five dialogs in turn: the supply choice, the order
        // details submit, item picking with every item supplied, the selected products submit and
        // the print prompt.
        order.findViewById(R.id.base_fragment_supply_order).performClick();
        DocSteps.dialog(SupplyByDialog.class).findViewById(R.id.by_invoice).performClick();
        DocSteps.dialog(OrderDetailsDialog.class).findViewById(R.id.submit).performClick();
        SupplyByPickItems pick = DocSteps.dialog(SupplyByPickItems.class);
        pick.findViewById(R.id.supply_all_btn).performClick();
        pick.findViewById(R.id.done).performClick();
        DocSteps.dialog(SelectedProductsDialog.class).findViewById(R.id.submit).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        // The invoice made from the order prints with number 6002. The paper still holds the
        // earlier order print, so only that the number is present is checked.
        AppRun.waitFor("the printed invoice", () -> DocSteps.printed(paper).contains("6002"));
    }

    @Test
    public void proposalsTabAndAnOrderTabEditedAndResubmitted() {
        Activity master = AppRun.openMain(true);
        // The card's command panel button at row 2, position 1 also opens an
        // ExistingOrdersFragment, which here holds one proposal, number 1999.
        DocSteps.cardTab(master, "green").findViewById(R.id.command_panel_row_2_1).performClick();
        ListView proposals = DocSteps.shown(master, ExistingOrdersFragment.class).getView().findViewById(R.id.orders);
        AppRun.waitFor("the proposal", () -> proposals.getAdapter() != null && proposals.getAdapter().getCount() == 1);
        assertEquals("1999", DocSteps.text(DocSteps.row(proposals.getAdapter(), 0), R.id.table_order));

        // orders() opens the customer's card again from the drawer and switches to its existing
        // orders tab.
        ListView list = orders(master, 1);
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        View order = DocSteps.shown(master, ExistingOrderDetailsFragment.class).getView();
        ListView lines = order.findViewById(R.id.list);
        AppRun.waitFor("the order's lines", () -> lines.getAdapter().getCount() == 2);
        order.findViewById(R.id.btn_edit_order).performClick();
        View review = DocSteps.shown(master, SelectedProductsFragment.class).getView();
        // DocSteps.base finds the done button in the tab's frame and skips everything under
        // base_fragment_fl.
        DocSteps.base(review, R.id.base_fragment_done_btn).performClick();
        // 1000 ms of main-looper time lets the delayed work after done run before the drawer is
        // used.
        DocSteps.later(1000);

        DocSteps.openDrawer(master, master.getString(R.string.function_marketing_customer_orders));
        View customerOrders = DocSteps.shown(master, CustomerOrdersFragment.class).getView();
        ListView all = customerOrders.findViewById(R.id.table_table_main);
        ((SearchView) customerOrders.findViewById(R.id.select_customer_order_by_name_SEARCH)).setQuery("green", true);
        DocSteps.later(1100);
        // The name search must return two orders, and the second row must be 1004, the number
        // under which the resubmitted order appears.
        AppRun.waitFor("the resubmitted order among the open ones", () -> all.getAdapter().getCount() == 2
                && "1004".equals(DocSteps.text(DocSteps.row(all.getAdapter(), 1), R.id.list_line_item_order_doc)));
    }
}
