/*
 * Splash screen that fills a progress bar and then opens LoginActivity. A background thread posts
 * 50 increments of 2 to a main-thread Handler, sleeping 30 ms between them, so the bar gains 100
 * in about 1.5 s. It then posts a task that starts LoginActivity without animation and finishes
 * this screen.
 */
package com.talrilix.activities;
import com.talrilix.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

public class LoadActivity extends Activity {

    ProgressBar progress = null;
    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        progress = (ProgressBar) findViewById(R.id.progress_progressBar);
        handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                for(int progress_num = 0; progress_num < 50; progress_num++)
                {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Runs on the main thread, where the view may be touched; each run
                            // adds 2 to the bar's current value.
                            progress.setProgress(progress.getProgress() + 2);
                        }
                    });
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {}
                }

                // Posted after all 50 increments, so the handler's queue runs it only after they
                // have been applied.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        LoadActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        LoadActivity.this.finish();
                    }
                });
            }
        }).start();
    }
}
