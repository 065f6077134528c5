/*
 * Robolectric tests for suppliers on both screens, covering the list and its search, paging on
 * scroll, the supplier card with its neighbours and graph, meetings, and account movements. Before
 * each click or row check, rows(list, n) is called with the row count the stub data should give.
 * card() opens the old screen, clicks the third of the four suppliers and waits for its phone
 * number; the meetings and account tests start from there. suppliersPageOnScroll adds twenty
 * suppliers to the stub's "suppliers" table before the window opens, so its list holds 24 rows.
 */
package com.talrilix.procurement;

import static com.talrilix.inventory.InvRun.click;
import static com.talrilix.inventory.InvRun.dialog;
import static com.talrilix.inventory.InvRun.rowShows;
import static com.talrilix.inventory.InvRun.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.MeetingsDialog;
import com.talrilix.dialogs.OpenInvoiceDetailsDialog;
import com.talrilix.dialogs.OpenInvoicesDialog;
import com.talrilix.dialogs.SuppliersDetailsDialog;
import com.talrilix.inventory.InvRun;
import com.talrilix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Suppliers, their card, meetings and account movements. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SuppliersTest {

    /**
     * The old screen's suppliers window keeps its rows in list_2.
     */
    static ListView suppliers(MainActivity main) {
        return InvRun.window(main, R.id.supliers_item).findViewById(R.id.list_2);
    }

    /** The card of Kitchen World Ltd (third by name) on the old screen. */
    static SuppliersDetailsDialog card() {
        click(rows(suppliers((MainActivity) AppRun.openMain(false)), 4), 2);
        SuppliersDetailsDialog card = dialog(SuppliersDetailsDialog.class);
        // The card fills in after it opens, so the wait ends only when Kitchen World's phone
        // number appears.
        AppRun.waitFor("the card", () -> InvRun.text(card).contains("[050-7001001]"));
        return card;
    }

    @Test
    public void browseAndSearchOnTheOldScreen() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        View window = InvRun.window(main, R.id.supliers_item);
        ListView list = rows(window.findViewById(R.id.list_2), 4);
        // By name, Bright Lights Ltd heads the four stub suppliers.
        rowShows(list, 0, "Bright Lights Ltd");
        ((SearchView) window.findViewById(R.id.search)).setQuery("tool", false);
        // The query "tool" leaves one row, Tool Masters Ltd.
        rowShows(rows(list, 1), 0, "Tool Masters Ltd");
    }

    @Test
    public void browseAndSearchOnTheNewScreen() {
        // Drawer group 3 is suppliers on the new screen; its list and search have their own ids.
        Fragment f = InvRun.drawerGroup((MasterActivity) AppRun.openMain(true), 3);
        ListView list = rows(f.getView().findViewById(R.id.suppliers_list), 4);
        ((SearchView) f.getView().findViewById(R.id.suppliers_search)).setQuery("green", false);
        rowShows(rows(list, 1), 0, "Green Grow Ltd");
    }

    @Test
    public void suppliersPageOnScroll() throws Exception {
        StubServer server = AppRun.server();
        MainActivity main = (MainActivity) AppRun.openMain(false);
        for (int i = 0; i < 20; i++) {
            // The twenty rows are added after openMain but before the window opens, and they come
            // after the four stub suppliers. For i from 0 to 19 the names run from Zeta Supply 10
            // to Zeta Supply 29.
            server.table("suppliers").add(new JSONObject().put("C", 950 + i).put("Kod", 50 + i).put("Nm", "Zeta Supply " + (10 + i)));
        }
        // Only 20 rows come at first; scrolling to the end loads the rest.
        ListView list = rows(suppliers(main), 20);
        InvRun.scrollToEnd(list);
        // After the scroll there are 4 + 20 = 24 rows, and the last one, index 23, is i = 19,
        // named Zeta Supply 29.
        rowShows(rows(list, 24), 23, "Zeta Supply 29");
    }

    @Test
    public void cardWithGraphAndNeighbours() {
        SuppliersDetailsDialog card = card();
        // The text is compared up to and including "[Holon]": indexOf finds where it starts, and
        // its 7 characters are added to include it.
        assertEquals("[Close][Kitchen World Ltd][Previous][Next][050-7001001][03-7001001][Herzl 10][Housewares][03-7001002][Holon]",
                InvRun.text(card).substring(0, InvRun.text(card).indexOf("[Holon]") + 7));
        // The card draws one graph into its container.
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.graph_container_2)).getChildCount());
        // Next and previous walk the list by name: Kitchen World, then Tool Masters, back to
        // Kitchen World, then Green Grow.
        card.findViewById(R.id.next_2).performClick();
        AppRun.waitFor("the next supplier", () -> InvRun.text(card).startsWith("[Close][Tool Masters Ltd]"));
        card.findViewById(R.id.prev_2).performClick();
        AppRun.waitFor("back", () -> InvRun.text(card).startsWith("[Close][Kitchen World Ltd]"));
        card.findViewById(R.id.prev_2).performClick();
        AppRun.waitFor("the previous supplier", () -> InvRun.text(card).startsWith("[Close][Green Grow Ltd]"));
    }

    @Test
    public void cardOnTheNewScreen() {
        MasterActivity master = (MasterActivity) AppRun.openMain(true);
        Fragment f = InvRun.drawerGroup(master, 3);
        // Row 3 of the new screen's list is Tool Masters Ltd, whose card opens as a fragment
        // dialog.
        click(rows(f.getView().findViewById(R.id.suppliers_list), 4), 3);
        DialogFragment card = InvRun.fragmentDialog(master, "SuppliersDetailsFragmentDialog");
        // getDialog() is null until the fragment creates its dialog, so the wait checks it before
        // reading the text.
        AppRun.waitFor("the card", () -> card.getDialog() != null && InvRun.text(card.getDialog()).contains("[050-7003001]"));
        assertTrue(InvRun.text(card.getDialog()).contains("[Tool Masters Ltd]"));
        assertEquals("Haifa", ((TextView) card.getDialog().findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void meetingsOfTheSupplier() {
        card().findViewById(R.id.meetings_2).performClick();
        MeetingsDialog meetings = dialog(MeetingsDialog.class);
        // Kitchen World has one meeting, dated 18/03/2025.
        rowShows(rows(meetings.findViewById(R.id.list), 1), 0, "18/03/2025");
    }

    @Test
    public void accountMovementsAndTheirDetails() {
        card().findViewById(R.id.account_movemenets).performClick();
        OpenInvoicesDialog moves = dialog(OpenInvoicesDialog.class);
        // Three movements, which the dialog totals as 6130.50.
        ListView list = rows(moves.findViewById(R.id.openInvoicesList), 3);
        assertEquals("6130.50", ((TextView) moves.findViewById(R.id.openInvoicesTotal)).getText().toString());
        click(list, 0);
        OpenInvoiceDetailsDialog details = dialog(OpenInvoiceDetailsDialog.class);
        // The movement's details load after the dialog opens, so the wait ends on its reference.
        AppRun.waitFor("the movement", () -> "KW-4401".equals(((TextView) details.findViewById(R.id.invoiceDetailsReference)).getText().toString()));
        assertEquals("Purchase invoice", ((TextView) details.findViewById(R.id.invoiceDetailsTypeName)).getText().toString());
        assertEquals("4401", ((TextView) details.findViewById(R.id.invoiceDetailsDocument)).getText().toString());
    }
}
