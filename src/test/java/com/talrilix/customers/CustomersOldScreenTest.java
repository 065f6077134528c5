/*
 * Drives the old main screen's customers window on a landscape tablet-sized configuration. It
 * checks paging, the city, group and text filters, and the last-customers spinner, then searches
 * after the login value has been cleared. Each step acts on a view through AppRun or CustomersRun
 * and then calls CustomersRun.rows. That call lets the debounce pass and waits until the list
 * adapter holds an exact row count, so every count asserted here depends on the seed data the app
 * is served.
 */
package com.talrilix.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.activities.LoginActivity;
import com.talrilix.objects.Customer;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** On the old screen: the customers window of the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomersOldScreenTest {

    @Test
    public void browsesSearchesFiltersAndPagesCustomers() {
        // The false flag opens the old screen; DocRun.openAs uses the same flag to choose
        // MainActivity over MasterActivity.
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.customers_item);
        ListView list = CustomersRun.view(main, R.id.customers_list);
        CustomersRun.rows("first page", list, 20);
        assertEquals("Bistro Yafo", ((Customer) list.getAdapter().getItem(0)).getName());
        // Selecting row 19, the last row of the first page, makes the list load more rows; a total
        // of 25 means the next page adds 5.
        list.setSelection(19);
        CustomersRun.rows("second page", list, 25);

        AppRun.type(main, R.id.customers_city, "haifa");
        CustomersRun.rows("city filter", list, 3);
        // Clearing the city reloads from the first page, so the count falls back to 20 rather than
        // the 25 reached by paging.
        AppRun.type(main, R.id.customers_city, "");
        CustomersRun.rows("city cleared", list, 20);
        Spinner group = CustomersRun.view(main, R.id.customers_group_spinner);
        // The group spinner fills asynchronously, so the test waits for all 5 entries before
        // reading index 2.
        AppRun.waitFor("the groups", () -> group.getAdapter() != null && group.getAdapter().getCount() == 5);
        assertEquals("(20 - Restaurants)", group.getAdapter().getItem(2));
        group.setSelection(2);
        CustomersRun.rows("group filter", list, 6);
        // Index 0 removes the group filter, which again leaves one page of 20 rows.
        group.setSelection(0);
        CustomersRun.rows("group cleared", list, 20);
        SearchView search = CustomersRun.view(main, R.id.customers_search);
        search.setQuery("tamar", true);
        CustomersRun.rows("search", list, 1);
        assertEquals("Tamar Garden Center", ((Customer) list.getAdapter().getItem(0)).getName());

        // A customer opened from the list is offered again in the last-customers spinner.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The card has to be dismissed before the spinner is read, because opening the card is
        // what adds the customer to the spinner.
        CustomersRun.dialog(CustomerDetailsDialog.class).dismiss();
        Spinner last = CustomersRun.view(main, R.id.customers_last_spinner);
        // The spinner holds two entries, with the opened customer at index 1.
        assertEquals(2, last.getAdapter().getCount());
        assertEquals("Tamar Garden Center", last.getAdapter().getItem(1));
        last.setSelection(1);
        CustomerDetailsDialog card = CustomersRun.dialog(CustomerDetailsDialog.class);
        // startsWith is used because the title may carry more than the name.
        AppRun.waitFor("the card", () -> CustomersRun.text(card, R.id.slide_menu_title).startsWith("Tamar Garden Center"));
        assertTrue(card.isShowing());
    }

    @Test
    public void searchingWithoutALoginSendsToTheLoginScreen() {
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.customers_item);
        // Clearing UniRequest.LkC makes the next search show the login toast and move to
        // LoginActivity instead of listing rows.
        UniRequest.LkC = "";
        ((SearchView) CustomersRun.view(main, R.id.customers_search)).setQuery("tamar", true);
        assertEquals("Please log in to the application first", ShadowToast.getTextOfLatestToast());
        AppRun.next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }
}
