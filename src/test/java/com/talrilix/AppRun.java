package com.talrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.LoadActivity;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.utils.AppPref;
import com.talrilix.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Drives the app as a user does, from its start, against the stand-in server. */
public final class AppRun {

    private static StubServer server;

    private AppRun() {
    }

    /** The stand-in server on port 80 of stub.host (127.0.0.1 unless set) (the app's host names resolve here), reset to its seed data. */
    public static synchronized StubServer server() {
        try {
            if (server == null) {
                server = new StubServer(StubServer.defaultSeed()).start(System.getProperty("stub.host", "127.0.0.1"), 80);
            } else {
                server.reset();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Runs the main thread's queue until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that {@code from} started, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher activity, through the splash, to the login screen. */
    public static LoginActivity openLogin() {
        server();
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        return next(splash, LoginActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /**
     * From the start, logs in as the seed user dana and picks the first branch: the old main
     * screen (MainActivity) or the new one (MasterActivity), as the parameter screens set it.
     */
    public static Activity openMain(boolean newView) {
        LoginActivity login = openLogin();
        AppPref.setNewView(newView);
        logIn(login, "demo", "dana", "1234");
        CategorySelectActivity branches = next(login, CategorySelectActivity.class);
        GridView list = branches.findViewById(R.id.list);
        waitFor("the branch list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity main = newView ? next(branches, MasterActivity.class) : next(branches, MainActivity.class);
        waitFor("the main screen's start-up requests", () -> server.served.contains("prt/getparams.aspx table"));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Types organisation, user and password on the login screen and presses log in. */
    public static void logIn(LoginActivity login, String org, String user, String password) {
        type(login, R.id.login_organisation, org);
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
    }
}
