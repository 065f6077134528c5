package com.talrilix.existing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.*;
import com.talrilix.dialogs.receiptdialog.NewReceiptsDialog;
import com.talrilix.objects.ProductExistingOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Helper 7's own run on data of its own (temporary; not part of the suite). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class H7OwnRunTmpTest {

    static void say(String s) {
        System.err.println("OWNRUN " + s);
    }

    @Test
    public void ownRun() {
        File paper = DocSteps.paper();
        Activity main = AppRun.openMain(false);
        DocSteps.openTile(main, R.id.sales_item, R.id.receiptsByCustomer);
        ReceptsListDialog receipts = DocSteps.dialog(ReceptsListDialog.class);
        ListView list = receipts.findViewById(R.id.list);
        AppRun.waitFor("receipts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        receipts.findViewById(R.id.add).performClick();
        NewReceiptsDialog form = DocSteps.dialog(NewReceiptsDialog.class);
        View f = form.getWindow().getDecorView();
        form.findViewById(R.id.etCustomer).performClick();
        DocSteps.pick(CustomerSelectInServiceDialog.class, "Bistro Yafo");
        form.findViewById(R.id.editStore).performClick();
        DocSteps.pick(StoreSelectDialog.class, "Ramat Gan Shop");
        DocSteps.type(f, R.id.etReference, "OWN-1");
        DocSteps.type(f, R.id.etReceiptsRemarks, "own run");
        DocSteps.type(f, R.id.etMoney1, "42.50");
        View cheque = ((ViewGroup) form.findViewById(R.id.ll_cheque_payment_container)).getChildAt(0);
        cheque.findViewById(R.id.edtBank).performClick();
        DocSteps.pick(BankSelectDialog.class, "Discount Bank");
        cheque.findViewById(R.id.edtBranch).performClick();
        DocSteps.pick(BankBranchSelectDialog.class, "Ramat Gan");
        DocSteps.type(cheque, R.id.edtAccount, "998877");
        DocSteps.type(cheque, R.id.edtChequeNumber, "555");
        cheque.findViewById(R.id.edtDate).performClick();
        DocSteps.pickDate(main, "datePicker", 2027, 1, 15);
        DocSteps.type(cheque, R.id.edtMoney, "57.50");
        form.findViewById(R.id.btnSubmitReceipt).performClick();
        ExceptionDialog issued = DocSteps.dialog(ExceptionDialog.class);
        say("issued: " + DocSteps.text(issued.getWindow().getDecorView(), R.id.MessageText));
        issued.findViewById(R.id.OKbtn).performClick();
        DocSteps.dialog(ReceiptPrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("print", () -> DocSteps.printed(paper).contains("Bistro Yafo"));
        say("ticket: " + DocSteps.printed(paper).replaceAll("[^\\x20-\\x7e]+", " | "));
        AppRun.waitFor("4 rows", () -> list.getAdapter().getCount() == 4);
        ((SearchView) receipts.findViewById(R.id.filter_by_customer_code)).setQuery("1004", true);
        DocSteps.later(50);
        AppRun.waitFor("by code", () -> list.getAdapter().getCount() == 1);
        View r = DocSteps.row(list.getAdapter(), 0);
        say("filtered by code 1004: " + DocSteps.text(r, R.id.textview_doc) + " " + DocSteps.text(r, R.id.textView_date) + " " + DocSteps.text(r, R.id.textview_name) + " " + DocSteps.text(r, R.id.textView_money));
        receipts.dismiss();

        CustomerDetailsDialog card = DocSteps.card(main, "green", "Green Grocer Ltd (1001)");
        card.findViewById(R.id.existing_orders).performClick();
        ExistingOrdersDialog orders = DocSteps.dialog(ExistingOrdersDialog.class);
        ListView ol = orders.findViewById(R.id.list);
        AppRun.waitFor("orders", () -> ol.getAdapter() != null && ol.getAdapter().getCount() == 1);
        ol.performItemClick(DocSteps.row(ol.getAdapter(), 0), 0, 0);
        ExistingOrderDetailsDialog details = DocSteps.dialog(ExistingOrderDetailsDialog.class);
        ListView lines = details.findViewById(R.id.list);
        AppRun.waitFor("lines", () -> lines.getAdapter().getCount() == 2);
        details.findViewById(R.id.supplyBtn).performClick();
        DocSteps.dialog(SupplyByDialog.class).findViewById(R.id.by_invoice).performClick();
        DocSteps.dialog(OrderDetailsDialog.class).findViewById(R.id.submit).performClick();
        SupplyByPickItems pick = DocSteps.dialog(SupplyByPickItems.class);
        DocSteps.later(100);
        ViewGroup rv = pick.findViewById(R.id.orders_list);
        say("pick rows laid out: " + rv.getChildCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            EditText q = rv.getChildAt(i).findViewById(R.id.to_supply_input);
            say("row " + i + " to supply " + q.getText() + " remaining " + DocSteps.text(rv.getChildAt(i), R.id.remaining_balance));
            q.setText(i == 0 ? "3" : "0");
        }
        pick.findViewById(R.id.done).performClick();
        DocSteps.dialog(SelectedProductsDialog.class).findViewById(R.id.submit).performClick();
        DocSteps.dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
        AppRun.waitFor("invoice print", () -> DocSteps.printed(paper).contains("6002"));
        say("invoice ticket: " + DocSteps.printed(paper).substring(DocSteps.printed(paper).indexOf("6002") - 20).replaceAll("[^\\x20-\\x7e]+", " | "));
        orders.findViewById(R.id.check_box).performClick();
        AppRun.waitFor("closed", () -> ol.getAdapter().getCount() == 1);
        orders.findViewById(R.id.check_box).performClick();
        AppRun.waitFor("open again", () -> ol.getAdapter().getCount() == 1);
        View o = DocSteps.row(ol.getAdapter(), 0);
        say("order after partial supply: " + DocSteps.text(o, R.id.table_order) + " doc " + DocSteps.text(o, R.id.table_order_document_text) + " status " + DocSteps.text(o, R.id.table_order_type));
        ol.performItemClick(o, 0, 0);
        ExistingOrderDetailsDialog again = DocSteps.dialog(ExistingOrderDetailsDialog.class);
        ListView l2 = again.findViewById(R.id.list);
        AppRun.waitFor("lines again", () -> l2.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            ProductExistingOrder p = (ProductExistingOrder) l2.getAdapter().getItem(i);
            say("line " + p.getName() + " remaining " + p.getRemainigBalance());
        }
    }
}
