/*
 * Drives the login screen through the AppRun helpers: each test opens LoginActivity, submits
 * company, user and password, then waits for what follows. The right password leads to
 * CategorySelectActivity, whose branch grid must fill with two branches. A wrong password leads to
 * a dialog whose message must equal the wrong_password string.
 */
package com.talrilix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.talrilix.AppRun;
import com.talrilix.R;
import com.talrilix.objects.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seedUserLogsInAndSeesItsBranches() {
        LoginActivity login = AppRun.openLogin();
        AppRun.logIn(login, "demo", "dana", "1234");
        CategorySelectActivity branches = AppRun.next(login, CategorySelectActivity.class);
        GridView list = branches.findViewById(R.id.list);
        // The adapter is checked for null before its count because the grid fills after the screen
        // opens; reading item 0 before the count reaches 2 could fail.
        AppRun.waitFor("the branch list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Tel Aviv Center", ((Category) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordMessage() {
        LoginActivity login = AppRun.openLogin();
        AppRun.logIn(login, "demo", "dana", "wrong");
        // ShadowDialog.getLatestDialog gives the last dialog Robolectric saw, so waiting until it
        // is non-null covers a login reply that arrives after logIn returns.
        AppRun.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.wrong_password),
                ((TextView) dialog.findViewById(R.id.MessageText)).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
