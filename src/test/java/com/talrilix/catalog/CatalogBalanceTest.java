/*
 * Tests the catalog balance screens on both main screens: item balances sorted and limited to one
 * store, and the models balance with its name and code searches. The old screen opens dialogs from
 * the catalog menu, while the new screen opens fragments from the drawer. Both item-balance tests
 * share sortByBalanceDescendingInStore, which takes the list and its three controls wherever they
 * live. Rows are read by asking the adapter for a fresh view at a position, so checks don't depend
 * on what the list has drawn.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CatalogItemsBalanceDialog;
import com.talrilix.dialogs.CatalogModelsBalanceDialog;
import com.talrilix.dialogs.StoreSelectDialogDetailsItems;
import com.talrilix.fragments.catalog.CatalogItemBalanceFragment;
import com.talrilix.fragments.catalog.CatalogModelsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Item stock balances and the models balance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogBalanceTest {

    /** The name and the balance that row {@code i} of the list shows. */
    static String row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row, so the text comes from the
        // adapter's data even for rows that are not on screen.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.main_text)).getText() + " " + ((TextView) row.findViewById(R.id.amount_text)).getText();
    }

    /** Waits until the list's first row shows {@code first}. */
    static void first(ListView list, String first) {
        try {
            // The wait needs exactly 20 rows as well as the right first row, so a list caught
            // mid-reload with a different count does not pass.
            AppRun.waitFor(first, () -> list.getAdapter().getCount() == 20 && row(list, 0).equals(first));
        } catch (AssertionError e) {
            // After a timeout the assertion is repeated with the row count prepended to what was
            // seen. Since the expected text has no count, it always fails, with a readable message
            // such as expected "Drip kit 7.00" but got "20 Steel pot 24cm 37.00".
            assertEquals(first, list.getAdapter().getCount() + " " + (list.getAdapter().getCount() > 0 ? row(list, 0) : ""));
        }
    }

    /** Sorts by balance, then descending, then limits to the third store. */
    static void sortByBalanceDescendingInStore(ListView list, Spinner sort, View descending, View store) {
        CatalogRun.rows(list, 20);
        // Spinner position 2 is the balance sort here; ascending order then puts the smallest
        // balance, 7.00, first, and the descending click flips it to 70.00.
        sort.setSelection(2);
        CatalogRun.idle();
        first(list, "Drip kit 7.00");
        descending.performClick();
        first(list, "Wine glass set 70.00");
        store.performClick();
        StoreSelectDialogDetailsItems stores = CatalogRun.dialog(StoreSelectDialogDetailsItems.class);
        // The picker's first row is its "show more rows" line.
        CatalogRun.pick(CatalogRun.list(stores.findViewById(R.id.select_list), 4), 3);
        // The first row changing to 35.00 shows the list reloaded for the chosen store alone.
        first(list, "Soup plate blue 35.00");
    }

    @Test
    public void oldScreenBalancesSortedDescendingInOneStore() {
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_search_balance);
        CatalogItemsBalanceDialog d = CatalogRun.dialog(CatalogItemsBalanceDialog.class);
        ListView list = d.findViewById(R.id.catalog_items_list);
        // The default order is checked first, so the later first rows show that the sort and store
        // changes took effect.
        assertEquals("Steel pot 24cm 37.00", row(CatalogRun.list(list, 20), 0));
        sortByBalanceDescendingInStore(list, d.findViewById(R.id.catalog_items__spinner_sort_by),
                d.findViewById(R.id.catalog_items__btn_SortASCDESC), d.findViewById(R.id.catalog_items_limit_by_Store));
        // The store button's text becomes the chosen store's name, preceded by U+200F, the
        // right-to-left mark.
        assertEquals("\u200fRamat Gan Shop", ((TextView) d.findViewById(R.id.catalog_items_limit_by_Store)).getText().toString());
    }

    @Test
    public void newScreenBalancesSortedDescendingInOneStore() {
        Activity main = AppRun.openMain(true);
        CatalogRun.drawer(main, R.string.sidra);
        View f = CatalogRun.fragment(main, CatalogItemBalanceFragment.class).getView();
        ListView list = f.findViewById(R.id.list);
        // The fragment's own three controls go into the same helper, so both screens must yield
        // the same rows.
        sortByBalanceDescendingInStore(list, f.findViewById(R.id.sortBy), f.findViewById(R.id.sortByAscDesc), f.findViewById(R.id.sortByStore));
    }

    @Test
    public void oldScreenModelsBalanceOpensTheModelsItems() {
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_models_balance);
        CatalogModelsBalanceDialog d = CatalogRun.dialog(CatalogModelsBalanceDialog.class);
        ListView models = d.findViewById(2131297266);
        CatalogRun.rows(models, 3);
        ((SearchView) d.findViewById(R.id.searchByName)).setQuery("pro", true);
        CatalogRun.idle();
        CatalogRun.rows(models, 1);
        View row = models.getAdapter().getView(0, null, models);
        // The model row joins code, name, item count and amount: "M300", "Pro line", "10" and
        // "332.00".
        assertEquals("M300 Pro line 10 332.00", text(row, R.id.code_text) + " " + text(row, R.id.main_text) + " "
                + text(row, R.id.items_count) + " " + text(row, R.id.amount_text));
        // Picking the model opens the item balances dialog for that model, whose ten rows are
        // awaited before the first is checked.
        CatalogRun.pick(models, 0);
        CatalogItemsBalanceDialog items = CatalogRun.dialog(CatalogItemsBalanceDialog.class);
        ListView list = items.findViewById(R.id.catalog_items_list);
        CatalogRun.rows(list, 10);
        assertEquals("Steel pot 24cm 37.00", row(list, 0));
    }

    @Test
    public void newScreenModelsSearchByCode() {
        Activity main = AppRun.openMain(true);
        CatalogRun.drawer(main, R.string.catalog_verions);
        View f = CatalogRun.fragment(main, CatalogModelsFragment.class).getView();
        ListView models = f.findViewById(R.id.table);
        CatalogRun.rows(models, 3);
        ((SearchView) f.findViewById(R.id.searchByCode)).setQuery("M2", true);
        CatalogRun.idle();
        CatalogRun.rows(models, 1);
        View row = models.getAdapter().getView(0, null, models);
        assertEquals("Summer line 293.00", text(row, R.id.main_text) + " " + text(row, R.id.amount_text));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
