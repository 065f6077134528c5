/*
 * Robolectric tests that drive the old main screen from the customer card of Green Grocer Ltd
 * (1001) into its existing orders and proposals, an order's details, and supplying an order by a
 * delivery note. Every click is followed by a wait through AppRun.waitFor, because lists and
 * dialogs fill in after the click rather than at once. The ExistingOrdersDialog's check box flips
 * its list between open and closed orders, and rows are read through DocSteps.row and
 * DocSteps.text. Printed output is caught in the file that DocSteps.paper returns and is read back
 * with DocSteps.printed.
 */
package com.talrilix.existing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.ExistingOrderDetailsDialog;
import com.talrilix.dialogs.ExistingOrdersDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.SupplyByDialog;
import com.talrilix.dialogs.SupplyByPickItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** On the old screen: the customer card's existing orders and proposals, an order's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ExistingOrdersTest {

    /**
     * Waits until the dialog's list holds exactly n rows, then returns it. The adapter null check
     * comes first because the adapter can be unset before the first load, and getCount on null
     * would throw.
     */
    private static ListView rows(ExistingOrdersDialog orders, int n) {
        ListView list = orders.findViewById(R.id.list);
        AppRun.waitFor(n + " orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    @Test
    public void openAndClosedOrdersAndProposalsWithThePrintOfTheChosenOne() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocSteps.card(main, "green", "Green Grocer Ltd (1001)");
        card.findViewById(R.id.existing_orders).performClick();
        ExistingOrdersDialog orders = DocSteps.dialog(ExistingOrdersDialog.class);
        ListView list = rows(orders, 1);
        // Row 0 joins its order number and its brand with a space, so the single open order reads
        // "1001 Weekly order".
        assertEquals("1001 Weekly order", DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order) + " "
                + DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order_brand));
        orders.findViewById(R.id.check_box).performClick();
        // The count is 1 both before and after the toggle, so the wait also checks the order
        // number. Waiting on the count alone would pass before the closed list had loaded.
        AppRun.waitFor("the closed order", () -> list.getAdapter().getCount() == 1
                && "1003".equals(DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order)));
        // The closed order 1003 carries document 7001 in its document column.
        assertEquals("7001", DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order_document_text));
        orders.findViewById(R.id.print).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        // Printing starts only after the yes answer, so the wait is for the order number to appear
        // in the captured printout.
        AppRun.waitFor("the printed order", () -> DocSteps.printed(paper).contains("1003"));
        // The whole printout is the assertion's message, so a failure shows what was actually
        // printed.
        assertTrue(DocSteps.printed(paper), DocSteps.printed(paper).contains("Frying pan 26cm") && DocSteps.printed(paper).contains("116.77"));
        // Closing the orders dialog first leaves the proposals dialog, which has the same class,
        // as the one to find next.
        orders.dismiss();

        // The proposal button reuses ExistingOrdersDialog, and here it lists the single proposal
        // 2001.
        card.findViewById(R.id.proposal).performClick();
        ListView proposals = rows(DocSteps.dialog(ExistingOrdersDialog.class), 1);
        assertEquals("2001", DocSteps.text(DocSteps.row(proposals.getAdapter(), 0), R.id.table_order));
    }

    @Test
    public void orderDetailsShowItsLinesAreMailedAndAreEditedAndResubmitted() {
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocSteps.card(main, "green", "Green Grocer Ltd (1001)");
        card.findViewById(R.id.existing_orders).performClick();
        ExistingOrdersDialog orders = DocSteps.dialog(ExistingOrdersDialog.class);
        ListView list = rows(orders, 1);
        // Clicking row 0 with its drawn view opens the details of the open order.
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        ExistingOrderDetailsDialog details = DocSteps.dialog(ExistingOrderDetailsDialog.class);
        ListView lines = details.findViewById(R.id.list);
        AppRun.waitFor("the order's lines", () -> lines.getAdapter().getCount() == 2);
        assertTrue(DocSteps.shows(DocSteps.row(lines.getAdapter(), 1), "Dinner plate white"));
        // The mail's answer comes back as a toast, which is matched against the success string.
        details.findViewById(R.id.sendMailBtn).performClick();
        AppRun.waitFor("the mail's answer", () -> main.getString(R.string.exception_mail_success).equals(DocSteps.toast()));

        // The order is opened again. Its change button leads into the chosen-products review, and
        // that review's submit resubmits the order.
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        details = DocSteps.dialog(ExistingOrderDetailsDialog.class);
        details.findViewById(R.id.change).performClick();
        SelectedProductsDialog review = DocSteps.dialog(SelectedProductsDialog.class);
        review.findViewById(R.id.submit).performClick();
        // Waiting for the review to close keeps the lists from being read before the submit has
        // finished with it.
        AppRun.waitFor("the edit to close", () -> !review.isShowing());
        // The first toggle shows the closed orders, still only 1003, so the edit closed nothing.
        // The second toggle returns to the open orders, which now have two rows with the
        // resubmitted order 1004 in row 1.
        orders.findViewById(R.id.check_box).performClick();
        AppRun.waitFor("the closed orders", () -> list.getAdapter().getCount() == 1
                && "1003".equals(DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.table_order)));
        orders.findViewById(R.id.check_box).performClick();
        rows(orders, 2);
        assertEquals("1004", DocSteps.text(DocSteps.row(list.getAdapter(), 1), R.id.table_order));
    }

    @Test
    public void anOpenOrderIsSuppliedByADeliveryNoteOfThePickedQuantities() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocSteps.card(main, "green", "Green Grocer Ltd (1001)");
        card.findViewById(R.id.existing_orders).performClick();
        ExistingOrdersDialog orders = DocSteps.dialog(ExistingOrdersDialog.class);
        ListView list = rows(orders, 1);
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        ExistingOrderDetailsDialog details = DocSteps.dialog(ExistingOrderDetailsDialog.class);
        ListView lines = details.findViewById(R.id.list);
        AppRun.waitFor("the order's lines", () -> lines.getAdapter().getCount() == 2);
        // Supplying runs through a chain of dialogs: the way of supply (by shipping), the document
        // header, the item picker (where supply all takes every quantity), the chosen-products
        // review, and the print question.
        details.findViewById(R.id.supplyBtn).performClick();
        DocSteps.dialog(SupplyByDialog.class).findViewById(R.id.by_shipping).performClick();
        OrderDetailsDialog header = DocSteps.dialog(OrderDetailsDialog.class);
        header.findViewById(R.id.submit).performClick();
        SupplyByPickItems pick = DocSteps.dialog(SupplyByPickItems.class);
        pick.findViewById(R.id.supply_all_btn).performClick();
        pick.findViewById(R.id.done).performClick();
        DocSteps.dialog(SelectedProductsDialog.class).findViewById(R.id.submit).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        // 7002 is the number the new delivery note is expected to print with, and the same number
        // shows up in the closed list below.
        AppRun.waitFor("the printed delivery note", () -> DocSteps.printed(paper).contains("7002"));
        assertTrue(DocSteps.printed(paper), DocSteps.printed(paper).contains("Dinner plate white"));

        // After the supply the order has moved to the closed orders, which now hold two rows
        // instead of the single 1003.
        orders.findViewById(R.id.check_box).performClick();
        AppRun.waitFor("the supplied order among the closed", () -> list.getAdapter().getCount() == 2);
        View supplied = DocSteps.row(list.getAdapter(), 1);
        // Row 1 pairs order 1001 with the delivery note 7002 that supplied it.
        assertEquals("1001 7002", DocSteps.text(supplied, R.id.table_order) + " " + DocSteps.text(supplied, R.id.table_order_document_text));
    }
}
