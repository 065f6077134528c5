package com.talrilix.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.talrilix.R;

import java.io.IOException;

/**
 * Runs one server request of the managers off the main thread and hands its result, or the
 * exception it threw, to the callback on the main thread.
 */
abstract class RequestTask<T> extends AsyncTask<Void, Void, T> {

    private final Callback<T> callback;
    private Exception error;

    RequestTask(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * Sends the request and turns the reply into the result. Runs on the background thread.
     */
    protected abstract T request() throws Exception;

    /**
     * What a request throws when PostRequest gives no reply (no connection, or a status other
     * than 200).
     */
    static IOException noReply(Context context) {
        return new IOException(context.getString(R.string.exception_error_server));
    }

    @Override
    protected final T doInBackground(Void... params) {
        try {
            return request();
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(T result) {
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(result);
        }
    }
}
