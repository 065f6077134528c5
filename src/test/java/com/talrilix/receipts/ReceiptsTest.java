/*
 * Robolectric tests for receipts on the old screen, all starting from the sales tile's receipts
 * list or a customer's open invoices. They cover filtering the list by name and date, printing,
 * issuing a receipt paid by cash, card and cheque, the form's checks and the server's refusal, and
 * the error when the printer is off. Printed text is read back from the file given by
 * DocSteps.paper(). red() reports whether a form field was given the red background the form uses
 * for a bad or missing value. StarIOPort.off is shared static state, so it is set only around the
 * print click and always reset.
 */
package com.talrilix.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.BankBranchSelectDialog;
import com.talrilix.dialogs.BankSelectDialog;
import com.talrilix.dialogs.CardCompanySelectDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.OpenInvoicesDialog;
import com.talrilix.dialogs.ReceiptPrintYesNoDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.dialogs.TransactionTypeSelectDialog;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.dialogs.ReceptsListDialog;
import com.talrilix.existing.DocSteps;
import com.starmicronics.stario.StarIOPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Every test runs with a landscape 1280 by 800 dp configuration, like the other test classes here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReceiptsTest {

    @Test
    public void receiptsListFiltersByNameAndDateAndPrintsTheChosenReceipt() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        DocSteps.openTile(main, R.id.sales_item, R.id.receiptsByCustomer);
        ReceptsListDialog receipts = DocSteps.dialog(ReceptsListDialog.class);
        ListView list = receipts.findViewById(R.id.list);
        AppRun.waitFor("the branch's receipts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View first = DocSteps.row(list.getAdapter(), 0);
        // The first row joins number, date, customer code and name: receipt 3001 of Green Grocer
        // Ltd (1001).
        assertEquals("3001 15/10/2026 1001 Green Grocer Ltd", DocSteps.text(first, R.id.textview_doc) + " " + DocSteps.text(first, R.id.textView_date)
                + " " + DocSteps.text(first, R.id.textview_customer) + " " + DocSteps.text(first, R.id.textview_name));

        ((SearchView) receipts.findViewById(R.id.filter_by_customer_name)).setQuery("market", true);
        // Submitting "market" by name leaves one receipt, 3003.
        DocSteps.later(50);
        AppRun.waitFor("the receipts of that name", () -> list.getAdapter().getCount() == 1);
        assertEquals("3003", DocSteps.text(DocSteps.row(list.getAdapter(), 0), R.id.textview_doc));

        ((SearchView) receipts.findViewById(R.id.filter_by_customer_name)).setQuery("", true);
        // The name filter is cleared first, so only the date limit narrows the list to 2 rows.
        receipts.findViewById(R.id.date_limit_button).performClick();
        DocSteps.pickDate(main, "datePicker", 2026, 11, 1);
        AppRun.waitFor("the receipts from that date", () -> list.getAdapter().getCount() == 2);

        // With the date limit, row 0 is receipt 3002 of Cafe Nitza; choosing it shows the print
        // button.
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        assertEquals(View.VISIBLE, receipts.findViewById(R.id.print).getVisibility());
        receipts.findViewById(R.id.print).performClick();
        DocSteps.dialog(ReceiptPrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed receipt", () -> DocSteps.printed(paper).contains("Cafe Nitza"));
        String ticket = DocSteps.printed(paper);
        // The printed ticket has receipt 3002, its 158.00 amount and 1234.
        assertTrue(ticket, ticket.contains("3002") && ticket.contains("158.00") && ticket.contains("1234"));
    }

    @Test
    public void newReceiptWithCashCardAndChequeIsListedAndOffersItsPrint() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        DocSteps.openTile(main, R.id.sales_item, R.id.receiptsByCustomer);
        ReceptsListDialog receipts = DocSteps.dialog(ReceptsListDialog.class);
        ListView list = receipts.findViewById(R.id.list);
        AppRun.waitFor("the receipts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        receipts.findViewById(R.id.add).performClick();
        NewReceiptsDialog form = DocSteps.dialog(NewReceiptsDialog.class);
        // The dialog's decor view is the root for typing into its fields; the cheque fields below
        // are typed relative to the cheque row instead.
        View f = form.getWindow().getDecorView();
        form.findViewById(R.id.etCustomer).performClick();
        DocSteps.pick(CustomerSelectInServiceDialog.class, "Cafe Nitza");
        form.findViewById(R.id.editStore).performClick();
        DocSteps.pick(StoreSelectDialog.class, "Main Warehouse");
        DocSteps.type(f, R.id.etReference, "INV-6001");
        // Cash part: 50.
        DocSteps.type(f, R.id.etMoney1, "50");

        form.findViewById(R.id.etCreditCompany).performClick();
        DocSteps.pick(CardCompanySelectDialog.class, "Isracard");
        form.findViewById(R.id.etTransactionType).performClick();
        DocSteps.pick(TransactionTypeSelectDialog.class, "Regular");
        form.findViewById(R.id.etValidDate).performClick();
        DocSteps.pickMonth(main, 2030, 7);
        DocSteps.type(f, R.id.etCardNumber, "4580000011112222");
        // Card part: 300.
        DocSteps.type(f, R.id.etMoney2, "300");
        DocSteps.type(f, R.id.etConfirm, "321");
        DocSteps.type(f, R.id.etIdCardNumber, "012345678");

        // The first cheque row of the container gets its own bank, branch, account, number, date
        // and amount.
        View cheque = ((ViewGroup) form.findViewById(R.id.ll_cheque_payment_container)).getChildAt(0);
        cheque.findViewById(R.id.edtBank).performClick();
        DocSteps.pick(BankSelectDialog.class, "Bank Hapoalim");
        cheque.findViewById(R.id.edtBranch).performClick();
        DocSteps.pick(BankBranchSelectDialog.class, "Allenby");
        // Closing the bank list without a choice keeps the bank and branch.
        cheque.findViewById(R.id.edtBank).performClick();
        DocSteps.dialog(BankSelectDialog.class).dismiss();
        DocSteps.type(cheque, R.id.edtAccount, "445566");
        DocSteps.type(cheque, R.id.edtChequeNumber, "1002");
        cheque.findViewById(R.id.edtDate).performClick();
        DocSteps.pickDate(main, "datePicker", 2026, 12, 20);
        // Cheque part: 200, so the receipt totals 50 + 300 + 200 = 550.00.
        DocSteps.type(cheque, R.id.edtMoney, "200");

        form.findViewById(R.id.btnSubmitReceipt).performClick();
        ExceptionDialog issued = DocSteps.dialog(ExceptionDialog.class);
        // The issuing message ends with the new receipt's number, 3005, which follows the three
        // stub receipts.
        assertEquals(main.getString(R.string.dialogs_issuing_receipts) + "3005", DocSteps.text(issued.getWindow().getDecorView(), R.id.MessageText));
        issued.findViewById(R.id.OKbtn).performClick();
        DocSteps.dialog(ReceiptPrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed receipt", () -> DocSteps.printed(paper).contains("3005"));
        String ticket = DocSteps.printed(paper);
        // The card prints as Isracard plus the last four digits of 4580000011112222, and the total
        // is 550.00.
        assertTrue(ticket, ticket.contains("Cafe Nitza") && ticket.contains("Bank Hapoalim") && ticket.contains("Isracard 2222") && ticket.contains("550.00"));

        // The list that was already open gains the new receipt as its fourth row.
        AppRun.waitFor("the new receipt in the list", () -> list.getAdapter().getCount() == 4);
        View added = DocSteps.row(list.getAdapter(), 3);
        assertEquals("3005 Cafe Nitza 550.00", DocSteps.text(added, R.id.textview_doc) + " " + DocSteps.text(added, R.id.textview_name)
                + " " + DocSteps.text(added, R.id.textView_money));
    }

    @Test
    public void newReceiptChecksShowTheirMessagesAndTheServersRefusal() {
        Activity main = AppRun.openMain(false);
        DocSteps.openTile(main, R.id.sales_item, R.id.receiptsByCustomer);
        ReceptsListDialog receipts = DocSteps.dialog(ReceptsListDialog.class);
        receipts.findViewById(R.id.add).performClick();
        NewReceiptsDialog form = DocSteps.dialog(NewReceiptsDialog.class);
        View f = form.getWindow().getDecorView();
        form.findViewById(R.id.etTransactionType).performClick();
        // A transaction type cannot be chosen before a credit company.
        assertEquals(main.getString(R.string.first_select_credit_company), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnSubmitReceipt).performClick();
        // An empty submit shows the field toast and marks customer, store and cash amount red.
        assertEquals(main.getString(R.string.field), ShadowToast.getTextOfLatestToast());
        assertTrue(red(form, R.id.etCustomer) && red(form, R.id.editStore) && red(form, R.id.etMoney1));

        form.findViewById(R.id.etCustomer).performClick();
        DocSteps.pick(CustomerSelectInServiceDialog.class, "Green Grocer Ltd");
        form.findViewById(R.id.editStore).performClick();
        DocSteps.pick(StoreSelectDialog.class, "Main Warehouse");
        form.findViewById(R.id.etCreditCompany).performClick();
        // Choosing Diners raises the idxKupaNotFound warning, which must be closed before going
        // on.
        DocSteps.pick(CardCompanySelectDialog.class, "Diners");
        ExceptionDialog warning = DocSteps.dialog(ExceptionDialog.class);
        assertEquals(main.getString(R.string.idxKupaNotFound), DocSteps.text(warning.getWindow().getDecorView(), R.id.MessageText));
        warning.findViewById(R.id.OKbtn).performClick();
        form.findViewById(R.id.btnSubmitReceipt).performClick();
        // With a card company chosen, card number and transaction type become the red fields;
        // customer and the still empty cash amount are no longer marked.
        assertTrue(red(form, R.id.etCardNumber) && red(form, R.id.etTransactionType) && !red(form, R.id.etCustomer) && !red(form, R.id.etMoney1));

        form.findViewById(R.id.etTransactionType).performClick();
        DocSteps.pick(TransactionTypeSelectDialog.class, "Deferred charge");
        form.findViewById(R.id.etValidDate).performClick();
        DocSteps.pickMonth(main, 2031, 1);
        DocSteps.type(f, R.id.etCardNumber, "3600111122223333");
        DocSteps.type(f, R.id.etMoney2, "80");
        DocSteps.type(f, R.id.etConfirm, "555");
        DocSteps.type(f, R.id.etIdCardNumber, "023456789");
        // The form now passes its checks and goes to the server, whose refusal names Diners.
        form.findViewById(R.id.btnSubmitReceipt).performClick();
        ExceptionDialog refused = DocSteps.dialog(ExceptionDialog.class);
        AppRun.waitFor("the server's refusal", () -> DocSteps.text(refused.getWindow().getDecorView(), R.id.MessageText).contains("Diners"));
        // After the refusal the form stays open and is not marked as submitted.
        assertTrue(form.isShowing() && !form.isSubmited());
    }

    @Test
    public void newReceiptFromTheCustomersOpenInvoicesOffersItsPrint() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        // The card of Green Grocer Ltd (1001) is found by the search "green".
        DocSteps.card(main, "green", "Green Grocer Ltd (1001)").findViewById(R.id.open_invoices).performClick();
        DocSteps.dialog(OpenInvoicesDialog.class).findViewById(R.id.openInvoicesNewRec).performClick();
        NewReceiptsDialog form = DocSteps.dialog(NewReceiptsDialog.class);
        // Starting from open invoices fills in the customer, so only the store and a cash amount
        // are entered.
        assertEquals("Green Grocer Ltd", ((EditText) form.findViewById(R.id.etCustomer)).getText().toString());
        form.findViewById(R.id.editStore).performClick();
        DocSteps.pick(StoreSelectDialog.class, "Main Warehouse");
        DocSteps.type(form.getWindow().getDecorView(), R.id.etMoney1, "100");
        form.findViewById(R.id.btnSubmitReceipt).performClick();
        DocSteps.dialog(ExceptionDialog.class).findViewById(R.id.OKbtn).performClick();
        DocSteps.dialog(ReceiptPrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed receipt", () -> DocSteps.printed(paper).contains("3005"));
        // Receipt 3005 prints for Green Grocer Ltd with 100.00.
        assertTrue(DocSteps.printed(paper), DocSteps.printed(paper).contains("Green Grocer Ltd") && DocSteps.printed(paper).contains("100.00"));
    }

    /**
     * Compares the resource id that the field's background drawable was created from with
     * rowbgredb, using Robolectric's shadow.
     */
    private static boolean red(NewReceiptsDialog form, int field) {
        return shadowOf(form.findViewById(field).getBackground()).getCreatedFromResId() == R.drawable.rowbgredb;
    }

    @Test
    public void printingWithThePrinterOffSaysItIsNotReady() {
        Activity main = AppRun.openMain(false);
        DocSteps.openTile(main, R.id.sales_item, R.id.receiptsByCustomer);
        ReceptsListDialog receipts = DocSteps.dialog(ReceptsListDialog.class);
        ListView list = receipts.findViewById(R.id.list);
        AppRun.waitFor("the receipts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        // The printer is off only for the print click and is reset in finally, so other tests can
        // print.
        StarIOPort.off = true;
        try {
            receipts.findViewById(R.id.print).performClick();
        } finally {
            StarIOPort.off = false;
        }
        // The error is looked up after the reset, so it was raised during the click.
        ExceptionDialog error = DocSteps.dialog(ExceptionDialog.class);
        assertEquals(main.getString(R.string.msg_usb_printer_not_ready), DocSteps.text(error.getWindow().getDecorView(), R.id.MessageText));
    }
}
