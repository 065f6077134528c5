package com.talrilix.utils;

/**
 * Marks the windows that list the chosen products of a document and recalculate its totals
 * (SelectedProductsDialog, SelectedProductsFragment).
 */
public interface CalculableWindow {
    void calculate();

    void calculate(boolean reverse);
}
