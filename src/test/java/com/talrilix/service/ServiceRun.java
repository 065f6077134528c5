package com.talrilix.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.modelsMatrix.ModuleListItem;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** What the service, time and sales tests share beyond AppRun: menus, dialogs, list rows, time passing. */
public final class ServiceRun {

    private ServiceRun() {
    }

    /** Lets the main thread's clock run on (debounced searches post with delays). */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Old screen: taps an item of the main menu (or a tile of the window it opened). */
    public static void tap(Activity main, int id) {
        View v = main.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + main.getResources().getResourceEntryName(id));
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** New screen: taps the drawer entry (group or function) with this title, as its row does. */
    public static void drawer(Activity master, int titleId) {
        String title = master.getString(titleId);
        ExpandableListView list = master.findViewById(R.id.moduleLeftNavDrawerList);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (title.equals(((ModuleListItem) a.getChild(g, c)).getTitle())) {
                    a.getChildView(g, c, false, null, list).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (title.equals(((ModuleListItem) a.getGroup(g)).getTitle())) {
                list.performItemClick(a.getGroupView(g, false, null, list), g, a.getGroupId(g));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The view with this id nearest to v: in v's own subtree, else in its parents'. */
    public static View near(View v, int id) {
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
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

    /** Waits (after debounces of up to 1 s) until the list shows n rows. */
    public static void rows(AbsListView list, int n) {
        pass(1100);
        AppRun.waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    /** The row view of a list position, as the list draws it. */
    public static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The title (with its total) of the chart drawn in a graph container. */
    public static String chartTitle(ViewGroup container) {
        try {
            Field f = GraphicalView.class.getDeclaredField("renderer");
            f.setAccessible(true);
            return ((XYMultipleSeriesRenderer) f.get(container.getChildAt(0))).getChartTitle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
