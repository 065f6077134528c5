/*
 * Keeps process-wide state in one Application object, reached through the static getInstance,
 * which returns null until onCreate has run. Activities and fragments share values here through
 * plain getters and setters: suppliers, sort order, barcode, the current activity, dialog and
 * service. onCreate installs an uncaught-exception handler that builds a crash report from stored
 * preferences and device data and sends it by email. It then relaunches either MainActivity or
 * MasterActivity with a recovery bundle and kills the process. The class also lazily builds one
 * shared Picasso with a disk-backed HTTP cache.
 */
package com.talrilix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.talrilix.activities.MainActivity;
import com.talrilix.activities.MasterActivity;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.fragments.MainMenuFragment;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.objects.Service;
import com.talrilix.objects.Supplier;
import com.talrilix.recovery.StateRecovery;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.EmailSender;
import com.talrilix.utils.Utils;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.splunk.mint.Mint;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Cache;

public class ComaxApplication extends Application implements LifecycleObserver{
    private String companyName = "";
    private boolean status = false;
    private MainContentFragment mainFrg;
    private MainMenuFragment fragment;
    private ArrayList<ProductExistingOrder> list;
    private String customerTitle;
    /**
     * Starts as "-1" until setSort stores another value.
     */
    private String sort = "-1";
    private String barcodeStr;
    private String SwBlockToBuyPrices = "";
    private Supplier supplier = null;
    private Supplier currentSupplier = null;
    private Picasso picasso;
    /**
     * Static, so every ComaxApplication reference shares the Picasso built by the first
     * getPicassoInstance call.
     */
    private static Picasso picassoInstance = null;
    private static ComaxApplication instance;
    private String cameraFromDialog = "";
    private LruCache picassoLruCache;
    private boolean loggedIn = false;
    /**
     * Starts true and stays true until setInRecoveryMode(false) is called.
     */
    private boolean inRecoveryMode = true;
    private Activity currentActivity;
    private Dialog currentDialog;
    /**
     * Package-private; sendEmail reads it to choose which activity to relaunch, and setLoggedIn
     * finishes it on logout.
     */
    MasterActivity masterActivity;
    private Service currentService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        // No reference to the earlier default handler is kept, so any handler installed before
        // this line is no longer called for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The Runnable is run directly, so the report and relaunch happen on the thread
                // that threw.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        sendEmail(e);
                    }
                };
                r.run();
            }
        });
        // Process lifecycle events reach onAppForegrounded and onAppBackgrounded through
        // ComaxApplication_LifecycleAdapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Assigned last; sendEmail depends on getInstance() being non-null when it reads the
        // version name and code.
        instance = this;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        //App in background
    }
    /**
     * Builds a tab-separated report, one "LABEL:\tvalue" line per field, from AppPref, Build and
     * the throwable, then sends it and restarts the app. If getMessage() is null, string
     * concatenation writes the word "null" under "Error:".
     */
    final void sendEmail(final Throwable e){
        String err = e.getMessage();
            String body = "";
            body += "Comax Tablet - Uncaught Fail\n\n";
            body += "STORE:\t" + AppPref.getCategoryName() + " (" + AppPref.getCategoryCode() + ") \n";
            body += "LK_C:\t\t" + AppPref.getLkC() + "\n";
            body += "SW_SQL:\t\t" + AppPref.getSwSQL() + "\n";
            body += "COMPANY_C:\t" + AppPref.getCategoryC() + "\n";
            body += "USER_C:\t\t" + AppPref.getUserCode() + "\n";
            body += "USER_NAME:\t\t" + AppPref.getUserName() + "\n";
            body += "NEW_VIEW:\t\t" + AppPref.getNewView() + "\n";
            // Build fields are wrapped so that a failure here writes "NULL" instead of stopping
            // the report.
            try {
                body += "BRAND:\t\t" + Build.BRAND + "\n";
            } catch (Exception e1) {
                body += "BRAND:\t\tNULL" + "\n";
            }
            try {
                body += "DEVICE:\t\t" + Build.DEVICE + "\n";
            } catch (Exception e1) {
                body += "DEVICE:\t\tNULL" + "\n";
            }
            // Produces a line such as "version:\t\t1.2 (12)", with the version name first and the
            // numeric code in parentheses.
            body += "version:\t\t" + Utils.getVersionName(getInstance()) + " (" + String.valueOf(Utils.getApplicationVersionCode(getInstance())) + ")" + "\n";
            body += "android version:\t\t" + Build.VERSION.RELEASE + " ( " + Build.VERSION.SDK_INT + " ) \n\n";
            body += "Error: \n";
            body += err + "\n\n\n";
            body += "StackTrace:\n\n";
            body += Log.getStackTraceString(e);
            // The anonymous Runnable can only capture an effectively final variable, so the built
            // body is copied here.
            final String finalBody = body;
            Runnable emailTask = new Runnable() {
                @Override
                public void run() {
                    try {

                        // Reread at crash time, so whichever MasterActivity was last registered
                        // through setMasterActivity decides the relaunch path.
                        masterActivity = getMasterActivity();
                        // A failed send is only printed, so the relaunch and process kill below
                        // still run.
                        try {
                            EmailSender.sendEmail(finalBody);
                        } catch (Exception sendError) {
                            sendError.printStackTrace();
                        }
                        // With no MasterActivity registered, the app restarts from MainActivity
                        // and flags the start with IS_RESTARTED.
                        if (masterActivity == null) {
                            Intent mainActIntent = new Intent(ComaxApplication.this, MainActivity.class);
                            // The combined flags clear the existing task, so the relaunched
                            // activity becomes the root of a new task.
                            mainActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IS_RESTARTED",true);
                            mainActIntent.putExtras(bundle);
                            setInRecoveryMode(true);
                            startActivity(mainActIntent);
                        }
                        else {
                            // createRecoveryBundle increments the crash counter and adds the
                            // company, user and branch name, so MasterActivity can restore the
                            // session.
                            Bundle bundle = Session.createRecoveryBundle();
                            StateRecovery fragment = masterActivity.getCurrentState();
                            // The state is recorded only when it is an android.app.Fragment; a
                            // null state fails instanceof and is skipped.
                            if (fragment instanceof Fragment) {
                                bundle.putString("LAST_FRAGMENT", fragment.getClass().getCanonicalName());
                                Bundle fragmentBundle = fragment.saveState();
                                // putAll lets the fragment's keys overwrite session keys that have
                                // the same name.
                                if (fragmentBundle != null)
                                    bundle.putAll(fragmentBundle);
                            }
                            Intent mainActIntent = new Intent(ComaxApplication.this, MasterActivity.class);
                            mainActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainActIntent.putExtras(bundle);
                            startActivity(mainActIntent);
                        }
                        // The process is killed right after startActivity, so the relaunched
                        // activity comes up in a fresh process. If any earlier step throws, the
                        // exception is printed and the process is still killed.
                        Thread.currentThread().interrupt();
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(0);
                    }catch(Exception e){
                        e.printStackTrace();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }

                }
            };
            // Runs synchronously; the caller does not regain control, because the task kills the
            // process.
            emailTask.run();

    }

    public boolean isInRecoveryMode(){
        return this.inRecoveryMode;
    }

    public void setInRecoveryMode(boolean mode){
        this.inRecoveryMode = mode;
    }

    /**
     * Logging out also finishes the registered MasterActivity; logging in has no side effect
     * beyond the flag.
     */
    public void setLoggedIn(boolean loggedIn){
        this.loggedIn = loggedIn;
        if (!loggedIn && masterActivity != null){
            masterActivity.finish();
        }
    }

    public static ComaxApplication getInstance(){
        return instance;
    }

    public void setCameraFromDialog(String camId){
        this.cameraFromDialog = camId;
    }

    public String getCameraFromDialog(){
        return this.cameraFromDialog;
    }

    /**
     * Clears only the in-memory cache, and only once getPicassoInstance has created it; the
     * on-disk HTTP cache is not touched.
     */
    public void deleteCache(){
        if (picassoLruCache != null)
            picassoLruCache.clear();
    }

    /**
     * Lazily builds the shared instance on first call. The memory cache is kept in picassoLruCache
     * so deleteCache can clear it, and downloads go through an OkHttp client with a disk cache
     * under the app's cache directory.
     */
    public Picasso getPicassoInstance() {
        if (picassoInstance == null) {
            File cacheDir = new File(this.getCacheDir(), "picasso-cache");
            // 1024 * 1024 * 15 = 15,728,640 bytes.
            Cache cache = new Cache(cacheDir, 1024 * 1024 * 15); // 15MB cache size

            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                    .cache(cache);

            picassoLruCache = new LruCache(this);
            picassoInstance = new Picasso.Builder(this)
                    .memoryCache(picassoLruCache)
                    .downloader(new OkHttp3Downloader(builder.build()))
                    .build();

            return picassoInstance;
        } else
            return picassoInstance;
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void setBarcodeStr(String str) {
        this.barcodeStr = str;
    }

    public void setCompanyName(String str) {
        this.companyName = str;
    }

    public String getBarcodeStr() {
        return this.barcodeStr;
    }

    public void setCustomerTitle(String title) {
        this.customerTitle = title;
    }

    public String getCustomerTitle() {
        return this.customerTitle;
    }

    public void setBranchStatus(boolean status){
        this.status = status;
    }

    public boolean getBranchStatus(){
        return this.status;
    }

    public boolean getCompanyName() {
        return this.companyName.equals("");
    }

    public void setMainContentFragment(MainContentFragment fragment) {
        this.mainFrg = fragment;
    }

    public MainContentFragment getMainFrg() {
        return this.mainFrg;
    }

    public void setMainMenuFragment(MainMenuFragment mainFragment) {
        this.fragment = mainFragment;
    }

    public MainMenuFragment getMainMenuFragment() {
        return this.fragment;
    }

    public void setList(ArrayList<ProductExistingOrder> list) {
        this.list = list;
    }

    public ArrayList<ProductExistingOrder> getList() {
        return this.list;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return this.sort;
    }

    public void setSwBlockToBuyPrices(String str) {
        this.SwBlockToBuyPrices = str;
    }

    public String getSwBlockToBuyPrices() {
        return this.SwBlockToBuyPrices;
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * available.
     */
    public boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public void setCurrentSupplier(Supplier supplier) {
        this.currentSupplier = supplier;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public Supplier getSCurrentSupplier() {
        return currentSupplier;
    }

    public void setCurrentActivity(Activity currentActivity){
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity(){
        return this.currentActivity;
    }

    public MasterActivity getMasterActivity() {
        return masterActivity;
    }

    /**
     * Must be called for crash recovery to take the MasterActivity path in sendEmail.
     */
    public void setMasterActivity(MasterActivity masterActivity) {
        this.masterActivity = masterActivity;
    }

    public Service getCurrentService() {
        return currentService;
    }

    public void setCurrentService(Service service) {
        currentService = service;
    }

    public void setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
    }
}
