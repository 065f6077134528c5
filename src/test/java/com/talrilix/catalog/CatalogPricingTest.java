/*
 * Checks that an item's costing table shows the same three branch rows in the old main screen's
 * pricing dialog and in the new screen's price-modifications fragment. Each test opens its own
 * screen, then hands its item field and table to costing. costing picks the first item from the
 * picker and renders every row's five columns into one string, which is compared with STEEL_POT.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CatalogPricingDialog;
import com.talrilix.dialogs.ItemSelectInCatalogDialog;
import com.talrilix.fragments.catalog.CatalogPricingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Item costing and price modifications per branch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogPricingTest {

    /** Picks the first item in the picker and returns the costing rows the screen then shows, one line each. */
    static String costing(View itemField, ListView table) {
        // Clicking the item field opens ItemSelectInCatalogDialog. Its list is waited on until it
        // holds at least 20 rows, so picking row 0 never hits an empty adapter.
        itemField.performClick();
        ItemSelectInCatalogDialog items = CatalogRun.dialog(ItemSelectInCatalogDialog.class);
        CatalogRun.pick(CatalogRun.list(items.findViewById(R.id.catalog_item_select_list), 20), 0);
        // Waits for exactly three costing rows, because the loop below asks the adapter for fresh
        // views of rows 0 to 2.
        CatalogRun.rows(table, 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = table.getAdapter().getView(i, null, table);
            for (int id : new int[]{R.id.branch, R.id.price_type, R.id.price, R.id.netto_price, R.id.profit}) {
                // A space follows each column and a newline follows the profit column, so an empty
                // profit still leaves a trailing space, as in the Purchase line.
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.profit ? "\n" : " ");
            }
        }
        return rows.toString();
    }

    /**
     * Two sale rows carry a netto price and a profit; in the purchase row the price equals the
     * netto price and the profit is blank.
     */
    static final String STEEL_POT = "Tel Aviv Center Sale 245.74 210.03 34.56\n"
            + "Haifa Port Sale 249.90 213.59 35.65\n"
            + "Kitchen World Ltd Purchase 137.45 137.45 \n";

    @Test
    public void oldScreenCostingOfAnItem() {
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_pricing);
        CatalogPricingDialog d = CatalogRun.dialog(CatalogPricingDialog.class);
        assertEquals(STEEL_POT, costing(d.findViewById(R.id.catalogpricingitem), d.findViewById(R.id.list_2)));
        // After the pick, the item field holds the picked item's name.
        assertEquals("Steel pot 24cm", ((EditText) d.findViewById(R.id.catalogpricingitem)).getText().toString());
    }

    @Test
    public void newScreenCostingOfAnItem() {
        Activity main = AppRun.openMain(true);
        CatalogRun.drawer(main, R.string.price_modifications);
        // The new screen shows the same table under its own view ids, so the same expected text
        // applies.
        View f = CatalogRun.fragment(main, CatalogPricingFragment.class).getView();
        assertEquals(STEEL_POT, costing(f.findViewById(R.id.item), f.findViewById(R.id.table)));
    }
}
