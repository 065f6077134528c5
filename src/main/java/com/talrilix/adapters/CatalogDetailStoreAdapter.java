/*
 * Lists the store entries of one catalog item. Each row has a name, a balance (red when negative,
 * otherwise dark blue), and an editable quantity with plus and minus buttons. A text watcher and
 * the two buttons write quantities back into the CatalogStoreEntity objects of the list, and
 * getList returns the entries whose quantity is positive. Quantity fields suppress the system soft
 * keyboard and hand themselves to the shared KeyboardController when touched or when a button is
 * pressed. addAll replaces the list and reads the catalog item from fragmentDialog, or from dialog
 * when fragmentDialog is null, so at least one of them must be set.
 */
package com.talrilix.adapters;
import com.talrilix.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.customview.KeyboardController;
import com.talrilix.dialogs.CatalogDetailsDialog;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.daoObjects.CatalogStoreEntity;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;
import java.util.List;

public class CatalogDetailStoreAdapter extends RecyclerView.Adapter<CatalogDetailStoreAdapter.ViewHolder> {

    /**
     * This shared controller is given whichever quantity field the user touched or changed with a
     * button.
     */
    KeyboardController keyboardController;

    private Context context;
    private CatalogDetailsDialog dialog;
    private CatalogItemsFragmentDialog fragmentDialog;
    /**
     * This is the entry of the row whose quantity field was touched last.
     */
    CatalogStoreEntity catalogItemStore;
    List<CatalogStoreEntity> list;
    private LayoutInflater mLayoutInflater;
    private boolean showAmr = false;
    private CatalogItem catalogItem;

    public CatalogDetailStoreAdapter(Context context, KeyboardController keyboardController, CatalogDetailsDialog dialog, CatalogItemsFragmentDialog fragmentDialog) {
        this.context = context;
        this.dialog = dialog;
        this.keyboardController = keyboardController;
        // The field has no initializer, so it is still null here and an empty list is always
        // created. getItemCount then returns 0 until addAll.
        if (list == null) {
            list = new ArrayList<>();
        }
        this.fragmentDialog = fragmentDialog;
    }

    /**
     * Hides any open soft keyboard and stops it from opening when the field takes focus, leaving
     * input to the KeyboardController. Any exception is swallowed, so on failure the keyboard
     * stays as it was.
     */
    final void setFocus(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.setShowSoftInputOnFocus(false);
        } catch (Exception e) { e.toString(); }
    }

    /**
     * The given list is kept by reference, so later quantity edits change the caller's entries.
     * For example, a catalog item whose getCmtAmr is 0 sets showAmr to false.
     */
    public void addAll(List<CatalogStoreEntity> list) {
        this.list = list;
        showAmr = fragmentDialog == null ? dialog.getCatalogItem().getCmtAmr() > 0: fragmentDialog.getCatalogItem().getCmtAmr() > 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The result is a new list of the same entry objects. An entry with a null or non-positive
     * quantity is dropped, so quantities 2.0, null and 0.0 give one entry.
     */
    public List<CatalogStoreEntity> getList() {
        List<CatalogStoreEntity> listNew = new ArrayList<>();
        for (CatalogStoreEntity catalogstore :
                list) {
            if (catalogstore.getQuantity() != null && catalogstore.getQuantity() > 0) {
                listNew.add(catalogstore);
            }
        }
        return listNew;
    }

    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.nameView.setText(list.get(position).getName());
        holder.balanceView.setText(String.valueOf(list.get(position).getBalance()));
        // A zero balance counts as non-negative and is shown in dark blue.
        if (list.get(position).getBalance() < 0) {
            holder.balanceView.setTextColor(context.getResources().getColor(R.color.red_balance));
        } else {
            holder.balanceView.setTextColor(context.getResources().getColor(R.color.dark_blue));
        }

        // A whole quantity is shown with no decimals, so 2.0 appears as "2"; a fraction such as
        // 2.5 is shown as it is, so the watcher keeps it. Null and zero show an empty field.
        if (list.get(position).getQuantity() != null && list.get(position).getQuantity() > 0) {
            holder.quantityEdit.setText(list.get(position).getQuantity() % 1 == 0 ? String.format("%.0f",list.get(position).getQuantity()) : String.valueOf(list.get(position).getQuantity()));
        } else {
            holder.quantityEdit.setText("");
        }

        holder.itemLayout.setBackgroundResource((position % 2) == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());

        // The hidden views are made invisible again on every bind, whatever a reused row showed
        // before.
        holder.hiddenCountView.setVisibility(View.INVISIBLE);
        holder.hiddenEdit.setVisibility(View.INVISIBLE);

        holder.quantityEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getAdapterPosition is read at touch time instead of the captured position, so
                // the entry matches the row's current place in the list.
                catalogItemStore = list.get(holder.getAdapterPosition());

                setFocus(holder.quantityEdit);
                holder.quantityEdit.setCursorVisible(true);
                holder.quantityEdit.requestFocus();

                keyboardController.setEditText(holder.quantityEdit);


                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });

        holder.quantityEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, such as after deleting every digit, falls through to the else-if
                // branch and stores 0.0.
                if (!s.toString().equals("")) {
                    // NO_POSITION means the holder is not bound to a list slot, so no entry is
                    // written.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

                        // The quantity is reset to 0.0 before the typed value is added, so it ends
                        // up equal to the text; "5" gives 5.0. Text that Double.valueOf cannot
                        // parse, such as ".", leaves it at zero.
                        list.get(holder.getAdapterPosition()).setQuantity(0.0);

                        try {
                            if (list.get(holder.getAdapterPosition()).getQuantity() != null) {
                                list.get(holder.getAdapterPosition()).setQuantity(list.get(holder.getAdapterPosition()).getQuantity() + Double.valueOf(holder.quantityEdit.getText().toString()));
                            }else {
                                list.get(holder.getAdapterPosition()).setQuantity(Double.valueOf(holder.quantityEdit.getText().toString()));
                            }
                        } catch (NumberFormatException e) {
                            // Partial input stays at zero until it parses.
                        }
                    }
                } else if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    list.get(holder.getAdapterPosition()).setQuantity(0.0);
                }
            }
        });

        // A null quantity counts as 0, so the first press gives 1.0 and a quantity of 2.0 becomes
        // 3.0.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardController.setEditText(holder.quantityEdit);

                if (list.get(holder.getAdapterPosition()).getQuantity() == null) {
                    list.get(holder.getAdapterPosition()).setQuantity(0.0);
                }

                list.get(holder.getAdapterPosition()).setQuantity(list.get(holder.getAdapterPosition()).getQuantity() + 1);

                // Rebinding every row rewrites each quantity field, which runs the watcher again.
                // The field reads "3", and parsing it gives back 3.0.
                notifyDataSetChanged();
            }
        });

        // A null or zero quantity is left as it is, while 3.0 becomes 2.0.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardController.setEditText(holder.quantityEdit);

                if (list.get(holder.getAdapterPosition()).getQuantity() != null) {
                    if (list.get(holder.getAdapterPosition()).getQuantity() > 0) {
                        list.get(holder.getAdapterPosition()).setQuantity(list.get(holder.getAdapterPosition()).getQuantity() - 1);
                    }
                }

                // Rebinding refreshes the field text, and the watcher re-parses that text into the
                // entry.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is looked up again on each call, and the row is inflated without being
        // attached to the parent, as RecyclerView requires.
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.catalogstore_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the views of one catalogstore_item row, found once when the holder is created and
     * reused on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView balanceView;

        LinearLayout itemLayout;

        EditText quantityEdit;
        EditText hiddenEdit;
        TextView hiddenCountView;

        ImageButton plusButton;
        ImageButton minusButton;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item__catalogstore_layout);

            nameView = (TextView) itemView.findViewById(R.id.catalogstore_text_name);
            balanceView = (TextView) itemView.findViewById(R.id.catalogstore_text_balance);

            // The hidden text and edit views are looked up here but only ever set invisible in
            // onBindViewHolder.
            hiddenCountView = (TextView) itemView.findViewById(R.id.catalogstore_hidden_text);
            quantityEdit = (EditText) itemView.findViewById(R.id.catalogstore_quantity_edit);
            hiddenEdit = (EditText) itemView.findViewById(R.id.catalogstore_edit);

            plusButton = (ImageButton) itemView.findViewById(R.id.catalogstore_plus_btn);
            minusButton = (ImageButton) itemView.findViewById(R.id.catalogstore_minus_btn);
        }
    }
}
