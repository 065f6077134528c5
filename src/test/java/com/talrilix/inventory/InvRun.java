package com.talrilix.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.api.TopTanServiceFactory;
import com.talrilix.dialogs.PrintYesNoDialog;
import com.talrilix.existing.DocSteps;
import com.talrilix.fragments.MainContentFragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** What the inventory, procurement and supplier tests share beyond AppRun. */
public final class InvRun {

    private InvRun() {
    }

    /** Lets the main thread's clock run on (searches are debounced with delayed posts). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The newest showing dialog of the given class, waiting for it. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> find(type) != null);
        return find(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T find(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return (T) shown.get(i);
            }
        }
        return null;
    }

    /** The newest showing dialog that is not the loading spinner. */
    public static Dialog latest() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof com.talrilix.dialogs.WaitDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for a dialog showing the text, and returns it. */
    public static Dialog dialogShowing(String text) {
        AppRun.waitFor("a dialog showing " + text, () -> latest() != null && text(latest()).contains(text));
        return latest();
    }

    /** Picks the store of that name in a store list (as the store pickers show them). */
    public static void pickStore(ListView list, String name) {
        AppRun.waitFor("stores", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.talrilix.objects.Store) list.getAdapter().getItem(i)).getName().equals(name)) {
                click(list, i);
                return;
            }
        }
        throw new AssertionError("no store " + name);
    }

    /** In the products screen of a new document: opens the first product's details and orders the quantity. */
    public static void orderFirstProduct(Dialog products, String quantity) {
        android.support.v7.widget.RecyclerView list = products.findViewById(R.id.list);
        AppRun.waitFor("products", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_quantity).performClick();
        DialogFragment details = fragmentDialog(com.talrilix.ComaxApplication.getInstance().getCurrentActivity(), "details");
        pass(300);
        ((android.widget.EditText) details.getDialog().findViewById(R.id.quantity)).setText(quantity);
        details.getDialog().findViewById(R.id.done_btn).performClick();
        AppRun.waitFor("the product in the document", () -> com.talrilix.utils.UniRequest.products != null && !com.talrilix.utils.UniRequest.products.isEmpty());
    }

    /** Waits until the list shows n rows (after the debounce of a search). */
    public static ListView rows(ListView list, int n) {
        pass(1100);
        AppRun.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        pass(100);
    }

    /** The texts a view shows, in layout order. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    public static String text(Dialog d) {
        return text(d.getWindow().getDecorView());
    }

    /** Waits until row i of the list, as its adapter draws it, shows every one of the texts. */
    public static void rowShows(ListView list, int i, String... texts) {
        View row = list.getAdapter().getView(i, null, list);
        AppRun.waitFor("row " + i + " to show " + java.util.Arrays.toString(texts), () -> {
            String shown = text(row);
            for (String t : texts) {
                if (!shown.contains("[" + t + "]")) {
                    return false;
                }
            }
            return true;
        });
    }

    public static void type(SearchView search, String text) {
        search.setQuery(text, false);
    }

    /** Scrolls the list to its end as a user does: the list's scroll listener runs. */
    public static void scrollToEnd(ListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        int n = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) f.get(list)).onScroll(list, 0, n, n);
    }

    /** The old main screen's window that a menu item opened. */
    public static View window(MainActivity main, int menuItem) {
        main.findViewById(menuItem).performClick();
        pass(100);
        MainContentFragment content = (MainContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return (View) content.peekStack();
    }

    /** Presses the print button, answers yes and returns the ticket the printer got. */
    public static String ticket(View printButton) {
        File paper = DocSteps.paper();
        try {
            printButton.performClick();
            dialog(PrintYesNoDialog.class).findViewById(R.id.yes).performClick();
            AppRun.waitFor("the ticket", () -> paper.length() > 0);
            pass(500);
            return DocSteps.printed(paper);
        } finally {
            StarIOPort.outputFile = null;
            paper.delete();
        }
    }

    /** Opens the new screen's drawer and runs child c of group g; returns the fragment shown. */
    public static Fragment drawerChild(MasterActivity master, int g, int c) {
        master.findViewById(R.id.btnFunctions).performClick();
        pass(100);
        ExpandableListView list = master.findViewById(R.id.moduleLeftNavDrawerList);
        list.getExpandableListAdapter().getChildView(g, c, false, null, list).performClick();
        pass(300);
        return master.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Opens the new screen's drawer and clicks group g (a group with its own screen). */
    public static Fragment drawerGroup(MasterActivity master, int g) {
        master.findViewById(R.id.btnFunctions).performClick();
        pass(100);
        ExpandableListView list = master.findViewById(R.id.moduleLeftNavDrawerList);
        list.performItemClick(list.getExpandableListAdapter().getGroupView(g, false, null, list), g, g);
        pass(300);
        return master.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** The picker that a dialog fragment shows as its child. */
    public static DialogFragment childDialog(android.app.Fragment parent) {
        AppRun.waitFor("the picker", () -> parent.getChildFragmentManager().findFragmentByTag("tag") != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag("tag");
    }

    public static DialogFragment fragmentDialog(Activity a, String tag) {
        AppRun.waitFor(tag, () -> a.getFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Retrofit hands its answers to the main thread only where the VM says Dalvik (on a device);
     * under the JVM it would call back on OkHttp's thread. Builds the app's service as on a device.
     */
    public static void retrofitAsOnDevice() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            TopTanServiceFactory.getInstance();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
