/*
 * Robolectric tests for procurement planning. Most of them drive the old screen's planning dialog,
 * and one drives store choice on the new screen, with every request answered by the stub server.
 * The static helpers form a chain: planning opens the dialog for a store and waits for its
 * suppliers, unlaid hides the list, pickSupplier chooses a row from the supplier dialog, and
 * recommend submits and returns the rows held by ProcurementAdapter. recommend needs a supplier or
 * department chosen first; without one, submit only shows an error (see
 * supplierOrDepartmentRequired). The tests share UniRequest.params, whose store code is set by the
 * store pick, and the stub server, whose handler one test swaps out and puts back.
 */
package com.talrilix.procurement;

import static com.talrilix.inventory.InvRun.click;
import static com.talrilix.inventory.InvRun.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.ProcurementAdapter;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.dialogs.ColorsLegendDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.ProcurementWindowDialog;
import com.talrilix.dialogs.SpinnerDialog;
import com.talrilix.dialogs.SupplierSelectDialog;
import com.talrilix.dialogs.YesNoDialog;
import com.talrilix.inventory.InvRun;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.UniRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The procurement screens. The recommendation rows are read from the list's adapter:
 * drawing them stops in ProcurementAdapter (its inflater's service name and its colour strings are
 * withheld in the source), so the old screen's tests take the list out of layout (GONE) and no
 * test lays the rows out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ProcurementTest {

    /**
     * Runs before every test in this class, so each one starts after InvRun.retrofitAsOnDevice.
     */
    @Before
    public void retrofit() {
        // Called ahead of AppRun.openMain in every test, since the before-method runs first.
        InvRun.retrofitAsOnDevice();
    }

    /** Old screen: menu procurement, the store, then the planning dialog. */
    static ProcurementWindowDialog planning(String store) {
        // openMain(false) yields the old MainActivity. storeChoiceOnTheNewScreen passes true and
        // casts to MasterActivity instead.
        MainActivity main = (MainActivity) AppRun.openMain(false);
        // The procurement window lists the stores; picking one opens the planning dialog that the
        // next line looks up.
        ListView stores = InvRun.window(main, R.id.procurement_item).findViewById(R.id.list);
        InvRun.pickStore(stores, store);
        // The list is hidden right away, before any submit can fill it, so no test ever lays its
        // rows out.
        ProcurementWindowDialog planning = unlaid(dialog(ProcurementWindowDialog.class));
        // Four is the stub's supplier count. pickSupplier waits for the same number in its own
        // list.
        AppRun.waitFor("the departments and suppliers", () -> planning.getSuppliers().size() == 4);
        return planning;
    }

    /**
     * Returns the same dialog so it can wrap the dialog(...) lookup inline.
     * draftKeptOnCloseIsOfferedAgain uses it too when it reopens the screen by hand.
     */
    static ProcurementWindowDialog unlaid(ProcurementWindowDialog planning) {
        planning.findViewById(R.id.pdialog_recycler_view).setVisibility(View.GONE);
        return planning;
    }

    static void pickSupplier(ProcurementWindowDialog planning, int position) {
        // group3 is the supplier field; it opens SupplierSelectDialog.
        planning.findViewById(R.id.group3).performClick();
        ListView suppliers = dialog(SupplierSelectDialog.class).findViewById(R.id.select_list);
        // The click waits for an adapter with all four rows, so position must be 0 to 3. In the
        // stub data, 0 is Kitchen World Ltd.
        AppRun.waitFor("suppliers", () -> suppliers.getAdapter() != null && suppliers.getAdapter().getCount() == 4);
        click(suppliers, position);
    }

    static List<SalesRecommendation> recommend(ProcurementWindowDialog planning) {
        // Without a chosen supplier or department this shows an ExceptionDialog and no rows
        // arrive, so the wait below would not end.
        planning.findViewById(R.id.submit).performClick();
        RecyclerView list = planning.findViewById(R.id.pdialog_recycler_view);
        // Any count above zero ends the wait; each test then checks the exact rows itself.
        AppRun.waitFor("the recommendation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The cast holds because the planning dialog's recycler uses ProcurementAdapter; getPrt
        // gives the rows it shows, including any search filter.
        return ((ProcurementAdapter) list.getAdapter()).getPrt();
    }

    /**
     * Serves both the sort menu and the options menu, which are SpinnerDialogs with a select_list.
     */
    static void choose(SpinnerDialog menu, int position) {
        click(menu.findViewById(R.id.select_list), position);
    }

    @Test
    public void recommendationForASupplierInTheChosenStore() {
        ProcurementWindowDialog planning = planning("Main Warehouse");
        // Picking Main Warehouse sets store code "1"; storeChoiceOnTheNewScreen expects "3" for
        // Ramat Gan Shop.
        assertEquals("1", UniRequest.params.getStoreC());
        pickSupplier(planning, 0);
        assertEquals("Kitchen World Ltd", ((TextView) planning.findViewById(R.id.select_from_sup)).getText().toString());
        List<SalesRecommendation> rows = recommend(planning);

        // Kitchen World's recommendation has 9 lines, the same count the draft test waits for
        // after restoring.
        assertEquals("9 items", ((TextView) planning.findViewById(R.id.lines)).getText().toString());
        assertEquals("14", ((TextView) planning.findViewById(R.id.days)).getText().toString());
        // The expected end date is built from today's date at run time plus the 14 days shown
        // above, e.g. 14 days after the 1st of a month gives the 15th, formatted dd/MM/yyyy.
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_YEAR, 14);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(until.getTime()), ((TextView) planning.findViewById(R.id.date)).getText().toString());
        // Steel pot 24cm: 5 in the main warehouse, 30 sold in a month: 14 days need 14, so 9 to order.
        SalesRecommendation first = rows.get(0);
        assertEquals("Steel pot 24cm", first.getNm());
        assertEquals(5.0, first.getItraV(), 0);
        assertEquals(9.0, first.getMumlaz(), 0);
    }

    @Test
    public void recommendationAnsweredWithAnHttpErrorIsShownAsAFailure() {
        ProcurementWindowDialog planning = planning("Main Warehouse");
        pickSupplier(planning, 0);
        // The current handler for the recommendation page's "table" is saved first so the finally
        // block can put it back.
        StubServer server = AppRun.server();
        String page = "Procurement/Recommendation_by_Selling.aspx";
        StubServer.Handler recommendation = server.handler(page, "table");
        // Every request for that table now fails with HTTP 500 instead of returning rows.
        server.on(page, "table", r -> {
            throw new StubServer.HttpError(500);
        });
        try {
            planning.findViewById(R.id.submit).performClick();
            // The failure must surface as the alert fragment with that tag on the current
            // activity.
            InvRun.fragmentDialog(com.talrilix.ComaxApplication.getInstance().getCurrentActivity(), "ComaxAlertDialog");
            // Submit is still visible after the failure, so the user can ask again.
            assertEquals(View.VISIBLE, planning.findViewById(R.id.submit).getVisibility());
        } finally {
            // Restored even when an assertion above fails, so the server answers the table
            // normally again.
            server.on(page, "table", recommendation);
        }
    }

    @Test
    public void searchTypedBeforeTheRecommendationFiltersNothing() {
        ProcurementWindowDialog planning = planning("Main Warehouse");
        pickSupplier(planning, 0);
        ((SearchView) planning.findViewById(R.id.searchByName)).setQuery("pot", false);
        // The same 900 ms pause the sort-and-search test allows after each query.
        InvRun.pass(900);
        // A query typed while the list is still empty leaves the dialog open.
        assertTrue(planning.isShowing());
    }

    @Test
    public void supplierOrDepartmentRequired() {
        ProcurementWindowDialog planning = planning("Main Warehouse");
        // Neither a supplier nor a department is chosen, so submit is refused.
        planning.findViewById(R.id.submit).performClick();
        assertTrue(InvRun.text(dialog(ExceptionDialog.class)).contains("[Please choose a supplier or a department]"));
    }

    @Test
    public void sortAndSearchTheRecommendation() {
        ProcurementWindowDialog planning = planning("Dizengoff Shop");
        // group2 is the department field; the stub serves three departments, and position 1 is
        // Garden.
        planning.findViewById(R.id.group2).performClick();
        ListView departments = dialog(com.talrilix.dialogs.DepartmentSelectDialog.class).findViewById(R.id.grid);
        AppRun.waitFor("departments", () -> departments.getAdapter() != null && departments.getAdapter().getCount() == 3);
        click(departments, 1);
        assertEquals("Garden", ((TextView) planning.findViewById(R.id.select_from_dep)).getText().toString());
        // Sort option 1 is item name, which the label shows as "( Item name )".
        planning.findViewById(R.id.sort_by).performClick();
        choose(dialog(SpinnerDialog.class), 1);
        assertEquals("( Item name )", ((TextView) planning.findViewById(R.id.sort_by_description)).getText().toString());
        List<SalesRecommendation> rows = recommend(planning);
        // Sorted by name, Aloe vera comes first among the 9 rows for Garden in Dizengoff Shop.
        assertEquals(9, rows.size());
        assertEquals("Aloe vera", rows.get(0).getNm());

        ((SearchView) planning.findViewById(R.id.searchByName)).setQuery("hose", false);
        InvRun.pass(900);
        RecyclerView list = planning.findViewById(R.id.pdialog_recycler_view);
        // The name query "hose" leaves 2 of the 9 rows in the adapter.
        assertEquals(2, list.getAdapter().getItemCount());
        ((SearchView) planning.findViewById(R.id.searchByCode)).setQuery("100017", false);
        InvRun.pass(900);
        // After the code query 100017, the first row left is Rotary sprinkler.
        assertEquals("Rotary sprinkler", ((ProcurementAdapter) list.getAdapter()).getPrt().get(0).getNm());
    }

    @Test
    public void optionsNeedChosenLinesAndShowTheLegend() {
        ProcurementWindowDialog planning = planning("Main Warehouse");
        // Supplier position 2, unlike the other tests, which use 0.
        pickSupplier(planning, 2);
        recommend(planning);
        // Options 0 and 2 act on chosen lines, and none are chosen, so each answers "No item
        // selected". Each refusal is dismissed so the next lookup finds the next dialog.
        for (int option : new int[]{0, 2}) {
            planning.findViewById(R.id.options).performClick();
            choose(dialog(SpinnerDialog.class), option);
            ExceptionDialog refused = dialog(ExceptionDialog.class);
            assertTrue(InvRun.text(refused).contains("[No item selected]"));
            refused.dismiss();
        }
        // Option 1 works without chosen lines; finding ColorsLegendDialog is the check.
        planning.findViewById(R.id.options).performClick();
        choose(dialog(SpinnerDialog.class), 1);
        dialog(ColorsLegendDialog.class);
    }

    @Test
    public void draftKeptOnCloseIsOfferedAgain() {
        ProcurementWindowDialog planning = planning("Main Warehouse");
        pickSupplier(planning, 0);
        // Backing out with a supplier chosen asks whether to keep a draft; OK keeps it.
        planning.onBackPressed();
        YesNoDialog save = dialog(YesNoDialog.class);
        assertTrue(InvRun.text(save).contains("Save the current order as a draft before closing?"));
        save.findViewById(R.id.ok).performClick();

        // The planning dialog is closed, so the screen is reopened on the current activity by hand
        // rather than through planning(), which starts from openMain again.
        MainActivity main = (MainActivity) com.talrilix.ComaxApplication.getInstance().getCurrentActivity();
        // The suppliers window is opened before the procurement window is opened again.
        InvRun.window(main, R.id.supliers_item);
        InvRun.pickStore(InvRun.window(main, R.id.procurement_item).findViewById(R.id.list), "Main Warehouse");
        ProcurementWindowDialog again = unlaid(dialog(ProcurementWindowDialog.class));
        AppRun.waitFor("the suppliers", () -> again.getSuppliers().size() == 4);
        pickSupplier(again, 0);
        // Choosing the same supplier in the same store offers the saved draft.
        YesNoDialog restore = dialog(YesNoDialog.class);
        assertTrue(InvRun.text(restore).contains("A saved draft exists. Do you want to continue it?"));
        restore.findViewById(R.id.ok).performClick();
        RecyclerView list = again.findViewById(R.id.pdialog_recycler_view);
        // Restoring the draft fills the list with the same 9 lines as a fresh recommendation for
        // this supplier.
        AppRun.waitFor("the recommendation", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void storeChoiceOnTheNewScreen() {
        // true gives the new MasterActivity; drawer group 2 opens the procurement store selection
        // as a fragment dialog.
        MasterActivity master = (MasterActivity) AppRun.openMain(true);
        InvRun.drawerGroup(master, 2);
        DialogFragment stores = InvRun.fragmentDialog(master, "ProcurementStoreSelectDialogFragment");
        ((com.talrilix.fragments.dialog_fragment.BaseDialogFragment) stores).getCancel_btn().performClick();
        // Cancelling without a store shows an "Error" dialog; it is dismissed so the store list
        // can be used.
        assertTrue(InvRun.text(InvRun.dialogShowing("Error")).contains("[Error]"));
        InvRun.latest().dismiss();
        // On the new screen the stores are in brochure_list inside the fragment's dialog.
        InvRun.pickStore(stores.getDialog().findViewById(R.id.brochure_list), "Ramat Gan Shop");
        // The choice closes the store fragment; the code is checked only once it is gone.
        AppRun.waitFor("the store dialog to close", () -> !stores.isAdded());
        assertEquals("3", UniRequest.params.getStoreC());
    }
}
