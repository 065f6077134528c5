/*
 * Same splash sequence as LoadActivity, but it ends by opening CategorySelectActivity instead of
 * the login screen.
 */
package com.talrilix.activities;
import com.talrilix.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * Shows a progress bar, then opens the category selection screen.
 *
 */
public class LoadingActivity extends Activity {

    ProgressBar progress = null;
    Handler handler = null;

    /**
     * Fills the progress bar in steps on a background thread and then starts the category selection.
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        progress = (ProgressBar) findViewById(R.id.progress_progressBar);
        handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 50 steps of 2 add 100 to the bar, with 30 ms pauses giving about 1.5 s in total.
                for(int progress_num = 0; progress_num < 50; progress_num++)
                {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Posted to the main-thread Handler because the view may only be
                            // changed there.
                            progress.setProgress(progress.getProgress() + 2);
                        }
                    });
                    try {
                        // An interrupt is swallowed, so the loop still completes all 50 steps.
                        Thread.sleep(30);
                    } catch (InterruptedException e) {}
                }

                // Queued after every increment, so the bar is full before the next screen opens.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), CategorySelectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        LoadingActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        LoadingActivity.this.finish();
                    }
                });
            }
        }).start();
    }
}
