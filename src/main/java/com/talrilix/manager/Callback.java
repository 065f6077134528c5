package com.talrilix.manager;

/**
 * Result of a request made through ComaxApiManager or ReportRequestManager. Exactly one of the two
 * is called, on the main thread.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
