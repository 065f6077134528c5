/*
 * Tests the catalog filter ("funnel") on both main screens. On the old screen it switches on
 * archived items, picks a balance model and sets the cart's customer. It then checks that the
 * search result grows from one saw to two and that the customer is stored in
 * CatalogCustomerDataSource with code 102. On the new screen it sets a customer, clears it after a
 * confirmation, and checks the data source is empty and the customer sign hidden.
 */
package com.talrilix.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.dialogs.CatalogBalanceModelSelectDialog;
import com.talrilix.dialogs.CatalogFunnelDialog;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragment;
import com.talrilix.fragments.dialog_fragment.CatalogFunnelFragmentDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The catalog funnel: archive, balance model, the cart's customer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CatalogFunnelTest {

    @Before
    public void emptyCart() {
        // The cart, and with it the stored cart customer, starts empty in each test, so the
        // customer count and first row read here belong to this test.
        CatalogRun.emptyCart();
    }

    @Test
    public void oldScreenFunnelShowsArchiveAndSetsTheCartCustomer() {
        Activity main = AppRun.openMain(false);
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_search);
        CatalogItemsDialog d = CatalogRun.dialog(CatalogItemsDialog.class);
        GridView list = d.findViewById(R.id.catalogItemsListView);
        CatalogRun.rows(list, 20);
        ((SearchView) d.findViewById(R.id.search)).setQuery("saw", true);
        CatalogRun.idle();
        // Searching "saw" leaves a single item before the funnel opens, so the later count of 2
        // can come only from the archive switch.
        AppRun.waitFor("one saw", () -> list.getAdapter().getCount() == 1);

        d.findViewById(R.id.filter).performClick();
        CatalogFunnelDialog funnel = CatalogRun.dialog(CatalogFunnelDialog.class);
        ((Switch) funnel.findViewById(R.id.archive)).setChecked(true);
        funnel.findViewById(R.id.balance_model).performClick();
        CatalogBalanceModelSelectDialog models = CatalogRun.dialog(CatalogBalanceModelSelectDialog.class);
        // The model picker is awaited until it holds 3 rows, then position 1 is picked, and its
        // name "Pro line" fills the funnel field.
        CatalogRun.pick(CatalogRun.list(models.findViewById(R.id.list), 3), 1);
        assertEquals("Pro line", ((EditText) funnel.findViewById(R.id.balance_model)).getText().toString());
        funnel.findViewById(R.id.customer).performClick();
        // The second customer, Cafe Nitza, is picked; its code 102 is read back from the data
        // source after submitting.
        CatalogRun.pickCustomer(1);
        assertEquals("Cafe Nitza", ((EditText) funnel.findViewById(R.id.customer)).getText().toString());
        funnel.findViewById(R.id.submit).performClick();
        // Idling lets the submitted filter reload the list before the count of 2 is awaited.
        CatalogRun.idle();

        AppRun.waitFor("the archived saw too", () -> list.getAdapter().getCount() == 2);
        // Setting a cart customer makes the customer sign visible on the search dialog with that
        // customer's name.
        assertEquals(View.VISIBLE, d.findViewById(R.id.customerSign).getVisibility());
        assertEquals("Cafe Nitza", ((TextView) d.findViewById(R.id.customerSignText)).getText().toString());
        assertEquals(102L, (long) CatalogCustomerDataSource.getInstance().loadAll().get(0).getCustomerC());
    }

    @Test
    public void newScreenFunnelSetsAndClearsTheCartCustomer() {
        Activity main = AppRun.openMain(true);
        CatalogRun.drawer(main, R.string.catalog_view);
        CatalogItemsFragment f = CatalogRun.fragment(main, CatalogItemsFragment.class);
        CatalogRun.rows(f.getView().findViewById(R.id.catalogItemsFragmentList), 20);

        f.getView().findViewById(R.id.catalogItemsFragmentBTNFilter).performClick();
        CatalogFunnelFragmentDialog funnel = CatalogRun.dialogFragment(main, CatalogFunnelFragmentDialog.class);
        funnel.getView().findViewById(R.id.customer).performClick();
        // The first customer, Green Grocer Ltd, is picked and then shown on the fragment's
        // customer sign.
        CatalogRun.pickCustomer(0);
        funnel.getView().findViewById(R.id.done_btn).performClick();
        CatalogRun.idle();
        TextView sign = f.getView().findViewById(R.id.catalogFragmentTextViewCustomerSign);
        assertEquals("Green Grocer Ltd", sign.getText().toString());

        f.getView().findViewById(R.id.catalogItemsFragmentBTNFilter).performClick();
        funnel = CatalogRun.dialogFragment(main, CatalogFunnelFragmentDialog.class);
        funnel.getView().findViewById(R.id.clear_customer).performClick();
        // Clearing the customer asks for confirmation, which CatalogRun.confirm answers before
        // done is pressed.
        CatalogRun.confirm();
        funnel.getView().findViewById(R.id.done_btn).performClick();
        CatalogRun.idle();
        assertEquals(0, CatalogCustomerDataSource.getInstance().count());
        // With the customer removed, the whole sign row is GONE, not just its text.
        assertEquals(View.GONE, f.getView().findViewById(R.id.catalogFragmentLinearCustomerSign).getVisibility());
    }
}
