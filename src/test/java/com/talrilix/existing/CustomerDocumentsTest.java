/*
 * Exercises the old screen's customer card dialog: its delivery notes, searched by store, and one
 * note's details dialog, which is printed and mailed. A second test covers the card's refund
 * certificates and its tax invoice returns, including one return's lines. Each dialog is found by
 * DocSteps.dialog, and each list is counted through rows(), which waits on that dialog's list_2.
 */
package com.talrilix.existing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.ExistingInvoiceDetailsDialog;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.dialogs.ShippingDocumentsDialog;
import com.talrilix.dialogs.TaxInvoiceReturnDetailedDialog;
import com.talrilix.dialogs.TaxInvoiceReturnDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** On the old screen: a customer's documents by type, a document's details, tax invoice returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomerDocumentsTest {

    /**
     * Waits until the dialog's list_2 has an adapter with exactly n rows, then returns that list.
     * The adapter is read again on every poll, so a list reloaded by a search is counted afresh.
     */
    private static ListView rows(android.app.Dialog d, int n) {
        ListView list = d.findViewById(R.id.list_2);
        AppRun.waitFor(n + " documents", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    @Test
    public void deliveryNotesAreSearchedAndOneIsShownPrintedAndMailed() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        // The customer search must leave one customer, and the card's title must equal the given
        // text.
        CustomerDetailsDialog card = DocSteps.card(main, "green", "Green Grocer Ltd (1001)");
        card.findViewById(R.id.shipping_docs).performClick();
        ShippingDocumentsDialog notes = DocSteps.dialog(ShippingDocumentsDialog.class);
        ListView list = rows(notes, 1);
        View row = DocSteps.row(list.getAdapter(), 0);
        // The document number and the second field are joined with a space, so one assertion
        // covers both.
        assertEquals("7001 10/11/2026", DocSteps.text(row, R.id.BKB_KOD_BKB) + " " + DocSteps.text(row, R.id.BKB_TARICH));
        // Typed, not submitted: a submit loads at once and the typing's own load follows 800 ms
        // later, and on a slow machine both answers can land in the list.
        ((SearchView) notes.findViewById(R.id.search_by_store)).setQuery("haifa", false);
        DocSteps.later(1100);
        // A store query that matches no note must empty the list, and the next query must match
        // the note again.
        rows(notes, 0);
        ((SearchView) notes.findViewById(R.id.search_by_store)).setQuery("dizengoff", false);
        DocSteps.later(1100);
        rows(notes, 1);

        // list is still the dialog's list_2 view, so the row clicked comes from its reloaded
        // adapter.
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        ExistingInvoiceDetailsDialog note = DocSteps.dialog(ExistingInvoiceDetailsDialog.class);
        ListView lines = note.findViewById(R.id.itemslist);
        AppRun.waitFor("the note's lines", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
        // The order date field starts with the note number followed by a space.
        assertTrue(DocSteps.text(note.getWindow().getDecorView(), R.id.orderdateField).startsWith("7001 "));
        note.findViewById(R.id.printBtn).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed note", () -> DocSteps.printed(paper).contains("7001"));
        // Besides the number, the note's item name must be on the paper. The full printed text is
        // the failure message.
        assertTrue(DocSteps.printed(paper), DocSteps.printed(paper).contains("Frying pan 26cm"));
        note.findViewById(R.id.sendEmailBtn).performClick();
        AppRun.waitFor("the mail's answer", () -> main.getString(R.string.exception_mail_success).equals(DocSteps.toast()));
    }

    @Test
    public void refundCertificatesAndTaxInvoiceReturnsWithTheirLines() {
        Activity main = AppRun.openMain(false);
        CustomerDetailsDialog card = DocSteps.card(main, "green", "Green Grocer Ltd (1001)");
        // Refund certificates also open in a ShippingDocumentsDialog, so the same rows() wait
        // applies, here expecting document 7101.
        card.findViewById(R.id.refund_certificates).performClick();
        ListView refunds = rows(DocSteps.dialog(ShippingDocumentsDialog.class), 1);
        assertEquals("7101", DocSteps.text(DocSteps.row(refunds.getAdapter(), 0), R.id.BKB_KOD_BKB));

        // The card reference taken at the start is reused to open the tax invoice returns.
        card.findViewById(R.id.tax_invoices_return).performClick();
        TaxInvoiceReturnDialog returns = DocSteps.dialog(TaxInvoiceReturnDialog.class);
        ListView list = rows(returns, 1);
        View row = DocSteps.row(list.getAdapter(), 0);
        // The single return's document number and remarks are joined with a space.
        assertEquals("6541 Returned pan", DocSteps.text(row, R.id.tax_invoice_return_list_item_doc) + " "
                + DocSteps.text(row, R.id.tax_invoice_return_list_item_remarks));
        list.performItemClick(row, 0, 0);
        // Clicking the return opens its detailed dialog, whose list_2 must hold one line for the
        // returned item.
        ListView lines = rows(DocSteps.dialog(TaxInvoiceReturnDetailedDialog.class), 1);
        assertEquals("Frying pan 26cm", DocSteps.text(DocSteps.row(lines.getAdapter(), 0), R.id.tax_invoice_return_detailed_list_item_name));
    }
}
