/*
 * Drives the marketing-customers screens end to end under Robolectric, on both the older UI of
 * lists and dialogs opened from the main menu (openMain(false)) and the newer MasterActivity whose
 * drawer swaps fragments into frameContainer (openMain(true)). Each test starts from
 * ClubRun.openMain, which first clears the static customer fields in UniRequest. It then walks a
 * path of list, search, the customer's file, filters and forms. Loads and debounced searches
 * finish later on the main looper, so every check waits on an adapter count or a shown dialog
 * rather than reading state right after a click. The counts, names and remarks asserted are fixed
 * expectations of the data these screens load, so a change in that data moves these numbers.
 */
package com.talrilix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.ClubCustomerGroupSelectDialog;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.CustomerCitySelectDialog;
import com.talrilix.dialogs.CustomerUpdateDialog;
import com.talrilix.dialogs.MarketingCustomersDetailDialog;
import com.talrilix.dialogs.MeetingDetailsDialog;
import com.talrilix.fragments.MarketingCustomersDetailFragment;
import com.talrilix.fragments.MarketingCustomersFragment;
import com.talrilix.fragments.dialog_fragment.BusinessOpportunitiesDialogFragment;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Meeting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs every test in a simulated 1280x800 dp landscape configuration, so resources and layouts
 * resolve for that size and orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MarketingTest {

    /**
     * Old screen: the first page shows 20 customers, a search for "katz" narrows it to one, and
     * tapping that row opens the customer's file with its two meetings.
     */
    @Test
    public void oldScreenListsMarketingCustomersAndOpensTheirFile() {
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.main_menu_customers_marketing);
        ListView list = ClubRun.view(main, R.id.customers_list);
        // rows first advances the clock 2.1 s past any debounce, then polls until the adapter
        // reports exactly 20 rows.
        ClubRun.rows("first page", list, 20);
        // Passing false sets the query without submitting it, so only the screen's text listener
        // reacts, and the next rows call gives its delayed search time to run.
        ClubRun.<SearchView>view(main, R.id.customers_search).setQuery("katz", false);
        ClubRun.rows("search", list, 1);
        // item casts the adapter's entry to ClubCustomer without a check, so a list holding
        // another type fails here with a ClassCastException.
        assertEquals("Avital Katz", ClubRun.<ClubCustomer>item(list.getAdapter(), 0).getName());
        // The row view is built straight from the adapter, so the click does not depend on the
        // ListView having laid out any children; position and id are both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // dialog polls until a MarketingCustomersDetailDialog is showing and returns the most
        // recently shown one, skipping any loading dialogs that were shown and have closed.
        MarketingCustomersDetailDialog file = ClubRun.dialog(MarketingCustomersDetailDialog.class);
        ListView meetings = file.findViewById(R.id.marketing_customers_list);
        ClubRun.rows("the customer's meetings", meetings, 2);
        assertEquals("Send the catalog", ClubRun.<Meeting>item(meetings.getAdapter(), 0).getRemark());
    }

    /**
     * Old screen file: filters the first customer's meetings by remark, then narrows the
     * business-opportunities tab by opening date, description and status, checking the count after
     * each step (3, 2, 1, 0).
     */
    @Test
    public void oldScreenFileFiltersMeetingsAndOpportunities() {
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.main_menu_customers_marketing);
        ListView list = ClubRun.view(main, R.id.customers_list);
        ClubRun.rows("first page", list, 20);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MarketingCustomersDetailDialog file = ClubRun.dialog(MarketingCustomersDetailDialog.class);
        ListView meetings = file.findViewById(R.id.marketing_customers_list);
        ClubRun.rows("the customer's meetings", meetings, 3);
        ((SearchView) file.findViewById(R.id.dialog_customer_search_query)).setQuery("follow", false);
        ClubRun.rows("meetings by remark", meetings, 1);
        assertEquals("Price follow-up", ClubRun.<Meeting>item(meetings.getAdapter(), 0).getRemark());
        // The tab switch happens inside the same dialog; the opportunities are held in a
        // RecyclerView, so their count is read from its adapter without any layout.
        file.findViewById(R.id.dialog_tab_business_opportunities).performClick();
        RecyclerView opportunities = file.findViewById(R.id.marketing_customers_recycler);
        AppRun.waitFor("the opportunities", () -> opportunities.getAdapter().getItemCount() == 3);
        file.findViewById(R.id.dialog_customer_limit_date_business).performClick();
        // pickDate takes a 1-based month and hands month - 1 to updateDate, so 3 means March; that
        // limit drops one of the three opportunities.
        ClubRun.pickDate(2025, 3, 10);
        AppRun.waitFor("opportunities opened 10/03/2025", () -> opportunities.getAdapter().getItemCount() == 2);
        ((SearchView) file.findViewById(R.id.dialog_customer_search_query_business_opportunities)).setQuery("chairs", false);
        // Moves the main looper's clock on by 900 ms so the description search's delayed post runs
        // before the count is polled.
        ClubRun.pass(900);
        AppRun.waitFor("opportunities by description", () -> opportunities.getAdapter().getItemCount() == 1);
        Spinner status = file.findViewById(R.id.customer_details_dialog_customer_status);
        // Position 1 of the status spinner, combined with the description filter still in force,
        // leaves no opportunity.
        status.setSelection(1);
        AppRun.waitFor("open opportunities with that description", () -> opportunities.getAdapter().getItemCount() == 0);
        // The list is empty from the moment the filter clears it: wait until its load has ended too,
        // so that its answer does not reach the next test, whose app has no screen yet.
        AppRun.waitFor("the load to end", () -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /**
     * Old screen: adds a customer through CustomerUpdateDialog, goes straight on to a meeting for
     * them, saves it, then finds the customer by search and checks that the meeting's fields were
     * stored.
     */
    @Test
    public void oldScreenAddsAMarketingCustomerAndGoesOnToAMeeting() {
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.main_menu_customers_marketing);
        ListView list = ClubRun.view(main, R.id.customers_list);
        ClubRun.rows("first page", list, 20);
        AppRun.click(main, R.id.button_main_add);
        CustomerUpdateDialog add = ClubRun.dialog(CustomerUpdateDialog.class);
        ClubRun.type(add, R.id.name, "Gil Marom");
        ClubRun.type(add, R.id.mobile, "050-9990000");
        add.findViewById(R.id.group).performClick();
        // pick waits for the group list to load, taps its first row and waits for the picker to
        // close, so the chosen group is set on the form before the next field is touched.
        ClubRun.pick(ClubRun.dialog(ClubCustomerGroupSelectDialog.class), R.id.comaxCatalogBarcodeCommonList, 0);
        add.findViewById(R.id.city).performClick();
        ClubRun.pick(ClubRun.dialog(CustomerCitySelectDialog.class), R.id.listView, 0);
        // This button closes the customer form and opens the meeting form, which the next two
        // assertions confirm, with the meeting checkbox already ticked.
        add.findViewById(R.id.proceed_to_meeting).performClick();
        MeetingDetailsDialog meeting = ClubRun.dialog(MeetingDetailsDialog.class);
        assertFalse(add.isShowing());
        assertTrue(((CheckBox) meeting.findViewById(R.id.meeting_cb)).isChecked());
        meeting.findViewById(R.id.meeting_date).performClick();
        // The picked date is stored as day/month/year, so 2025-06-01 is read back below as
        // "01/06/2025".
        ClubRun.pickDate(2025, 6, 1);
        meeting.findViewById(R.id.meeting_follow_up_at).performClick();
        ClubRun.pickDate(2025, 6, 8);
        meeting.findViewById(R.id.meeting_hours).performClick();
        // Hour 9 and minute 5 are stored zero-padded as "09:05".
        ClubRun.pickTime(9, 5);
        ClubRun.type(meeting, R.id.meeting_remark, "Welcome call");
        meeting.findViewById(R.id.update_meeting_btn).performClick();
        assertFalse(meeting.isShowing());
        // After the save the list reloads its first page, which still holds 20 rows.
        ClubRun.rows("the refreshed list", list, 20);
        ClubRun.<SearchView>view(main, R.id.customers_search).setQuery("marom", false);
        // Exactly one row matching "marom" shows that the new customer was saved.
        ClubRun.rows("the new customer", list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MarketingCustomersDetailDialog file = ClubRun.dialog(MarketingCustomersDetailDialog.class);
        ListView meetings = file.findViewById(R.id.marketing_customers_list);
        ClubRun.rows("the new customer's meeting", meetings, 1);
        Meeting m = ClubRun.item(meetings.getAdapter(), 0);
        assertEquals("Welcome call", m.getRemark());
        assertEquals("01/06/2025", m.getDate());
        assertEquals("08/06/2025", m.getFollow_up_at());
        assertEquals("09:05", m.getHour());
    }

    /**
     * New screen: opens the marketing customers tab from the drawer, searches for one customer,
     * opens their file tab and narrows the meetings by remark and then by date, before switching
     * to the opportunities.
     */
    @Test
    public void newScreenListsMarketingCustomersAndTheirFile() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        // drawer opens module group 1 and taps its child 2 (both zero-based), then waits until
        // frameContainer holds a MarketingCustomersFragment whose view exists.
        MarketingCustomersFragment customers = ClubRun.drawer(master, 1, 2, MarketingCustomersFragment.class);
        ListView list = ClubRun.view(customers, R.id.customers_list_view);
        ClubRun.rows("first page", list, 20);
        ClubRun.<SearchView>view(customers, R.id.search_text_et).setQuery("adi", false);
        ClubRun.rows("search", list, 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tapping a row swaps frameContainer's fragment for the customer's file.
        AppRun.waitFor("the customer's file", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof MarketingCustomersDetailFragment);
        Fragment file = master.getFragmentManager().findFragmentById(R.id.frameContainer);
        ListView meetings = ClubRun.view(file, R.id.meetings_list_view);
        ClubRun.rows("the customer's meetings", meetings, 3);
        ClubRun.<SearchView>view(file, R.id.search_by_title).setQuery("kitchen", false);
        ClubRun.rows("meetings by remark", meetings, 1);
        file.getView().findViewById(R.id.date_limit_btn).performClick();
        // The date limit of 5 Feb 2025, combined with the remark filter, leaves no meeting;
        // rows(…, 0) still waits for the adapter to exist.
        ClubRun.pickDate(2025, 2, 5);
        ClubRun.rows("meetings by remark and date", meetings, 0);
        // Tapping this table row shows the customer's opportunities; there are three of them.
        ClubRun.view(file, R.id.tableRow_current_opportunities).performClick();
        RecyclerView opportunities = ClubRun.view(file, R.id.mall_categories_list);
        AppRun.waitFor("the opportunities", () -> opportunities.getAdapter().getItemCount() == 3);
    }

    /**
     * New screen: on the second customer's file, checks that an empty opportunity form is refused,
     * then creates an opportunity, edits its description and reopens it to read the saved value.
     */
    @Test
    public void newScreenCreatesAndUpdatesABusinessOpportunity() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        MarketingCustomersFragment customers = ClubRun.drawer(master, 1, 2, MarketingCustomersFragment.class);
        ListView list = ClubRun.view(customers, R.id.customers_list_view);
        ClubRun.rows("first page", list, 20);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppRun.waitFor("the customer's file", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof MarketingCustomersDetailFragment);
        Fragment file = master.getFragmentManager().findFragmentById(R.id.frameContainer);
        ClubRun.view(file, R.id.tableRow_current_opportunities).performClick();
        RecyclerView opportunities = ClubRun.view(file, R.id.mall_categories_list);
        // This customer starts with a single opportunity.
        AppRun.waitFor("the opportunity", () -> opportunities.getAdapter().getItemCount() == 1);
        ClubRun.view(file, R.id.add_btn).performClick();
        // The form is a dialog fragment found by its tag; shownFragment polls until it is added
        // and its view exists.
        BusinessOpportunitiesDialogFragment create = ClubRun.shownFragment(master, "businessOpportunitiesDialogFragment", BusinessOpportunitiesDialogFragment.class);
        // The new form comes already filled with the customer's name and the worker's name.
        assertEquals("Avital Katz", ((TextView) create.getView().findViewById(R.id.customer_tv)).getText().toString());
        assertEquals("Dana Levi", ((TextView) create.getView().findViewById(R.id.worker_tv)).getText().toString());
        // Pressing done with no description or amount is refused: after 500 ms of clock the form
        // is still added.
        create.getView().findViewById(R.id.done_btn).performClick();
        ClubRun.pass(500);
        assertTrue(create.isAdded());
        ((EditText) create.getView().findViewById(R.id.order_details_et)).setText("Honeymoon trip");
        ((EditText) create.getView().findViewById(R.id.amount_et)).setText("9000");
        create.getView().findViewById(R.id.done_btn).performClick();
        // A successful save shows a ComaxAlertDialog, which must be dismissed with its OK button
        // before the list can be checked.
        ComaxAlertDialog ok = ClubRun.shownFragment(master, "ComaxAlertDialog", ComaxAlertDialog.class);
        ok.getView().findViewById(R.id.btn_alert_ok).performClick();
        // The count going from 1 to 2 shows the new opportunity was added at position 1.
        AppRun.waitFor("the new opportunity", () -> opportunities.getAdapter().getItemCount() == 2);
        // tapRow measures and lays the RecyclerView out at 1000x1000 px on each poll, until a view
        // holder exists for position 1, and then clicks it.
        ClubRun.tapRow(opportunities, 1);
        BusinessOpportunitiesDialogFragment edit = ClubRun.shownFragment(master, "businessOpportunitiesDialogFragment", BusinessOpportunitiesDialogFragment.class);
        AppRun.waitFor("the edit form", () -> edit != create);
        EditText description = edit.getView().findViewById(R.id.order_details_et);
        assertEquals("Honeymoon trip", description.getText().toString());
        description.setText("Honeymoon trip to Crete");
        edit.getView().findViewById(R.id.done_btn).performClick();
        ClubRun.shownFragment(master, "ComaxAlertDialog", ComaxAlertDialog.class).getView().findViewById(R.id.btn_alert_ok).performClick();
        // The count staying at 2 shows that the save updated the opportunity rather than adding
        // another one.
        AppRun.waitFor("the updated opportunity", () -> opportunities.getAdapter().getItemCount() == 2);
        ClubRun.tapRow(opportunities, 1);
        // The fragment is looked up by tag again on each poll, so the check reads whichever form
        // instance is showing now.
        AppRun.waitFor("the saved description", () -> {
            Fragment f = master.getFragmentManager().findFragmentByTag("businessOpportunitiesDialogFragment");
            return f != null && f.getView() != null && ((EditText) f.getView().findViewById(R.id.order_details_et)).getText().toString().equals("Honeymoon trip to Crete");
        });
    }
}
