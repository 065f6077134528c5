/*
 * Robolectric tests of the customer card reached from the customers window, run on a 1280dp by
 * 800dp landscape configuration. Each test starts from AppRun.openMain(false) and lists customers
 * through customers(), which can narrow the list with a search. It then opens one row with card(),
 * which waits until the CustomerDetailsDialog title names the expected customer. From the card the
 * tests press buttons that open further dialogs, found with CustomersRun.dialog by class, and
 * compare their texts, list counts and charts with fixed values. Form fields filled from a select
 * dialog go through pick().
 */
package com.talrilix.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.AgingDebtsDialog;
import com.talrilix.dialogs.CardIndexDialog;
import com.talrilix.dialogs.CustomerAgentSelectDialog;
import com.talrilix.dialogs.CustomerCitySelectDialog;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.CustomerGroupSelectDialog;
import com.talrilix.dialogs.CustomerPriceListSelectDialog;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.dialogs.OpenInvoiceDetails650Dialog;
import com.talrilix.dialogs.OpenInvoiceDetailsDialog;
import com.talrilix.dialogs.OpenInvoicesDialog;
import com.talrilix.dialogs.PriceListDialog;
import com.talrilix.objects.Customer;
import com.talrilix.objects.PriceList;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On the old screen: the customer card opened from the customers window, and its rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomerCardOldScreenTest {

    /** The customers window of the main menu, its list searched for query. */
    private static ListView customers(Activity main, String query) {
        // The list is looked up only after this click, because the click is what brings up the
        // customers window that holds it.
        AppRun.click(main, R.id.customers_item);
        ListView list = CustomersRun.view(main, R.id.customers_list);
        // CustomersRun.rows takes a label, the list and an expected count: 20 here, the first page
        // of the unfiltered list, reached before any search is sent.
        CustomersRun.rows("the customers", list, 20);
        // A null query leaves the full list. Any other query is submitted (second argument true)
        // and must leave exactly one row, so callers pass queries that hit a single customer, such
        // as "green" or "nitza".
        if (query != null) {
            ((SearchView) CustomersRun.view(main, R.id.customers_search)).setQuery(query, true);
            CustomersRun.rows("the search", list, 1);
        }
        return list;
    }

    /** Opens row i of the list and waits for the card to show that customer. */
    private static CustomerDetailsDialog card(ListView list, int i, String title) {
        // performItemClick needs a row view, so one is built straight from the adapter for
        // position i; the position is passed again as the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        CustomerDetailsDialog card = CustomersRun.dialog(CustomerDetailsDialog.class);
        // The title is polled rather than read once. It takes the form name and then the number in
        // brackets, e.g. "Green Grocer Ltd (1001)".
        AppRun.waitFor("the card of " + title, () -> title.equals(CustomersRun.text(card, R.id.slide_menu_title)));
        return card;
    }

    private static boolean hasGraph(ViewGroup container) {
        // True only when the container holds exactly one child and that child is an achartengine
        // GraphicalView, so an empty container or a second view fails.
        return container.getChildCount() == 1 && container.getChildAt(0) instanceof GraphicalView;
    }

    @Test
    public void cardShowsDetailsAndGraphsAndWalksToOtherCustomers() {
        // No search here: row 6 of the unfiltered list is the customer checked below.
        ListView list = customers(AppRun.openMain(false), null);
        CustomerDetailsDialog card = card(list, 6, "Green Grocer Ltd (1001)");
        assertEquals("050-1200000", CustomersRun.text(card, R.id.mobile));
        assertEquals("03-5500000", CustomersRun.text(card, R.id.telephone));
        assertEquals("Herzl 1,Tel Aviv", CustomersRun.text(card, R.id.address));
        assertEquals("Retail", CustomersRun.text(card, R.id.group));
        ViewGroup graph = (ViewGroup) card.findViewById(R.id.firstGraph);
        // The revenue chart is awaited separately, before the graph title is read, because the
        // text fields are asserted without waiting.
        AppRun.waitFor("the revenue graph", () -> hasGraph(graph));
        assertEquals("Revenue", CustomersRun.text(card, R.id.graphTitle));
        // The payments tab changes the title right away, so it is asserted without waiting. The
        // line-graph button after it must still leave exactly one chart in the same container.
        card.findViewById(R.id.custdet_paytab_payments).performClick();
        assertEquals("Payments", CustomersRun.text(card, R.id.graphTitle));
        card.findViewById(R.id.lineGraph).performClick();
        assertTrue(hasGraph(graph));

        // Next reloads the same dialog object with the following customer, so its title is polled
        // rather than a new dialog being looked up.
        card.findViewById(R.id.next).performClick();
        AppRun.waitFor("the next customer", () -> "Hadar Kitchens (1009)".equals(CustomersRun.text(card, R.id.slide_menu_title)));
        card.dismiss();
        // Row 0 is the first customer, so prev has nowhere to go and only a toast is expected.
        CustomerDetailsDialog first = card(list, 0, "Bistro Yafo (1004)");
        first.findViewById(R.id.prev).performClick();
        assertEquals("This is the first item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsACustomerWithThePickersAndListsIt() {
        Activity main = AppRun.openMain(false);
        ListView list = customers(main, null);
        // The add button is on the main activity, not in the customers window, and it opens an
        // empty CustomerUpdateDialog.
        AppRun.click(main, R.id.button_main_add);
        CustomerUpdateDialog form = CustomersRun.dialog(CustomerUpdateDialog.class);
        ((EditText) form.findViewById(R.id.name)).setText("Noa Deli");
        ((EditText) form.findViewById(R.id.phone)).setText("03-6123456");
        // Group, city, price list and agent are picker fields. Each is filled by choosing a name
        // in its select dialog, not by typing.
        pick(form, R.id.group, CustomerGroupSelectDialog.class, "Retail");
        pick(form, R.id.city, CustomerCitySelectDialog.class, "Netanya");
        pick(form, R.id.price_list, CustomerPriceListSelectDialog.class, "Wholesale");
        pick(form, R.id.agent, CustomerAgentSelectDialog.class, "Miri Golan");
        // The form closes only after a save is accepted, as the refused-number test shows, so its
        // closing is polled.
        form.findViewById(R.id.submit).performClick();
        AppRun.waitFor("the form to close", () -> !form.isShowing());
        // The list reloads once the form closes; a search sent before that reload lands is overwritten.
        AppRun.waitFor("the reloaded list", () -> {
            // Every adapter row is scanned by name because this test does not fix where the new
            // customer lands in the reloaded list.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if ("Noa Deli".equals(((Customer) list.getAdapter().getItem(i)).getName())) {
                    return true;
                }
            }
            return false;
        });

        ((SearchView) CustomersRun.view(main, R.id.customers_search)).setQuery("noa", true);
        // Searching "noa" must leave exactly one row, the new customer, whose card then shows
        // number 1026.
        CustomersRun.rows("the new customer", list, 1);
        CustomerDetailsDialog card = card(list, 0, "Noa Deli (1026)");
        // The address is just the city because no street was typed; a customer with both reads
        // like "Herzl 1,Tel Aviv".
        assertEquals("Netanya", CustomersRun.text(card, R.id.address));
        assertEquals("Retail", CustomersRun.text(card, R.id.group));
        // Price list and agent are not read off the card, so the update form is reopened to check
        // what was saved.
        card.findViewById(R.id.update).performClick();
        CustomerUpdateDialog saved = CustomersRun.dialog(CustomerUpdateDialog.class);
        assertEquals("Wholesale", ((EditText) saved.findViewById(R.id.price_list)).getText().toString());
        assertEquals("Miri Golan", ((EditText) saved.findViewById(R.id.agent)).getText().toString());
    }

    @Test
    public void addingNeedsNameCityAndGroupAndAFreeNumber() {
        Activity main = AppRun.openMain(false);
        customers(main, null);
        AppRun.click(main, R.id.button_main_add);
        CustomerUpdateDialog form = CustomersRun.dialog(CustomerUpdateDialog.class);
        // Submitting the empty form marks the three fields below: each background must be created
        // from view_ms_items_style.
        form.findViewById(R.id.submit).performClick();
        for (int field : new int[]{R.id.name, R.id.city, R.id.group}) {
            assertEquals(R.drawable.view_ms_items_style, shadowOf(form.findViewById(field).getBackground()).getCreatedFromResId());
        }
        ((EditText) form.findViewById(R.id.name)).setText("Second Grocer");
        ((EditText) form.findViewById(R.id.code)).setText("1001");
        pick(form, R.id.group, CustomerGroupSelectDialog.class, "Retail");
        pick(form, R.id.city, CustomerCitySelectDialog.class, "Haifa");
        form.findViewById(R.id.submit).performClick();
        // The server refuses a customer number that another customer has: the form stays open.
        AppRun.waitFor("the refusal", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog must still show and isSubmited must stay false. A refusal that closed the
        // form or set the flag fails here.
        assertTrue(form.isShowing() && !form.isSubmited());
    }

    @Test
    public void updatesTheCustomerFromTheCard() {
        // The "green" search leaves Green Grocer Ltd as row 0.
        CustomerDetailsDialog card = card(customers(AppRun.openMain(false), "green"), 0, "Green Grocer Ltd (1001)");
        card.findViewById(R.id.update).performClick();
        CustomerUpdateDialog form = CustomersRun.dialog(CustomerUpdateDialog.class);
        // The form opens prefilled with the card's telephone.
        assertEquals("03-5500000", ((EditText) form.findViewById(R.id.phone)).getText().toString());
        ((EditText) form.findViewById(R.id.phone)).setText("03-7777777");
        pick(form, R.id.city, CustomerCitySelectDialog.class, "Eilat");
        form.findViewById(R.id.submit).performClick();
        // The same card object is polled, so the card refreshes itself after the save. The address
        // keeps its street and takes the new city: "Herzl 1,Tel Aviv" becomes "Herzl 1,Eilat".
        AppRun.waitFor("the card to show the change", () -> "03-7777777".equals(CustomersRun.text(card, R.id.telephone)));
        AppRun.waitFor("the new city", () -> "Herzl 1,Eilat".equals(CustomersRun.text(card, R.id.address)));
        assertFalse(form.isShowing());
    }

    @Test
    public void cardIndexPagesTheLedgerWithItsBalance() {
        CustomerDetailsDialog card = card(customers(AppRun.openMain(false), "green"), 0, "Green Grocer Ltd (1001)");
        card.findViewById(R.id.card_index).performClick();
        CardIndexDialog index = CustomersRun.dialog(CardIndexDialog.class);
        ListView rows = (ListView) index.findViewById(R.id.card_index_list);
        // The ledger shows 20 rows at first.
        CustomersRun.rows("the first page", rows, 20);
        // The total balance for the ledger is already shown with the first page, before any
        // paging.
        assertEquals("3602.70", CustomersRun.text(index, R.id.total_balance));
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("01/01/2025", CustomersRun.text(first, R.id.card_index_list_item_date));
        // Selecting row 19, the last of the first page, brings in the next page: the count grows
        // to 37, 17 more rows.
        rows.setSelection(19);
        CustomersRun.rows("the second page", rows, 37);
    }

    @Test
    public void agingDebtsByDateAndByValue() {
        CustomerDetailsDialog card = card(customers(AppRun.openMain(false), "green"), 0, "Green Grocer Ltd (1001)");
        card.findViewById(R.id.aging_debts).performClick();
        AgingDebtsDialog aging = CustomersRun.dialog(AgingDebtsDialog.class);
        TableLayout table = (TableLayout) aging.findViewById(R.id.aging_table);
        // The aging table counts as complete at 15 rows; row 14, the last, holds the totals.
        AppRun.waitFor("the aging by date", () -> table.getChildCount() == 15);
        TableRow total = (TableRow) table.getChildAt(14);
        // Label and amount cells are joined with a space, so the row must read "Total" and
        // "1,623". That is the whole part of the 1623.15 open-invoice total read in the next test.
        assertEquals("Total 1,623", CustomersRun.rowText(total.getChildAt(0)) + " " + CustomersRun.rowText(total.getChildAt(1)));
        assertEquals("", CustomersRun.rowText(((TableRow) table.getChildAt(2)).getChildAt(1))); // nothing is due later by date
        // The chart must be present as soon as the table is full, with no separate wait.
        assertTrue(hasGraph((ViewGroup) aging.findViewById(R.id.graphContainer)));
        // By value date, row 2's second cell changes from empty to 300 while the count stays 15,
        // so both are polled together.
        aging.findViewById(R.id.agging_byValue).performClick();
        AppRun.waitFor("the aging by value date", () -> table.getChildCount() == 15
                && "300".equals(CustomersRun.rowText(((TableRow) table.getChildAt(2)).getChildAt(1))));
    }

    @Test
    public void openInvoicesWithTotalsAndTheirDetails() {
        CustomerDetailsDialog card = card(customers(AppRun.openMain(false), "green"), 0, "Green Grocer Ltd (1001)");
        card.findViewById(R.id.open_invoices).performClick();
        OpenInvoicesDialog open = CustomersRun.dialog(OpenInvoicesDialog.class);
        ListView rows = (ListView) open.findViewById(R.id.openInvoicesList);
        // Four open invoices; the two totals are read and compared as one string.
        CustomersRun.rows("the open invoices", rows, 4);
        assertEquals("1623.15 1823.15", CustomersRun.text(open, R.id.openInvoicesTotal) + " " + CustomersRun.text(open, R.id.openInvoicesTotalMoney));

        // Row 1 is invoice 6101, which opens the dialog that lists its item lines.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        OpenInvoiceDetails650Dialog invoice = CustomersRun.dialog(OpenInvoiceDetails650Dialog.class);
        ListView lines = (ListView) invoice.findViewById(R.id.invoiceDetailsDialogList1);
        AppRun.waitFor("the invoice lines", () -> lines.getAdapter().getCount() == 2);
        assertEquals("6101", CustomersRun.text(invoice, R.id.invoiceDetailsNumber));
        assertEquals("Frying pan 26cm", CustomersRun.text(lines.getAdapter().getView(0, null, lines), R.id.ListItemIDetailsName));
        // Prev steps to the entry before 6101, an opening balance of 350.00. It opens in
        // OpenInvoiceDetailsDialog, not the item-lines dialog.
        invoice.findViewById(R.id.invoiceDetailsPrev).performClick();
        OpenInvoiceDetailsDialog entry = CustomersRun.dialog(OpenInvoiceDetailsDialog.class);
        AppRun.waitFor("the opening balance", () -> "Opening balance".equals(CustomersRun.text(entry, R.id.invoiceDetailsTypeName)));
        assertEquals("350.00", CustomersRun.text(entry, R.id.invoiceDetailsMoney));
        entry.dismiss();

        ((SearchView) open.findViewById(R.id.openInvoicesSearch)).setQuery("6102", true);
        // Searching by invoice number "6102" leaves one row.
        CustomersRun.rows("the invoice searched", rows, 1);
    }

    @Test
    public void priceListSortsAndIsLimitedToADepartmentGroup() {
        CustomerDetailsDialog card = card(customers(AppRun.openMain(false), "nitza"), 0, "Cafe Nitza (1002)");
        card.findViewById(R.id.price_list).performClick();
        PriceListDialog prices = CustomersRun.dialog(PriceListDialog.class);
        ListView rows = (ListView) prices.findViewById(R.id.list);
        CustomersRun.rows("the first page", rows, 20);
        // Row 0 is read through its PriceList object, not the row view, so the model's numbers
        // appear as Java prints them, e.g. 249.9 and 5.0.
        PriceList pot = (PriceList) rows.getAdapter().getItem(0);
        assertEquals("Steel pot 24cm 249.9 5.0 237.41", pot.getName() + " " + pot.getMhr() + " " + pot.getAczDis() + " " + pot.getNetto());
        // Row 19 brings in the second page: 20 rows become 28.
        rows.setSelection(19);
        CustomersRun.rows("the second page", rows, 28);
        ((Spinner) prices.findViewById(R.id.sort_by)).setSelection(1);
        // Sort option 1 starts again from one page: the count is back to 20 and row 0 becomes
        // "Aloe vera".
        AppRun.waitFor("sorted by name", () -> rows.getAdapter().getCount() == 20
                && "Aloe vera".equals(((PriceList) rows.getAdapter().getItem(0)).getName()));

        ((Spinner) prices.findViewById(R.id.limit_by)).setSelection(1);
        // Limit option 1 opens the department and group picker rather than filtering at once.
        DepartmentAndCategorySelectDialog limit = CustomersRun.dialog(DepartmentAndCategorySelectDialog.class);
        ListView departments = (ListView) limit.findViewById(R.id.department_list);
        AppRun.waitFor("the departments", () -> departments.getAdapter().getCount() == 3);
        // Department 0 must be chosen before its groups load. Group 1 of its 2 is then chosen and
        // saved.
        departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
        ListView groups = (ListView) limit.findViewById(R.id.group_list);
        AppRun.waitFor("the groups", () -> groups.getAdapter().getCount() == 2);
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        limit.findViewById(R.id.bt_save_Department_Group).performClick();
        // The limited list holds four prices, headed by "Dinner plate white".
        AppRun.waitFor("the tableware prices", () -> rows.getAdapter().getCount() == 4
                && "Dinner plate white".equals(((PriceList) rows.getAdapter().getItem(0)).getName()));
    }

    /**
     * The form's decor view is passed so the search for the field covers the whole dialog window.
     */
    private static void pick(CustomerUpdateDialog form, int field, Class<? extends android.app.Dialog> type, String name) {
        CustomersRun.pick(form.getWindow().getDecorView(), field, type, name);
    }
}
