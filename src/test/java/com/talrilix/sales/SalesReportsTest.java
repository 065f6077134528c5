/*
 * Robolectric tests of the old main screen's sales reports, each opened through openTile from menu
 * › sales and checked against branch 1's seed figures. Several reports lead to deeper dialogs: a
 * sale's details with next and previous, a day's stores, a store's figures, and a date picker. The
 * checks for other days take their expected totals from SalesFigures.day, which sums the seed's
 * sales.json for that day. Where the code sets the static current customer or overrides a stub
 * server page, the test owns that state and resets or restores it.
 */
package com.talrilix.sales;

import static com.talrilix.service.ServiceRun.dialog;
import static com.talrilix.service.ServiceRun.row;
import static com.talrilix.service.ServiceRun.rows;
import static com.talrilix.service.ServiceRun.tap;
import static com.talrilix.service.ServiceRun.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CumulativeSaleDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.TargetPerformanceDialog;
import com.talrilix.dialogs.sales.SaleByDateDialog;
import com.talrilix.dialogs.sales.SaleByStoreDetailsDialog;
import com.talrilix.dialogs.sales.SaleByStoreDialog;
import com.talrilix.dialogs.sales.SaleDetailsDialog;
import com.talrilix.dialogs.sales.SalesByAgentDialog;
import com.talrilix.dialogs.sales.SalesOnlineDialog;
import com.talrilix.objects.Customer;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Sales reports of the old main screen (menu › sales → SalesWindow tiles). Today's figures of
 * branch 1 in the seed: Main Warehouse 1545.40, Dizengoff Shop 1914.70, Ramat Gan Shop 261.90
 * (3722.00: cash 646.10, check 1134.30, card 1828.30, other 113.30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SalesReportsTest {

    /** A fresh start has no current customer (another test may have left one in the static state). */
    @Before
    public void noCurrentCustomer() {
        UniRequest.customer = null;
    }

    @Test
    public void cumulativeSalesPerStore() {
        // This opens the tile only, and the dialog's three store rows are read next.
        openTile(R.id.cumulativeSales);
        ListView list = dialog(CumulativeSaleDialog.class).findViewById(R.id.cumulative_sales_table);
        rows(list, 3);
        assertEquals("Main Warehouse", text(row(list, 0), R.id.cumulative_sale_list_item_name));
        assertEquals(Formatter.formatDecimal(1545.4), text(row(list, 0), R.id.cumulative_sale_list_item_today));
        assertEquals(Formatter.formatDecimal(1914.7), text(row(list, 1), R.id.cumulative_sale_list_item_today));
    }

    @Test
    public void cumulativeSalesOfTheCurrentCustomer() {
        // The customer is set after the main screen opens but before the report's tiles are
        // tapped, so the report is built for customer 101.
        Activity main = AppRun.openMain(false);
        UniRequest.customer = new Customer("101", "Green Grocer Ltd");
        tap(main, R.id.sales_item);
        tap(main, R.id.cumulativeSales);
        ListView list = dialog(CumulativeSaleDialog.class).findViewById(R.id.cumulative_sales_table);
        rows(list, 3);
        // The customer's figures are 646.10 at Main Warehouse and 220.10 at Dizengoff Shop.
        assertEquals(Formatter.formatDecimal(646.1), text(row(list, 0), R.id.cumulative_sale_list_item_today));
        assertEquals(Formatter.formatDecimal(220.1), text(row(list, 1), R.id.cumulative_sale_list_item_today));
        // Ramat Gan Shop has no sales for this customer, and its cell is expected empty, not 0.00.
        assertEquals("", text(row(list, 2), R.id.cumulative_sale_list_item_today));
    }

    @Test
    public void targetAgainstPerformanceAndAStoresSaleDetails() {
        openTile(R.id.targetPerformance);
        TargetPerformanceDialog d = dialog(TargetPerformanceDialog.class);
        ListView list = d.findViewById(R.id.table_2);
        rows(list, 9);
        // Row 0 has a 9000.00 target against its performance, hence the "Below target" status.
        assertEquals(Formatter.formatDecimal(9000.0), text(row(list, 0), R.id.target_performance_list_item_target));
        assertEquals("Below target", text(row(list, 0), R.id.target_performance_list_item_status));
        // In the target list, row 1 opens Main Warehouse, store 11. The old screen writes the
        // branch as "11 & Main Warehouse", with spaces.
        list.performItemClick(row(list, 1), 1, 1);
        SaleDetailsDialog details = dialog(SaleDetailsDialog.class);
        AppRun.waitFor("the sale details", () -> text(details, R.id.textViewSaleDetailsBranchName).equals("11 & Main Warehouse"));
        assertEquals(Formatter.formatDecimal(1545.4), text(details, R.id.textViewSaleDetailsMoney));
    }

    @Test
    public void onlineSalesWithASalesDetailsAndItsNextAndPrevious() {
        openTile(R.id.salesOnline);
        SalesOnlineDialog d = dialog(SalesOnlineDialog.class);
        ListView list = d.findViewById(R.id.table);
        rows(list, 3);
        // The totals field stays empty until the totals arrive, so a non-empty text marks them as
        // loaded.
        AppRun.waitFor("the totals", () -> !text(d, R.id.money).isEmpty());
        assertEquals(Formatter.formatDecimal(3722.0), text(d, R.id.money));
        // Row 1 of the online list is Main Warehouse, and Next moves from it to Ramat Gan Shop
        // (13).
        list.performItemClick(row(list, 1), 1, 1);
        SaleDetailsDialog details = dialog(SaleDetailsDialog.class);
        AppRun.waitFor("the sale details", () -> text(details, R.id.textViewSaleDetailsBranchName).equals("11 & Main Warehouse"));
        details.findViewById(R.id.buttonSaleDetailsNext).performClick();
        AppRun.waitFor("the next store", () -> text(details, R.id.textViewSaleDetailsBranchName).equals("13 & Ramat Gan Shop"));
        assertEquals(Formatter.formatDecimal(261.9), text(details, R.id.textViewSaleDetailsMoney));
        // Ramat Gan Shop is the last store, so a further Next shows the "no more" toast instead of
        // moving.
        details.findViewById(R.id.buttonSaleDetailsNext).performClick();
        assertEquals(d.getContext().getString(R.string.toast_not_more_then_item), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.buttonSaleDetailsPrev).performClick();
        // Prev goes back one store, from 13 to 11.
        AppRun.waitFor("the previous store", () -> text(details, R.id.textViewSaleDetailsBranchName).equals("11 & Main Warehouse"));
    }

    @Test
    public void salesByDateWithThePaymentSplitOpensTheDaysStores() {
        openTile(R.id.salesByData);
        SaleByDateDialog d = dialog(SaleByDateDialog.class);
        ListView list = d.findViewById(R.id.list_view);
        // This report uses Formatter.formatValue, not formatDecimal, and row 0 is today with
        // 3722.00.
        AppRun.waitFor("the day's total", () -> text(row(list, 0), R.id.total_text_view).equals(Formatter.formatValue(3722.0)));
        // The card share is 1828.30 / 3722.00, about 0.491, and the cash share below is 646.10 /
        // 3722.00, about 0.174, each passed through formatPercent into its title string.
        assertEquals(d.getContext().getString(R.string.sales_card_title, Formatter.formatPercent(1828.3 / 3722.0)),
                text(row(list, 0), R.id.card_text_view));
        assertEquals(d.getContext().getString(R.string.sales_cash_title, Formatter.formatPercent(646.1 / 3722.0)),
                text(row(list, 0), R.id.cash_view));
        // Clicking the day opens the stores dialog for that day, which the test waits on until its
        // adapter holds 4 entries.
        list.performItemClick(row(list, 0), 0, 0);
        SaleByStoreDialog stores = dialog(SaleByStoreDialog.class);
        ListView table = stores.findViewById(android.R.id.list);
        AppRun.waitFor("the stores", () -> table.getAdapter() != null && table.getAdapter().getCount() == 4);
        assertEquals(Formatter.formatValue(3722.0), text(table, R.id.textViewSalesByStoreProfitValue));
    }

    @Test
    public void salesByStoreWithAStoresDetailsNextStoreAndThePickedDate() {
        Activity main = openTile(R.id.salesByStore);
        SaleByStoreDialog d = dialog(SaleByStoreDialog.class);
        ListView table = d.findViewById(android.R.id.list);
        AppRun.waitFor("the stores", () -> table.getAdapter() != null && table.getAdapter().getCount() == 4);
        // Row 1 is Dizengoff Shop. The ids are as the layout names them: one field holds the name
        // and the other today's 1914.70.
        assertEquals("Dizengoff Shop", text(row(table, 1), R.id.textViewSalesByStoreCashPercent));
        assertEquals(Formatter.formatValue(1914.7), text(row(table, 1), R.id.textViewSalesByStoreAshraiPercent));
        // Row 2 opens the figures of Main Warehouse, whose first figure is 1545.40, and row 1 of
        // those figures shows cash 646.10.
        table.performItemClick(row(table, 2), 2, 0);
        SaleByStoreDetailsDialog details = dialog(SaleByStoreDetailsDialog.class);
        ListView figures = details.findViewById(R.id.list_view);
        AppRun.waitFor("the store's figures", () -> figures.getAdapter() != null
                && text(figures, R.id.oclock).equals(Formatter.formatValue(1545.4)));
        assertEquals(Formatter.formatValue(646.1), text(row(figures, 1), R.id.cash_text_view));
        // The figures dialog's next button moves to the next store, Ramat Gan Shop with 261.90.
        details.findViewById(R.id.prevNextNavByStoreView).findViewById(R.id.prev_next_navigation_next).performClick();
        AppRun.waitFor("the next store", () -> text(figures, R.id.oclock).equals(Formatter.formatValue(261.9)));
        // The details are closed so that the date button of the stores dialog is the one tapped
        // next.
        details.dismiss();
        // The date picker: the day before yesterday.
        d.findViewById(R.id.buttonDateTypePicker).performClick();
        // The picker fragment is found by its tag. Its view exists only after it has been shown,
        // which is why both the fragment and its view are awaited.
        AppRun.waitFor("the date picker", () -> main.getFragmentManager().findFragmentByTag("tag_custom_date_picker") != null
                && ((DialogFragment) main.getFragmentManager().findFragmentByTag("tag_custom_date_picker")).getView() != null);
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("tag_custom_date_picker");
        Calendar c = Calendar.getInstance();
        // The year, month and day all come from this one Calendar, so a roll-back across a month
        // or year stays consistent: two days back from the first of a month lands in the previous
        // month.
        c.add(Calendar.DAY_OF_MONTH, -2);
        ((NumberPicker) picker.getView().findViewById(R.id.custom_date_picker_year)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) picker.getView().findViewById(R.id.custom_date_picker_month)).setValue(c.get(Calendar.MONTH));
        ((NumberPicker) picker.getView().findViewById(R.id.custom_date_picker_day)).setValue(c.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.custom_date_picker_ok).performClick();
        // The expected total is SalesFigures.day(-2), the seed sales whose DaysAgo is 2, outside
        // store 4, rounded to cents.
        AppRun.waitFor("the day's stores", () -> table.getAdapter() != null && text(table, R.id.textViewSalesByStoreProfitValue)
                .equals(Formatter.formatValue(SalesFigures.day(-2))));
    }

    @Test
    public void salesByAgentOfTodayAndYesterday() {
        openTile(R.id.salesByAgent);
        SalesByAgentDialog d = dialog(SalesByAgentDialog.class);
        ListView list = d.findViewById(R.id.sales_by_agent_list);
        rows(list, 3);
        // Miri Golan leads today with 1780.40, which is 1780.40 / 3722.00, about 0.478, of the
        // day.
        assertEquals("Miri Golan", text(row(list, 0), R.id.sales_by_agent_row_name));
        assertEquals(Formatter.formatValue(1780.4), text(row(list, 0), R.id.sales_by_agent_row_value));
        assertEquals(Formatter.formatPercent(1780.4 / 3722.0), text(row(list, 0), R.id.sales_by_agent_row_percent));
        assertEquals(d.getContext().getString(R.string.total) + ": " + Formatter.formatValue(3722.0), text(d, R.id.sales_by_agent_total));
        // Prev of the agents' navigation steps back one day. The total line then carries
        // yesterday's figure, SalesFigures.day(-1).
        d.findViewById(R.id.sales_by_agent_navigation).findViewById(R.id.prev_next_navigation_prev).performClick();
        AppRun.waitFor("yesterday's total", () -> text(d, R.id.sales_by_agent_total)
                .equals(d.getContext().getString(R.string.total) + ": " + Formatter.formatValue(SalesFigures.day(-1))));
    }

    @Test
    public void salesByDateShowsANetworkErrorWhenTheServerDoesNotAnswer() {
        StubServer server = AppRun.server();
        // The seed's handler is saved before the page is replaced with one that answers HTTP 500.
        StubServer.Handler page = server.handler("Sales/SalesByDate.aspx", "item");
        server.on("Sales/SalesByDate.aspx", "item", r -> {
            throw new StubServer.HttpError(500);
        });
        try {
            openTile(R.id.salesByData);
            // The failed request surfaces as an ExceptionDialog with the network error title and
            // the server error message.
            ExceptionDialog error = dialog(ExceptionDialog.class);
            assertEquals(error.getContext().getString(R.string.error_network_error), text(error, R.id.titleText));
            assertEquals(error.getContext().getString(R.string.exception_error_server), text(error, R.id.MessageText));
        } finally {
            // Restoring in finally puts the seed page back even when an assertion above fails.
            server.on("Sales/SalesByDate.aspx", "item", page);
        }
    }

    /** Old screen: menu › sales, then a tile of the sales window. */
    static Activity openTile(int tile) {
        // The main activity is returned so callers can reach its fragment manager, as the date
        // picker step does.
        Activity main = AppRun.openMain(false);
        tap(main, R.id.sales_item);
        tap(main, tile);
        return main;
    }
}
