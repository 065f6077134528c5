/*
 * Drives the old screen under Robolectric against a stub server to check two rules of document
 * writing. A customer whose credit is used up gets a message and cannot go on from the header. A
 * write the server refuses leaves its documents table unchanged and keeps the local draft.
 */
package com.talrilix.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.database.DAOHelper;
import com.talrilix.database.OrderDAO;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the document jobs rest on: the credit (obligo) block and the server's refusal of a write. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DocumentRulesTest {

    @Test
    public void customerWithoutCreditIsToldAndCannotGoOn() {
        AppRun.server();
        Activity main = AppRun.openMain(false);
        // Card 9 is the customer named in the credit message checked below.
        DocRun.oldCard(main, 9).findViewById(R.id.new_order).performClick();
        OrderDetailsDialog header = DocRun.dialog(OrderDetailsDialog.class);
        // The header dialog still opens, but the credit message is shown, submit stays disabled
        // and no store is filled in, so the product step cannot be reached.
        assertTrue(DocRun.ok(main).startsWith("The credit of Jaffa Port Deli is used up"));
        assertFalse(header.findViewById(R.id.submit).isEnabled());
        assertEquals("", ((TextView) header.findViewById(R.id.store_name)).getText().toString());
    }

    @Test
    public void refusedWriteShowsTheServersMessageAndKeepsTheDraft() throws Exception {
        StubServer s = AppRun.server();
        Activity main = AppRun.openMain(false);
        DocRun.oldCard(main, 0).findViewById(R.id.new_order).performClick();
        // The customer is blocked only after the header and one product line are done, so the
        // refusal comes from the server's write and not from the card.
        SelectedProductsDialog chosen = DocRun.pickOne(main, DocRun.header(DocRun.dialog(OrderDetailsDialog.class)));
        // Meanwhile the office blocks the customer: its credit is used up.
        for (JSONObject c : s.table("customers")) {
            if (c.getString("Nm").equals("Bistro Yafo")) {
                c.put("Obligo", 0).put("ObligoSwBlockCustomer", 1);
            }
        }
        // Counted before submit, so an equal count afterwards shows the refused write added no
        // row.
        int documents = s.table("documents").size();
        chosen.findViewById(R.id.submit).performClick();
        ExceptionDialog refused = DocRun.dialog(ExceptionDialog.class);
        assertEquals("The customer Bistro Yafo is blocked: no credit left", ((TextView) refused.findViewById(R.id.MessageText)).getText().toString());
        assertEquals(documents, s.table("documents").size());
        OrderDAO drafts = new OrderDAO(main);
        drafts.open();
        // The draft in contextual slot 1 survives the refusal, whereas a successful write from the
        // card deletes it.
        assertTrue(drafts.exists(DAOHelper.getContextualOrderId((short) 1)));
    }
}
