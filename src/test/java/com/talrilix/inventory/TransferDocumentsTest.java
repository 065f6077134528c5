/*
 * Robolectric tests of transfer documents. On the old screen they cover the list, its store
 * search, and a transfer's details and print; on the new screen, the same list as child 2 of
 * drawer group 5. They also cover creating a transfer and the rule that it needs a target store. A
 * new transfer's header fills in Main Warehouse as its source store, so only the target is picked.
 */
package com.talrilix.inventory;

import static com.talrilix.inventory.InvRun.click;
import static com.talrilix.inventory.InvRun.dialog;
import static com.talrilix.inventory.InvRun.rowShows;
import static com.talrilix.inventory.InvRun.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.dialogs.ExistingTransferDocumentDetailDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.dialogs.TransferDocumentsDialog;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** Transfer documents (document 470) from the main screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TransferDocumentsTest {

    /**
     * Opens the inventory window, then its transfer documents dialog, and waits for that dialog.
     */
    private static TransferDocumentsDialog openTransfers(MainActivity main) {
        InvRun.window(main, R.id.inventory_item).findViewById(R.id.inventory_transfer_documents).performClick();
        return dialog(TransferDocumentsDialog.class);
    }

    @Test
    public void transfersListFilterDetailsAndPrint() throws Exception {
        TransferDocumentsDialog transfers = openTransfers((MainActivity) AppRun.openMain(false));
        ListView table = rows(transfers.findViewById(R.id.table), 2);
        // The from-store search "ramat" keeps 802, which leaves Ramat Gan Shop.
        InvRun.type(transfers.findViewById(R.id.searchByFromStore), "ramat");
        rowShows(rows(table, 1), 0, "802", "Ramat Gan Shop", "Main Warehouse");
        InvRun.type(transfers.findViewById(R.id.searchByFromStore), "");
        // After clearing, the wait for two rows comes before the click, so row 0 is transfer 801
        // again and not the filtered 802.
        click(rows(table, 2), 0);

        ExistingTransferDocumentDetailDialog details = dialog(ExistingTransferDocumentDetailDialog.class);
        assertEquals("801", ((TextView) details.findViewById(R.id.custom_header_bold)).getText().toString());
        rowShows(rows(details.findViewById(R.id.list), 1), 0, "Wine glass set");
        // The printed ticket must carry both the line and the transfer's remark.
        String ticket = InvRun.ticket(details.findViewById(R.id.print));
        assertTrue(ticket, ticket.contains("Wine glass set") && ticket.contains("Remark: Move glasses"));
    }

    @Test
    public void transfersOnTheNewScreen() {
        Fragment f = InvRun.drawerChild((MasterActivity) AppRun.openMain(true), 5, 2);
        ListView table = rows(f.getView().findViewById(R.id.transfer_documents_list_table), 2);
        ((SearchView) f.getView().findViewById(R.id.transfer_documents_SearchByToStore)).setQuery("main", false);
        rowShows(rows(table, 1), 0, "802", "Ramat Gan Shop", "Main Warehouse");
        click(table, 0);
        rowShows(rows(dialog(ExistingTransferDocumentDetailDialog.class).findViewById(R.id.list), 2), 1, "Soup plate blue");
        f.getView().findViewById(R.id.options_fab).performClick();
        // This screen's header tag starts with a capital O, unlike the inventory orders'
        // "orderDetailsDialogFragment"; fragmentDialog needs the exact tag.
        InvRun.fragmentDialog(f.getActivity(), "OrderDetailsDialogFragment");
    }

    @Test
    public void createTransfer() {
        MainActivity main = (MainActivity) AppRun.openMain(false);
        openTransfers(main).findViewById(R.id.add).performClick();
        OrderDetailsDialog header = dialog(OrderDetailsDialog.class);
        // Waiting until the header shows Main Warehouse as the source makes sure it is set before
        // the target is picked.
        AppRun.waitFor("the source store", () -> ((TextView) header.findViewById(R.id.from_store_name)).getText().toString().equals("Main Warehouse"));
        header.findViewById(R.id.store_name).performClick();
        InvRun.pickStore(dialog(StoreSelectDialog.class).findViewById(R.id.select_list), "Ramat Gan Shop");
        // Submit waits until the picked target has reached UniRequest.params.
        AppRun.waitFor("the transfer's parameters", () -> "3".equals(UniRequest.params.getToStoreC()));
        header.findViewById(R.id.submit).performClick();

        // Orders 3 of the first product. The saved transfer appears as 803 in row 2 of three, from
        // Main Warehouse to Ramat Gan Shop.
        InvRun.orderFirstProduct(dialog(ProductsDialog.class), "3");
        dialog(ProductsDialog.class).findViewById(R.id.submit).performClick();
        dialog(SelectedProductsDialog.class).findViewById(R.id.submit).performClick();
        InvRun.dialogShowing("The document was saved").dismiss();

        rowShows(rows(openTransfers(main).findViewById(R.id.table), 3), 2, "803", "Main Warehouse", "Ramat Gan Shop");
    }

    @Test
    public void transferNeedsTargetStore() {
        openTransfers((MainActivity) AppRun.openMain(false)).findViewById(R.id.add).performClick();
        OrderDetailsDialog header = dialog(OrderDetailsDialog.class);
        // Waiting for the prefilled source store means that a refusal below comes from the missing
        // target alone.
        AppRun.waitFor("the source store", () -> ((TextView) header.findViewById(R.id.from_store_name)).length() > 0);
        header.findViewById(R.id.submit).performClick();
        InvRun.pass(500);
        // The header stays open and no products dialog appears, so submit was refused.
        assertTrue(header.isShowing());
        assertNull(InvRun.find(ProductsDialog.class));
    }
}
