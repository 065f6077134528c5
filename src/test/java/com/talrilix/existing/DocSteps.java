package com.talrilix.existing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.fragments.CustomerDetailsFragment;
import com.talrilix.fragments.CustomersFragment;
import com.starmicronics.stario.StarIOPort;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps shared by the existing-documents and receipts job tests. */
public final class DocSteps {

    private DocSteps() {
    }

    /** The newest showing dialog of the given class (waiting for it). */
    public static <T extends Dialog> T dialog(Class<T> type) {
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

    /** In the picker dialog of the given class, taps the row showing name. */
    public static <T extends Dialog> void pick(Class<T> type, String name) {
        T picker = dialog(type);
        ListView[] rows = {null};
        int[] at = {-1};
        AppRun.waitFor(name + " in " + type.getSimpleName(), () -> {
            for (ListView l : lists(picker.getWindow().getDecorView(), new ArrayList<>())) {
                for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                    if (shows(l.getAdapter().getView(i, null, l), name)) {
                        rows[0] = l;
                        at[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        rows[0].performItemClick(rows[0].getAdapter().getView(at[0], null, rows[0]), at[0], rows[0].getAdapter().getItemId(at[0]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<ListView> lists(View v, List<ListView> into) {
        if (v instanceof ListView) {
            into.add((ListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /** True if the view or one inside it is a TextView showing text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets ms of main-thread time pass (the screens' debounced searches and delayed closes). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String text(View root, int id) {
        TextView t = root.findViewById(id);
        assertNotNull(t);
        return t.getText().toString();
    }

    /** The row view an adapter gives for position, as the list would draw it. */
    public static View row(Adapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    /** The old main screen's menu item, then the tile of its window. */
    public static void openTile(Activity main, int menuItem, int tile) {
        AppRun.click(main, menuItem);
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.click(main, tile);
    }

    /** The old main screen's customers window, searched for query, and the card of its only customer, titled title. */
    public static CustomerDetailsDialog card(Activity main, String query, String title) {
        AppRun.click(main, R.id.customers_item);
        ListView list = main.findViewById(R.id.customers_list);
        AppRun.waitFor("the customers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ((SearchView) main.findViewById(R.id.customers_search)).setQuery(query, true);
        later(1100);
        AppRun.waitFor("the customer searched", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CustomerDetailsDialog card = dialog(CustomerDetailsDialog.class);
        AppRun.waitFor("the card of " + title, () -> title.equals(text(card.getWindow().getDecorView(), R.id.slide_menu_title)));
        return card;
    }

    /** The new main screen's customers tab, searched for query, and the card tab of its only customer. */
    public static View cardTab(Activity master, String query) {
        openDrawer(master, master.getString(R.string.modul_customers));
        View customers = shown(master, CustomersFragment.class).getView();
        ListView list = customers.findViewById(R.id.list_customers);
        AppRun.waitFor("the customers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ((SearchView) customers.findViewById(R.id.search_customers)).setQuery(query, true);
        later(1100);
        AppRun.waitFor("the customer searched", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View card = shown(master, CustomerDetailsFragment.class).getView();
        ViewGroup graph = card.findViewById(R.id.graphLayout);
        AppRun.waitFor("the card's graph", () -> graph.getChildCount() > 0);
        return card;
    }

    /** The new main screen's drawer: the function titled title, tapped. */
    public static void openDrawer(Activity master, String title) {
        ExpandableListView modules = master.findViewById(R.id.moduleLeftNavDrawerList);
        ExpandableListAdapter a = modules.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, modules);
                if (shows(row, title)) {
                    row.performClick();
                    later(600);
                    return;
                }
            }
        }
        throw new AssertionError("no drawer function " + title);
    }

    /** A control of a new-screen tab's frame (BaseFragment's buttons), not of the content inside it. */
    public static View base(View tab, int id) {
        if (tab.getId() == id) {
            return tab;
        }
        for (int i = 0; tab instanceof ViewGroup && tab.getId() != R.id.base_fragment_fl && i < ((ViewGroup) tab).getChildCount(); i++) {
            View found = base(((ViewGroup) tab).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The fragment now shown in the new main screen's content frame. */
    public static <T> T shown(Activity master, Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> type.isInstance(master.getFragmentManager().findFragmentById(R.id.frameContainer))
                && ((android.app.Fragment) master.getFragmentManager().findFragmentById(R.id.frameContainer)).getView() != null);
        return type.cast(master.getFragmentManager().findFragmentById(R.id.frameContainer));
    }

    /** Picks a date in the DatePickerFragment shown under tag, and presses its OK. */
    public static void pickDate(Activity activity, String tag, int year, int month, int day) {
        AppRun.waitFor("the date picker", () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        DatePickerDialog picker = (DatePickerDialog) f.getDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks month/year in the month-year picker (tag tag_custom_date_picker) and presses its OK. */
    public static void pickMonth(Activity activity, int year, int month) {
        AppRun.waitFor("the month picker", () -> activity.getFragmentManager().findFragmentByTag("tag_custom_date_picker") != null);
        View picker = activity.getFragmentManager().findFragmentByTag("tag_custom_date_picker").getView();
        ((NumberPicker) picker.findViewById(R.id.custom_date_picker_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.custom_date_picker_month)).setValue(month - 1);
        picker.findViewById(R.id.custom_date_picker_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    /** The text of the latest toast, also of a custom-view toast (FancyToast). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null && t.getView().findViewById(R.id.text_toast) != null) {
            return ((TextView) t.getView().findViewById(R.id.text_toast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** A fresh file standing for the printer's paper; what the app prints is appended to it. */
    public static File paper() {
        try {
            File f = File.createTempFile("printer", ".prn");
            StarIOPort.outputFile = f;
            return f;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What was printed so far on the paper, as text. */
    public static String printed(File paper) {
        try {
            return new String(Files.readAllBytes(paper.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
