/*
 * Result listener with two outcomes, each carrying an untyped Object payload.
 */
package com.talrilix.utils;

public interface Callback {
    void onSuccess(Object response);

    void onFailure(Object object);
}
