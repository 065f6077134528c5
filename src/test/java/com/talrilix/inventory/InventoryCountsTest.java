/*
 * Robolectric tests of the branch's inventory counts on two screens: the old main screen, reached
 * from the inventory window, and the new screen, reached as child 1 of drawer group 5. Each test
 * waits for three counts and checks one row's texts. It then narrows the table by picking a date
 * and finally opens the order details header.
 */
package com.talrilix.inventory;

import static com.talrilix.inventory.InvRun.dialog;
import static com.talrilix.inventory.InvRun.rowShows;
import static com.talrilix.inventory.InvRun.rows;

import android.app.DialogFragment;
import android.app.Fragment;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.InventoryCountsDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.existing.DocSteps;
import com.talrilix.fragments.DatePickerFragment;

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
        // InvRun.rows first lets the search debounce pass before counting rows. rowShows matches
        // each text as a whole bracketed cell, so "1" does not match inside "15/01/2025".
        rowShows(rows(counts.findViewById(R.id.dialog_purchase_table), 3), 2, "9", "15/01/2025", "18:00", "Ramat Gan Shop", "1");
        // The date button's pick reloads the counts of that day.
        counts.findViewById(R.id.datePickerDialog).performClick();
        // Picking 15 January 2025 leaves the one count of that day.
        DocSteps.pickDate(main, "datePicker", 2025, 1, 15);
        rowShows(rows(counts.findViewById(R.id.dialog_purchase_table), 1), 0, "15/01/2025", "Ramat Gan Shop");
        counts.findViewById(R.id.add_3).performClick();
        dialog(OrderDetailsDialog.class);
    }

    @Test
    public void countsOnTheNewScreen() {
        Fragment f = InvRun.drawerChild((MasterActivity) AppRun.openMain(true), 5, 1);
        // The new screen's table also starts with three counts, with count 28 in row 0.
        rowShows(rows(f.getView().findViewById(R.id.table), 3), 0, "28", "02/01/2025", "Main Warehouse");
        f.getView().findViewById(R.id.dateLimitButton).performClick();
        // On the new screen, 2 January 2025 leaves two counts, with Dizengoff Shop in row 1.
        DocSteps.pickDate(f.getActivity(), "datePicker", 2025, 1, 2);
        rowShows(rows(f.getView().findViewById(R.id.table), 2), 1, "02/01/2025", "Dizengoff Shop");
        // A picker that the framework recreates, after a rotation, comes back without its field.
        ((DialogFragment) Fragment.instantiate(f.getActivity(), DatePickerFragment.class.getName(), null))
                .show(f.getActivity().getFragmentManager(), "recreated");
        // Picking through the recreated picker leaves the table as it was: two rows, with
        // Dizengoff Shop in row 1.
        DocSteps.pickDate(f.getActivity(), "recreated", 2025, 1, 15);
        rowShows(rows(f.getView().findViewById(R.id.table), 2), 1, "02/01/2025", "Dizengoff Shop");
        // The options button opens the header as a dialog fragment under the tag
        // "orderDetailsDialogFragment".
        f.getView().findViewById(R.id.options_fab).performClick();
        InvRun.fragmentDialog(f.getActivity(), "orderDetailsDialogFragment");
    }
}
