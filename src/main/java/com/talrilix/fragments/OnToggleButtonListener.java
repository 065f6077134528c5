/*
 * Callback receiving the adapter, its button and the index of the newly shown title.
 */
package com.talrilix.fragments;

import android.view.View;

interface OnToggleButtonListener {
    void onToggleButton(ButtonTitleAdapter adapter, View view, int position);
}
