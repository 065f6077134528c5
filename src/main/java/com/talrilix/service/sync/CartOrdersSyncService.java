/*
 * Uploads the saved cart orders to the server on a private background thread each time the service
 * is started, and reports progress through app-wide broadcasts. onStartCommand either starts the
 * thread through startSyncAction or only notes the request. The thread calls doSyncWithServer,
 * which sends the start broadcast and hands a SyncWithServerHelper a callback that posts the
 * success or failure broadcast through mHandler. mSyncThread acts as the shared busy flag: it is
 * set when the thread starts and cleared by a message posted to mHandler.
 */
package com.talrilix.service.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.talrilix.ComaxApplication;
import com.talrilix.utils.Callback;

public class CartOrdersSyncService extends IntentService{

    /**
     * Intent actions sent with sendBroadcast: BROADCAST_DATA_SYNC_ACTION marks the start of a
     * sync, and the SUCCESS and FAILURE actions mark its outcome.
     */
    public static final String BROADCAST_DATA_SYNC_ACTION = "BROADCAST_DATA_SYNC_ACTION";
    public static final String BROADCAST_DATA_SYNC_FAILURE = "BROADCAST_DATA_SYNC_FAILURE";
    public static final String BROADCAST_DATA_SYNC_SUCCESS = "BROADCAST_DATA_SYNC_SUCCESS";
    public static final String BROADCAST_DATA_SYNC_NEED = "BROADCAST_DATA_SYNC_NEED";


    /**
     * Non-null while a sync thread is alive. It is both set and cleared on the main thread, so
     * onStartCommand reads a consistent value.
     */
    private Thread mSyncThread = null;
    private boolean mWaitingToSync = false;

    private SyncWithServerHelper mSyncWithServerHelper;
    private Callback mSyncWithServerCallback;

    /**
     * Created when the service is instantiated, so it is bound to the main thread's looper, and
     * runnables posted from the sync thread run there.
     */
    Handler mHandler = new Handler();



    public CartOrdersSyncService() {
        super("CartOrdersSyncService");
    }

    /**
     * All work starts in onStartCommand, which does not call super, so IntentService does not
     * queue intents for this method.
     */
    @Override
    protected void onHandleIntent(Intent intent) {}

    /**
     * Runs on the sync thread. The helper's performSync does its work synchronously, so the thread
     * stays alive, and isSyncWorking stays true, until performSync returns.
     */
    final void doSyncWithServer() {
        sendBroadcast(new Intent(BROADCAST_DATA_SYNC_ACTION));
        mSyncWithServerCallback = new Callback() {
            @Override
            public void onFailure(Object result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent(BROADCAST_DATA_SYNC_FAILURE));
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent(BROADCAST_DATA_SYNC_SUCCESS));
                    }
                });
            }
        };
        mSyncWithServerHelper = new SyncWithServerHelper(this, mSyncWithServerCallback);
        mSyncWithServerHelper.performSync();
    }

    /**
     * Called on the main thread for each start request. A request that arrives during a sync only
     * sets mWaitingToSync. START_NOT_STICKY keeps the system from recreating the service on its
     * own after killing it.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (isSyncWorking()) {
            mWaitingToSync = true;
        } else {
            startSyncAction();
        }
        return START_NOT_STICKY;
    }

    private boolean isSyncWorking() {
        return mSyncThread != null;
    }

    private boolean isWaitingToSync() {
        return mWaitingToSync;
    }

    private void startSyncAction() {
        mWaitingToSync = false;
        // The connectivity check and the sync do database and network work, so they run off the
        // main thread. With no connection, nothing is broadcast. The thread is kept until the
        // sync ends, so isSyncWorking sees it.
        mSyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(ComaxApplication.getInstance().hasInternetConnection(CartOrdersSyncService.this)) {
                    doSyncWithServer();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSyncThread = null;
                    }
                });
            }
        });
        mSyncThread.start();
    }
}
