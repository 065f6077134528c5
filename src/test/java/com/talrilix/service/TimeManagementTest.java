/*
 * Drives the time clock and the worked-hours report through the real screens against the stub
 * server, once on the old menu screen and once on the new drawer screen. Each test first sets the
 * device's location providers with location(), then opens the main screen, since the clock reads
 * the location when an action is sent. The helpers from ServiceRun tap menu items and drawer
 * entries, wait out search debounces and fetch the newest dialog. Expected times and rows come
 * from the stub server's seeded data. today() builds the date text the clock is expected to show
 * after an action.
 */
package com.talrilix.service;

import static com.talrilix.service.ServiceRun.dialog;
import static com.talrilix.service.ServiceRun.drawer;
import static com.talrilix.service.ServiceRun.row;
import static com.talrilix.service.ServiceRun.rows;
import static com.talrilix.service.ServiceRun.tap;
import static com.talrilix.service.ServiceRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.LoginActivity;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.TimeManagementDetailsDialog;
import com.talrilix.dialogs.TimeManagementDialog;
import com.talrilix.dialogs.TimeTrackerDialog;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time management: the time clock and the worked-hours report, on both main screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TimeManagementTest {

    /**
     * Prefixes of the last-action text, one for each kind of action. Tests match on these rather
     * than the whole text because the time part differs on each run.
     */
    static final String ENTRY = "כניסה אחרונה", EXIT = "יציאה אחרונה";

    @Test
    public void clockOutThenInAtTheDevicesLocationOnTheOldScreen() {
        StubServer server = AppRun.server();
        TimeTrackerDialog d = openTimeTracker(true);
        View in = d.findViewById(R.id.btnIn), out = d.findViewById(R.id.btnOut);
        TextView last = d.findViewById(R.id.txt_display_last_action);
        // The last action loads asynchronously, so the test waits for the entry prefix before
        // reading the exact seeded entry.
        AppRun.waitFor("the last action", () -> last.getText().toString().startsWith(ENTRY));
        assertEquals(ENTRY + "\n10/12/2026 08:00", last.getText().toString());
        // The entry of 10/12 is still open: a second entry is refused and both buttons stay.
        in.performClick();
        // Clicking in while an entry is open is expected to open an ExceptionDialog naming the
        // open entry. The visible in button shows that the refusal changed no state.
        assertTrue(text(dialog(ExceptionDialog.class), R.id.MessageText).startsWith("Already clocked in since 08:00 10/12/2026"));
        assertEquals(View.VISIBLE, in.getVisibility());
        out.performClick();
        AppRun.waitFor("the exit", () -> last.getText().toString().startsWith(EXIT));
        // Only the date is compared: EXIT, one newline and the ten characters of dd/MM/yyyy make
        // EXIT.length() + 11 characters, so the clock time that follows is cut off.
        assertEquals(EXIT + "\n" + today(), last.getText().toString().substring(0, EXIT.length() + 11));
        assertEquals(View.INVISIBLE, out.getVisibility());
        in.performClick();
        AppRun.waitFor("the entry", () -> last.getText().toString().startsWith(ENTRY + "\n" + today()));
        assertEquals(View.INVISIBLE, in.getVisibility());
        assertEquals(View.VISIBLE, out.getVisibility());
        // The fifth stored time action is expected to be the clock-in just sent. Its latitude must
        // equal the one location(true) set, which shows the device position went into the request.
        assertEquals(32.0853, server.table("time_actions").get(4).optDouble("Latitude"), 1e-9);
    }

    @Test
    public void clockingAsksForLocationWhenItIsOff() {
        // With location off, the tracker still opens and loads its last action, but clocking must
        // ask for location first.
        TimeTrackerDialog d = openTimeTracker(false);
        AppRun.waitFor("the last action", () -> text(d, R.id.txt_display_last_action).startsWith(ENTRY));
        d.findViewById(R.id.btnOut).performClick();
        // Clicking out is expected to raise an AlertDialog with the location message instead of
        // sending anything. The out button therefore stays visible.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getContext().getString(R.string.location_enabled_message), shadowOf(alert).getMessage().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnOut).getVisibility());
        // Its log-out button leaves for the login screen, logged out.
        d.findViewById(R.id.btn_logout).performClick();
        // The log-out button must lead to LoginActivity, which is started from the current
        // activity, with the request layer no longer logged in.
        AppRun.next(ComaxApplication.getInstance().getCurrentActivity(), LoginActivity.class);
        assertFalse(UniRequest.isLogged());
    }

    @Test
    public void clockOutOnTheNewScreen() {
        // Location must be on before the main screen opens so the clock-out on this screen can
        // send a position.
        location(true);
        Activity master = AppRun.openMain(true);
        drawer(master, R.string.time_tracking);
        // The drawer loads the clock into the content area, so the test waits until the view
        // exists and its text starts with ENTRY.
        AppRun.waitFor("the time clock", () -> master.findViewById(R.id.txt_last_action) != null
                && text(master.findViewById(android.R.id.content), R.id.txt_last_action).startsWith(ENTRY));
        master.findViewById(R.id.btn_out).performClick();
        // On this screen the in button is expected to become visible again once the exit is
        // recorded.
        AppRun.waitFor("the exit", () -> text(master.findViewById(android.R.id.content), R.id.txt_last_action).startsWith(EXIT + "\n" + today()));
        assertEquals(View.VISIBLE, master.findViewById(R.id.btn_in).getVisibility());
        master.findViewById(R.id.btn_logout).performClick();
        AppRun.next(master, LoginActivity.class);
        assertFalse(UniRequest.isLogged());
    }

    @Test
    public void hoursReportPagesFiltersAndShowsAReportsDetails() {
        Activity main = AppRun.openMain(false);
        // Two taps are needed: the menu item opens a window, and its hoursreport tile opens the
        // report dialog.
        tap(main, R.id.time_management_item);
        tap(main, R.id.hoursreport);
        TimeManagementDialog d = dialog(TimeManagementDialog.class);
        ListView list = d.findViewById(R.id.dialog_time_list);
        // The first page is expected to hold 20 rows. Selecting the last row, at position 19, is
        // expected to load the rest, giving 27.
        rows(list, 20);
        assertEquals("Dana Levi", text(row(list, 0), R.id.time_management_list_item_worker));
        list.setSelection(19);
        rows(list, 27);
        ((SearchView) d.findViewById(R.id.dialog_time_search_project)).setQuery("count", false);
        ((SearchView) d.findViewById(R.id.dialog_time_search_remarks)).setQuery("overtime", true);
        // Both searches are expected to apply together: the project query is typed without
        // submitting, the remarks query is submitted, and together they narrow the list to 7 rows.
        rows(list, 7);
        list.performItemClick(row(list, 0), 0, 0);
        TimeManagementDetailsDialog details = dialog(TimeManagementDetailsDialog.class);
        assertEquals("Yossi Mizrahi", text(details, R.id.dialog_time_details_worker_name));
        assertEquals("Inventory count", text(details, R.id.dialog_time_details_project));
        assertEquals("08:00", text(details, R.id.dialog_time_details_from));
        assertEquals("15:30", text(details, R.id.dialog_time_details_until));
        // The expected total uses the default locale so its decimal separator matches a total
        // formatted with the JVM's locale. 08:00 to 15:30 is 7.5 hours, shown as 7.50.
        assertEquals(String.format("%.2f", 7.5), text(details, R.id.dialog_time_details_total));
    }

    @Test
    public void hoursReportOfADayAndItsDetailsOnTheNewScreen() {
        Activity master = AppRun.openMain(true);
        drawer(master, R.string.time_management);
        // The reports page is added after the drawer tap, so its list may not exist yet.
        AppRun.waitFor("the report list", () -> master.findViewById(R.id.repors_page_list_cotainer) != null);
        ListView list = master.findViewById(R.id.repors_page_list_cotainer);
        rows(list, 20);
        ((TextView) master.findViewById(R.id.reports_page_date_title)).setText("24/11/2026");
        rows(list, 1);
        list.performItemClick(row(list, 0), 0, 0);
        // The details are a DialogFragment whose view is created after the transaction runs, so
        // both the fragment and its view are waited for.
        AppRun.waitFor("the details", () -> master.getFragmentManager().findFragmentByTag("timeManagementDetailsDialogFragment") != null
                && ((DialogFragment) master.getFragmentManager().findFragmentByTag("timeManagementDetailsDialogFragment")).getView() != null);
        View details = ((DialogFragment) master.getFragmentManager().findFragmentByTag("timeManagementDetailsDialogFragment")).getView();
        assertEquals("Yossi Mizrahi", text(details, R.id.tv_worker_name));
        assertEquals("24/11/2026", text(details, R.id.tv_report_date));
        // Recreated as after a rotation: the framework builds it again from its class and arguments.
        DialogFragment shown = (DialogFragment) master.getFragmentManager().findFragmentByTag("timeManagementDetailsDialogFragment");
        // Fragment.instantiate uses only the class name and the arguments. The worker name can
        // only reappear if the details fragment keeps everything it shows in its arguments.
        DialogFragment again = (DialogFragment) Fragment.instantiate(master, shown.getClass().getName(), shown.getArguments());
        again.show(master.getFragmentManager(), "recreated");
        AppRun.waitFor("the recreated details", () -> again.getView() != null);
        assertEquals("Yossi Mizrahi", text(again.getView(), R.id.tv_worker_name));
    }

    /** Old screen: menu › time management › time clock, with the device's location providers on or off. */
    static TimeTrackerDialog openTimeTracker(boolean locationOn) {
        // Location is set before the main screen opens so the tracker sees the chosen providers
        // from the start.
        location(locationOn);
        Activity main = AppRun.openMain(false);
        tap(main, R.id.time_management_item);
        tap(main, R.id.timetracker);
        return dialog(TimeTrackerDialog.class);
    }

    /** The device: GPS on with a last known position in Tel Aviv, or every provider off. */
    static void location(boolean on) {
        // GPS follows on, and the network provider is always off, so with on false no provider is
        // enabled. The last known fix is stamped with the current time so it counts as recent.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.0853);
        here.setLongitude(34.7818);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static String today() {
        // Same dd/MM/yyyy pattern as the clock's date text, using the default locale and time
        // zone, so it matches the date of an action sent during the test.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }
}
