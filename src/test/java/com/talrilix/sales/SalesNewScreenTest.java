/*
 * Robolectric tests of the sales reports reached from the drawer of the new main screen. Each test
 * clears the static current customer, opens a report with open and checks its rows against branch
 * 1's seed figures for today. The target and online reports then click a row and read the sale
 * details through saleDetails. Those details appear in the activity's own views, not in a dialog,
 * and show the branch as "code&name" with the money formatted by String.format("%.2f").
 */
package com.talrilix.sales;

import static com.talrilix.service.ServiceRun.drawer;
import static com.talrilix.service.ServiceRun.row;
import static com.talrilix.service.ServiceRun.rows;
import static com.talrilix.service.ServiceRun.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sales reports of the new main screen (drawer › marketing): cumulative, target, online sales and a sale's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SalesNewScreenTest {

    @Before
    public void noCurrentCustomer() {
        // With a current customer set, the cumulative report shows only that customer's figures.
        // SalesReportsTest shows this with 646.10 instead of 1545.40, so it is cleared for the
        // whole-branch numbers below.
        UniRequest.customer = null;
    }

    @Test
    public void monthlySalesPerStore() {
        ListView list = open(R.string.function_marketing_monthly_Sales, R.id.cumulative_sales_table);
        // There are three stores in branch 1, and row 2 is Ramat Gan Shop with today's 261.90.
        rows(list, 3);
        assertEquals("Ramat Gan Shop", text(row(list, 2), R.id.cumulative_sale_list_item_name));
        assertEquals(Formatter.formatDecimal(261.9), text(row(list, 2), R.id.cumulative_sale_list_item_today));
    }

    @Test
    public void targetAgainstPerformanceOpensTheStoresSaleDetails() {
        ListView list = open(R.string.achievements_compared_to_target, R.id.table);
        rows(list, 9);
        // Clicking row 2 of the target report opens Ramat Gan Shop, store 13.
        list.performItemClick(row(list, 2), 2, 2);
        View details = saleDetails(list);
        // The details fill in after the screen appears, so the test waits for the branch text
        // before reading the money.
        AppRun.waitFor("the sale details", () -> text(details, R.id.sale_details_branch).equals("13&Ramat Gan Shop"));
        assertEquals(String.format("%.2f", 261.9), text(details, R.id.sale_details_money));
    }

    @Test
    public void onlineSalesWithTotalsAndASalesDetails() {
        ListView list = open(R.string.function_marketing_sales_online, R.id.lv_orders_online_rows);
        rows(list, 3);
        Activity master = (Activity) list.getContext();
        // The online total is the sum of the three stores: 1545.40 + 1914.70 + 261.90 = 3722.00.
        AppRun.waitFor("the totals", () -> text(master.findViewById(android.R.id.content), R.id.tv_orders_online_count_money)
                .equals(String.format("%.2f", 3722.0)));
        // Row 0 of the online list is Dizengoff Shop, store 12, so its order differs from the
        // cumulative report's.
        list.performItemClick(row(list, 0), 0, 0);
        View details = saleDetails(list);
        AppRun.waitFor("the sale details", () -> text(details, R.id.sale_details_branch).equals("12&Dizengoff Shop"));
        assertEquals(String.format("%.2f", 1914.7), text(details, R.id.sale_details_money));
    }

    /** Drawer entry, then the list of the screen it opened. */
    static ListView open(int entry, int listId) {
        // The new main screen is opened on each call, so every test starts from a fresh activity.
        Activity master = AppRun.openMain(true);
        drawer(master, entry);
        // The drawer entry's screen is attached after the tap, so the list id resolves only once
        // the screen is there.
        AppRun.waitFor("the screen", () -> master.findViewById(listId) != null);
        return master.findViewById(listId);
    }

    /**
     * This waits for the details' branch field and returns the activity's content root, and
     * callers look up the detail fields by id inside it.
     */
    static View saleDetails(ListView list) {
        Activity master = (Activity) list.getContext();
        AppRun.waitFor("the sale details screen", () -> master.findViewById(R.id.sale_details_branch) != null);
        return master.findViewById(android.R.id.content);
    }
}
