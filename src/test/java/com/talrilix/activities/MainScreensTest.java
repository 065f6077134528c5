/*
 * Checks that choosing a branch opens one of two main screens, chosen by the flag passed to
 * AppRun.openMain: false gives MainActivity, true gives MasterActivity. For the old screen it also
 * checks that branch code "1" was stored in UniRequest.branch and that each of the thirteen menu
 * items is laid out and shows text. The 1280×800 dp landscape qualifier sets the screen the
 * layouts are measured in.
 */
package com.talrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.inventory.InvRun;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainScreensTest {

    @Test
    public void pickingABranchOpensTheOldMainScreen() {
        Activity main = AppRun.openMain(false);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("1", UniRequest.branch.getC());
        int[] menu = {R.id.sales_item, R.id.customers_item, R.id.main_menu_customers_marketing, R.id.club_customers_item,
                R.id.procurement_item, R.id.supliers_item, R.id.catalog_item, R.id.inventory_item, R.id.service_item,
                R.id.time_management_item, R.id.phonebook_item, R.id.parameters_item, R.id.aboutus_item};
        for (int id : menu) {
            View item = main.findViewById(id);
            String name = main.getResources().getResourceEntryName(id);
            // A height above zero shows the item was measured and laid out; a GONE item would
            // measure 0.
            assertTrue(name + " has no height", item.getHeight() > 0);
            // The pattern needs a "[" followed directly by a word character somewhere in the
            // item's text, and the failure message carries the item's resource name.
            assertTrue(name + " shows no word", InvRun.text(item).matches(".*\\[\\w.*"));
        }
    }

    @Test
    public void pickingABranchOpensTheNewMainScreen() {
        Activity main = AppRun.openMain(true);
        assertEquals(MasterActivity.class, main.getClass());
    }
}
