/*
 * Drives the login activity and its dialogs under Robolectric against the stub server, and checks
 * what each start-up path shows and where it leads. Each test opens a screen through AppRun and
 * acts on its views or dialogs. It then waits either for the resulting dialog through Start.dialog
 * or for the next activity through AppRun.next. One test swaps a stub server handler and puts it
 * back in a finally block. Form checks are read back through flagged, and session state is read
 * from UniRequest's static fields and LoginActivity.loggedFirstTime after each flow.
 */
package com.talrilix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.activities.CategorySelectActivity;
import com.talrilix.activities.LoadActivity;
import com.talrilix.activities.LoginActivity;
import com.talrilix.activities.MainActivity;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.RegisterDialog;
import com.talrilix.dialogs.RestorePasswordDialog;
import com.talrilix.stubserver.StubServer;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.UniRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The splash, logging in, the free trial, registering and recovering a password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LoginJobsTest {

    @Test
    public void splashFillsItsBarThenOpensTheLoginScreen() {
        // setup() takes the splash through create, start and resume, so its progress work begins
        // at once.
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // The bar and the finishing state are checked only after this wait, once the splash has
        // handed over to the login screen.
        AppRun.next(splash, LoginActivity.class);
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress_progressBar)).getProgress());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedComputerAndDeviceShowTheirMessages() {
        LoginActivity login = AppRun.openLogin();
        // Arguments go organisation, user name, password, as in the registration test, which logs
        // in with the organisation, user and password it just entered.
        AppRun.logIn(login, "demo", "office", "office");
        Dialog d = Start.dialog(ExceptionDialog.class);
        assertEquals(login.getString(R.string.not_allowed_access), Start.text(d, R.id.MessageText));
        // The error path must hide the loading view again rather than leave it over the form.
        assertEquals(View.GONE, login.findViewById(R.id.login_loading_view).getVisibility());
        // Start.dialog takes the latest showing ExceptionDialog, so the first one is dismissed
        // here; otherwise the next wait could return this old dialog at once.
        d.findViewById(R.id.OKbtn).performClick();

        AppRun.logIn(login, "demo", "tablet", "tablet");
        d = Start.dialog(ExceptionDialog.class);
        assertEquals(login.getString(R.string.no_premission_login_error), Start.text(d, R.id.MessageText));
        // A refused login must neither mark the first login nor start any activity.
        assertFalse(LoginActivity.loggedFirstTime);
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void noAnswerFromTheServerShowsNetworkLost() {
        StubServer s = AppRun.server();
        // Kept so that the finally block can put the normal login answer back for later tests on
        // this server.
        StubServer.Handler real = s.handler("Organization/Login.aspx", "login");
        // Every login request now fails with HTTP 500, which must be reported as a lost network
        // and not as a refusal.
        s.on("Organization/Login.aspx", "login", r -> {
            throw new StubServer.HttpError(500);
        });
        try {
            LoginActivity login = AppRun.openLogin();
            AppRun.logIn(login, "demo", "dana", "1234");
            Dialog d = Start.dialog(ExceptionDialog.class);
            assertEquals(login.getString(R.string.network_lost), Start.text(d, R.id.MessageText));
        } finally {
            // Restored even when an assertion above fails.
            s.on("Organization/Login.aspx", "login", real);
        }
    }

    @Test
    public void freeTrialTakesTheGuestIntoItsOnlyBranch() {
        StubServer s = AppRun.server();
        LoginActivity login = AppRun.openLogin();
        // Chooses the old main screen, so the branch list leads to MainActivity.
        AppPref.setNewView(false);
        AppRun.click(login, R.id.login_free_trial);
        CategorySelectActivity branches = AppRun.next(login, CategorySelectActivity.class);
        // The grid gets an adapter once the guest's branch list has been loaded.
        AppRun.waitFor("the guest's branch list", () -> ((GridView) branches.findViewById(R.id.list)).getAdapter() != null);
        // Advancing the main looper by 800 ms runs delayed work; the guest has a single branch, so
        // the list must move on without a tap.
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppRun.next(branches, MainActivity.class);
        assertEquals("Guest", UniRequest.UserName);
        assertEquals("Tel Aviv Center", UniRequest.branch.getName());
    }

    @Test
    public void registeringChecksTheFormThenTheNewUserLogsIn() {
        StubServer s = AppRun.server();
        LoginActivity login = AppRun.openLogin();
        AppRun.click(login, R.id.login_register);
        RegisterDialog reg = Start.dialog(RegisterDialog.class);
        // An empty submit must flag each of these five fields; the other form fields are not
        // checked here.
        reg.findViewById(R.id.submit).performClick();
        for (int id : new int[]{R.id.first_name, R.id.mail, R.id.organisation, R.id.password, R.id.confirm_password}) {
            assertTrue(flagged(reg, id));
        }
        // Each row pairs a field's id name with its text; the confirmation drops the password's
        // last character.
        String[][] form = {{"first_name", "Noa"}, {"last_name", "Bar"}, {"job_title", "Owner"}, {"mail", "noa@bakery.example"},
                {"telephone", "050-1112222"}, {"company", "Noa Bakery"}, {"organisation", "bakery"}, {"username", "noa"},
                {"password", "s3cret"}, {"confirm_password", "s3cre"}};
        // getIdentifier turns each id name into its R.id at run time, so the table can name the
        // fields as strings.
        for (String[] f : form) {
            ((EditText) reg.findViewById(login.getResources().getIdentifier(f[0], "id", login.getPackageName()))).setText(f[1]);
        }
        reg.findViewById(R.id.submit).performClick();
        // A mismatch flags only the confirmation and sends nothing; served records each page in
        // lower case with its action after a space.
        assertTrue(flagged(reg, R.id.confirm_password));
        assertFalse(flagged(reg, R.id.password));
        assertFalse(s.served.contains("organization/contactus.aspx execute"));

        ((EditText) reg.findViewById(R.id.confirm_password)).setText("s3cret");
        reg.findViewById(R.id.submit).performClick();
        Dialog answer = Start.dialog(ExceptionDialog.class);
        // The stub builds this answer from the first name and the organisation that were entered.
        assertEquals("Thank you, Noa: bakery is registered", Start.text(answer, R.id.MessageText));
        answer.findViewById(R.id.OKbtn).performClick();
        reg.dismiss();

        AppRun.logIn(login, "bakery", "noa", "s3cret");
        CategorySelectActivity branches = AppRun.next(login, CategorySelectActivity.class);
        // The session name joins the first and last names from the form.
        assertEquals("Noa Bar", UniRequest.UserName);
        GridView list = branches.findViewById(R.id.list);
        // Polls until the grid has an adapter listing exactly two branches for the new user.
        AppRun.waitFor("the new user's branches", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void passwordRecoveryNeedsBothFieldsAndShowsTheServersAnswer() {
        StubServer s = AppRun.server();
        LoginActivity login = AppRun.openLogin();
        AppRun.click(login, R.id.login_restore_password);
        RestorePasswordDialog dialog = Start.dialog(RestorePasswordDialog.class);
        ((EditText) dialog.findViewById(R.id.organisation)).setText("demo");
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(flagged(dialog, R.id.mail));
        // With the mail field empty, the dialog must flag it and send no getpwd request.
        assertFalse(s.served.contains("organization/passwordrecovery.aspx getpwd"));

        ((EditText) dialog.findViewById(R.id.mail)).setText("dana@shop.example");
        dialog.findViewById(R.id.submit).performClick();
        Dialog answer = Start.dialog(ExceptionDialog.class);
        // The answer text comes from the server's reply and names the user linked to that mail.
        assertEquals("The password of dana was sent to dana@shop.example", Start.text(answer, R.id.MessageText));
    }

    /** The field wears the error background the form checks give it. */
    private static boolean flagged(Dialog d, int id) {
        // Drawables loaded from one resource normally share a ConstantState, so this comparison
        // tells whether the field's background came from textfield_bg_error.
        Drawable error = d.getContext().getDrawable(R.drawable.textfield_bg_error);
        Drawable background = d.findViewById(id).getBackground();
        // A field with no background counts as not flagged.
        return background != null && background.getConstantState() == error.getConstantState();
    }
}
