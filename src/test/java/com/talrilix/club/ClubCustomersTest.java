/*
 * Drives the club customer screens of both main screens: listing, paging, filtering by city,
 * search text and group, adding a customer through the update dialog with its group and city
 * pickers, and editing one. Each test opens the list, waits for an expected row count and reads
 * ClubCustomer objects from the adapter to check names, cities, groups and codes. The add and edit
 * tests submit the dialog, wait for it to close, then reread the list or reopen the record to show
 * that the change was stored.
 */
package com.talrilix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.ClubCustomerGroupSelectDialog;
import com.talrilix.dialogs.ClubCustomerUpdateDialog;
import com.talrilix.dialogs.CustomerCitySelectDialog;
import com.talrilix.fragments.ClubCustomersFragment;
import com.talrilix.activities.MasterActivity;
import com.talrilix.objects.ClubCustomer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under Robolectric in the same landscape 1280 by 800 configuration as the catalog tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ClubCustomersTest {

    @Test
    public void oldScreenListsSearchesAndPagesClubCustomers() {
        // openMain(false) opens the old main screen, where the club customers entry shows the
        // list.
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.club_customers_item);
        ListView list = ClubRun.view(main, R.id.clubcustomers_list);
        ClubRun.rows("first page", list, 20);
        assertEquals("Adi Ben David", ClubRun.<ClubCustomer>item(list.getAdapter(), 0).getName());
        // Selecting row 19, the last of the first page, brings in the next page and takes the list
        // from 20 to 25 rows.
        list.setSelection(19);
        ClubRun.rows("second page", list, 25);
        // Typing haifa in the city field narrows the list to 8 rows.
        AppRun.type(main, R.id.clubcustomers_city, "haifa");
        ClubRun.rows("city filter", list, 8);
        SearchView search = ClubRun.view(main, R.id.clubcustomers_search);
        // Searching yael leaves exactly one row, Yael Biton.
        search.setQuery("yael", false);
        ClubRun.rows("search", list, 1);
        assertEquals("Yael Biton", ClubRun.<ClubCustomer>item(list.getAdapter(), 0).getName());
        // Clearing both the search and the city restores the unfiltered first page of 20.
        search.setQuery("", false);
        AppRun.type(main, R.id.clubcustomers_city, "");
        ClubRun.rows("no filter", list, 20);
        // The group spinner offers the customer groups (Type 1): no club customer is in one.
        Spinner group = ClubRun.view(main, R.id.clubcustomers_spinnerGroup);
        // Waits for the group spinner's adapter to be set before its entry 1 is read.
        AppRun.waitFor("the groups", () -> group.getAdapter() != null);
        assertEquals("(40 - Institutions)", group.getAdapter().getItem(1));
        group.setSelection(1);
        // Selecting that group empties the list.
        ClubRun.rows("group filter", list, 0);
    }

    @Test
    public void oldScreenAddsAClubCustomerWithGroupAndCityPickers() {
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.club_customers_item);
        ListView list = ClubRun.view(main, R.id.clubcustomers_list);
        ClubRun.rows("first page", list, 20);
        AppRun.click(main, R.id.toolbar_button_add);
        ClubCustomerUpdateDialog add = ClubRun.dialog(ClubCustomerUpdateDialog.class);
        ClubRun.type(add, R.id.customer_update_name, "Aaron Zohar");
        add.findViewById(R.id.customer_update_submit).performClick();
        // Name is there, but city, group and ID number are missing: the form stays open.
        ClubRun.pass(500);
        // After the pause, the dialog must still be showing.
        assertTrue(add.isShowing());
        add.findViewById(R.id.customer_update_group).performClick();
        // Group picker row 0 and city picker row 1 fill the form. The group field then reads Club
        // Gold, and the stored city is Beer Sheva.
        ClubRun.pick(ClubRun.dialog(ClubCustomerGroupSelectDialog.class), R.id.comaxCatalogBarcodeCommonList, 0);
        add.findViewById(R.id.customer_update_city).performClick();
        ClubRun.pick(ClubRun.dialog(CustomerCitySelectDialog.class), R.id.listView, 1);
        assertEquals("Club Gold", ClubRun.text(add, R.id.customer_update_group));
        // With the ID number and the code 77 filled in as well, the second submit closes the
        // dialog.
        ClubRun.type(add, R.id.ID_number, "040123456");
        ClubRun.type(add, R.id.customer_update_cod, "77");
        add.findViewById(R.id.customer_update_submit).performClick();
        AppRun.waitFor("the dialog to close", () -> !add.isShowing());
        ClubRun.rows("the list with the new customer", list, 20);
        // The new customer is first on the refreshed page, with its city, group and a code of 77
        // read back as a Long.
        ClubCustomer first = ClubRun.item(list.getAdapter(), 0);
        assertEquals("Aaron Zohar", first.getName());
        assertEquals("Beer Sheva", first.getCity());
        assertEquals("Club Gold", first.getGroupNm());
        assertEquals(Long.valueOf(77), first.getKod());
    }

    @Test
    public void oldScreenShowsAndUpdatesAClubCustomer() {
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.club_customers_item);
        ListView list = ClubRun.view(main, R.id.clubcustomers_list);
        ClubRun.rows("first page", list, 20);
        // Opens row 1 through a simulated item click.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ClubCustomerUpdateDialog edit = ClubRun.dialog(ClubCustomerUpdateDialog.class);
        // The form's fields fill only once the record loads, so the name is waited on before the
        // other fields are read.
        AppRun.waitFor("the customer's record", () -> ClubRun.text(edit, R.id.customer_update_name).equals("Avital Katz"));
        assertEquals("Haifa", ClubRun.text(edit, R.id.customer_update_city));
        assertEquals("031000001", ClubRun.text(edit, R.id.ID_number));
        // The gender spinner is expected at position 2 for this record.
        assertEquals(2, ((Spinner) edit.findViewById(R.id.user_gender_spinner)).getSelectedItemPosition());
        // Changes only the mobile number before submitting.
        ClubRun.type(edit, R.id.customer_update_mobtel, "054-1112222");
        edit.findViewById(R.id.customer_update_submit).performClick();
        AppRun.waitFor("the dialog to close", () -> !edit.isShowing());
        // Reopening row 1 shows the new mobile number, while the name and birth date are
        // unchanged.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ClubCustomerUpdateDialog again = ClubRun.dialog(ClubCustomerUpdateDialog.class);
        AppRun.waitFor("the saved record", () -> ClubRun.text(again, R.id.customer_update_mobtel).equals("054-1112222"));
        assertEquals("Avital Katz", ClubRun.text(again, R.id.customer_update_name));
        assertEquals("02/02/1971", ClubRun.text(again, R.id.user_date_of_birth));
    }

    @Test
    public void newScreenSearchesAndAddsClubCustomers() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        // Opens the club customers fragment from the new screen's drawer.
        ClubCustomersFragment club = ClubRun.drawer(master, 1, 1, ClubCustomersFragment.class);
        ListView list = ClubRun.view(club, R.id.club_customers_listview);
        ClubRun.rows("first page", list, 20);
        // Searching by a mobile number finds one customer, Carmel Shapiro.
        ClubRun.<SearchView>view(club, R.id.club_customers_searchview).setQuery("052-7000003", false);
        ClubRun.rows("search by mobile", list, 1);
        assertEquals("Carmel Shapiro", ClubRun.<ClubCustomer>item(list.getAdapter(), 0).getName());
        ClubRun.view(club, R.id.add_club_customer).performClick();
        ClubCustomerUpdateDialog add = ClubRun.dialog(ClubCustomerUpdateDialog.class);
        // Adds a customer with a name, an ID number, group row 1 and city row 3, and no code.
        ClubRun.type(add, R.id.customer_update_name, "Carmel Amit");
        ClubRun.type(add, R.id.ID_number, "040123457");
        add.findViewById(R.id.customer_update_group).performClick();
        ClubRun.pick(ClubRun.dialog(ClubCustomerGroupSelectDialog.class), R.id.comaxCatalogBarcodeCommonList, 1);
        add.findViewById(R.id.customer_update_city).performClick();
        ClubRun.pick(ClubRun.dialog(CustomerCitySelectDialog.class), R.id.listView, 3);
        add.findViewById(R.id.customer_update_submit).performClick();
        AppRun.waitFor("the dialog to close", () -> !add.isShowing());
        ClubRun.rows("the refreshed list", list, 20);
        // Searching carmel then finds both Carmels, with the new one first, stored with Haifa and
        // Club Silver.
        ClubRun.<SearchView>view(club, R.id.club_customers_searchview).setQuery("carmel", false);
        ClubRun.rows("both Carmels", list, 2);
        ClubCustomer added = ClubRun.item(list.getAdapter(), 0);
        assertEquals("Carmel Amit", added.getName());
        assertEquals("Haifa", added.getCity());
        assertEquals("Club Silver", added.getGroupNm());
    }
}
