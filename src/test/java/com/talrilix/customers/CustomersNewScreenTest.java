/*
 * Robolectric tests of the same customer flows on the screen opened by AppRun.openMain(true), on a
 * 1280dp by 800dp landscape configuration. CustomersRun.newCustomers gives the customers tab's
 * list. card() clicks a row, waits until CustomerDetailsFragment is the shown fragment with the
 * expected mobile and one revenue chart, and returns that fragment's view. Command buttons on the
 * customer tab either open dialog fragments, found by tag and class, or replace the shown fragment
 * with the aging tab. The tests compare their lists, totals and charts with fixed values.
 */
package com.talrilix.customers;

import static org.junit.Assert.assertEquals;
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

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerCitySelectDialog;
import com.talrilix.dialogs.CustomerGroupSelectDialog;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.fragments.AgingDebtsFragment;
import com.talrilix.fragments.CustomerDetailsFragment;
import com.talrilix.fragments.CustomersFragment;
import com.talrilix.fragments.dialog_fragment.CardIndexFragmentDialog;
import com.talrilix.fragments.dialog_fragment.CustomerUpdateDialogFragment;
import com.talrilix.fragments.dialog_fragment.PriceListFragmentDialog;
import com.talrilix.objects.CardIndex;
import com.talrilix.objects.Customer;
import com.talrilix.objects.PriceList;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On the new screen: the customers tab of the drawer, the customer tab and its panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomersNewScreenTest {

    /** Opens row i of the customers tab: the customer's tab, once its details and revenue graph are shown. */
    private static View card(Activity master, ListView list, int i, String mobile) {
        // performItemClick needs a row view, so one is built from the adapter; the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The customer tab takes the list's place, so the shown fragment is polled until it is a
        // CustomerDetailsFragment.
        AppRun.waitFor("the customer tab", () -> CustomersRun.shown(master) instanceof CustomerDetailsFragment);
        View card = CustomersRun.shown(master).getView();
        ViewGroup graph = card.findViewById(R.id.graphLayout);
        // Mobile and chart are awaited together, so callers get a tab whose data and graph are
        // both in. An empty mobile string matches a customer with none, as in the add test.
        AppRun.waitFor("the details and graph of " + mobile, () -> mobile.equals(CustomersRun.text(card, R.id.customer_details_mobile))
                && graph.getChildCount() == 1 && graph.getChildAt(0) instanceof GraphicalView);
        return card;
    }

    private static ListView search(Activity master, ListView list, String query) {
        ((SearchView) CustomersRun.view(master, R.id.search_customers)).setQuery(query, true);
        CustomersRun.rows("the search", list, 1);
        return list;
    }

    @Test
    public void browsesSearchesFiltersAndPagesCustomers() {
        Activity master = AppRun.openMain(true);
        // Unfiltered, row 0 is Bistro Yafo.
        ListView list = CustomersRun.newCustomers(master);
        assertEquals("Bistro Yafo", ((Customer) list.getAdapter().getItem(0)).getName());
        // Selecting row 19 brings in the next page, 20 rows becoming 25.
        list.setSelection(19);
        CustomersRun.rows("second page", list, 25);
        // A city filter leaves 3 rows. Clearing it returns 20 rows, not 25, so a filter change
        // reloads from the first page.
        AppRun.type(master, R.id.search_city, "haifa");
        CustomersRun.rows("city filter", list, 3);
        AppRun.type(master, R.id.search_city, "");
        CustomersRun.rows("city cleared", list, 20);
        Spinner group = CustomersRun.view(master, R.id.transaction_type);
        // The group spinner fills after the list; its 5 entries are awaited before one is picked.
        // Entry 2 leaves 6 rows and entry 0 restores the first 20.
        AppRun.waitFor("the groups", () -> group.getAdapter() != null && group.getAdapter().getCount() == 5);
        group.setSelection(2);
        CustomersRun.rows("group filter", list, 6);
        group.setSelection(0);
        CustomersRun.rows("all groups", list, 20);
        search(master, list, "tamar");
        assertEquals("Tamar Garden Center", ((Customer) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void customerTabShowsDetailsAndGraphsAndWalksToOtherCustomers() {
        Activity master = AppRun.openMain(true);
        // Row 6 is recognised by mobile 050-1200000, the same customer as row 6 of the old
        // screen's list.
        View card = card(master, CustomersRun.newCustomers(master), 6, "050-1200000");
        assertEquals("03-5500000 Herzl 1,Tel Aviv Retail", CustomersRun.text(card, R.id.customer_details_phone) + " "
                + CustomersRun.text(card, R.id.customer_details_address) + " " + CustomersRun.text(card, R.id.customer_details_group));
        ViewGroup graph = card.findViewById(R.id.graphLayout);
        // The payments tab changes the title; graph_line must then still leave a chart as the
        // first child.
        card.findViewById(R.id.custdet_paytab_payments).performClick();
        assertEquals("Payments", CustomersRun.text(card, R.id.graph_title));
        card.findViewById(R.id.graph_line).performClick();
        assertTrue(graph.getChildAt(0) instanceof GraphicalView);

        // The current chart is kept so the wait below can tell a redrawn chart from the old one;
        // the address alone could match before the graph changes.
        View firstGraph = graph.getChildAt(0);
        card.findViewById(R.id.next).performClick();
        AppRun.waitFor("the next customer", () -> "Herzl 9,Tel Aviv".equals(CustomersRun.text(card, R.id.customer_details_address))
                && graph.getChildAt(0) != firstGraph);
        View nextGraph = graph.getChildAt(0);
        // Prev returns to the first customer and again needs a new chart instance.
        card.findViewById(R.id.prev).performClick();
        AppRun.waitFor("back to the first", () -> "Herzl 1,Tel Aviv".equals(CustomersRun.text(card, R.id.customer_details_address))
                && graph.getChildAt(0) != nextGraph);
        // Back leaves the customer tab for the customers tab, whose list is looked up again and
        // must show 20 rows.
        master.onBackPressed();
        AppRun.waitFor("the customers tab again", () -> CustomersRun.shown(master) instanceof CustomersFragment);
        ListView list = CustomersRun.view(master, R.id.list_customers);
        CustomersRun.rows("the customers again", list, 20);
        // Row 0 here has mobile 050-1200039; prev from it gives this screen's own toast text.
        View first = card(master, list, 0, "050-1200039");
        first.findViewById(R.id.prev).performClick();
        assertEquals("There is no previous item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsACustomerOnceNameCityAndGroupAreGiven() {
        Activity master = AppRun.openMain(true);
        ListView list = CustomersRun.newCustomers(master);
        // The floating options button opens the add form as the dialog fragment tagged
        // customerUpdateDialogFragment.
        CustomersRun.view(master, R.id.options_fab).performClick();
        CustomerUpdateDialogFragment form = CustomersRun.dialogFragment(master, "customerUpdateDialogFragment", CustomerUpdateDialogFragment.class);
        View fields = form.getView();
        // Done on the empty form marks name, city and group with the edit_box_error background.
        fields.findViewById(R.id.done_btn).performClick();
        for (int field : new int[]{R.id.name, R.id.city, R.id.group}) {
            assertEquals(R.drawable.edit_box_error, shadowOf(fields.findViewById(field).getBackground()).getCreatedFromResId());
        }
        ((EditText) fields.findViewById(R.id.name)).setText("Noa Deli");
        CustomersRun.pick(fields, R.id.group, CustomerGroupSelectDialog.class, "Wholesale");
        CustomersRun.pick(fields, R.id.city, CustomerCitySelectDialog.class, "Ashdod");
        fields.findViewById(R.id.done_btn).performClick();
        // getDialog() may be null once the fragment is gone, so either case counts as closed.
        AppRun.waitFor("the form to close", () -> form.getDialog() == null || !form.getDialog().isShowing());
        // The reloaded 20 rows are awaited before searching, so the reload cannot overwrite the
        // search.
        CustomersRun.rows("the reloaded list", list, 20);
        // The new customer has no mobile, so card() waits on an empty string.
        View card = card(master, search(master, list, "noa"), 0, "");
        assertEquals("Ashdod Wholesale", CustomersRun.text(card, R.id.customer_details_address) + " " + CustomersRun.text(card, R.id.customer_details_group));
    }

    @Test
    public void updatesTheCustomerFromItsTab() {
        Activity master = AppRun.openMain(true);
        View card = card(master, CustomersRun.newCustomers(master), 6, "050-1200000");
        // command_panel_row_3_1 opens the update form for this customer, prefilled with its
        // mobile.
        card.findViewById(R.id.command_panel_row_3_1).performClick();
        CustomerUpdateDialogFragment form = CustomersRun.dialogFragment(master, "customerUpdateDialogFragment", CustomerUpdateDialogFragment.class);
        EditText mobile = form.getView().findViewById(R.id.mobile);
        assertEquals("050-1200000", mobile.getText().toString());
        mobile.setText("054-9999999");
        form.getView().findViewById(R.id.done_btn).performClick();
        AppRun.waitFor("the form to close", () -> form.getDialog() == null || !form.getDialog().isShowing());
        // The tab shows what the server keeps once it loads the customer again.
        card.findViewById(R.id.next).performClick();
        // Herzl 9,Tel Aviv confirms the tab moved to the next customer before going back.
        AppRun.waitFor("the next customer", () -> "Herzl 9,Tel Aviv".equals(CustomersRun.text(card, R.id.customer_details_address)));
        card.findViewById(R.id.prev).performClick();
        AppRun.waitFor("the changed mobile", () -> "054-9999999".equals(CustomersRun.text(card, R.id.customer_details_mobile)));
    }

    @Test
    public void cardIndexPagesTheLedger() {
        Activity master = AppRun.openMain(true);
        View card = card(master, CustomersRun.newCustomers(master), 6, "050-1200000");
        // command_panel_row_1_4 opens the ledger as the cardIndexFragmentDialog fragment.
        card.findViewById(R.id.command_panel_row_1_4).performClick();
        CardIndexFragmentDialog index = CustomersRun.dialogFragment(master, "cardIndexFragmentDialog", CardIndexFragmentDialog.class);
        ListView rows = index.getView().findViewById(R.id.orders_list_lv);
        CustomersRun.rows("the first page", rows, 20);
        // Row 19 is the first page's last; selecting it brings in 17 more rows.
        rows.setSelection(19);
        CustomersRun.rows("the second page", rows, 37);
        // The second page's running balance goes on from the first page's last row.
        CardIndex last = (CardIndex) rows.getAdapter().getItem(19), next = (CardIndex) rows.getAdapter().getItem(20);
        // A row with getHorz() of 2 lowers the balance by its money and any other value raises it.
        // E.g. a last balance of 100.00 and next money of 30.00 with horz 2 must give 70.00,
        // within 0.001.
        assertEquals(last.getBalance() + (next.getHorz() == 2 ? -next.getMoney() : next.getMoney()), next.getBalance(), 0.001);
        // Unlike the old screen, the total balance is polled.
        AppRun.waitFor("the balance", () -> "3602.70".equals(CustomersRun.text(index.getView(), R.id.total_balance_tv)));
    }

    @Test
    public void agingDebtsTabByDateAndByValue() {
        Activity master = AppRun.openMain(true);
        View card = card(master, CustomersRun.newCustomers(master), 6, "050-1200000");
        // command_panel_row_0_4 swaps the tab for AgingDebtsFragment rather than opening a dialog.
        card.findViewById(R.id.command_panel_row_0_4).performClick();
        AppRun.waitFor("the aging tab", () -> CustomersRun.shown(master) instanceof AgingDebtsFragment);
        View aging = CustomersRun.shown(master).getView();
        TableLayout table = aging.findViewById(R.id.table);
        // 15 rows with the totals in row 14, as on the old screen.
        AppRun.waitFor("the aging by date", () -> table.getChildCount() == 15);
        TableRow total = (TableRow) table.getChildAt(14);
        assertEquals("Total 1,623", CustomersRun.rowText(total.getChildAt(0)) + " " + CustomersRun.rowText(total.getChildAt(1)));
        ViewGroup graph = aging.findViewById(R.id.image_container);
        assertTrue(graph.getChildAt(0) instanceof GraphicalView);
        // order_by_value switches to value date; row 2's second cell becomes 300.
        aging.findViewById(R.id.order_by_value).performClick();
        AppRun.waitFor("the aging by value date", () -> table.getChildCount() == 15
                && "300".equals(CustomersRun.rowText(((TableRow) table.getChildAt(2)).getChildAt(1))));
    }

    @Test
    public void priceListSortsAndIsLimitedToADepartmentGroup() {
        Activity master = AppRun.openMain(true);
        ListView list = CustomersRun.newCustomers(master);
        // Row 0 of the "nitza" search must carry mobile 050-1200013.
        View card = card(master, search(master, list, "nitza"), 0, "050-1200013");
        // command_panel_row_2_3 opens the price list as the priceListFragmentDialog fragment.
        card.findViewById(R.id.command_panel_row_2_3).performClick();
        PriceListFragmentDialog prices = CustomersRun.dialogFragment(master, "priceListFragmentDialog", PriceListFragmentDialog.class);
        ListView rows = prices.getView().findViewById(R.id.brochure_list);
        CustomersRun.rows("the first page", rows, 20);
        assertEquals("Steel pot 24cm", ((PriceList) rows.getAdapter().getItem(0)).getName());
        ((Spinner) prices.getView().findViewById(R.id.sort_by)).setSelection(1);
        // Sort option 1 starts again from a 20-row page with "Aloe vera" first.
        AppRun.waitFor("sorted by name", () -> rows.getAdapter().getCount() == 20
                && "Aloe vera".equals(((PriceList) rows.getAdapter().getItem(0)).getName()));
        ((Spinner) prices.getView().findViewById(R.id.limit_by)).setSelection(1);
        // The department picker is a plain Dialog, found by class as on the old screen.
        DepartmentAndCategorySelectDialog limit = CustomersRun.dialog(DepartmentAndCategorySelectDialog.class);
        ListView departments = (ListView) limit.findViewById(R.id.department_list);
        AppRun.waitFor("the departments", () -> departments.getAdapter().getCount() == 3);
        // Department 0 is chosen first so its two groups load; group 1 is then chosen and saved.
        departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
        ListView groups = (ListView) limit.findViewById(R.id.group_list);
        AppRun.waitFor("the groups", () -> groups.getAdapter().getCount() == 2);
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        limit.findViewById(R.id.bt_save_Department_Group).performClick();
        // The limit leaves four prices, headed by "Dinner plate white".
        AppRun.waitFor("the tableware prices", () -> rows.getAdapter().getCount() == 4
                && "Dinner plate white".equals(((PriceList) rows.getAdapter().getItem(0)).getName()));
    }
}
