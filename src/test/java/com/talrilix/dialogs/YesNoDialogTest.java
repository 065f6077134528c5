/*
 * Checks YesNoDialog on a bare Robolectric activity: the message it shows, that OK records a
 * positive answer and closes the dialog, and that cancel on a fresh dialog leaves isPossitive
 * false.
 */
package com.talrilix.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YesNoDialogTest {

    @Test
    public void yesAnswersPositiveAndNoAnswersNegative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument is null; the test relies only on the message and the two button
        // labels.
        YesNoDialog dialog = new YesNoDialog(activity, "Wrong date", null, "Yes", "No");
        dialog.show();
        assertEquals("Wrong date", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ((Button) dialog.findViewById(R.id.ok)).performClick();
        assertTrue(dialog.isPossitive());
        assertFalse(dialog.isShowing());

        // A new instance is used so the answer already recorded by the first dialog cannot affect
        // this check.
        YesNoDialog second = new YesNoDialog(activity, "Wrong date", null, "Yes", "No");
        second.show();
        ((Button) second.findViewById(R.id.cancel)).performClick();
        assertFalse(second.isPossitive());
    }
}
