/*
 * Drives catalog item search in the old screen's CatalogItemsDialog and the new screen's
 * CatalogItemsFragment against the stub server. The steps cover the first page of 20, sorting,
 * limiting by department, group and sub-group, a barcode scan through CatalogRun.scan, and the
 * grid toggle. name reads the bound CatalogItem from an adapter, so the checks look at data rather
 * than views. One test slows the group request once to show that a department picked while the
 * previous department's groups are still loading ends up with only its own groups.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.DepartmentAndCategorySelectDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragment;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.Group;
import com.talrilix.objects.SubGroup;
import com.talrilix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/** Searching the catalog (sort, limit by department and group, barcode scan, grid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogSearchTest {

    /**
     * Casts the adapter entry to CatalogItem, so the check does not depend on the row layout.
     */
    static String name(Adapter a, int i) {
        return ((CatalogItem) a.getItem(i)).getName();
    }

    @Test
    public void oldScreenSearchSortLimitAndScan() {
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_search);
        CatalogItemsDialog d = CatalogRun.dialog(CatalogItemsDialog.class);
        GridView list = d.findViewById(R.id.catalogItemsListView);
        // The default order puts Steel pot 24cm first among the 20 rows of the first page.
        assertEquals("Steel pot 24cm", name(CatalogRun.rows(list, 20), 0));

        Spinner sort = d.findViewById(R.id.sortCombo);
        // Sort position 1 orders by name. idle lets the one-second search delay run out. The wait
        // checks the first row as well as the count, because the old list already had 20 rows.
        sort.setSelection(1);
        CatalogRun.idle();
        AppRun.waitFor("sorted by name", () -> list.getAdapter().getCount() == 20 && "Aloe vera".equals(name(list.getAdapter(), 0)));

        d.findViewById(R.id.limitByText).performClick();
        DepartmentAndCategorySelectDialog limit = CatalogRun.dialog(DepartmentAndCategorySelectDialog.class);
        ListView deps = limit.findViewById(R.id.department_list);
        CatalogRun.rows(deps, 3);
        // Department 0 offers two groups. Picking group 0 and saving narrows the list to five
        // items and writes the chosen path into the limit button's label.
        CatalogRun.pick(deps, 0);
        ListView groups = limit.findViewById(R.id.group_list);
        CatalogRun.rows(groups, 2);
        CatalogRun.pick(groups, 0);
        limit.findViewById(R.id.bt_save_Department_Group).performClick();
        AppRun.waitFor("Kitchen/Cookware", () -> list.getAdapter().getCount() == 5);
        assertEquals("Ceramic pot 20cm", name(list.getAdapter(), 0));
        assertEquals(d.getContext().getString(R.string.limit_by) + "(Kitchen/Cookware)", ((TextView) d.findViewById(R.id.limitByText)).getText().toString());

        d.findViewById(R.id.scanItem).performClick();
        // CatalogRun.scan answers the reader that the scan button started and passes its result
        // back to the activity. The list then narrows to the single matching item.
        CatalogRun.scan(main, "7290000007014");
        AppRun.waitFor("the scanned item", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Steel pot 28cm", ((TextView) row.findViewById(R.id.main_text)).getText().toString());
        // The code column shows the barcode followed by the item code in parentheses.
        assertEquals("7290000007014(100002)", ((TextView) row.findViewById(R.id.code_text)).getText().toString());

        d.findViewById(R.id.toogleGrid).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 800);
        // After the toggle, a grid laid out 1200 px wide shows three columns.
        assertEquals(3, list.getNumColumns());
    }

    @Test
    public void aDepartmentPickedWhileTheLastOnesGroupsLoadShowsOnlyItsOwn() throws Exception {
        StubServer server = AppRun.server();
        String page = "Erp/Prt_Grp/Prt_Grp.aspx";
        // Wraps the group-list handler so that only its first call sleeps 700 ms. getAndSet clears
        // the flag, so every later call goes straight to the saved handler.
        StubServer.Handler groups = server.handler(page, "table");
        AtomicBoolean slow = new AtomicBoolean(true);
        server.on(page, "table", r -> {
            if (slow.getAndSet(false)) Thread.sleep(700);
            return groups.handle(r);
        });
        // The finally block puts the saved handler back, so the slow wrapper does not stay
        // installed after this test.
        try {
            Activity main = AppRun.openMain(true);
            CatalogRun.drawer(main, R.string.catalog_view);
            CatalogItemsFragment f = CatalogRun.fragment(main, CatalogItemsFragment.class);
            f.getView().findViewById(R.id.catalogItemsFragmentLaminatedBy).performClick();
            DepartmentAndCategorySelectDialog limit = CatalogRun.dialog(DepartmentAndCategorySelectDialog.class);
            ListView deps = limit.findViewById(R.id.department_list);
            CatalogRun.rows(deps, 3);
            // Department 0 starts the slowed group request, and department 2 is picked at once.
            // The department 0 reply therefore arrives after the department 2 one.
            CatalogRun.pick(deps, 0);
            CatalogRun.pick(deps, 2);
            ListView groupList = limit.findViewById(R.id.group_list);
            CatalogRun.rows(groupList, 2);
            // Sleeping past the 700 ms delay and then idling lets the late reply arrive. The list
            // must still hold department 2's two groups, led by Hand tools.
            Thread.sleep(1000);
            CatalogRun.idle();
            assertEquals(2, groupList.getAdapter().getCount());
            assertEquals("Hand tools", ((Group) groupList.getAdapter().getItem(0)).getName());
        } finally {
            server.on(page, "table", groups);
        }
    }

    @Test
    public void newScreenSearchLimitAndScan() {
        Activity main = AppRun.openMain(true);
        CatalogRun.drawer(main, R.string.catalog_view);
        CatalogItemsFragment f = CatalogRun.fragment(main, CatalogItemsFragment.class);
        GridView list = f.getView().findViewById(R.id.catalogItemsFragmentList);
        assertEquals("Steel pot 24cm", name(CatalogRun.rows(list, 20), 0));

        f.getView().findViewById(R.id.catalogItemsFragmentLaminatedBy).performClick();
        DepartmentAndCategorySelectDialog limit = CatalogRun.dialog(DepartmentAndCategorySelectDialog.class);
        ListView deps = limit.findViewById(R.id.department_list);
        CatalogRun.rows(deps, 3);
        CatalogRun.pick(deps, 2);
        // Department 2 and then its first group fill the sub-group list with two entries.
        CatalogRun.pick(CatalogRun.list(limit.findViewById(R.id.group_list), 2), 0);
        ListView subGroups = limit.findViewById(R.id.sub_group_list);
        assertEquals("Screwdrivers", ((SubGroup) CatalogRun.rows(subGroups, 2).getItem(1)).getName());
        CatalogRun.pick(subGroups, 0);
        // Picking the sub-group applies the limit without a save step and narrows the list to four
        // items.
        AppRun.waitFor("Tools/Hand tools", () -> list.getAdapter().getCount() == 4);
        assertEquals(main.getString(R.string.catalog_items_fragment_limitedByButton) + "(Tools/Hand tools)",
                ((TextView) f.getView().findViewById(R.id.catalogItemsFragmentLaminatedBy)).getText().toString());

        f.getView().findViewById(R.id.fragmentCatalogItemsFloatBTNSearch).performClick();
        // The floating search button starts the barcode reader, and the scanned value narrows the
        // list to one item.
        CatalogRun.scan(main, "7290000007133");
        AppRun.waitFor("the scanned item", () -> list.getAdapter().getCount() == 1);
        assertEquals("Claw hammer", name(list.getAdapter(), 0));
    }
}
