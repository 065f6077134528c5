/*
 * Drives the parameter screens of both main screens, the printer test, the login log, the
 * keep-alive, the quick-action broadcast and barcode scanning, under Robolectric with the stub
 * server. Private helpers open parameters on either screen, flip switches, drag seek bars and read
 * dialog text. Robolectric only records started services, so startService finds the recorded
 * intent and runs the service by hand. Printing goes through StarIOPort's static outputFile and
 * off fields, which each printing test resets in finally. Before every test, sameSdcard fixes
 * external storage to one folder and removes the log file. Results are read from shared
 * preferences, AppPref, stub server tables and the server's request records.
 */
package com.talrilix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.talrilix.AppRun;
import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;
import com.talrilix.adapters.ProductListRecyclerAdapter;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.LogDialog;
import com.talrilix.fragments.ParametersFragment;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.service.ServiceRun;
import com.talrilix.stubserver.StubServer;
import com.talrilix.tasks.DLLUpdateService;
import com.talrilix.tasks.LogService;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.ColorChooser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The parameter screens, test print, login log, keep-alive, timer close, scans. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SystemJobsTest {

    private static SharedPreferences prefs() {
        // The switches are stored in the application's default shared preferences, under keys such
        // as fastLogin and greenToGray.
        return PreferenceManager.getDefaultSharedPreferences(ComaxApplication.getInstance());
    }

    private static void idle() {
        // Runs every task that is due on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as the system would, the next service {@code from} asked for of that class. */
    private static <S extends Service> S startService(Context from, Class<S> type) {
        Intent intent = shadowOf(ComaxApplication.getInstance()).getNextStartedService();
        // Skips recorded intents for other services; the assertion fails with the class name if
        // none of this type was asked for.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(ComaxApplication.getInstance()).getNextStartedService();
        }
        assertNotNull("started " + type.getSimpleName(), intent);
        // Builds the service with the recorded intent and calls onCreate, then onStartCommand with
        // flags 0 and start id 1, as a first start would.
        S s = Robolectric.buildService(type, intent).create().get();
        s.onStartCommand(intent, 0, 1);
        return s;
    }

    /** Old screen: Menu › Parameters. */
    private static MainActivity oldParameters() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        AppRun.click(main, R.id.parameters_item);
        return main;
    }

    /** New screen: drawer › system › parameters. */
    private static Activity newParameters() {
        Activity master = AppRun.openMain(true);
        AppRun.click(master, R.id.btnFunctions);
        android.widget.ListView system = master.findViewById(R.id.leftSystemNavigationItemList);
        // The row is built from the adapter directly rather than from the laid-out list, then
        // clicked.
        system.getAdapter().getView(0, null, system).performClick();
        idle();
        // The parameters fragment must be in the frame container before any of its switches are
        // looked up.
        AppRun.waitFor("the parameters", () -> master.getFragmentManager().findFragmentById(R.id.frameContainer) instanceof ParametersFragment);
        return master;
    }

    /**
     * setChecked runs the switch's change listener, so the value is stored as though the user had
     * flipped it.
     */
    private static void check(Activity a, int id) {
        ((Switch) a.findViewById(id)).setChecked(true);
    }

    /** Drags the seek bar to {@code value} and lets go; returns its label. */
    private static TextView drag(Activity a, int bar, int label, int value) {
        SeekBar s = a.findViewById(bar);
        // Start and stop tracking wrap setProgress as a real drag does, so work done on release
        // sees the new progress.
        shadowOf(s).getOnSeekBarChangeListener().onStartTrackingTouch(s);
        s.setProgress(value);
        shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
        return a.findViewById(label);
    }

    @Test
    public void oldParametersStoreEachSwitchAndRaisePageSizeUnder100() {
        AppRun.server();
        // Preset so that the label shows 500 when the screen opens.
        AppPref.setProductsQuantity(500);
        MainActivity main = oldParameters();
        assertEquals("500", ((TextView) main.findViewById(R.id.parameters_seek_quantity)).getText().toString());
        for (int id : new int[]{R.id.parameters_fastlogin_switch, R.id.parameters_grayscale_switch, R.id.parameters_work_with_models_switch,
                R.id.pictures_switch, R.id.parameters_print_size, R.id.parameters_custom_keyboard}) {
            check(main, id);
        }
        assertTrue(prefs().getBoolean("fastLogin", false) && prefs().getBoolean("greenToGray", false));
        // Checking the grayscale switch also sets ColorChooser.mode to 2.
        assertEquals(2, ColorChooser.mode);
        assertTrue(AppPref.getIsWorkWithModels() && AppPref.getPickShow() && AppPref.getPrintSize() && AppPref.getCustomKeyboard());

        // Example: a drag to 47 shows 40 in red on the label, while the stored page size becomes
        // 100, the old screen's lower limit.
        TextView label = drag(main, R.id.seekBar1, R.id.parameters_seek_quantity, 47);
        assertEquals("40", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(100, AppPref.getProductsQuantity());
    }

    @Test
    public void newParametersStoreEachSwitchAndRaisePageSizeUnder20() {
        Activity master = newParameters();
        for (int id : new int[]{R.id.custom_parameters_switch_fast_login, R.id.custom_parameters_switch_green_to_gray,
                R.id.custom_parameters_switch_work_with_models, R.id.custom_parameters_pick, R.id.custom_parameters_switch_print_size,
                R.id.custom_parameters_switch_soft_keyboard}) {
            check(master, id);
        }
        assertTrue(prefs().getBoolean("fastLogin", false) && prefs().getBoolean("greenToGray", false) && prefs().getBoolean("workWithModels", false));
        assertTrue(AppPref.getPickShow() && AppPref.getPrintSize() && AppPref.getCustomKeyboard());

        // On the new screen a drag to 12 shows 12 in red and stores 20; a later drag to 60 is
        // stored as 60, being above that limit.
        TextView label = drag(master, R.id.custom_parameters_seekBar, R.id.custom_parameters_seekBar_val, 12);
        assertEquals("12", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        assertEquals(20, AppPref.getProductsQuantity());
        drag(master, R.id.custom_parameters_seekBar, R.id.custom_parameters_seekBar_val, 60);
        assertEquals(60, AppPref.getProductsQuantity());
    }

    @Test
    public void oldLanguageChoiceRestartsTheScreenInThatLanguage() {
        MainActivity main = oldParameters();
        ((android.widget.Spinner) main.findViewById(R.id.parameters_language_spinner)).setSelection(2);
        idle();
        assertEquals("ru", prefs().getString("locale", null));
        assertTrue(main.isFinishing());
        MainActivity again = AppRun.next(main, MainActivity.class);
        assertEquals("Клиенты", again.getString(R.string.customers));
    }

    @Test
    public void newLanguageChoiceRestartsTheScreenInThatLanguage() {
        Activity master = newParameters();
        ((android.widget.Spinner) master.findViewById(R.id.custom_parameters_class_language)).setSelection(0);
        idle();
        assertEquals("he", prefs().getString("locale", null));
        Activity restarted = AppRun.next(master, com.talrilix.activities.MasterActivity.class);
        assertTrue(master.isFinishing());
        assertEquals("לקוחות", restarted.getString(R.string.customers));
    }

    @Test
    public void testPrintSendsBothLinesInTheCyrillicCodePage() throws Exception {
        File out = File.createTempFile("printer", ".prn");
        // The port writes every byte it is sent into this temporary file.
        StarIOPort.outputFile = out;
        try {
            MainActivity main = oldParameters();
            AppRun.click(main, R.id.parameters_printtest_button);
            // Decodes with the IBM866 Cyrillic code page, so both test lines must have been
            // encoded in it.
            String printed = new String(Files.readAllBytes(out.toPath()), Charset.forName("IBM866"));
            assertTrue(printed, printed.contains("работает") && printed.contains("нормально"));
        } finally {
            // Cleared so that later tests do not write into a deleted file.
            StarIOPort.outputFile = null;
            out.delete();
        }
    }

    @Test
    public void printerOffShowsItsMessageOnBothScreens() {
        // With off set, the port reports the printer as switched off.
        StarIOPort.off = true;
        try {
            MainActivity main = oldParameters();
            AppRun.click(main, R.id.parameters_printtest_button);
            ExceptionDialog d = (ExceptionDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // texts gathers every text in the dialog, so the message is found wherever the layout
            // puts it.
            assertTrue(texts(d).contains(main.getString(R.string.printer_is_OFF)));

            Activity master = newParameters();
            AppRun.click(master, R.id.custom_parameters_print_test);
            ExceptionDialog n = (ExceptionDialog) ShadowDialog.getLatestDialog();
            // The new screen reports the same fault with the Operation_Printer string.
            assertTrue(texts(n).contains(master.getString(R.string.Operation_Printer)));
        } finally {
            // Reset even if an assertion fails.
            StarIOPort.off = false;
        }
    }

    private static String texts(android.app.Dialog d) {
        StringBuilder b = new StringBuilder();
        collect(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static void collect(android.view.View v, StringBuilder b) {
        if (v instanceof TextView) {
            // Buttons are TextViews too, so their labels are collected along with the messages,
            // one per line.
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            // Depth-first walk over every child of each ViewGroup.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The lines the log screen (Parameters › log) lists. */
    private static RecyclerView logScreen(MainActivity main) {
        AppRun.click(main, R.id.parameters_item);
        // The log button sits on the parameters screen, so the parameters are opened first.
        AppRun.click(main, R.id.parameters_log_btn);
        LogDialog log = (LogDialog) ShadowDialog.getLatestDialog();
        return log.findViewById(R.id.log_list);
    }

    /**
     * One external storage folder for every test: the log classes keep the folder they first saw
     * in static fields, as on a device, while Robolectric gives each test a new one.
     */
    @org.junit.Before
    public void sameSdcard() throws Exception {
        // One fixed folder under java.io.tmpdir serves every test.
        File sdcard = new File(System.getProperty("java.io.tmpdir"), "talrilix-h-sdcard");
        File log = new File(sdcard, "ComaxTablet/LoginInfo.txt");
        // Deleting the log file first lets each test start with no logged lines.
        log.delete();
        sdcard.mkdirs();
        // mkdirs creates the folder if it is missing.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
    }

    private static File logFile() {
        // Resolved against whatever storage folder is current, which sameSdcard has set.
        return new File(Environment.getExternalStorageDirectory(), "ComaxTablet/LoginInfo.txt");
    }

    @Test
    public void eachLoginIsWrittenToTheLogThatTheLogScreenLists() throws Exception {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        // LogService writes the login line; the wait polls until the file is not empty.
        startService(main, LogService.class);
        AppRun.waitFor("the login line", () -> logFile().length() > 0);
        // dd.MM.yyyy is the form the log screen's date column shows.
        String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
        RecyclerView list = logScreen(main);
        // One login gives exactly one listed line.
        assertEquals(1, list.getAdapter().getItemCount());
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Row 0 is created and bound by hand, without laying out the list, so its columns can be
        // read.
        RecyclerView.ViewHolder row = a.createViewHolder(list, 0);
        a.bindViewHolder(row, 0);
        assertEquals("Dana Levi", ((TextView) row.itemView.findViewById(R.id.log_item_text2)).getText().toString());
        assertEquals(today, ((TextView) row.itemView.findViewById(R.id.log_item_text0)).getText().toString());
    }

    @Test
    public void theLogFolderIsClearedOnceItsFileIsOlderThanThreeDays() throws Exception {
        logFile().getParentFile().mkdirs();
        // A single line dated in the past, written ahead of the screen's start.
        Files.write(logFile().toPath(), "\nold_10:00:00_01.01.2020".getBytes());
        // create_date is set 4 days back: 4 × 24 × 3600 × 1000 = 345,600,000 ms, past the
        // three-day limit.
        prefs().edit().putLong("create_date", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        MainActivity main = (MainActivity) AppRun.openMain(false);
        startService(main, LogService.class);
        // Clearing the folder removes the file, and the log screen then lists nothing.
        AppRun.waitFor("the folder to be cleared", () -> !logFile().exists());
        assertEquals(0, logScreen(main).getAdapter().getItemCount());
    }

    @Test
    public void keepAliveIsSentAtLoginAndEvery90Seconds() throws Exception {
        StubServer server = AppRun.server();
        String page = "Organization/UserLoginKeepAlive.aspx";
        StubServer.Handler keepAlive = server.handler(page, "execute");
        List<String> ips = new CopyOnWriteArrayList<>();
        // The wrapper records the IP parameter of each request, then hands the request to the
        // stub's own handler, which still updates the user's row.
        server.on(page, "execute", r -> {
            ips.add(r.get("IP"));
            return keepAlive.handle(r);
        });
        Activity main = AppRun.openMain(false);
        // Taken before the service starts, as a lower bound for the stamp the server writes.
        long before = System.currentTimeMillis();
        startService(main, DLLUpdateService.class);
        // The logged-in user's row in the stub's users table.
        JSONObject dana = server.table("users").stream().filter(u -> "dana".equals(u.optString("username"))).findFirst().get();
        AppRun.waitFor("the keep-alive", () -> server.served.contains("organization/userloginkeepalive.aspx execute"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // The next alarm must run on elapsed real time, 90,000 ms from now, and target
        // DLLUpdateService again.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, next.type);
        assertEquals(90_000, next.triggerAtTime - android.os.SystemClock.elapsedRealtime());
        assertEquals(DLLUpdateService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(dana.optLong("LastKeepAlive") >= before);
        // The plain handler is restored before the address check.
        server.on(page, "execute", keepAlive);
        // The address is sent as the machine writes it, not as its hash with the octets reversed.
        List<String> own = new ArrayList<>();
        // Collects this machine's non-loopback addresses as the system writes them.
        for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(n.getInetAddresses())) {
                if (!a.isLoopbackAddress()) own.add(a.getHostAddress());
            }
        }
        // The last address sent must be one of them, unless the machine has none.
        assertTrue(ips + " of " + own, own.isEmpty() || own.contains(ips.get(ips.size() - 1)));
    }

    @Test
    public void quickActionBroadcastPostsTheOpenCallsWorkTime() {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(false);
        // Opens the service dialog, then the service list, waits for its 12 rows and taps the
        // first.
        ServiceRun.tap(main, R.id.service_item);
        ServiceRun.dialog(com.talrilix.dialogs.ServiceDialog.class).findViewById(R.id.table_service_list_row).performClick();
        android.widget.ListView table = ServiceRun.dialog(com.talrilix.dialogs.ServiceListDialog.class).findViewById(R.id.table);
        ServiceRun.rows(table, 12);
        table.performItemClick(ServiceRun.row(table, 0), 0, 0);
        // Kept as a reference; the wait below polls it for the server's update.
        JSONObject call = server.table("services").get(2);
        // sleep returns true after 1.1 s, so the condition passes only once a current service
        // exists and that time has gone by, which gives a work time above zero.
        AppRun.waitFor("the work timer", () -> ComaxApplication.getInstance().getCurrentService() != null && sleep(1100));
        main.sendBroadcast(new Intent("quick_action"));
        AppRun.waitFor("the work time", () -> call.optDouble("Mesheh") > 0);
        // The call must stay open: SwOpen is expected to be 0.
        assertEquals(0, call.optInt("SwOpen"));
    }

    @Test
    public void quickActionWithoutAnOpenCallPostsNothing() {
        StubServer server = AppRun.server();
        Activity main = AppRun.openMain(false);
        main.sendBroadcast(new Intent("quick_action"));
        // Half a second lets any request the broadcast might send arrive before the check.
        AppRun.waitFor("a moment", () -> sleep(500));
        assertFalse(server.served.contains("service/serviceupdmesheh.aspx execute"));
    }

    /**
     * Returns a boolean so it can sit inside a waitFor condition; an interruption fails the test.
     */
    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** The barcode reader that {@code from} started reads {@code value}; its result goes back to {@code from}. */
    private static void scan(Activity from, String value) {
        // Takes the intent started for a result and adds the barcode value, so the reader activity
        // answers with it.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        request.putExtra(BarcodeCaptureActivity.EXTRA_BARCODE_VALUE, value);
        BarcodeCaptureActivity reader = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).setup().get();
        // Hands the reader's result code and data back to from, as the system would.
        shadowOf(from).receiveResult(request, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // Advances 1.1 s of main-looper time so the work that follows the scan runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    private static void scanned(RecyclerView list, String name) {
        // Exactly one product must be listed, with the expected name.
        AppRun.waitFor(name, () -> list.getAdapter().getItemCount() == 1
                && name.equals(((ProductListRecyclerAdapter) list.getAdapter()).getItem(0).getName()));
    }

    @Test
    public void oldProductSearchTakesTheScannedBarcode() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        AppRun.click(main, R.id.customers_item);
        android.widget.ListView customers = main.findViewById(R.id.customers_list);
        // Advances 1.1 s of main-looper time before the customers list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        AppRun.waitFor("the customers", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        // Opens the first customer's card; its details come in through UniRequest.customer.
        customers.performItemClick(customers.getAdapter().getView(0, null, customers), 0, 0);
        com.talrilix.dialogs.CustomerDetailsDialog card = ServiceRun.dialog(com.talrilix.dialogs.CustomerDetailsDialog.class);
        AppRun.waitFor("the customer's details", () -> com.talrilix.utils.UniRequest.customer != null);
        card.findViewById(R.id.new_order).performClick();
        com.talrilix.dialogs.OrderDetailsDialog header = ServiceRun.dialog(com.talrilix.dialogs.OrderDetailsDialog.class);
        AppRun.waitFor("the header's store", () -> ((TextView) header.findViewById(R.id.store_name)).getText().length() > 0);
        // Submitting the order header opens the products dialog.
        header.findViewById(R.id.submit).performClick();
        com.talrilix.dialogs.ProductsDialog products = ServiceRun.dialog(com.talrilix.dialogs.ProductsDialog.class);
        RecyclerView list = products.findViewById(R.id.list);
        AppRun.waitFor("the products", () -> list.getAdapter().getItemCount() > 1);
        products.findViewById(R.id.scan_button).performClick();
        // In the stub's data this barcode belongs to the product named next.
        scan(main, "7290000007014");
        scanned(list, "Steel pot 28cm");
    }

    @Test
    public void newProductSearchTakesTheScannedBarcode() {
        Activity master = AppRun.openMain(true);
        // Opens document card 0 on the new screen; its command button leads to a header that gives
        // the products fragment.
        View card = com.talrilix.documents.DocRun.newCard(master, 0);
        card.findViewById(R.id.command_panel_row_0_1).performClick();
        ProductsFragment products = com.talrilix.documents.DocRun.newHeader(master);
        RecyclerView list = products.getView().findViewById(R.id.rvItems);
        AppRun.waitFor("the product rows", () -> list.getAdapter().getItemCount() > 1);
        // The second row's barcode is scanned, so the list must narrow to just that product.
        com.talrilix.objects.Product second = ((ProductListRecyclerAdapter) list.getAdapter()).getItem(1);
        products.getView().findViewById(R.id.scan).performClick();
        scan(master, second.getBar_code());
        scanned(list, second.getName());
    }
}
