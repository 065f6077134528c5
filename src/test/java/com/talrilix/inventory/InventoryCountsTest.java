package com.talrilix.inventory;

import static com.talrilix.inventory.InvRun.dialog;
import static com.talrilix.inventory.InvRun.rowShows;
import static com.talrilix.inventory.InvRun.rows;

import android.app.Fragment;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.InventoryCountsDialog;
import com.talrilix.dialogs.OrderDetailsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The inventory counts of the branch, on both main screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class InventoryCountsTest {

    @Test
    public void countsOnTheOldScreen() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        InvRun.window(main, R.id.inventory_item).findViewById(R.id.inventory_inventory_counts).performClick();
        InventoryCountsDialog counts = dialog(InventoryCountsDialog.class);
        rowShows(rows(counts.findViewById(R.id.dialog_purchase_table), 3), 2, "9", "15/01/2025", "18:00", "Ramat Gan Shop", "1");
        counts.findViewById(R.id.add_3).performClick();
        dialog(OrderDetailsDialog.class);
    }

    @Test
    public void countsOnTheNewScreen() {
        Fragment f = InvRun.drawerChild((MasterActivity) AppRun.openMain(true), 5, 1);
        rowShows(rows(f.getView().findViewById(R.id.table), 3), 0, "28", "02/01/2025", "Main Warehouse");
        f.getView().findViewById(R.id.options_fab).performClick();
        InvRun.fragmentDialog(f.getActivity(), "orderDetailsDialogFragment");
    }
}
