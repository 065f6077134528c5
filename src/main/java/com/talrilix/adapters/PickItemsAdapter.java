/*
 * Shows one row per product of a single order, each with an editable quantity to supply, and
 * writes every accepted edit straight back into that product object. The products come from a list
 * held by the application instance, and after each stored edit the total of all quantities goes to
 * the parent dialog through updateSum. A quantity above the remaining balance needs confirmation
 * unless toShowDialog is off. supplyAll turns it off, and touching an input or calling resetAll
 * turns it back on. getList hands back only the products with a positive quantity.
 */
package com.talrilix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.dialogs.SupplyByPickItems;
import com.talrilix.objects.Order;
import com.talrilix.objects.Product;
import com.talrilix.objects.ProductExistingOrder;
import com.talrilix.utils.ColorChooser;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.Utils;

import java.util.ArrayList;

public class PickItemsAdapter extends RecyclerView.Adapter<PickItemsAdapter.ViewHolder> {
  /**
   * Shared with the application instance rather than built here, so edits change the same product
   * objects other holders of that list see.
   */
  ArrayList<ProductExistingOrder> list;
  private LayoutInflater mLayoutInflater;
  Context context;
  private Order order;
  private SupplyByPickItems parent;
  /**
   * Cleared by supplyAll so bulk-filled values can be raised without prompts; set again by any
   * touch on an input or by resetAll.
   */
  boolean toShowDialog = true;
  /**
   * Set by every onTextChanged and cleared when the over-balance branch runs, so that branch acts
   * once per text change.
   */
  boolean editingText = false;
  Double prev_value;
  private double toSupplySum = 0.0;

  public PickItemsAdapter(Context context, Order order, SupplyByPickItems parent) {
    this.context = context;
    this.order = order;
    this.parent = parent;
    list = ComaxApplication.getInstance().getList();

  }

  /**
   * Recomputes the total from zero on each call instead of adjusting it, e.g. quantities 3, 0 and
   * 5 send 8.0 to the parent.
   */
  final void setToSupplySum() {
    toSupplySum = 0.0;
    for (int i = 0; i < list.size(); i++) {
      toSupplySum += list.get(i).getTo_supply();
    }
    updateTotalSupplySum(toSupplySum);
  }

  private void updateTotalSupplySum(Double toSupplySum) {
    parent.updateSum(toSupplySum);
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  /**
   * Items with a quantity of zero or below are left out, so the result can be shorter than
   * getItemCount.
   */
  public ArrayList<Product> getList() {
    ArrayList<Product> productsList = new ArrayList<Product>();
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getTo_supply() > 0)
        productsList.add(list.get(i));
    }
    return productsList;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    // A negative remaining balance locks the input; the enabled state is set both ways because a
    // recycled holder keeps it from an earlier row.
    if (list.get(position).getRemainigBalance() < 0)
      holder.toSupplyInput.setEnabled(false);
    else
      holder.toSupplyInput.setEnabled(true);
    // A negative stored quantity shows as "0"; "%.0f" prints whole numbers, e.g. 2.6 shows as "3".
    holder.toSupplyInput.setText(
            list.get(position).getTo_supply() < 0 ? "0" : String.format("%.0f", list.get(position).getTo_supply()));
    holder.positionView.setText(String.valueOf(position + 1));
    holder.orderNumberView.setText(String.format("%.0f", order.getOrder()));
    holder.orderDateView.setText(order.getDate());
    holder.barCodeView.setText(list.get(position).getBar_code());
    holder.productNameView.setText(list.get(position).getName());
    holder.remainingBalanceView.setText(String.format("%.0f", list.get(position).getRemainigBalance()));
    holder.itemView.setBackgroundResource(position % 2 == 0 ? ColorChooser.getColorDark() : ColorChooser.getColoLight());
    // The holder is recycled across positions, so the earlier watcher is detached to keep a single
    // watcher on this input.
    if (holder.toSupplyWatcher != null)
      holder.toSupplyInput.removeTextChangedListener(holder.toSupplyWatcher);
    holder.toSupplyWatcher = new TextWatcher() {

      @Override
      public void afterTextChanged(final Editable s) {

        // Empty text is ignored, so clearing the field leaves the stored quantity as it was.
        if (!s.toString().equals("")) {
          // Uses getAdapterPosition rather than the bound position, which can be stale once rows
          // move.
          if (Utils.parseDouble(s.toString()) > list.get(holder.getAdapterPosition()).getRemainigBalance()) {
            // Only react to edits made by the user, not to programmatic text changes
            if (editingText) {
              editingText = false;
              if (toShowDialog) {
                // With balance 10 and 12 typed, confirming stores 12 and resends the total;
                // declining stores 10 and writes "10" into the field. That setText runs the
                // watcher again, 10 is not above 10, and the else branch sends the new total.
                DialogUtils.showConfirmationDialog(context.getString(R.string.invalid_input),
                        context.getString(R.string.need_to_supply_more_than_expected), context.getString(R.string.confirm), new ConfirmationAlertDialog.Listener() {
                          @Override
                          public void onPositiveActionSelected() {
                            list.get(holder.getAdapterPosition()).setTo_supply(Utils.parseDouble(s.toString()));
                            setToSupplySum();
                          }

                          @Override
                          public void onNegativeActionSelected() {
                            list.get(holder.getAdapterPosition()).setTo_supply(list.get(holder.getAdapterPosition()).getRemainigBalance());
                            holder.toSupplyInput.setText(String.format("%.0f", list.get(holder.getAdapterPosition()).getRemainigBalance()));

                          }
                        });
              } else {
                // With prompts off, an over-balance value is stored and totalled just like a value
                // within the balance.
                list.get(holder.getAdapterPosition()).setTo_supply(Utils.parseDouble(s.toString()));
                setToSupplySum();
              }
            }

          } else {
            // Values up to the remaining balance, e.g. 7 of 10, are stored and the total is sent
            // at once.
            list.get(holder.getAdapterPosition()).setTo_supply(Utils.parseDouble(s.toString()));
            setToSupplySum();


          }
        }
      }


      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
        if (!s.toString().equals("")) {

          // Keeps the old text as a number before each change; it is only recorded here.
          prev_value = Double.parseDouble(s.toString());
        }

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
        // Marks that the text changed, which the over-balance branch of afterTextChanged requires.
        editingText = true;
      }
    };
    holder.toSupplyInput.addTextChangedListener(holder.toSupplyWatcher);

    holder.toSupplyInput.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Any touch on an input brings the confirmation back after supplyAll turned it off.
        if (!toShowDialog)
          toShowDialog = true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // On finger lift a "0" is cleared so a new number can be typed; the empty text is
          // ignored by the watcher, so the stored 0 stays.
          if (holder.toSupplyInput.getText().toString().equals("0")) {
            holder.toSupplyInput.setText("");
          }

        }

        // Returning false lets the input go on with its own touch handling, such as focus and
        // cursor placement.
        return false;
      }
    });
  }

  @Override
  public PickItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    mLayoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View root = mLayoutInflater
            .inflate(R.layout.supply_item_product_list_row, parent, false);
    return new PickItemsAdapter.ViewHolder(root);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView positionView;
    TextView orderNumberView;
    TextView orderDateView;
    TextView barCodeView;
    TextView productNameView;
    TextView remainingBalanceView;
    EditText toSupplyInput;
    /**
     * The watcher currently attached to toSupplyInput, kept so the next bind can remove it.
     */
    TextWatcher toSupplyWatcher;
    private TextView ain;
    private TextView measure;


    public ViewHolder(final View itemView) {
      super(itemView);
      positionView = itemView.findViewById(R.id.order_number_view);
      orderNumberView = itemView.findViewById(R.id.order_number);
      orderDateView = itemView.findViewById(R.id.order_date);
      barCodeView = itemView.findViewById(R.id.supply_item_barcode);
      productNameView = itemView.findViewById(R.id.supply_item_product_name);
      ain = itemView.findViewById(R.id.supply_quantity);
      remainingBalanceView = itemView.findViewById(R.id.remaining_balance);
      measure = itemView.findViewById(R.id.supply_measure_txt);
      toSupplyInput = itemView.findViewById(R.id.to_supply_input);
    }
  }

  /**
   * Zeroes every quantity and the total, re-enables the confirmation, then rebinds all rows.
   */
  public void resetAll() {
    for (ProductExistingOrder products : list
            ) {
      products.setTo_supply(0.0);
    }
    toShowDialog = true;
    toSupplySum = 0.0;
    notifyDataSetChanged();
  }

  /**
   * Only items with a quantity of exactly 0.0 get their remaining balance, e.g. an item already
   * set to 4 stays 4; prompts stay off until the next touch or reset.
   */
  public void supplyAll() {
    for (ProductExistingOrder products : list
            ) {
      if (products.getTo_supply() == 0.0)
        products.setTo_supply(products.getRemainigBalance());
    }
    toShowDialog = false;
    notifyDataSetChanged();
  }


}
