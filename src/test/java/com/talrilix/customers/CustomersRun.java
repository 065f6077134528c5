package com.talrilix.customers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** What the customers tests share beyond AppRun: time passing, list rows, dialogs and views. */
final class CustomersRun {

    private CustomersRun() {
    }

    /** Lets the main thread's clock run on (the screens debounce typing with delayed posts). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (after debounces of up to 1 s) until the list shows n rows. */
    static void rows(String what, ListView list, int n) {
        pass(1100);
        AppRun.waitFor(what + " (" + n + " rows)", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    /** The newest showing dialog of the given class (waiting for it). */
    static <T extends Dialog> T dialog(Class<T> type) {
        Dialog[] found = new Dialog[1];
        AppRun.waitFor(type.getSimpleName(), () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The fragment the new screen shows. */
    static android.app.Fragment shown(Activity master) {
        shadowOf(Looper.getMainLooper()).idle();
        return master.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** On the new screen, the drawer's Customers › Customers: the customers tab. */
    static ListView newCustomers(Activity master) {
        AppRun.click(master, R.id.btnFunctions);
        ExpandableListView modules = master.findViewById(R.id.moduleLeftNavDrawerList);
        int group = modules.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        modules.performItemClick(laidOut(modules, group), group, modules.getItemIdAtPosition(group));
        pass(600);
        laidOut(modules, modules.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))).performClick();
        pass(600);
        AppRun.waitFor("the customers tab", () -> shown(master) instanceof com.talrilix.fragments.CustomersFragment);
        ListView list = view(master, R.id.list_customers);
        rows("the customers", list, 20);
        return list;
    }

    /** The laid-out row at a list position, scrolled into view. */
    private static View laidOut(ListView list, int position) {
        list.setSelection(position);
        pass(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The dialog fragment shown under tag (waiting for it), as its class. */
    static <T> T dialogFragment(Activity a, String tag, Class<T> type) {
        AppRun.waitFor(tag, () -> type.isInstance(a.getFragmentManager().findFragmentByTag(tag))
                && ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView() != null);
        return type.cast(a.getFragmentManager().findFragmentByTag(tag));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        T v = (T) a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        return v;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The text of the first TextView in a list row. */
    static String rowText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        if (row instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
                String t = rowText(((android.view.ViewGroup) row).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the form's field (an EditText opening a picker), then the picker's row named name. */
    static <T extends Dialog> void pick(View form, int field, Class<T> type, String name) {
        form.findViewById(field).performClick();
        T picker = CustomersRun.dialog(type);
        // The group and price-list pickers fill their list, the city and agent pickers their listView.
        ListView[] rows = new ListView[1];
        AppRun.waitFor(name + " in the picker", () -> {
            for (int id : new int[]{R.id.list, R.id.listView}) {
                ListView l = (ListView) picker.findViewById(id);
                if (l.getAdapter() != null && l.getAdapter().getCount() > 0) {
                    rows[0] = l;
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < rows[0].getAdapter().getCount(); i++) {
            View row = rows[0].getAdapter().getView(i, null, rows[0]);
            if (name.equals(CustomersRun.rowText(row))) {
                rows[0].performItemClick(row, i, i);
                break;
            }
        }
        AppRun.waitFor(name + " in the form", () -> name.equals(((EditText) form.findViewById(field)).getText().toString()));
    }
}
