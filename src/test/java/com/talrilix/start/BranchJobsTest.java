/*
 * Runs the path from login to the main screen against the stub server: the branch list, its
 * search, choosing a branch automatically or by hand, and the state the main screen loads.
 * branches() logs in on the old screen and waits until the branch grid has at least one entry; the
 * tests then act on that grid or on the MainActivity that follows. Results are checked in static
 * fields of the utility classes and in UniRequest, which the login and the main screen fill in.
 * One test swaps a stub-server handler and restores it in a finally block.
 */
package com.talrilix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.dialogs.YesNoDialog;
import com.talrilix.objects.Category;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.AgentUtil;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.InventoryShowUtil;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.UniRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The branch list, its search and auto-pick, the menu rights, and what the main screen loads on opening. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BranchJobsTest {

    /**
     * The stub server behind the app's requests. Tests read its tables and swap its handlers
     * through this field.
     */
    private final StubServer server = AppRun.server();

    /** Logs in and waits for the branch list. */
    private static CategorySelectActivity branches(String user, String password) {
        LoginActivity login = AppRun.openLogin();
        // The old screen is chosen before logging in, so the branch pick leads to MainActivity.
        AppPref.setNewView(false);
        AppRun.logIn(login, "demo", user, password);
        CategorySelectActivity branches = AppRun.next(login, CategorySelectActivity.class);
        GridView list = branches.findViewById(R.id.list);
        // The grid is filled after a server reply, so the test waits until it has at least one
        // entry.
        AppRun.waitFor("the branch list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return branches;
    }

    @Test
    public void pickingTheSecondBranchLoadsItsParameters() {
        CategorySelectActivity branches = branches("dana", "1234");
        GridView list = branches.findViewById(R.id.list);
        // Position 1 is the second branch. Its id is passed as 1 to match the position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MainActivity main = AppRun.next(branches, MainActivity.class);
        assertEquals("Haifa Port", ((TextView) main.findViewById(R.id.branch_name)).getText().toString());
        assertEquals("2", AppPref.getCategoryC());
        // After Start.settled, the second branch's parameters are expected in these static fields.
        // No YesNoDialog may be shown, such as the date warning the next test triggers.
        Start.settled(server);
        assertEquals(5.0, InventoryShowUtil.Ipad_Mishtach, 0);
        assertTrue(PriceUtils.ipad_SwDisKatalogMhr);
        assertEquals(1, AgentUtil.swAgentToUser);
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof YesNoDialog);
        }
    }

    @Test
    public void aServerOnAnotherDateMakesTheMainScreenOfferTheDateSettings() {
        // The real date handler is kept so the finally block can restore it even when an assertion
        // fails, and later uses of the server get the true date.
        StubServer.Handler real = server.handler("Mobile/GetDate.aspx", "execute");
        server.on("Mobile/GetDate.aspx", "execute", r -> new JSONObject().put("Date",
                new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3)))));
        try {
            MainActivity main = (MainActivity) AppRun.openMain(false);
            YesNoDialog warning = Start.dialog(YesNoDialog.class);
            assertEquals(main.getString(R.string.change_date_settings), Start.text(warning, R.id.ok));
            warning.findViewById(R.id.ok).performClick();
            // peekNextStartedActivity leaves the intent in place for the wait, and
            // getNextStartedActivity then takes it for the action check.
            AppRun.waitFor("the date settings", () -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        } finally {
            server.on("Mobile/GetDate.aspx", "execute", real);
        }
    }

    @Test
    public void aSingleBranchIsPickedByItselfAndTheMenuFollowsTheUsersRights() {
        CategorySelectActivity branches = branches("yossi", "5678");
        // Waits until the login has stored yossi's role and the first access right. The 800 ms of
        // idling then lets delayed tasks up to that length run, after which the single branch
        // should open MainActivity without a tap.
        AppRun.waitFor("yossi's menu rights", () -> UniRequest.role == UniRequest.USER && UniRequest.access[0][0]);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        MainActivity main = AppRun.next(branches, MainActivity.class);
        assertEquals("Tel Aviv Center", UniRequest.branch.getName());
        // Menu items within yossi's rights are expected to be enabled, and the second group
        // disabled.
        for (int id : new int[]{R.id.sales_item, R.id.customers_item, R.id.catalog_item, R.id.parameters_item}) {
            assertTrue(main.findViewById(id).isEnabled());
        }
        for (int id : new int[]{R.id.inventory_item, R.id.supliers_item, R.id.service_item, R.id.procurement_item}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void searchingNarrowsTheBranchList() {
        CategorySelectActivity branches = branches("dana", "1234");
        GridView list = branches.findViewById(R.id.list);
        ((SearchView) branches.findViewById(R.id.search)).setQuery("haifa", false);
        // The query is typed without submitting, so the search runs after a delay; idling a full
        // second lets it fire before the count is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRun.waitFor("the search result", () -> list.getAdapter().getCount() == 1);
        assertEquals("Haifa Port", ((Category) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void searchingWithoutALoginSendsBackToTheLoginScreen() {
        CategorySelectActivity branches = branches("dana", "1234");
        // Logging out before submitting makes the search find no login. A toast is expected, then
        // LoginActivity, with the branch list finishing.
        UniRequest.logout();
        ((SearchView) branches.findViewById(R.id.search)).setQuery("haifa", true);
        assertEquals(branches.getString(R.string.you_are_not_logged), ShadowToast.getTextOfLatestToast());
        AppRun.next(branches, LoginActivity.class);
        assertTrue(branches.isFinishing());
    }

    @Test
    public void backWithoutABranchAsksThenLogsOut() {
        // With no branch picked, back must ask before logging out. The positive button confirms,
        // and idling runs the posted work that finishes the activity.
        UniRequest.branch = null; // as in a new process: no branch picked yet
        CategorySelectActivity branches = branches("dana", "1234");
        branches.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(branches.getString(R.string.logout_confirmation), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(branches.isFinishing());
    }
}
