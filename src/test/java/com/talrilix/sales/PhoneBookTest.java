/*
 * Robolectric tests of the phone book on both main screens, with a landscape tablet configuration.
 * The old screen opens it as a PhoneBookDialog from the menu, and the new screen opens it from the
 * drawer. Each test opens the list, expects the first page of 20, and then narrows the list with a
 * search query. On the old screen the test also scrolls to the end of the first page to bring in
 * the rest of the 34 seed contacts.
 */
package com.talrilix.sales;

import static com.talrilix.service.ServiceRun.dialog;
import static com.talrilix.service.ServiceRun.drawer;
import static com.talrilix.service.ServiceRun.row;
import static com.talrilix.service.ServiceRun.rows;
import static com.talrilix.service.ServiceRun.tap;
import static com.talrilix.service.ServiceRun.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.PhoneBookDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone book: 34 contacts in the seed, 12 of them suppliers; 20 a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PhoneBookTest {

    @Test
    public void phoneBookPagesAndSearchesOnTheOldScreen() {
        // The false argument selects the old main screen; the second test passes true for the new
        // one.
        Activity main = AppRun.openMain(false);
        tap(main, R.id.phonebook_item);
        PhoneBookDialog d = dialog(PhoneBookDialog.class);
        AbsListView list = d.findViewById(R.id.list_2);
        // Only the first page of 20 of the 34 contacts is expected before any scrolling.
        rows(list, 20);
        assertEquals("Avi Cohen", text(row(list, 0), R.id.table_phone_name));
        // Selecting row 19, the last row of the first page, is what the next check relies on to
        // bring the list up to all 34 rows.
        list.setSelection(19);
        rows(list, 34);
        ((SearchView) d.findViewById(R.id.dialog_search)).setQuery("supplies", true);
        // The query is submitted, and the 34 contacts narrow to the 12 suppliers.
        rows(list, 12);
        assertEquals("050-1234567", text(row(list, 0), R.id.table_phone_mobile_one));
    }

    @Test
    public void phoneBookSearchOnTheNewScreen() {
        Activity master = AppRun.openMain(true);
        drawer(master, R.string.phone_book);
        // The drawer tap attaches the phone book screen later, so the lookup returns null until it
        // is there and the test waits for it.
        AppRun.waitFor("the phone book", () -> master.findViewById(R.id.employee_list_listView) != null);
        AbsListView list = master.findViewById(R.id.employee_list_listView);
        rows(list, 20);
        ((SearchView) master.findViewById(R.id.employee_list_search)).setQuery("mizrahi", true);
        // Four contacts match the query "mizrahi".
        rows(list, 4);
    }
}
