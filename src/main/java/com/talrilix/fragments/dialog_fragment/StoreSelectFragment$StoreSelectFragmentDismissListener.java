package com.talrilix.fragments.dialog_fragment;

/**
 * Listener with a single onDismiss callback that takes no arguments.
 */
public interface StoreSelectFragment$StoreSelectFragmentDismissListener
{
    void onDismiss();
}
