/*
 * Robolectric tests of service calls on the new main screen. openService opens the drawer's
 * service screen, which draws three graphs, and openList waits for those graphs before opening the
 * calls list. The call dialog is a ServiceTaskDetailsFragmentDialog found by tag through
 * callDialog. The tests fill it with the pick and choose helpers of ServiceCallsTest and then
 * check the list or the stub server's "services" table. pickDate drives the shared "datePicker"
 * fragment for the list's date filter.
 */
package com.talrilix.service;

import static com.talrilix.service.ServiceCallsTest.choose;
import static com.talrilix.service.ServiceCallsTest.pick;
import static com.talrilix.service.ServiceRun.chartTitle;
import static com.talrilix.service.ServiceRun.drawer;
import static com.talrilix.service.ServiceRun.row;
import static com.talrilix.service.ServiceRun.rows;
import static com.talrilix.service.ServiceRun.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CareBySelectDialog;
import com.talrilix.dialogs.CustomerCitySelectDialog;
import com.talrilix.dialogs.CustomerGroupSelectDialog;
import com.talrilix.fragments.dialog_fragment.ServiceTaskDetailsFragmentDialog;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.UniRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Service calls on the new main screen (drawer › service → ServiceFragment, its list and call dialog). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServiceCallsNewScreenTest {

    /** A fresh start has no current customer (another test may have left one in the static state). */
    @Before
    public void noCurrentCustomer() {
        // The new-call test relies on its inline customer becoming the current customer, so each
        // test starts with none.
        UniRequest.customer = null;
    }

    @Test
    public void serviceScreenDrawsTheCallGraphs() {
        Activity master = openService();
        LinearLayout hours = master.findViewById(R.id.hours_graph_container), days = master.findViewById(R.id.days_graph_container),
                months = master.findViewById(R.id.months_graph_container);
        // Each container gets one child once its chart is drawn.
        AppRun.waitFor("the three graphs", () -> hours.getChildCount() == 1 && days.getChildCount() == 1 && months.getChildCount() == 1);
        // The hourly graph's title carries the value 3.0 after the title string.
        assertEquals(master.getString(R.string.service_hourly_graph_title) + ": 3.0", chartTitle(hours));
    }

    @Test
    public void callsListFiltersByStatusAndFromDate() {
        Activity master = openService();
        ListView list = openList(master);
        rows(list, 12);
        // Status position 3 is "In progress", which leaves 3 of the 12 calls; position 0 shows all
        // 12 again.
        choose(master.findViewById(R.id.status_sort_spinner), 3);
        rows(list, 3);
        assertEquals("In progress", text(master.findViewById(android.R.id.content), R.id.status_sort_title));
        choose(master.findViewById(R.id.status_sort_spinner), 0);
        rows(list, 12);
        // Setting the from-date to two days back leaves 5 calls.
        pickDate(master, R.id.date_sort_title, -2);
        rows(list, 5);
    }

    @Test
    public void newCallFromTheListWithACustomerAddedInlineShowsInTheList() {
        StubServer server = AppRun.server();
        Activity master = openService();
        ListView list = openList(master);
        rows(list, 12);
        // The add button is looked up next to the list through ServiceRun.near, and tapping it
        // opens an empty call dialog.
        ServiceRun.near(list, R.id.options_fab).performClick();
        ServiceTaskDetailsFragmentDialog d = callDialog(master);
        View v = d.getView();
        pick(d.getDialog(), R.id.careByNameAddTaskDial, CareBySelectDialog.class, R.id.simple_select_dialog_list, "Yossi Mizrahi");
        assertEquals("Yossi Mizrahi", text(v, R.id.careByNameAddTaskDial));
        v.findViewById(R.id.addCutomerAddTaskDial).performClick();
        // The customer form is a fragment found by tag, and its fields can be reached only after
        // its view exists.
        AppRun.waitFor("the new customer form", () -> master.getFragmentManager().findFragmentByTag("customerUpdateDialogFragment") != null
                && ((DialogFragment) master.getFragmentManager().findFragmentByTag("customerUpdateDialogFragment")).getView() != null);
        DialogFragment form = (DialogFragment) master.getFragmentManager().findFragmentByTag("customerUpdateDialogFragment");
        ((TextView) form.getView().findViewById(R.id.name)).setText("Shaked Bakery");
        // Position 0 in both the city and the group pickers is enough for the form to be saved.
        pick(form.getDialog(), R.id.city, CustomerCitySelectDialog.class, R.id.listView, 0);
        pick(form.getDialog(), R.id.group, CustomerGroupSelectDialog.class, R.id.list, 0);
        form.getView().findViewById(R.id.done_btn).performClick();
        // Saving the form fills the call's customer field, and the test waits for that text before
        // going on.
        AppRun.waitFor("the new customer in the call", () -> "Shaked Bakery".equals(text(v, R.id.customerAddTaskDial)));
        choose(v.findViewById(R.id.statusAddTaskDial), 1);
        choose(v.findViewById(R.id.attributeAddTaskDialog), 1);
        choose(v.findViewById(R.id.typeAddTaskDialog), 2);
        ((TextView) v.findViewById(R.id.descAddTaskDial)).setText("Scale shows wrong weight");
        v.findViewById(R.id.submitAddTaskDial).performClick();
        // The dialog may be gone or only hidden after a submit, so either state counts as saved.
        AppRun.waitFor("the call to be saved", () -> d.getDialog() == null || !d.getDialog().isShowing());
        // The customer added inline became the current customer, so the reloaded list shows its calls.
        rows(list, 1);
        assertEquals("Shaked Bakery", text(row(list, 0), R.id.IDXEC_NAME));
        assertEquals("Yossi Mizrahi", text(row(list, 0), R.id.CARE_BY_NAME));
        // Index 12 is the 13th row of the table, the one after the 12 seed calls.
        assertEquals("Scale shows wrong weight", server.table("services").get(12).optString("Description"));
    }

    @Test
    public void updatingACallFromTheListChangesItsStatus() {
        StubServer server = AppRun.server();
        Activity master = openService();
        ListView list = openList(master);
        rows(list, 12);
        // Row 1 of the list is Cafe Nitza's "Fridge not cooling" call, which opens in the same
        // dialog for editing.
        list.performItemClick(row(list, 1), 1, 1);
        ServiceTaskDetailsFragmentDialog d = callDialog(master);
        View v = d.getView();
        assertEquals("Fridge not cooling", text(v, R.id.descAddTaskDial));
        assertEquals("Cafe Nitza", text(v, R.id.customerAddTaskDial));
        // Status position 4 is "Closed", and index 1 of the stub server's table holds this call.
        choose(v.findViewById(R.id.statusAddTaskDial), 4);
        v.findViewById(R.id.submitAddTaskDial).performClick();
        JSONObject call = server.table("services").get(1);
        // The server row changes after the request completes, so the test waits on its StatusNm.
        AppRun.waitFor("the call to be saved", () -> "Closed".equals(call.optString("StatusNm")));
        assertEquals(2, call.optInt("OldStatusC", 2));
    }

    static Activity openService() {
        // The true argument selects the new main screen.
        Activity master = AppRun.openMain(true);
        drawer(master, R.string.function_service);
        return master;
    }

    static ListView openList(Activity master) {
        // The list button is tapped only after the service screen has drawn its month graph.
        AppRun.waitFor("the service screen's graphs", () -> master.findViewById(R.id.months_graph_container) != null
                && ((ViewGroup) master.findViewById(R.id.months_graph_container)).getChildCount() == 1);
        // The menu_list tap replaces the graphs with the calls list, which appears after the tap.
        master.findViewById(R.id.menu_list).performClick();
        AppRun.waitFor("the calls list", () -> master.findViewById(R.id.serviceList) != null);
        return master.findViewById(R.id.serviceList);
    }

    static ServiceTaskDetailsFragmentDialog callDialog(Activity master) {
        // The fragment is added before its view is built, so the tag lookup and the view are
        // awaited separately.
        AppRun.waitFor("the call dialog", () -> master.getFragmentManager().findFragmentByTag("serviceTaskDetailsFragmentDialog") != null);
        ServiceTaskDetailsFragmentDialog d = (ServiceTaskDetailsFragmentDialog) master.getFragmentManager()
                .findFragmentByTag("serviceTaskDetailsFragmentDialog");
        // The pick and choose helpers need the dialog's view and its spinners.
        AppRun.waitFor("the call dialog's choices", () -> d.getView() != null);
        return d;
    }

    /** Taps a date field and picks the day daysFromToday away in its date picker. */
    static void pickDate(Activity a, int field, int daysFromToday) {
        a.findViewById(field).performClick();
        // The fragment and its dialog appear one after the other, and the DatePickerDialog exists
        // only once getDialog is non-null.
        AppRun.waitFor("the date picker", () -> a.getFragmentManager().findFragmentByTag("datePicker") != null
                && ((DialogFragment) a.getFragmentManager().findFragmentByTag("datePicker")).getDialog() != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar c = Calendar.getInstance();
        // Negative values go back, so -2 is the day before yesterday, even across a month
        // boundary.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button applies the date as a user would; updateDate alone only
        // moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
