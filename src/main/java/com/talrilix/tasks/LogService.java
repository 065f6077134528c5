/*
 * Appends one line holding the current user name, time and date to a text log in a fixed folder on
 * external storage, creating the folder and file when they are absent. When the file is created,
 * that day is saved to default shared preferences as create_date. deleteFiles then uses that day
 * to clear the folder once it is more than three days old. myDate carries the creation day from
 * the create step to the cleanup step within one service instance.
 */
package com.talrilix.tasks;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.talrilix.utils.UniRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogService extends IntentService {

    private static File sdcard = Environment.getExternalStorageDirectory();

    private static String DIRECTORYNAME = "/ComaxTablet/";

    private String filename = "LoginInfo";

    private String suffix = ".txt";

    private File file;

    private Date myDate = null;

    private SimpleDateFormat simpleDateFormatNormal = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm:ss");

    /**
     * today and time are formatted once, when the service object is built, so every line this
     * instance writes carries that moment rather than the moment its intent was handled.
     */
    private String today = simpleDateFormatNormal.format(new Date());
    private String time = simpleDateFormatTime.format(new Date());

    public LogService() {
        super("LogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        SharedPreferences sharedPer = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPerEditor = sharedPer.edit();
        File directory = new File(sdcard.getAbsolutePath() + DIRECTORYNAME);

        if (!directory.exists()) {
            directory.mkdirs();
        }
        File fileLog = new File(directory, filename + suffix);
        file = fileLog;
        if (!file.exists()) {
            try {
                file.createNewFile();

                try {
                    // Parsing the formatted day back yields midnight at the start of today in the
                    // default time zone, so create_date records the day of creation, not its exact
                    // time.
                    myDate = simpleDateFormatNormal.parse(today);

                    sharedPerEditor.putLong("create_date", myDate.getTime());
                    sharedPerEditor.apply();

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            String name = UniRequest.UserName;

            // The true argument opens the file for appending, so each call adds a line after a
            // leading newline instead of replacing earlier lines.
            FileWriter fw = new FileWriter(file, true);
            BufferedWriter buffer = new BufferedWriter(fw);
            buffer.append("\n");
            buffer.write(name + "_" + time + "_" + today);
            buffer.close();
            fw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        Long date_files;
        // myDate is set only when this instance created the file; otherwise the stored create_date
        // is used, and a missing preference gives 0.
        if(myDate == null){

            date_files = sharedPer.getLong("create_date", 0);
        }
        else{


            date_files = myDate.getTime();
        }

        deleteFiles(sdcard.getAbsolutePath() + DIRECTORYNAME, date_files);
    }

    public void deleteFiles(String pathEvDir, Long date_long_ago) {
        File fileEveDir = new File(pathEvDir);
        java.util.Date date_now = new java.util.Date();


        if (fileEveDir.exists()) {
            File dir = new File(sdcard.getAbsolutePath() + DIRECTORYNAME);
            String[] children = dir.list();
            if (dir.isDirectory()) {
                for (String child : children) {

                    File fileChild = new File(dir, child);


                    // The test compares the saved creation time with now, not each child's own
                    // date, so either every entry in the folder is deleted or none is; the limit
                    // is 259,200,000 ms, three days, which fits in an int.
                    if (date_now.getTime() - date_long_ago > 1000 * 60 * 60 * 24 * 3) {
                        fileChild.delete();
                    }
                }
            }
        }
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
