/*
 * Text watcher for the matrix of cells in itemsTable: after any cell edit it walks every cell,
 * writes each cell's number onto the matrixItems entries whose prtC equals the cell's tag, and
 * puts the sum of all cells into quantity. Cells are linked to items only through their view tag.
 */
package com.talrilix.fragments.dialog_fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TableRow;

import com.talrilix.objects.ModelItem;

class ProductsDetailsFragment$13 implements TextWatcher
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$13(final ProductsDetailsFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // sum all matrix cells and store each cell's quantity on its item
        int total = 0;
        for (int i = 0; i < this.this$0.itemsTable.getChildCount(); ++i) {
            // itemsTable must hold only TableRows whose children are all EditTexts; the casts
            // assume this.
            final TableRow tableRow = (TableRow)this.this$0.itemsTable.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); ++j) {
                final EditText editText = (EditText)tableRow.getChildAt(j);
                final String string = editText.getText().toString();
                // Empty cells add nothing to the total and clear the item's quantity.
                // Example: cells "2", "" and "5" give a total of 7.
                if (string != null && string.length() > 0) {
                    // Non-integer text such as "1.5" makes Integer.valueOf throw out of this
                    // method, leaving the total and quantity unset.
                    total += Integer.valueOf(string);
                    for (int k = 0; k < this.this$0.matrixItems.size(); ++k) {
                        // An item whose prtC matches several cells ends with the value of the last
                        // matching cell in row order, or null if that cell is empty.
                        if (((ModelItem)this.this$0.matrixItems.get(k)).getPrtC().equals(editText.getTag())) {
                            ((ModelItem)this.this$0.matrixItems.get(k)).setQuantity(Integer.valueOf(string));
                        }
                    }
                } else {
                    for (int k = 0; k < this.this$0.matrixItems.size(); ++k) {
                        if (((ModelItem)this.this$0.matrixItems.get(k)).getPrtC().equals(editText.getTag())) {
                            ((ModelItem)this.this$0.matrixItems.get(k)).setQuantity(null);
                        }
                    }
                }
            }
        }
        // quantity shows the integer sum, "0" when every cell is empty or the table has no rows.
        this.this$0.quantity.setText("" + total);
    }
    
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
}
