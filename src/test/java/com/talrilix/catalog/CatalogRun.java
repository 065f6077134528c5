package com.talrilix.catalog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Service;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Adapter;

import com.talrilix.AppRun;
import com.talrilix.ComaxApplication;
import com.talrilix.datasource.CatalogCustomerDataSource;
import com.talrilix.datasource.CatalogStoreDataSource;
import com.talrilix.datasource.ItemCatalogDataSource;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.dialogs.CatalogFunnelDialog;
import com.talrilix.dialogs.CatalogItemsDialog;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.R;
import com.talrilix.activities.barcode.BarcodeCaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps the catalog tests share: waiting for lists, picking rows, the debounced search, a scan. */
final class CatalogRun {

    private CatalogRun() {
    }

    /** Waits until the list's adapter holds n rows (and no request is pending), then returns it. */
    static Adapter rows(AdapterView<?> list, int n) {
        AppRun.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list.getAdapter();
    }

    /** Waits until the list shows at least n rows. */
    static <L extends AdapterView<?>> L list(L list, int n) {
        AppRun.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
        return list;
    }

    /** A fresh install's local cart: no customer, stores or items (the cart tables outlive a test). */
    static void emptyCart() {
        CatalogCustomerDataSource.getInstance().deleteAll();
        CatalogStoreDataSource.getInstance().deleteAll();
        ItemCatalogDataSource.getInstance().deleteAll();
    }

    /** Picks row {@code position} of the customer picker that is open. */
    static void pickCustomer(int position) {
        CustomerSelectInServiceDialog customers = dialog(CustomerSelectInServiceDialog.class);
        pick(list(customers.findViewById(R.id.listview), position + 1), position);
    }

    /** Lays the recycler view out so that its rows exist, and returns row {@code i}. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 2000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * On the old main screen: the catalog search, the funnel's customer (picker row
     * {@code customer}), the first item's card; types the quantities of the card's store rows
     * (null leaves a row empty, "+" presses its plus) and presses done.
     */
    static void fillCart(Activity main, int customer, String... quantities) {
        AppRun.click(main, R.id.catalog_item);
        AppRun.click(main, R.id.catalog_items_search);
        CatalogItemsDialog d = dialog(CatalogItemsDialog.class);
        GridView list = d.findViewById(R.id.catalogItemsListView);
        rows(list, 20);
        d.findViewById(R.id.filter).performClick();
        CatalogFunnelDialog funnel = dialog(CatalogFunnelDialog.class);
        funnel.findViewById(R.id.customer).performClick();
        pickCustomer(customer);
        funnel.findViewById(R.id.submit).performClick();
        idle();
        rows(list, 20);
        pick(list, 0);
        CatalogDetailsDialog card = dialog(CatalogDetailsDialog.class);
        RecyclerView stores = card.findViewById(R.id.catalog_details_stores_list);
        AppRun.waitFor("the stores of the card", () -> stores.getAdapter().getItemCount() == 3);
        for (int i = 0; i < quantities.length; i++) {
            if ("+".equals(quantities[i])) {
                row(stores, i).findViewById(R.id.catalogstore_plus_btn).performClick();
            } else if (quantities[i] != null) {
                ((EditText) row(stores, i).findViewById(R.id.catalogstore_quantity_edit)).setText(quantities[i]);
            }
        }
        // Lays the rows out again, which draws them anew after a plus.
        row(stores, 0);
        card.findViewById(R.id.catalog_details_done).performClick();
        idle();
        d.dismiss();
        idle();
    }

    /** Draws a stroke across the signature pad inside {@code holder}. */
    static void sign(ViewGroup holder) {
        View pad = holder.getChildAt(0);
        pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 600, 300);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 550, 200, 0));
    }

    /** Starts, as the system would, the service of that type that the app asked for. */
    static <S extends Service> S startService(Activity from, Class<S> type) {
        Intent intent;
        do {
            intent = shadowOf(from.getApplication()).getNextStartedService();
            assertNotNull(type.getSimpleName() + " started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        S service = Robolectric.buildService(type, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** Presses the positive button of the shown confirmation. */
    static void confirm() {
        Activity a = ComaxApplication.getInstance().getCurrentActivity();
        ConfirmationAlertDialog c = dialogFragment(a, ConfirmationAlertDialog.class);
        c.getView().findViewById(R.id.btn_confirmation_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps the drawer entry of the new main screen whose title is the string {@code title}. */
    static void drawer(Activity main, int title) {
        ExpandableListView modules = main.findViewById(R.id.moduleLeftNavDrawerList);
        ExpandableListAdapter a = modules.getExpandableListAdapter();
        String text = main.getString(title);
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, modules);
                if (text.equals(((TextView) row.findViewById(R.id.module_item_text_title)).getText().toString())) {
                    row.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer entry " + text);
    }

    /** The fragment on screen in the new main screen's tab. */
    static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> type.isInstance(main.getFragmentManager().findFragmentById(R.id.frameContainer)));
        return type.cast(main.getFragmentManager().findFragmentById(R.id.frameContainer));
    }

    /** The shown dialog fragment of that type. */
    static <T extends DialogFragment> T dialogFragment(Activity main, Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> {
            main.getFragmentManager().executePendingTransactions();
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    return true;
                }
            }
            return false;
        });
        T found = null;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    /** Lets the screens' one-second search delay run out. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The newest shown dialog of that type. */
    static <T extends Dialog> T dialog(Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    static <T extends Dialog> T find(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    /** The barcode reader that {@code from} started reads {@code value}; its result goes back to {@code from}. */
    static void scan(Activity from, String value) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        request.putExtra(BarcodeCaptureActivity.EXTRA_BARCODE_VALUE, value);
        BarcodeCaptureActivity reader = Robolectric.buildActivity(BarcodeCaptureActivity.class, request).setup().get();
        shadowOf(from).receiveResult(request, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        idle();
    }
}
