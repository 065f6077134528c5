/*
 * Shows the activity_print layout and does nothing more.
 */
package com.talrilix.activities;
import com.talrilix.R;

import android.app.Activity;
import android.os.Bundle;

public class PrintActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
    }
}
