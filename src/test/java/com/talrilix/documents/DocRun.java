package com.talrilix.documents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.OrderDetailsDialog;
import com.talrilix.dialogs.ProductsDialog;
import com.talrilix.dialogs.SelectedProductsDialog;
import com.talrilix.fragments.dialog_fragment.ProductsDetailsFragment;
import com.talrilix.utils.UniRequest;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** What the document tests share beyond AppRun: dialogs, fragments and rows of the document screens. */
public final class DocRun {

    private DocRun() {
    }

    /** Lets the main thread's clock run on (debounced searches, delayed posts). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest showing dialog of the given class, waiting for it to appear. */
    static <T extends Dialog> T dialog(Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T find(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (type.isInstance(d) && d.isShowing()) {
                return (T) d;
            }
        }
        return null;
    }

    /** The dialog fragment shown under tag, once its view exists. */
    static <T extends DialogFragment> T fragment(Activity a, String tag, Class<T> type) {
        AppRun.waitFor(tag, () -> type.isInstance(a.getFragmentManager().findFragmentByTag(tag))
                && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(a.getFragmentManager().findFragmentByTag(tag));
    }

    /** The text of the alert (ComaxAlertDialog) on screen, waiting for it. */
    static String alert(Activity a) {
        DialogFragment f = fragment(a, "ComaxAlertDialog", DialogFragment.class);
        return text(f.getView(), R.id.txt_alert_message);
    }

    /** Presses OK on the alert on screen; returns its text. */
    static String ok(Activity a) {
        DialogFragment f = fragment(a, "ComaxAlertDialog", DialogFragment.class);
        String message = text(f.getView(), R.id.txt_alert_message);
        f.getView().findViewById(R.id.btn_alert_ok).performClick();
        AppRun.waitFor("the alert to close", () -> a.getFragmentManager().findFragmentByTag("ComaxAlertDialog") == null);
        return message;
    }

    /** Approves the confirmation on screen; returns its text. */
    static String approve(Activity a) {
        DialogFragment f = fragment(a, "ConfirmationAlertDialog", DialogFragment.class);
        String message = text(f.getView(), R.id.txt_confirmation_message);
        f.getView().findViewById(R.id.btn_confirmation_positive).performClick();
        AppRun.waitFor("the confirmation to close", () -> a.getFragmentManager().findFragmentByTag("ConfirmationAlertDialog") == null);
        return message;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the recycler to hold at least n rows, lays it out and returns the row view at position. */
    static View row(RecyclerView list, int n, int position) {
        AppRun.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** As AppRun.openMain, for another seed user and the branch at index branch of the list. */
    static Activity openAs(String user, String password, boolean newView, int branch) {
        com.talrilix.stubserver.StubServer server = AppRun.server();
        com.talrilix.activities.LoginActivity login = AppRun.openLogin();
        com.talrilix.utils.AppPref.setNewView(newView);
        AppRun.logIn(login, "demo", user, password);
        com.talrilix.activities.CategorySelectActivity branches = AppRun.next(login, com.talrilix.activities.CategorySelectActivity.class);
        android.widget.GridView list = branches.findViewById(R.id.list);
        AppRun.waitFor("the branch list", () -> list.getAdapter() != null && list.getAdapter().getCount() > branch);
        list.performItemClick(list.getAdapter().getView(branch, null, list), branch, branch);
        Activity main = newView ? AppRun.next(branches, com.talrilix.activities.MasterActivity.class)
                : AppRun.next(branches, com.talrilix.activities.MainActivity.class);
        AppRun.waitFor("the branch's parameters", () -> server.served.contains("prt/getparams.aspx table"));
        return main;
    }

    // ------------------------------------------------------------------ old screen

    /** Old screen: Customers in the menu, then the card of the customer in row i. */
    static CustomerDetailsDialog oldCard(Activity main, int i) {
        AppRun.click(main, R.id.customers_item);
        ListView list = main.findViewById(R.id.customers_list);
        pass(1100);
        AppRun.waitFor("the customers", () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        UniRequest.customer = null;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        CustomerDetailsDialog card = dialog(CustomerDetailsDialog.class);
        AppRun.waitFor("the customer's details", () -> UniRequest.customer != null);
        return card;
    }

    /** The document header once the start parameters show its store; its submit opens the products. */
    static ProductsDialog header(OrderDetailsDialog header) {
        AppRun.waitFor("the header's store", () -> ((TextView) header.findViewById(R.id.store_name)).getText().length() > 0);
        header.findViewById(R.id.submit).performClick();
        return dialog(ProductsDialog.class);
    }

    /** Opens the line of the product in row position, types the quantity and presses done. */
    public static ProductsDetailsFragment line(Activity a, RecyclerView list, int position, String quantity) {
        row(list, position + 1, position).findViewById(R.id.item_quantity).performClick();
        ProductsDetailsFragment details = fragment(a, "details", ProductsDetailsFragment.class);
        ((EditText) details.getView().findViewById(R.id.quantity)).setText(quantity);
        details.getDone_btn().performClick();
        AppRun.waitFor("the line to close", () -> a.getFragmentManager().findFragmentByTag("details") == null);
        return details;
    }

    /** Old screen: picks the product of row 0 (quantity 2) and moves on to the chosen lines. */
    static SelectedProductsDialog pickOne(Activity main, ProductsDialog products) {
        line(main, products.findViewById(R.id.list), 0, "2");
        products.findViewById(R.id.submit).performClick();
        return dialog(SelectedProductsDialog.class);
    }

    // ------------------------------------------------------------------ new screen

    /** The fragment the new screen shows. */
    static android.app.Fragment shown(Activity master) {
        shadowOf(Looper.getMainLooper()).idle();
        return master.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** New screen: opens child c of drawer group g. */
    static void drawer(Activity master, int g, int c) {
        AppRun.click(master, R.id.btnFunctions);
        ExpandableListView modules = master.findViewById(R.id.moduleLeftNavDrawerList);
        int group = modules.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
        modules.performItemClick(laidOut(modules, group), group, modules.getItemIdAtPosition(group));
        pass(600);
        laidOut(modules, modules.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c))).performClick();
        pass(600);
    }

    private static View laidOut(ListView list, int position) {
        list.setSelection(position);
        pass(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** New screen: Customers › Customers, then the tab of the customer in row i. */
    public static View newCard(Activity master, int i) {
        drawer(master, 1, 0);
        AppRun.waitFor("the customers tab", () -> shown(master) instanceof com.talrilix.fragments.CustomersFragment);
        ListView list = master.findViewById(R.id.list_customers);
        pass(1100);
        AppRun.waitFor("the customers", () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        UniRequest.customer = null;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppRun.waitFor("the customer tab", () -> shown(master) instanceof com.talrilix.fragments.CustomerDetailsFragment
                && UniRequest.customer != null);
        AppRun.waitFor("the customer's graph", () -> has(shown(master).getView(), org.achartengine.GraphicalView.class));
        return shown(master).getView();
    }

    /** True if the view or one of its descendants is of the type. */
    static boolean has(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (has(((android.view.ViewGroup) v).getChildAt(i), type)) {
                return true;
            }
        }
        return false;
    }

    /** New screen: Back until the customer tab shows again; returns its view. */
    static View backToCard(Activity master) {
        while (!(shown(master) instanceof com.talrilix.fragments.CustomerDetailsFragment)) {
            master.onBackPressed();
            pass(300);
        }
        return shown(master).getView();
    }

    /** New screen: the header fragment once its store shows; done opens the products tab. */
    public static com.talrilix.fragments.ProductsFragment newHeader(Activity master) {
        com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment header =
                fragment(master, "orderDetailsDialogFragment", com.talrilix.fragments.dialog_fragment.OrderDetailsDialogFragment.class);
        AppRun.waitFor("the header's store", () -> text(header.getView(), R.id.store).length() > 0);
        header.getDone_btn().performClick();
        AppRun.waitFor("the products tab", () -> shown(master) instanceof com.talrilix.fragments.ProductsFragment);
        return (com.talrilix.fragments.ProductsFragment) shown(master);
    }

    /** New screen: one line (row position, quantity), then the chosen-lines tab. */
    static com.talrilix.fragments.SelectedProductsFragment newPick(Activity master, com.talrilix.fragments.ProductsFragment products, int position, String quantity) {
        line(master, products.getView().findViewById(R.id.rvItems), position, quantity);
        products.getDone_btn().performClick();
        AppRun.waitFor("the chosen lines tab", () -> shown(master) instanceof com.talrilix.fragments.SelectedProductsFragment);
        return (com.talrilix.fragments.SelectedProductsFragment) shown(master);
    }

    /** Taps the header's project field and picks the project in row i of the picker. */
    static void project(View header, int i) {
        header.findViewById(R.id.project).performClick();
        ListView projects = dialog(com.talrilix.dialogs.ProjectSelectDialog.class).findViewById(R.id.list);
        AppRun.waitFor("the projects", () -> projects.getAdapter() != null && projects.getAdapter().getCount() > i);
        projects.performItemClick(projects.getAdapter().getView(i, null, projects), i, i);
        AppRun.waitFor("the project in the header", () -> text(header, R.id.project).length() > 0);
    }
}
