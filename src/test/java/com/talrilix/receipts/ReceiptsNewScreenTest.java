/*
 * Robolectric tests for the new screen's receipts, covering the drawer's receipts tab and its
 * new-receipt form. receipts() opens the tab from the drawer by the rec_email label and waits for
 * the three stub receipts. Each test takes DocSteps.paper() first and later reads the printed text
 * from it with DocSteps.printed. The second test writes a card receipt, expects it as number 3005,
 * and checks that it joins the list as a fourth row.
 */
package com.talrilix.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CardCompanySelectDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.ReceiptPrintYesNoDialog;
import com.talrilix.dialogs.StoreSelectDialog;
import com.talrilix.dialogs.TransactionTypeSelectDialog;
import com.talrilix.existing.DocSteps;
import com.talrilix.fragments.NewReceiptsDialogFragment;
import com.talrilix.fragments.ReceptsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** On the new screen: the receipts tab of the drawer and its new-receipt tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ReceiptsNewScreenTest {

    /**
     * Other callers look the tab up again with DocSteps.shown when they need its other views.
     */
    private static ListView receipts(Activity master) {
        // The drawer item is found by its visible text, the rec_email string.
        DocSteps.openDrawer(master, master.getString(R.string.rec_email));
        View tab = DocSteps.shown(master, ReceptsListFragment.class).getView();
        ListView list = tab.findViewById(R.id.recepts_table);
        AppRun.waitFor("the receipts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void receiptsTabSearchesByNumberAndPrintsTheChosenReceipt() {
        File paper = DocSteps.paper();
        Activity master = AppRun.openMain(true);
        ListView list = receipts(master);
        View tab = DocSteps.shown(master, ReceptsListFragment.class).getView();
        ((SearchView) tab.findViewById(R.id.recepts_search_order)).setQuery("3001", true);
        DocSteps.later(50);
        AppRun.waitFor("the receipt of that number", () -> list.getAdapter().getCount() == 1);
        // The print button stays hidden until a row is chosen.
        assertEquals(View.GONE, tab.findViewById(R.id.print_fab).getVisibility());
        list.performItemClick(DocSteps.row(list.getAdapter(), 0), 0, 0);
        tab.findViewById(R.id.print_fab).performClick();
        DocSteps.dialog(ReceiptPrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed receipt", () -> DocSteps.printed(paper).contains("Green Grocer Ltd"));
        String ticket = DocSteps.printed(paper);
        // The printed receipt 3001 names its customer and bank and shows the amounts 200.00 and
        // 500.00.
        assertTrue(ticket, ticket.contains("3001") && ticket.contains("Bank Hapoalim") && ticket.contains("200.00") && ticket.contains("500.00"));
    }

    @Test
    public void newReceiptTabWritesACardReceiptAndOffersItsPrint() {
        File paper = DocSteps.paper();
        Activity master = AppRun.openMain(true);
        ListView list = receipts(master);
        // options_fab opens the new-receipt form in the same screen.
        DocSteps.shown(master, ReceptsListFragment.class).getView().findViewById(R.id.options_fab).performClick();
        View form = DocSteps.shown(master, NewReceiptsDialogFragment.class).getView();
        // Choosing a transaction type before a card company only shows the choose_card_company
        // toast.
        form.findViewById(R.id.transaction_type).performClick();
        assertEquals(master.getString(R.string.choose_card_company), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.edit_recheipt_client).performClick();
        DocSteps.pick(CustomerSelectInServiceDialog.class, "Pini Market");
        form.findViewById(R.id.edit_store).performClick();
        DocSteps.pick(StoreSelectDialog.class, "Dizengoff Shop");
        form.findViewById(R.id.credit_company).performClick();
        DocSteps.pick(CardCompanySelectDialog.class, "Visa Cal");
        form.findViewById(R.id.transaction_type).performClick();
        DocSteps.pick(TransactionTypeSelectDialog.class, "Regular");
        DocSteps.type(form, R.id.edit_receipt_credit_amount, "120");
        DocSteps.type(form, R.id.edit_receipt_credit_number, "5326000099998888");
        // Valid date, confirmation and ID number are still empty, so done answers wrong_input.
        form.findViewById(R.id.base_fragment_done_btn).performClick();
        assertEquals(master.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.card_valid).performClick();
        DocSteps.pickMonth(master, 2029, 11);
        DocSteps.type(form, R.id.confirmation_num, "777");
        DocSteps.type(form, R.id.ID_num, "034567891");
        form.findViewById(R.id.base_fragment_done_btn).performClick();
        // The success message is closed with OK, and then printing is offered.
        DocSteps.dialog(com.talrilix.dialogs.ExceptionDialog.class).findViewById(R.id.OKbtn).performClick();
        DocSteps.dialog(ReceiptPrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("the printed receipt", () -> DocSteps.printed(paper).contains("Pini Market"));
        // The card is printed as its company plus the last four digits of 5326000099998888, which
        // gives "Visa Cal 8888".
        assertTrue(DocSteps.printed(paper), DocSteps.printed(paper).contains("Visa Cal 8888") && DocSteps.printed(paper).contains("120.00"));

        ListView back = DocSteps.shown(master, ReceptsListFragment.class).getView().findViewById(R.id.recepts_table);
        // The list holds the three stub receipts plus the new one, so it has four rows, with 3005
        // at index 3.
        AppRun.waitFor("the new receipt in the list", () -> back.getAdapter() != null && back.getAdapter().getCount() == 4);
        assertEquals("3005", DocSteps.text(DocSteps.row(back.getAdapter(), 3), R.id.textview_doc));
    }
}
