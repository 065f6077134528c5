package com.talrilix.club;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.utils.UniRequest;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** What the club and meetings tests share beyond AppRun: time passing, list rows, views by id. */
final class ClubRun {

    private ClubRun() {
    }

    /**
     * AppRun.openMain as a freshly started app: the customer and club customer that screens keep
     * in UniRequest's statics start empty (tests share one JVM, a device starts the app anew).
     */
    static Activity openMain(boolean newView) {
        UniRequest.customer = null;
        UniRequest.club_customer = null;
        return AppRun.openMain(newView);
    }

    /** Lets the main thread's clock run on (the screens debounce typing with delayed posts). */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the list shows n rows (after debounces of up to 2 s). */
    static void rows(String what, ListView list, int n) {
        pass(2100);
        AppRun.waitFor(what + " (" + n + " rows)", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    /** The new screen's drawer: opens module group and taps its child entry; the tab it opens. */
    static <F extends Fragment> F drawer(MasterActivity master, int group, int child, Class<F> type) {
        AppRun.click(master, R.id.btnFunctions);
        ExpandableListView modules = master.findViewById(R.id.moduleLeftNavDrawerList);
        int g = modules.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        modules.performItemClick(laidOut(modules, g), g, modules.getItemIdAtPosition(g));
        pass(600);
        laidOut(modules, modules.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))).performClick();
        pass(600);
        AppRun.waitFor(type.getSimpleName(), () -> type.isInstance(master.getFragmentManager().findFragmentById(R.id.frameContainer))
                && master.getFragmentManager().findFragmentById(R.id.frameContainer).getView() != null);
        return type.cast(master.getFragmentManager().findFragmentById(R.id.frameContainer));
    }

    private static View laidOut(ListView list, int position) {
        list.setSelection(position);
        pass(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static <T extends View> T view(Fragment f, int id) {
        T v = f.getView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + f.getResources().getResourceEntryName(id));
        }
        return v;
    }

    /** Sets the shown date picker to the date and presses its OK button. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the shown time picker and presses its OK button. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog picker = dialog(TimePickerDialog.class);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment shown under tag, once its view is there. */
    static <T extends Fragment> T shownFragment(Activity a, String tag, Class<T> type) {
        AppRun.waitFor(tag, () -> type.isInstance(a.getFragmentManager().findFragmentByTag(tag))
                && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(a.getFragmentManager().findFragmentByTag(tag));
    }

    /** Taps the row at position of a RecyclerView once it is laid out. */
    static void tapRow(RecyclerView list, int position) {
        AppRun.waitFor("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The T shown last and still showing (loading dialogs come and go on top of it). */
    static <T extends Dialog> T dialog(Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> shown(type) != null);
        return shown(type);
    }

    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return type.cast(all.get(i));
            }
        }
        return null;
    }

    /** Taps row n of a picker dialog's list once the list has loaded. */
    static void pick(Dialog picker, int listId, int n) {
        ListView list = picker.findViewById(listId);
        AppRun.waitFor("the picker's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > n);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        AppRun.waitFor("the picker to close", () -> !picker.isShowing());
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T item(Adapter a, int i) {
        return (T) a.getItem(i);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity a, int id) {
        T v = (T) a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        }
        return v;
    }
}
