package com.talrilix.start;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.WaitDialog;
import com.talrilix.stubserver.StubServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Steps shared by the start, login and main-screen job tests. */
final class Start {

    private Start() {
    }

    /** Waits for a dialog of the given class to be the latest one shown, and returns it. */
    static <T extends Dialog> T dialog(Class<T> type) {
        AppRun.waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The confirmation that DialogUtils shows over the current activity: its message, after pressing its positive button. */
    static String confirm() {
        Activity current = ComaxApplication.getInstance().getCurrentActivity();
        AppRun.waitFor("the confirmation", () -> current.getFragmentManager().findFragmentByTag("ConfirmationAlertDialog") != null);
        ConfirmationAlertDialog c = (ConfirmationAlertDialog) current.getFragmentManager().findFragmentByTag("ConfirmationAlertDialog");
        View v = c.getView();
        assertNotNull(v);
        String message = ((TextView) v.findViewById(R.id.txt_confirmation_message)).getText().toString();
        v.findViewById(R.id.btn_confirmation_positive).performClick();
        return message;
    }

    /** Waits until the main screen's date check was answered and no loading dialog shows any more. */
    static void settled(StubServer server) {
        AppRun.waitFor("the start-up requests to end", () -> server.served.contains("mobile/getdate.aspx execute")
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof WaitDialog && d.isShowing()));
    }

    /** Taps a group row of the new screen's modules drawer (expands it or runs its action). */
    static void drawerGroup(Activity master, int group) {
        ExpandableListView list = master.findViewById(R.id.moduleLeftNavDrawerList);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(row(list, flat), flat, list.getItemIdAtPosition(flat));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Taps a function row under an expanded group of the modules drawer. */
    static void drawerChild(Activity master, int group, int child) {
        ExpandableListView list = master.findViewById(R.id.moduleLeftNavDrawerList);
        row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The laid-out row at a list position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }
}
