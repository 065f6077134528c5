/*
 * Exercises meetings on both UIs: the list of all meetings (a dialog on the old screen,
 * MeetingsAllFragment on the new one), a single customer's meetings reached from their card, and
 * the add and edit forms for each. Forms are filled through ClubRun's date and time pickers,
 * spinners and text fields and are then saved; the tests check both that an incomplete form stays
 * open and that saved values come back, formatted, in the reloaded list. The private helpers back
 * and details wait on MasterActivity's frameContainer to hold the expected fragment with its view,
 * because opening and saving swap those fragments after the click. The last test reads the error
 * text shown when a meeting without a customer is saved.
 */
package com.talrilix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.CustomerSelectInSalesDialog;
import com.talrilix.dialogs.MeetingDetailsDialog;
import com.talrilix.dialogs.MeetingsDialog;
import com.talrilix.fragments.CustomerDetailsFragment;
import com.talrilix.fragments.CustomersFragment;
import com.talrilix.fragments.MeetingsFragment;
import com.talrilix.fragments.dialog_fragment.MeetingDetailsFragmentDialog;
import com.talrilix.objects.Meeting;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.MeetingsAllDialog;
import com.talrilix.fragments.Meeting2DetailsFragment;
import com.talrilix.fragments.MeetingsAllFragment;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs every test in the same simulated 1280x800 dp landscape configuration as the marketing
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MeetingsTest {

    /**
     * Old screen: lists all nine meetings, narrows them to two by the remark "price", then to one
     * by the date 18 March 2025, and checks that meeting's customer code and place.
     */
    @Test
    public void oldScreenListsAllMeetingsWithRemarkAndDateFilters() {
        Activity main = ClubRun.openMain(false);
        // The all-meetings dialog is reached through the sales menu and its relevantMeeting entry.
        AppRun.click(main, R.id.sales_item);
        AppRun.click(main, R.id.relevantMeeting);
        MeetingsAllDialog all = ClubRun.dialog(MeetingsAllDialog.class);
        ListView list = all.findViewById(R.id.list);
        ClubRun.rows("all meetings", list, 9);
        assertEquals("Shelf layout", ClubRun.<MeetingCommon>item(list.getAdapter(), 0).getRemark());
        ((SearchView) all.findViewById(R.id.search_remarks)).setQuery("price", false);
        ClubRun.rows("meetings about prices", list, 2);
        all.findViewById(R.id.date_limit_button).performClick();
        ClubRun.pickDate(2025, 3, 18);
        ClubRun.rows("meetings about prices on 18/03/2025", list, 1);
        MeetingCommon m = ClubRun.item(list.getAdapter(), 0);
        // getCustomer returns the customer's code as a string.
        assertEquals("901", m.getCustomer());
        assertEquals("Supplier office", m.getWhere());
    }

    /**
     * New screen: the type button offers four types, and picking the last one leaves a single
     * meeting.
     */
    @Test
    public void newScreenListsAllMeetingsByType() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        // drawer opens group 0 and its child 5 and waits for MeetingsAllFragment's view.
        MeetingsAllFragment all = ClubRun.drawer(master, 0, 5, MeetingsAllFragment.class);
        ListView list = ClubRun.view(all, R.id.list);
        ClubRun.rows("all meetings", list, 9);
        ClubRun.view(all, R.id.type_limit_button).performClick();
        AlertDialog types = ClubRun.dialog(AlertDialog.class);
        assertEquals(4, types.getListView().getAdapter().getCount());
        // The last index is count - 1, that is 3; clickOnItem taps that entry of the AlertDialog's
        // list.
        shadowOf(types).clickOnItem(types.getListView().getAdapter().getCount() - 1);
        ClubRun.rows("meetings of the type", list, 1);
        assertEquals("Prepare an offer", ClubRun.<MeetingCommon>item(list.getAdapter(), 0).getRemark());
    }

    /**
     * New screen: refuses an empty meeting, creates one with every field set, opens it for
     * editing, steps past the last record and back one, and saves a summary on the meeting before
     * it.
     */
    @Test
    public void newScreenCreatesEditsAndStepsThroughMeetings() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        MeetingsAllFragment all = ClubRun.drawer(master, 0, 5, MeetingsAllFragment.class);
        ListView list = ClubRun.view(all, R.id.list);
        ClubRun.rows("all meetings", list, 9);
        // The options button swaps a Meeting2DetailsFragment into frameContainer in place of the
        // all-meetings tab.
        all.getOptionsFab().performClick();
        Meeting2DetailsFragment add = details(master);
        // A done with an empty form saves nothing: the same fragment instance is still in
        // frameContainer.
        add.getDone_btn().performClick();
        assertEquals(add, details(master));
        ClubRun.view(add, R.id.customer).performClick();
        // The customer picked here is what UniRequest.customer holds when the later assertion
        // reads its code, and openMain cleared that field at the start.
        ClubRun.pick(ClubRun.dialog(CustomerSelectInSalesDialog.class), R.id.list, 0);
        ClubRun.view(add, R.id.date).performClick();
        ClubRun.pickDate(2025, 7, 1);
        ClubRun.view(add, R.id.follow_up_at).performClick();
        ClubRun.pickDate(2025, 7, 8);
        ClubRun.view(add, R.id.hour).performClick();
        ClubRun.pickTime(14, 30);
        ClubRun.view(add, R.id.time).performClick();
        ClubRun.pickTime(9, 0);
        ClubRun.<EditText>view(add, R.id.duration).setText("45");
        // Type position 2 is saved as the type "2", as asserted below.
        ClubRun.<Spinner>view(add, R.id.type).setSelection(2);
        ClubRun.<Spinner>view(add, R.id.status).setSelection(1);
        ClubRun.<EditText>view(add, R.id.remark).setText("Quarterly review");
        add.getDone_btn().performClick();
        // back waits until the same MeetingsAllFragment instance is showing again, and the
        // ListView is fetched anew from its current view rather than reusing the old reference.
        list = back(master, all);
        ClubRun.rows("all meetings with the new one", list, 10);
        // The new meeting is the last of the ten rows, at index 9.
        MeetingCommon added = ClubRun.item(list.getAdapter(), 9);
        assertEquals("Quarterly review", added.getRemark());
        assertEquals(UniRequest.customer.getCode(), added.getCustomer());
        assertEquals("14:30", added.getHour());
        assertEquals("2", added.getType());

        list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
        Meeting2DetailsFragment edit = details(master);
        // The edit form fills in after it opens, so the test waits for the date picked at
        // creation, "01/07/2025".
        AppRun.waitFor("the meeting's record", () -> ClubRun.<TextView>view(edit, R.id.date).getText().toString().equals("01/07/2025"));
        ClubRun.view(edit, R.id.next).performClick();
        // Next on the last record shows an ExceptionDialog with "No more records."; dismissing it
        // keeps later dialog lookups from finding it.
        assertEquals("No more records.", ClubRun.text(ClubRun.dialog(ExceptionDialog.class), R.id.MessageText));
        ClubRun.dialog(ExceptionDialog.class).dismiss();
        ClubRun.view(edit, R.id.back).performClick();
        // Back moves to the previous record, the meeting at index 8 of the list.
        AppRun.waitFor("the meeting before", () -> ClubRun.<EditText>view(edit, R.id.remark).getText().toString().equals("Prepare an offer"));
        ClubRun.<EditText>view(edit, R.id.summary).setText("Offer sent");
        // The first state (and type) counts as not chosen: an open meeting is not saved.
        edit.getDone_btn().performClick();
        assertEquals(edit, details(master));
        // Choosing a status other than the first lets the same save go through.
        ClubRun.<Spinner>view(edit, R.id.status).setSelection(1);
        edit.getDone_btn().performClick();
        ListView after = back(master, all);
        ClubRun.rows("the list after the edit", after, 10);
        // The summary lands on the meeting at index 8, the one the form stepped back to.
        assertEquals("Offer sent", ClubRun.<MeetingCommon>item(after.getAdapter(), 8).getSummary());
        // The edit keeps the meeting's own customer, not the one picked for the new meeting.
        assertEquals("5003", ClubRun.<MeetingCommon>item(after.getAdapter(), 8).getCustomer());
    }

    /**
     * Old screen: on the seventh customer's card, adds a meeting that is first refused for missing
     * fields and then saved, then edits its summary and checks the list.
     */
    @Test
    public void oldScreenCustomerCardMeetingsAddAndEdit() {
        Activity main = ClubRun.openMain(false);
        AppRun.click(main, R.id.customers_item);
        ListView customers = ClubRun.view(main, R.id.customers_list);
        ClubRun.rows("the customers", customers, 20);
        customers.performItemClick(customers.getAdapter().getView(6, null, customers), 6, 6);
        CustomerDetailsDialog card = ClubRun.dialog(CustomerDetailsDialog.class);
        // The card fills in after it opens, so the test waits for its title to start with the
        // customer's name.
        AppRun.waitFor("the card", () -> ClubRun.text(card, R.id.slide_menu_title).startsWith("Green Grocer Ltd"));
        card.findViewById(R.id.meetings).performClick();
        MeetingsDialog meetings = ClubRun.dialog(MeetingsDialog.class);
        ListView list = meetings.findViewById(R.id.list);
        ClubRun.rows("the customer's meetings", list, 2);
        meetings.findViewById(R.id.add).performClick();
        MeetingDetailsDialog add = ClubRun.dialog(MeetingDetailsDialog.class);
        add.findViewById(R.id.meeting_date).performClick();
        ClubRun.pickDate(2025, 4, 2);
        add.findViewById(R.id.update_meeting_btn).performClick();
        // follow-up date, time and hour are still missing
        assertTrue(add.isShowing());
        add.findViewById(R.id.meeting_follow_up_at).performClick();
        ClubRun.pickDate(2025, 4, 9);
        add.findViewById(R.id.meeting_hours).performClick();
        ClubRun.pickTime(11, 0);
        add.findViewById(R.id.meeting_time).performClick();
        ClubRun.pickTime(11, 0);
        ClubRun.type(add, R.id.meeting_remark, "Spring promotion");
        ((Spinner) add.findViewById(R.id.meeting_type)).setSelection(1);
        add.findViewById(R.id.update_meeting_btn).performClick();
        // The saved meeting is appended as the third row, at index 2.
        ClubRun.rows("the meetings with the new one", list, 3);
        Meeting added = ClubRun.item(list.getAdapter(), 2);
        assertEquals("Spring promotion", added.getRemark());
        // The date picked as 2025-04-02 is read back as "02/04/2025".
        assertEquals("02/04/2025", added.getDate());
        assertEquals("1", added.getType());
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        MeetingDetailsDialog edit = ClubRun.dialog(MeetingDetailsDialog.class);
        AppRun.waitFor("the meeting's record", () -> ClubRun.text(edit, R.id.meeting_remark).equals("Spring promotion"));
        ClubRun.type(edit, R.id.meeting_summary, "Ordered the spring set");
        edit.findViewById(R.id.update_meeting_btn).performClick();
        // Count and summary are checked together because the list is rebuilt after the save, and
        // reading index 2 before that could see the old row.
        AppRun.waitFor("the edited meeting", () -> list.getAdapter().getCount() == 3
                && "Ordered the spring set".equals(ClubRun.<Meeting>item(list.getAdapter(), 2).getSummary()));
    }

    /**
     * New screen: from the customer tab's command panel, opens that customer's meetings, filters
     * them by remark, adds a meeting that is first refused and then saved, and steps from the
     * first meeting to the second.
     */
    @Test
    public void newScreenCustomerTabMeetingsFilterAndAdd() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        // drawer opens group 1 and its child 0, the customers tab.
        CustomersFragment customers = ClubRun.drawer(master, 1, 0, CustomersFragment.class);
        ListView list = ClubRun.view(customers, R.id.list_customers);
        ClubRun.rows("the customers", list, 20);
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        AppRun.waitFor("the customer tab", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof CustomerDetailsFragment);
        View card = master.getFragmentManager().findFragmentById(R.id.frameContainer).getView();
        ViewGroup graph = card.findViewById(R.id.graphLayout);
        // Waiting for the card's graph to hold one child lets the card finish loading before its
        // command panel is tapped.
        AppRun.waitFor("the card's graph", () -> graph.getChildCount() == 1);
        // This command cell swaps a MeetingsFragment into frameContainer.
        card.findViewById(R.id.command_panel_row_0_0).performClick();
        AppRun.waitFor("the meetings tab", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof MeetingsFragment
                && master.getFragmentManager().findFragmentById(R.id.frameContainer).getView() != null);
        MeetingsFragment meetings = (MeetingsFragment) master.getFragmentManager().findFragmentById(R.id.frameContainer);
        ListView rows = ClubRun.view(meetings, R.id.listview);
        ClubRun.rows("the customer's meetings", rows, 2);
        ClubRun.<SearchView>view(meetings, R.id.meetRowValueSearch).setQuery("order", false);
        ClubRun.rows("meetings by remark", rows, 1);
        assertEquals("Order reminder", ClubRun.<Meeting>item(rows.getAdapter(), 0).getRemark());
        meetings.getOptionsFab().performClick();
        // The add form is a dialog fragment found by its tag once its view exists.
        MeetingDetailsFragmentDialog add = ClubRun.shownFragment(master, "meetingDetailsFragmentDialog", MeetingDetailsFragmentDialog.class);
        add.getView().findViewById(R.id.date).performClick();
        ClubRun.pickDate(2025, 5, 20);
        add.getView().findViewById(R.id.follow_up_at).performClick();
        ClubRun.pickDate(2025, 5, 27);
        add.getView().findViewById(R.id.hour).performClick();
        ClubRun.pickTime(16, 0);
        add.getView().findViewById(R.id.time).performClick();
        ClubRun.pickTime(16, 0);
        ((EditText) add.getView().findViewById(R.id.remark)).setText("Order the new season");
        add.getDone_btn().performClick();
        // duration, type and state (the first type and state count as none) are required here
        ClubRun.pass(500);
        // The form is still showing after 500 ms of clock, so the save was refused.
        assertTrue(add.getDialog().isShowing());
        ((EditText) add.getView().findViewById(R.id.duration)).setText("30");
        ((Spinner) add.getView().findViewById(R.id.type)).setSelection(1);
        ((Spinner) add.getView().findViewById(R.id.state)).setSelection(1);
        add.getDone_btn().performClick();
        // getDialog may already be null once the fragment is dismissed, so either a null dialog or
        // a hidden one counts as closed.
        AppRun.waitFor("the form to close", () -> add.getDialog() == null || !add.getDialog().isShowing());
        // the save reloads the customer's whole list
        ClubRun.rows("the list with the new meeting", rows, 3);
        assertEquals("Order the new season", ClubRun.<Meeting>item(rows.getAdapter(), 2).getRemark());
        // The second row is kept before the first row is opened, so the form's next button can be
        // checked against its remark.
        Meeting second = ClubRun.item(rows.getAdapter(), 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        MeetingDetailsFragmentDialog edit = ClubRun.shownFragment(master, "meetingDetailsFragmentDialog", MeetingDetailsFragmentDialog.class);
        // The clock is moved on 500 ms so the form can load its record before next is pressed.
        ClubRun.pass(500);
        edit.getView().findViewById(R.id.next_btn).performClick();
        EditText remark = edit.getView().findViewById(R.id.remark);
        AppRun.waitFor("the next meeting", () -> remark.getText().toString().equals(second.getRemark()));
    }

    /**
     * New screen: a meeting with every field set but no customer is refused, and the alert shows
     * the error text asserted below.
     */
    @Test
    public void newScreenMeetingWithoutACustomerShowsTheServersAnswer() {
        MasterActivity master = (MasterActivity) ClubRun.openMain(true);
        MeetingsAllFragment all = ClubRun.drawer(master, 0, 5, MeetingsAllFragment.class);
        ClubRun.rows("all meetings", ClubRun.view(all, R.id.list), 9);
        all.getOptionsFab().performClick();
        Meeting2DetailsFragment add = details(master);
        // Both date fields get the same date, 2025-08-01.
        for (int field : new int[]{R.id.date, R.id.follow_up_at}) {
            ClubRun.view(add, field).performClick();
            ClubRun.pickDate(2025, 8, 1);
        }
        // Both time fields get the same time, 10:00.
        for (int field : new int[]{R.id.hour, R.id.time}) {
            ClubRun.view(add, field).performClick();
            ClubRun.pickTime(10, 0);
        }
        ClubRun.<EditText>view(add, R.id.duration).setText("10");
        ClubRun.<Spinner>view(add, R.id.type).setSelection(1);
        ClubRun.<Spinner>view(add, R.id.status).setSelection(1);
        add.getDone_btn().performClick();
        ComaxAlertDialog error = ClubRun.shownFragment(master, "ComaxAlertDialog", ComaxAlertDialog.class);
        assertEquals("Exception: a meeting needs a customer, a date and an hour",
                ((TextView) error.getView().findViewById(R.id.txt_alert_message)).getText().toString());
    }

    /** A save closes the meeting's tab and shows the all-meetings tab again, whose list loads again. */
    private static ListView back(MasterActivity master, MeetingsAllFragment all) {
        // The identity check requires the same fragment instance to return, with its view
        // recreated, rather than a new MeetingsAllFragment.
        AppRun.waitFor("the all-meetings tab", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) == all && all.getView() != null);
        return ClubRun.view(all, R.id.list);
    }

    /**
     * Waits until frameContainer holds a Meeting2DetailsFragment whose view exists and returns it,
     * both to get a newly opened form and, compared by equality, to show that a refused save left
     * the same form in place.
     */
    private static Meeting2DetailsFragment details(MasterActivity master) {
        AppRun.waitFor("the meeting tab", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof Meeting2DetailsFragment
                && master.getFragmentManager().findFragmentById(R.id.frameContainer).getView() != null);
        return (Meeting2DetailsFragment) master.getFragmentManager().findFragmentById(R.id.frameContainer);
    }
}
