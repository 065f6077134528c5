/*
 * Robolectric tests of service calls on the old main screen. openService opens a ServiceDialog
 * whose rows lead to a call list (openList) or to a new ServiceTaskDetailsDialog. The tests drive
 * these dialogs with helpers that later tests share: pick, by position or by name, opens a picker
 * from a field and clicks a row. choose selects a spinner position and calls its listener, and
 * sign draws on the signature pad. Results are checked in the list, in the stub server's
 * "services" and "service_signatures" tables, and in the work timer held by ComaxApplication's
 * current service.
 */
package com.talrilix.service;

import static com.talrilix.service.ServiceRun.chartTitle;
import static com.talrilix.service.ServiceRun.dialog;
import static com.talrilix.service.ServiceRun.row;
import static com.talrilix.service.ServiceRun.rows;
import static com.talrilix.service.ServiceRun.tap;
import static com.talrilix.service.ServiceRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.CareBySelectDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.ItemSelectDialog;
import com.talrilix.dialogs.ServiceDialog;
import com.talrilix.dialogs.ServiceListDialog;
import com.talrilix.dialogs.ServiceTaskDetailsDialog;
import com.talrilix.objects.Customer;
import com.talrilix.stubserver.StubServer;
import com.talrilix.tasks.service.OnCleareService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Service calls on the old main screen (menu › service → ServiceDialog and its sub-dialogs). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ServiceCallsTest {

    @Test
    public void dashboardDrawsTheCallsOfTodayMonthAndYear() {
        ServiceDialog d = openService();
        LinearLayout hours = d.findViewById(R.id.chart_hour_frame), days = d.findViewById(R.id.chart_day_frame),
                months = d.findViewById(R.id.chart_month_frame);
        // Each chart frame holds one child once its chart is drawn, so the titles are read only
        // after all three are there.
        AppRun.waitFor("the three graphs", () -> hours.getChildCount() == 1 && days.getChildCount() == 1 && months.getChildCount() == 1);
        // Today's chart title carries 3.0.
        assertEquals(d.getContext().getString(R.string.text_type_day) + ": 3.0", chartTitle(hours));
        // The month and year titles are checked only up to ": ", and each title is the assertion
        // message when it fails.
        assertTrue(chartTitle(days), chartTitle(days).startsWith(d.getContext().getString(R.string.text_type_month) + ": "));
        assertTrue(chartTitle(months), chartTitle(months).startsWith(d.getContext().getString(R.string.text_type_year) + ": "));
    }

    @Test
    public void callsListFiltersByAttributeAndSearch() {
        ServiceListDialog list = openList(openService());
        ListView table = list.findViewById(R.id.table);
        rows(table, 12);
        assertEquals("Cafe Nitza", text(row(table, 1), R.id.IDXEC_NAME));
        // Attribute position 3 is "Warranty", which leaves 4 of the 12 calls.
        choose(list.findViewById(R.id.sort_by_attribute), 3);
        rows(table, 4);
        assertEquals("Warranty", text(list, R.id.sort_by_attribute_text));
        ((SearchView) list.findViewById(R.id.search)).setQuery("ice", false);
        rows(table, 1);
        assertEquals("509", text(row(table, 0), R.id.SERVICE_KOD));
    }

    @Test
    public void newCallWithCustomerCareByItemPriceAndSignatureShowsInTheList() {
        StubServer server = AppRun.server();
        ServiceDialog menu = openService();
        // The new-call row opens an empty ServiceTaskDetailsDialog.
        menu.findViewById(R.id.table_service_new_row).performClick();
        ServiceTaskDetailsDialog d = dialog(ServiceTaskDetailsDialog.class);
        pick(d, R.id.customer, CustomerSelectInServiceDialog.class, R.id.listview, "Green Grocer Ltd");
        assertEquals("Green Grocer Ltd", text(d, R.id.customer));
        pick(d, R.id.careby, CareBySelectDialog.class, R.id.simple_select_dialog_list, "Dana Levi");
        assertEquals("Dana Levi", text(d, R.id.careby));
        // After the first catalog item is picked, the price field becomes visible, ending in
        // 249.90.
        pick(d, R.id.item, ItemSelectDialog.class, R.id.catalog_item_select_list, 0);
        AppRun.waitFor("the item's price", () -> d.findViewById(R.id.price).getVisibility() == View.VISIBLE);
        assertTrue(text(d, R.id.price), text(d, R.id.price).endsWith("249.90"));
        // Status 1, attribute 2 and type 3 show in the list below as "Normal" and "Maintenance".
        choose(d.findViewById(R.id.status_spn), 1);
        choose(d.findViewById(R.id.srvattribute_spn), 2);
        choose(d.findViewById(R.id.type_spn), 3);
        ((TextView) d.findViewById(R.id.description)).setText("Grinder stuck");
        ((TextView) d.findViewById(R.id.making_note)).setText("Bring a spare motor");
        sign((ViewGroup) d.findViewById(R.id.paint_holder));
        d.findViewById(R.id.submit).performClick();
        // Closing the dialog marks the end of the save.
        AppRun.waitFor("the call to be saved", () -> !d.isShowing());

        ListView table = openList(menu).findViewById(R.id.table);
        // The list now has 13 rows, the 12 seed calls plus the new one, and the new call is row 0.
        rows(table, 13);
        View first = row(table, 0);
        assertEquals("Green Grocer Ltd", text(first, R.id.IDXEC_NAME));
        assertEquals("Dana Levi", text(first, R.id.CARE_BY_NAME));
        assertEquals("Normal", text(first, R.id.ATTRIBUTE_NAME));
        assertEquals("Maintenance", text(first, R.id.TYPE_NAME));
        // Index 12 of the server table is the new call, whose Remarks come from the making_note
        // field.
        JSONObject saved = server.table("services").get(12);
        assertEquals("Bring a spare motor", saved.optString("Remarks"));
        assertEquals("1001", saved.optString("PrtC"));
        // The signature drawn by sign reaches the stub server as a non-empty ImgSign.
        assertFalse(server.table("service_signatures").get(0).optString("ImgSign").isEmpty());
    }

    @Test
    public void callNeedsCustomerCareByDescriptionAndChoicesAndItemNeedsACustomer() {
        StubServer server = AppRun.server();
        ServiceDialog menu = openService();
        menu.findViewById(R.id.table_service_new_row).performClick();
        ServiceTaskDetailsDialog d = dialog(ServiceTaskDetailsDialog.class);
        // The item field needs a customer first, so the tap only shows the "select customer"
        // toast.
        d.findViewById(R.id.item).performClick();
        assertEquals(d.getContext().getString(R.string.select_customer), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.submit).performClick();
        // The submit of the empty form keeps the dialog open, and the checks wait until the
        // spinners have their choices.
        AppRun.waitFor("the spinners", () -> ((Spinner) d.findViewById(R.id.type_spn)).getAdapter() != null);
        assertTrue(d.isShowing());
        for (int id : new int[]{R.id.customer, R.id.careby, R.id.description, R.id.status, R.id.srvattribute, R.id.type}) {
            // Each required field's background is built from the warning_box drawable. The
            // resource entry name of the field serves as the failure message.
            assertEquals(d.getContext().getResources().getResourceEntryName(id), R.drawable.warning_box,
                    org.robolectric.Shadows.shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId());
        }
        // A failed check sends nothing, so the stub server never logs the execute call.
        assertFalse(server.served.contains("service/service.aspx execute"));
        d.findViewById(R.id.dismiss).performClick();
    }

    @Test
    public void removingTheAppFromRecentsPostsTheOpenCallsWorkTime() {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(false);
        // openMain starts more than one service. The loop skips intents until it finds
        // OnCleareService's and keeps that intent to build the same service later.
        Intent started = shadowOf(main).getNextStartedService();
        while (!started.getComponent().getClassName().equals(OnCleareService.class.getName())) {
            started = shadowOf(main).getNextStartedService();
        }
        tap(main, R.id.service_item);
        ServiceListDialog list = openList(dialog(ServiceDialog.class));
        ListView table = list.findViewById(R.id.table);
        rows(table, 12);
        // List row 0 is the call at index 2 of the server table, so list order differs from table
        // order.
        table.performItemClick(row(table, 0), 0, 0);
        JSONObject call = server.table("services").get(2);
        // Opening the call starts its work timer, and a duration above 0 shows the timer has
        // ticked.
        AppRun.waitFor("the work timer", () -> ComaxApplication.getInstance().getCurrentService() != null
                && Long.parseLong(ComaxApplication.getInstance().getCurrentService().getFormattedDurationTime()) > 0);
        // onTaskRemoved, the callback for removing the app from recents, makes the service post
        // the open call's work time.
        Robolectric.buildService(OnCleareService.class, started).create().get().onTaskRemoved(null);
        AppRun.waitFor("the work time", () -> call.optDouble("Mesheh") > 0);
        // The posted call comes back with Mesheh above 0 and SwOpen 0.
        assertEquals(0, call.optInt("SwOpen"));
        dialog(ServiceTaskDetailsDialog.class).findViewById(R.id.dismiss).performClick();
    }

    @Test
    public void closingACallWithTheBackKeyStopsItsWorkTimer() throws Exception {
        AppRun.server();
        ServiceListDialog list = openList(openService());
        ListView table = list.findViewById(R.id.table);
        rows(table, 12);
        table.performItemClick(row(table, 0), 0, 0);
        ServiceTaskDetailsDialog d = dialog(ServiceTaskDetailsDialog.class);
        AppRun.waitFor("the work timer", () -> ComaxApplication.getInstance().getCurrentService() != null
                && Long.parseLong(ComaxApplication.getInstance().getCurrentService().getFormattedDurationTime()) > 0);
        // The back key closes the dialog and stops the timer.
        d.onBackPressed();
        assertFalse(d.isShowing());
        // The wait of 300 ms lets the stop settle before the reading is taken. The longer sleep
        // then gives a running timer time to move, and an equal reading shows it stopped.
        Thread.sleep(300);
        String stopped = ComaxApplication.getInstance().getCurrentService().getFormattedDurationTime();
        Thread.sleep(2200);
        assertEquals(stopped, ComaxApplication.getInstance().getCurrentService().getFormattedDurationTime());
    }

    @Test
    public void updatingACallKeepsTheWorkTimerRunningPastItsFiveMinuteReport() {
        StubServer server = AppRun.server();
        ServiceListDialog list = openList(openService());
        // Index 7 of the server table is the "Oven door hinge" call, the one the search finds.
        JSONObject call = server.table("services").get(7);
        ListView table = list.findViewById(R.id.table);
        rows(table, 12);
        ((SearchView) list.findViewById(R.id.search)).setQuery("hinge", false);
        rows(table, 1);
        table.performItemClick(row(table, 0), 0, 0);
        ServiceTaskDetailsDialog d = dialog(ServiceTaskDetailsDialog.class);
        assertEquals("Oven door hinge", text(d, R.id.description));
        // The call had 299 s of work: the first tick reaches 300 s and posts the five-minute report.
        AppRun.waitFor("the five-minute report", () -> call.optInt("SwOpen") == 1);
        AppRun.waitFor("the timer to count on", () -> ComaxApplication.getInstance().getCurrentService() != null
                && Long.parseLong(ComaxApplication.getInstance().getCurrentService().getFormattedDurationTime()) > 300);
        AppRun.waitFor("the status list", () -> ((Spinner) d.findViewById(R.id.status_spn)).getAdapter() != null);
        // Status position 4 is "Closed".
        choose(d.findViewById(R.id.status_spn), 4);
        d.findViewById(R.id.submit).performClick();
        // The default of 1 keeps a missing SwOpen from passing the check; only a stored 0 counts.
        AppRun.waitFor("the call to be saved", () -> !d.isShowing() && call.optInt("SwOpen", 1) == 0);
        assertEquals("Closed", call.optString("StatusNm"));
        // Mesheh holds minutes, so times 60 gives seconds, and above 300.5 the time counted past
        // the report. At 301 s, Mesheh is about 5.017, and times 60 gives 301.
        assertTrue("elapsed " + call.optDouble("Mesheh") * 60, call.optDouble("Mesheh") * 60 > 300.5);
        // The list still holds all 12 calls after the call is closed.
        rows(table, 12);
    }

    static ServiceDialog openService() {
        // The false argument selects the old main screen; openService taps its service item and
        // returns the ServiceDialog.
        Activity main = AppRun.openMain(false);
        tap(main, R.id.service_item);
        return dialog(ServiceDialog.class);
    }

    static ServiceListDialog openList(ServiceDialog menu) {
        // The list row opens a ServiceListDialog on top of the service menu.
        menu.findViewById(R.id.table_service_list_row).performClick();
        return dialog(ServiceListDialog.class);
    }

    /** Taps a field of the call, waits for its picker's list and picks a row. */
    static <T extends Dialog> void pick(Dialog call, int field, Class<T> picker, int listId, int position) {
        call.findViewById(field).performClick();
        T p = dialog(picker);
        ListView list = p.findViewById(listId);
        // The adapter must exist and hold more than position rows before the row can be clicked.
        AppRun.waitFor(picker.getSimpleName() + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(row(list, position), position, position);
        // The picker closes itself once a row is clicked, so the helper returns after it has
        // closed.
        AppRun.waitFor(picker.getSimpleName() + " to close", () -> !p.isShowing());
    }

    /** As pick, choosing the customer (or user) of that name. */
    static <T extends Dialog> void pick(Dialog call, int field, Class<T> picker, int listId, String name) {
        call.findViewById(field).performClick();
        T p = dialog(picker);
        ListView list = p.findViewById(listId);
        // A one-element array lets the lambda record the found row, since a lambda cannot assign a
        // local variable.
        int[] at = {-1};
        AppRun.waitFor(name + " in " + picker.getSimpleName(), () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Every picker's items are cast to Customer, which covers the care-by users too:
                // "Dana Levi" and "Yossi Mizrahi" are found this way.
                if (name.equals(((Customer) list.getAdapter().getItem(i)).getName())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The row found inside the wait is clicked with the same value as position and id.
        list.performItemClick(row(list, at[0]), at[0], at[0]);
        AppRun.waitFor(picker.getSimpleName() + " to close", () -> !p.isShowing());
    }

    /** Selects a spinner position as a user's choice does (the spinner reports it to its listener). */
    static void choose(Spinner spinner, int position) {
        // Positions from 0 to getCount() - 1 are accepted once the adapter holds them.
        AppRun.waitFor("the spinner's choices", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // The listener is called directly after setSelection, with a null view, so the screen's
        // reaction runs at once as it would for a user's choice.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /** Draws a stroke on the signature pad. */
    static void sign(ViewGroup holder) {
        // The pad is the holder's first child.
        View pad = holder.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke goes down at (10,10), moves to (60,40) 10 ms later and lifts at (90,30) 20 ms
        // after the start.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 30, 0));
    }
}
