/*
 * Loads the customer card index for UniRequest.customer, sorted by document date, a page at a
 * time, and appends the rows to a CardIndexListAdapter with a running balance filled in for each
 * row. doInBackground ignores its arguments, posts the request with the paging cursor from
 * last_card, and parses the reply. The rows, the more-rows flag and, when a CardIndexDialog was
 * passed, the Params total are delivered through publishProgress. Each page's balance continues
 * from last_card's balance, so setLastItem must be given the last shown row before a later page is
 * requested. onPreExecute shows the loading dialog and finishLoading dismisses it.
 */
package com.talrilix.tasks;

import android.content.Context;

import com.talrilix.R;
import com.talrilix.adapters.CardIndexListAdapter;
import com.talrilix.dialogs.CardIndexDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CardIndex;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardIndexLoadTask extends ListAsyncTaskNew {

    CardIndexListAdapter adapter = null;
    private CardIndex last_card = null;
    private boolean running = false;
    /**
     * Taken from Params.Total on each reply and read inside the publishProgress runnable; a null
     * value skips the dialog update.
     */
    Double total=0.0;
    /**
     * Set only by the three-argument constructor; without it the total is not shown.
     */
    CardIndexDialog dialog;
    public CardIndexLoadTask(Context context, CardIndexListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    public CardIndexLoadTask(Context context, CardIndexListAdapter adapter, CardIndexDialog dialog) {
        super(context);
        this.adapter = adapter;
        this.dialog = dialog;
    }
    /**
     * Any exception from the post or the parsing is logged and shown, and null is returned.
     */
    private String fetchCards() {
        UniRequest request = new UniRequest("Idx/CardIndex.aspx", "table");
        request.addLine("Lk", UniRequest.LkC);
        request.addLine("SwSQL", UniRequest.SwSQL);
        request.addLine("UserC", UniRequest.UserC);
        request.addLine("Company", UniRequest.branch.getC());
        request.addLine("idxC", UniRequest.customer.getCode());
        request.addLine("Sort", "DateDoc");

        // The cursor sends the last row's code and date, which matches the DateDoc sort.
        if (last_card != null) {
            request.addLine("lastC", last_card.getC().toString());
            request.addLine("SortValue", last_card.getDate());
        }
        try {
            String result = PostRequest.executeRequestAsStringResult(request);
            postDataBackgroundHandleResult(result);
            return result;
        } catch (Exception e) {
            logAndShowError(context, e);
        }
        return null;
    }
    private void postDataBackgroundHandleResult(String result) {
        if(result == null) {
            publishProgress(new Runnable() {

                @Override
                public void run() {
                    (new ExceptionDialog(context, context.getResources().getString(R.string.received_result_from_server_is_invalid), context.getString(R.string.please_try_again))).show();
                }
            });
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // getJSONObject throws JSONException when Params is absent, which sends the whole
            // reply to the catch before any row is parsed.
            JSONObject params=object.getJSONObject("Params");
            if(params!=null){
                total=params.getDouble("Total");
            }else{
                total=null;
            }
            JSONArray stores = object.getJSONArray("Table");
            final ArrayList<CardIndex> list = new ArrayList<>();
            double money = last_card != null ? last_card.getBalance() : 0;
            // First page: the first row's amount opens the balance, and later rows add their
            // amount, or subtract it when Horz is 2. For amounts 100, 30 (Horz 1) and 20 (Horz 2),
            // the balances are 100, 130 and 110. Later pages: the balance continues from
            // last_card's balance, each row adding its amount, or subtracting it when Horz is 2.
            // With last balance 500, rows of 40 (Horz 2) and 10 (Horz 1) give 460 and 470.
            for (int i = 0; i < stores.length(); i++) {
                JSONObject store_object = stores.getJSONObject(i);
                CardIndex store = new CardIndex(store_object);
                if(last_card != null){
                    if(store.getHorz()!=2){
                        money+=store.getMoney();
                    }else{
                        money-=store.getMoney();
                    }
                }else{
                    if(i==0){
                        money=store.getMoney();
                    }else{
                        if(store.getHorz()!=2){
                            money+=store.getMoney();
                        }else{
                            money-=store.getMoney();
                        }
                    }
                }
                store.setBalance(money);
                list.add(store);
            }
            // A reply without HasMoreRows also lands in the catch, so no rows are added, though
            // total may already have been changed.
            final boolean hasMoreRows = object.getBoolean("HasMoreRows");
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    if(dialog!=null)
                        if(total!=null)
                            dialog.setYitra(total);
                    adapter.addItems(list);
                    adapter.setHasMoreRows(hasMoreRows);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(new Runnable() {
                @Override
                public void run() {
                    (new ExceptionDialog(context, context.getString(R.string.received_result_from_server_is_invalid), context.getString(R.string.please_try_again))).show();
                }
            });
        }finally {
            // Cleared only here, after the loop has finished reading the previous balance from it;
            // the next run starts at the first page unless setLastItem is called again.
            last_card = null;
        }
    }

    @Override
    protected final void handleResult(final Object object) {
        postDataBackgroundHandleResult((String) object);
    }
    protected void finishLoading(String result) {
        // Dismisses the loading dialog and clears running after every run, whatever the result.
        super.onPostExecute(result);
        dismissLoadingDialog();
        running = false;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchCards();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLoading((String) result);
    }

    @Override
    protected void onPreExecute() {
        running = true;
        showLoadingDialog();
    }
    @Override
    public void setLastItem(Object item) {
        last_card = (CardIndex) item;
    }

}
