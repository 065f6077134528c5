/*
 * Runs the app's default uncaught-exception handler on the test thread and checks two results: a
 * crash report mailed over SMTP, and a restart of the old main screen. A GreenMail server listens
 * on port 587 at the stub host with authentication off, to receive the report. For the handler
 * call only, a security manager turns the handler's process exit into a SecurityException, so the
 * JVM keeps running and the exit status can be read. The finally block restores the previous
 * manager, stops the mail server and clears the thread's interrupt flag.
 */
package com.talrilix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.talrilix.AppRun;
import com.talrilix.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CrashReportTest {

    /** The crash handler ends the process after the restart; the test's JVM must outlive it. */
    @SuppressWarnings("removal")
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // System.exit then ends in this exception, which carries the status.
            throw new SecurityException("exit " + status);
        }

        /**
         * Allowing every other permission leaves all other work unaffected; only the exit is
         * refused.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionMailsItsReportAndRestartsTheOldScreen() throws Exception {
        // The host comes from the stub.host property and defaults to loopback.
        GreenMail smtp = new GreenMail(new ServerSetup(587, System.getProperty("stub.host", "127.0.0.1"), ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        SecurityManager before = System.getSecurityManager();
        try {
            Activity main = AppRun.openMain(false);
            System.setSecurityManager(new NoExit());
            try {
                // Calling the installed default handler directly produces the report on this
                // thread, without a real throw.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                        new IllegalStateException("stock table broke"));
                // Reaching here means the handler never asked for an exit.
                fail("the process is not ended");
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            }
            System.setSecurityManager(before);

            assertEquals(1, smtp.getReceivedMessages().length);
            String body = GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
            assertTrue(body, body.contains("stock table broke"));
            // The report must carry the logged-in user's name after a USER_NAME label and two
            // tabs.
            assertTrue(body, body.contains("USER_NAME:\t\tDana Levi"));

            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Skips any other started activities until the intent for MainActivity.
            while (restart != null && !MainActivity.class.getName().equals(restart.getComponent().getClassName())) {
                restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertTrue(restart.getBooleanExtra("IS_RESTARTED", false));
        } finally {
            System.setSecurityManager(before);
            smtp.stop();
            // Clears any interrupt status left on this thread, so it does not carry over.
            Thread.interrupted();
        }
    }
}
