/*
 * Drives the old screen, with its customer card dialog and sales window, through Robolectric
 * against a stub server, and checks the documents stored by each write page. Each test opens the
 * main activity without the new-screen flag, opens a document from the card or the sales menu,
 * picks one product line and submits. It then reads the outcome from the success alert and the
 * newest row of the stub's documents table. The static helpers last, lists and write are shared
 * with the new-screen tests. Tax invoices go through the receipt dialog, and a document that is
 * left is kept as a draft.
 */
package com.talrilix.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.database.DAOHelper;
import com.talrilix.database.OrderDAO;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.CustomerSelectInSalesDialog;
import com.talrilix.dialogs.CustomersOrdersDialog;
import com.talrilix.dialogs.ExistingOrdersDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.dialogs.ShippingDocumentsDialog;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.objects.Order;
import com.talrilix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** On the old screen: documents written from the customer card and the sales window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DocumentsOldScreenTest {

    /** The newest row of the documents table (what the write page stored). */
    static JSONObject last(StubServer s) {
        // The stub appends rows in write order, so the final element is the newest. An empty table
        // makes get(-1) throw IndexOutOfBoundsException.
        List<JSONObject> docs = s.table("documents");
        return docs.get(docs.size() - 1);
    }

    /** True once the list shows the order with document number doc. */
    static boolean lists(ListView orders, long doc) {
        // The adapter is re-checked on every pass, so a list that has no adapter yet yields false
        // instead of throwing, as waitFor's repeated polling needs.
        for (int i = 0; orders.getAdapter() != null && i < orders.getAdapter().getCount(); i++) {
            // Each item is cast to Order and matched on its order number. Any other item type
            // would throw ClassCastException.
            if (((Order) orders.getAdapter().getItem(i)).getOrder() == doc) {
                return true;
            }
        }
        return false;
    }

    /** From the header on: one product line, the chosen lines, submit; returns the success text. */
    static String write(Activity main, OrderDetailsDialog header) {
        // Goes from the header to products, adds one line, opens the chosen-lines dialog and
        // submits. The returned alert text lets each caller check for "('ok')".
        SelectedProductsDialog chosen = DocRun.pickOne(main, DocRun.header(header));
        chosen.findViewById(R.id.submit).performClick();
        return DocRun.alert(main);
    }

    /**
     * Card 0 is Bistro Yafo. The order is written as type 616 with the remark and a quantity of 2
     * on its first line, the draft in contextual slot 1 is deleted, and the card's existing orders
     * list shows it.
     */
    @Test
    public void customerOrderFromTheCardIsWrittenListedAndItsDraftDeleted() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocRun.oldCard(main, 0);
        card.findViewById(R.id.new_order).performClick();
        SelectedProductsDialog chosen = DocRun.pickOne(main, DocRun.header(DocRun.dialog(OrderDetailsDialog.class)));
        ((EditText) chosen.findViewById(R.id.remark)).setText("Leave at the back door");
        chosen.findViewById(R.id.submit).performClick();
        assertTrue(DocRun.alert(main).endsWith("('ok')"));
        JSONObject doc = last(s);
        assertEquals(616, doc.getInt("DocType"));
        assertEquals("Bistro Yafo", doc.getString("CustomerNm"));
        assertEquals("Leave at the back door", doc.getString("Remarks"));
        assertEquals(2, doc.getJSONArray("Lines").getJSONObject(0).getInt("Quantity"));
        OrderDAO drafts = new OrderDAO(main);
        drafts.open();
        // After a successful write the draft is gone. After a refused one the rules test finds it
        // still there.
        assertFalse(drafts.exists(DAOHelper.getContextualOrderId((short) 1)));

        card.findViewById(R.id.existing_orders).performClick();
        ListView orders = DocRun.dialog(ExistingOrdersDialog.class).findViewById(R.id.list);
        AppRun.waitFor("order " + doc.optLong("Doc") + " in the list", () -> lists(orders, doc.optLong("Doc")));
    }

    @Test
    public void orderFromTheSalesCustomerOrdersScreenTakesThePickedCustomer() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.sales_item);
        AppRun.click(main, R.id.customerOrder);
        CustomersOrdersDialog ordersDialog = DocRun.dialog(CustomersOrdersDialog.class);
        ordersDialog.findViewById(R.id.select_customer_order_line_item_add_BUTTON).performClick();
        OrderDetailsDialog header = DocRun.dialog(OrderDetailsDialog.class);
        // Submitting before any customer is chosen must not move on. After the 500 ms pass the
        // header is still showing and no products dialog exists.
        header.findViewById(R.id.submit).performClick();
        DocRun.pass(500);
        assertTrue("no products without a customer", header.isShowing() && DocRun.find(ProductsDialog.class) == null);
        header.findViewById(R.id.current_customer).performClick();
        ListView customers = DocRun.dialog(CustomerSelectInSalesDialog.class).findViewById(R.id.list);
        AppRun.waitFor("the customers to pick", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 2);
        // List position 2 is Dror Hardware. The wait below confirms the header shows that name
        // before writing.
        customers.performItemClick(customers.getAdapter().getView(2, null, customers), 2, 2);
        AppRun.waitFor("the picked customer", () -> "Dror Hardware".equals(DocRun.text(header.getWindow().getDecorView(), R.id.current_customer)));
        assertTrue(write(main, header).endsWith("('ok')"));
        assertEquals("Dror Hardware", last(s).getString("CustomerNm"));
        assertEquals(616, last(s).getInt("DocType"));
    }

    @Test
    public void proposalFromTheCardsProposalsIsWrittenAsDocument612ForAProject() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        // The card's proposal button opens a list whose add button starts the header. Project 0 is
        // "Kitchen renovation 2026", stored as IdxProj "301" under document number 2002.
        DocRun.oldCard(main, 0).findViewById(R.id.proposal).performClick();
        DocRun.dialog(ExistingOrdersDialog.class).findViewById(R.id.add).performClick();
        OrderDetailsDialog header = DocRun.dialog(OrderDetailsDialog.class);
        DocRun.project(header.getWindow().getDecorView(), 0);
        assertEquals("Kitchen renovation 2026", DocRun.text(header.getWindow().getDecorView(), R.id.project));
        assertTrue(write(main, header).endsWith("('ok')"));
        assertEquals(612, last(s).getInt("DocType"));
        assertEquals("301", last(s).getString("IdxProj"));
        assertEquals(2002, last(s).getLong("Doc"));
    }

    @Test
    public void invoiceReturnInvoiceDeliveryNoteAndRefundCertificateGoToTheirWritePages() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocRun.oldCard(main, 0);
        // Each pair is a card button and the DocType its write must store. Types 670 and 671 first
        // open a shipping-documents list whose add_2 button starts the header.
        int[][] entries = {{R.id.new_invoice, 650}, {R.id.new_return_invoice, 651}, {R.id.shipping_docs, 670}, {R.id.refund_certificates, 671}};
        for (int[] entry : entries) {
            card.findViewById(entry[0]).performClick();
            if (entry[1] >= 670) {
                DocRun.dialog(ShippingDocumentsDialog.class).findViewById(R.id.add_2).performClick();
            }
            assertTrue(write(main, DocRun.dialog(OrderDetailsDialog.class)).endsWith("('ok')"));
            ((DialogFragment) main.getFragmentManager().findFragmentByTag("ComaxAlertDialog")).dismiss();
            assertEquals(entry[1], last(s).getInt("DocType"));
            // The stub's served log must hold the write page for this exact type, e.g.
            // "erp/doc650/write.aspx execute" for the invoice.
            assertTrue(s.served.contains("erp/doc" + entry[1] + "/write.aspx execute"));
            if (entry[1] >= 670) {
                // The shipping-documents list opened for 670 and 671 is closed so that the next
                // round clicks the card, not that list.
                DocRun.find(ShippingDocumentsDialog.class).dismiss();
            }
        }
    }

    @Test
    public void taxInvoiceIsPaidInCashAndWrittenWithItsPayment() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        DocRun.oldCard(main, 0).findViewById(R.id.tax_invoices).performClick();
        DocRun.dialog(ShippingDocumentsDialog.class).findViewById(R.id.add_2).performClick();
        SelectedProductsDialog chosen = DocRun.pickOne(main, DocRun.header(DocRun.dialog(OrderDetailsDialog.class)));
        // The total with VAT is read before submit and then compared with both the receipt's
        // prefilled amount and the stored Money, within half a cent.
        String total = DocRun.text(chosen.getWindow().getDecorView(), R.id.totalWithVat);
        chosen.findViewById(R.id.submit).performClick();
        NewReceiptsDialog pay = DocRun.dialog(NewReceiptsDialog.class);
        assertEquals(total, ((EditText) pay.findViewById(R.id.etMoney1)).getText().toString());
        pay.findViewById(R.id.btnSubmitReceipt).performClick();
        // Payment is what triggers the write, so the test waits for a 652 row rather than an
        // alert.
        AppRun.waitFor("the tax invoice", () -> last(s).optInt("DocType") == 652);
        assertEquals(Double.parseDouble(total), last(s).getDouble("Money"), 0.005);
        assertEquals(2, last(s).getJSONArray("Lines").getJSONObject(0).getInt("Quantity"));
    }

    @Test
    public void leftDocumentIsKeptAsDraftAndOfferedBack() {
        AppRun.server();
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocRun.oldCard(main, 0);
        card.findViewById(R.id.new_order).performClick();
        ProductsDialog products = DocRun.header(DocRun.dialog(OrderDetailsDialog.class));
        // One line with quantity "1" is added, then back is pressed from products without
        // submitting, so the document is left unfinished.
        DocRun.line(main, products.findViewById(R.id.list), 1, "1");
        products.onBackPressed();
        card.findViewById(R.id.new_order).performClick();
        // Reopening a new order for the same card shows the restore-draft prompt; its positive
        // button brings the draft back.
        DialogFragment offer = DocRun.fragment(main, "ConfirmationAlertDialog", DialogFragment.class);
        assertEquals(main.getString(R.string.restore_draft_prompt), DocRun.text(offer.getView(), R.id.txt_confirmation_message));
        offer.getView().findViewById(R.id.btn_confirmation_positive).performClick();
        ProductsDialog again = DocRun.header(DocRun.dialog(OrderDetailsDialog.class));
        // The restored products dialog holds exactly the one line left before, named "Steel pot
        // 28cm", with its total of 99.90.
        assertEquals(1, again.selected.size());
        assertEquals("Steel pot 28cm", again.selected.get(0).getName());
        assertEquals("99.90", DocRun.text(again.getWindow().getDecorView(), R.id.total_money));
    }
}
