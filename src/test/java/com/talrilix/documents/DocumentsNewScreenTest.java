/*
 * Drives the new screen, with its customer panel, document tabs and header fragment, through
 * Robolectric against a stub server, and checks what the stub's documents table receives. Each
 * test opens the main activity with the new-screen flag, clicks a command-panel button on a
 * customer card or a drawer entry, picks products and submits. Success is read from the alert text
 * ending in "('ok')", then from the newest stored document via the old-screen test's helpers. Tax
 * invoices go on to the receipt dialog before anything is written.
 */
package com.talrilix.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerSelectInSalesDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.fragments.CustomerOrdersFragment;
import com.talrilix.fragments.ExistingOrdersFragment;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.fragments.SelectedProductsFragment;
import com.talrilix.fragments.ShippingDocumentFragment;
import com.talrilix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the new screen: the customer tab's panel, the document tabs and the header fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DocumentsNewScreenTest {

    /**
     * Leaves an order half done, reopens it from the card and accepts the restore offer. The
     * restored lines plus a new one are written as type 616 with the remark and project, and the
     * order then appears in the orders tab.
     */
    @Test
    public void orderFromTheCustomerTabKeepsItsDraftIsWrittenAndListed() throws Exception {
        StubServer s = AppRun.server();
        Activity master = AppRun.openMain(true);
        View card = DocRun.newCard(master, 0);
        card.findViewById(R.id.command_panel_row_0_1).performClick();
        // Project position 1 in the header fragment is the one stored as IdxProj "302" below.
        // Position 0 on the old screen gives "301".
        DocRun.project(DocRun.fragment(master, "orderDetailsDialogFragment", DialogFragment.class).getView(), 1);
        ProductsFragment products = DocRun.newHeader(master);
        DocRun.line(master, products.getView().findViewById(R.id.rvItems), 1, "1");

        // Leaving for the card with one line chosen is what makes reopening the order offer past
        // data.
        card = DocRun.backToCard(master);
        card.findViewById(R.id.command_panel_row_0_1).performClick();
        assertEquals(master.getString(R.string.do_you_wish_to_load_past_data), DocRun.approve(master));
        // Requiring a new instance keeps the wait from passing on the products tab left behind
        // before.
        AppRun.waitFor("the restored products tab", () -> DocRun.shown(master) instanceof ProductsFragment && DocRun.shown(master) != products);
        SelectedProductsFragment chosen = DocRun.newPick(master, (ProductsFragment) DocRun.shown(master), 0, "2");
        // Two rows: the restored line from before plus the one picked now.
        assertEquals(2, ((android.widget.AdapterView<?>) chosen.getView().findViewById(R.id.list)).getAdapter().getCount());
        // The list and grid switches draw their icons in the icon font.
        assertNotNull(((android.widget.TextView) chosen.getView().findViewById(R.id.listSwitch)).getTypeface());
        ((EditText) chosen.getView().findViewById(R.id.remark)).setText("Two lines");
        chosen.getDone_btn().performClick();
        assertTrue(DocRun.alert(master).endsWith("('ok')"));
        // The stub appends each written document, so the newest row is the one this submit
        // produced.
        JSONObject doc = DocumentsOldScreenTest.last(s);
        assertEquals(616, doc.getInt("DocType"));
        assertEquals("Two lines", doc.getString("Remarks"));
        assertEquals(2, doc.getJSONArray("Lines").length());
        assertEquals("302", doc.getString("IdxProj"));

        DocRun.backToCard(master).findViewById(R.id.command_panel_row_0_3).performClick();
        AppRun.waitFor("the orders tab", () -> DocRun.shown(master) instanceof ExistingOrdersFragment);
        ListView orders = DocRun.shown(master).getView().findViewById(R.id.orders);
        // Polls until the adapter holds an Order whose number equals the written document's Doc.
        AppRun.waitFor("order " + doc.optLong("Doc") + " in the list", () -> DocumentsOldScreenTest.lists(orders, doc.optLong("Doc")));
    }

    @Test
    public void customerOrdersTabAddsAnOrderThroughTheSalesDialogs() throws Exception {
        StubServer s = AppRun.server();
        Activity master = AppRun.openMain(true);
        // Drawer entry 0, 0 leads to the customer orders tab, where the add button opens the same
        // header dialog as on the old screen.
        DocRun.drawer(master, 0, 0);
        AppRun.waitFor("the customer orders tab", () -> DocRun.shown(master) instanceof CustomerOrdersFragment);
        master.findViewById(R.id.select_customer_order_line_item_add_BUTTON).performClick();
        OrderDetailsDialog header = DocRun.dialog(OrderDetailsDialog.class);
        header.findViewById(R.id.current_customer).performClick();
        ListView customers = DocRun.dialog(CustomerSelectInSalesDialog.class).findViewById(R.id.list);
        AppRun.waitFor("the customers to pick", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 2);
        // Picks list position 2, also passed as the item id. The document's customer name below
        // shows that position is Dror Hardware.
        customers.performItemClick(customers.getAdapter().getView(2, null, customers), 2, 2);
        assertTrue(DocumentsOldScreenTest.write(master, header).endsWith("('ok')"));
        assertEquals("Dror Hardware", DocumentsOldScreenTest.last(s).getString("CustomerNm"));
    }

    /**
     * Opens the app as another user and writes a tax invoice whose total with VAT is typed in.
     * Before submit, the typed total is split into its pre-VAT amount, VAT and discount. It is
     * then prefilled in the payment and stored as the document's Money.
     */
    @Test
    public void taxInvoiceTakesATypedTotalWithItsVatIntoThePaymentAndTheDocument() throws Exception {
        StubServer s = AppRun.server();
        Activity master = DocRun.openAs("noa", "4321", true, 0);
        DocRun.newCard(master, 0).findViewById(R.id.command_panel_row_1_0).performClick();
        AppRun.waitFor("the documents tab", () -> DocRun.shown(master) instanceof ExistingOrdersFragment || DocRun.shown(master) instanceof ShippingDocumentFragment);
        DocRun.shown(master).getView().findViewById(R.id.options_fab).performClick();
        View v = DocRun.newPick(master, DocRun.newHeader(master), 0, "2").getView();
        ((EditText) v.findViewById(R.id.totalWithVat)).setText("468.00");
        DocRun.pass(700);
        // Worked numbers: 468.00 including VAT splits into 400.00 before VAT and 68.00 VAT, a 17%
        // rate (400 × 0.17 = 68). The 19.97% discount means the undiscounted pre-VAT total was
        // about 400 / (1 − 0.1997) ≈ 499.8.
        AppRun.waitFor("the discount of a total of 468", () -> "19.97".equals(DocRun.text(v, R.id.discountPercent)));
        assertEquals("400.00 68.00", DocRun.text(v, R.id.beforeVat) + " " + DocRun.text(v, R.id.vatMoney));
        ((SelectedProductsFragment) DocRun.shown(master)).getDone_btn().performClick();
        NewReceiptsDialog pay = DocRun.dialog(NewReceiptsDialog.class);
        // The receipt's first amount is prefilled with the typed total, so submitting it pays the
        // whole invoice.
        assertEquals("468.00", ((EditText) pay.findViewById(R.id.etMoney1)).getText().toString());
        pay.findViewById(R.id.btnSubmitReceipt).performClick();
        AppRun.waitFor("the tax invoice", () -> DocumentsOldScreenTest.last(s).optInt("DocType") == 652);
        // A tolerance of 0.005 accepts the total to within half a cent.
        assertEquals(468.00, DocumentsOldScreenTest.last(s).getDouble("Money"), 0.005);
    }

    @Test
    public void proposalInvoiceReturnInvoiceDeliveryRefundAndTaxInvoiceFromTheirTabs() throws Exception {
        StubServer s = AppRun.server();
        Activity master = AppRun.openMain(true);
        DocRun.newCard(master, 0);
        // Each pair is a command-panel button and the DocType its document must be written with:
        // 612, 650, 651, 670, 671, then 652.
        int[][] entries = {{R.id.command_panel_row_2_1, 612}, {R.id.command_panel_row_1_1, 650}, {R.id.command_panel_row_3_0, 651},
                {R.id.command_panel_row_1_2, 670}, {R.id.command_panel_row_2_2, 671}, {R.id.command_panel_row_1_0, 652}};
        for (int[] entry : entries) {
            DocRun.backToCard(master).findViewById(entry[0]).performClick();
            // Types 650 and 651 open the header directly. The others first show a documents tab
            // whose floating options button starts a new document.
            if (entry[1] != 650 && entry[1] != 651) {
                AppRun.waitFor("the documents tab", () -> DocRun.shown(master) instanceof ExistingOrdersFragment || DocRun.shown(master) instanceof ShippingDocumentFragment);
                DocRun.shown(master).getView().findViewById(R.id.options_fab).performClick();
            }
            SelectedProductsFragment chosen = DocRun.newPick(master, DocRun.newHeader(master), 0, "1");
            chosen.getDone_btn().performClick();
            // A tax invoice is written only after the receipt is submitted, so the check waits for
            // a 652 row instead of an alert.
            if (entry[1] == 652) {
                DocRun.dialog(NewReceiptsDialog.class).findViewById(R.id.btnSubmitReceipt).performClick();
                AppRun.waitFor("the tax invoice", () -> DocumentsOldScreenTest.last(s).optInt("DocType") == 652);
            } else {
                // Other types end in the success alert. It is dismissed so that the next round's
                // return to the card starts with no alert showing.
                assertTrue(DocRun.alert(master).endsWith("('ok')"));
                ((DialogFragment) master.getFragmentManager().findFragmentByTag("ComaxAlertDialog")).dismiss();
            }
            assertEquals(entry[1], DocumentsOldScreenTest.last(s).getInt("DocType"));
        }
    }
}
