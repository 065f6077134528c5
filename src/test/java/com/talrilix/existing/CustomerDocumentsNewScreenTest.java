/*
 * Drives the new screen from a customer's card tab to that customer's invoices and narrows them
 * with a number search. It then opens the one invoice found, prints it to a temporary file and
 * mails it. DocSteps supplies every wait and lookup. The paper file is created first, so printed()
 * reads only what this run prints.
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
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.fragments.ExistingInvoiceDetailsFragment;
import com.talrilix.fragments.ShippingDocumentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** On the new screen: a customer's invoices tab, searched, and an invoice's tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CustomerDocumentsNewScreenTest {

    @Test
    public void invoicesTabIsSearchedAndAnInvoiceIsPrintedAndMailed() {
        File paper = DocSteps.paper();
        Activity master = AppRun.openMain(true);
        // The card tab's command panel button at row 0, position 2 leads to a
        // ShippingDocumentFragment, which lists the customer's invoices here.
        DocSteps.cardTab(master, "nitza").findViewById(R.id.command_panel_row_0_2).performClick();
        View tab = DocSteps.shown(master, ShippingDocumentFragment.class).getView();
        ListView list = tab.findViewById(R.id.list);
        // The adapter is null until the first load ends, so it is checked before it is counted.
        AppRun.waitFor("the invoices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((SearchView) tab.findViewById(R.id.search_by_doc)).setQuery("7", true);
        // Submitting the query starts a debounced load. Idling 1100 ms of main-looper time lets
        // that load run before the count is polled.
        DocSteps.later(1100);
        AppRun.waitFor("no invoice of that number", () -> list.getAdapter().getCount() == 0);
        ((SearchView) tab.findViewById(R.id.search_by_doc)).setQuery("600", true);
        DocSteps.later(1100);
        // The query 600 narrows the list to exactly one invoice, whose number the next line
        // checks.
        AppRun.waitFor("the invoice of that number", () -> list.getAdapter().getCount() == 1);
        assertEquals("6001", DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.BKB_KOD_BKB));

        // A fresh row view from the adapter is passed with position 0 and id 0 to open the
        // invoice's details tab.
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        View invoice = DocSteps.shown(master, ExistingInvoiceDetailsFragment.class).getView();
        ListView lines = invoice.findViewById(R.id.list);
        AppRun.waitFor("the invoice's line", () -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        assertEquals("119.40", DocSteps.text(invoice, R.id.money));
        invoice.findViewById(R.id.print_fab).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed invoice", () -> DocSteps.printed(paper).contains("6001"));
        // The whole printed text is the failure message, so a mismatch shows the paper. The paper
        // must hold both the item name and 139.70, an amount different from the 119.40 on screen.
        assertTrue(DocSteps.printed(paper), DocSteps.printed(paper).contains("Water glass set") && DocSteps.printed(paper).contains("139.70"));
        invoice.findViewById(R.id.send_email_btn).performClick();
        // Success is judged by the latest toast's text, which is read from its custom view when it
        // has one.
        AppRun.waitFor("the mail's answer", () -> master.getString(R.string.exception_mail_success).equals(DocSteps.toast()));
    }
}
