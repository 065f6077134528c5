/*
 * Backs a list of transfer documents, each row showing a document number, date, source and target
 * store and a money amount. The adapter holds its own list, reads it through overridden count,
 * item and view methods, and reuses row views through a ViewHolder tag. getView does not write row
 * text itself: it records the row's position in the holder and starts a ThumbnailTask, whose
 * onPostExecute fills the fields only if the holder still belongs to that position. refresh passes
 * this adapter to a TransferDocumentsListLoadTask, and setHasMoreRows stores a flag that
 * hasMoreRows returns.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.objects.TransferDocuments;
import com.talrilix.tasks.TransferDocumentsListLoadTask;
import com.talrilix.utils.ColorChooser;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer documents list adapter
 */
public class TransferDocumentsAdapter extends SimpleAdapter {

    private List<TransferDocuments> list = null;
    private Context context = null;
    private boolean has_more_rows = false;

    public TransferDocumentsAdapter(Context context, int resource, List<TransferDocuments> list) {
        // The parent gets null data; a null list is swapped for an empty one so getCount returns
        // zero.
        super(context, null, resource, null, null);

        this.list = list;
        if (this.list == null) this.list = new ArrayList<TransferDocuments>(0);

        this.context = context;
    }

    public void addItems(List<TransferDocuments> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;



        if (view == null) {
            // row inflation
            view = vi.inflate(R.layout.transfer_documents_list_layout, parent, false);

            // view holder creation
            ViewHolder holder = new ViewHolder();

            holder.doc = (TextView)view.findViewById(R.id.transfer_documents_list_document);
            // Selected state is set once at inflation and stays with the row when it is reused.
            holder.doc.setSelected(true);

            holder.date = (TextView)view.findViewById(R.id.transfer_documents_list_date);
            holder.date.setSelected(true);

            holder.fromStore = (TextView)view.findViewById(R.id.transfer_documents_list_from_store);
            holder.fromStore.setSelected(true);


            holder.toStore = (TextView)view.findViewById(R.id.transfer_documents_list_to_store);
            holder.toStore.setSelected(true);

            holder.money = (TextView)view.findViewById(R.id.transfer_documents_list_money_text_view);
            holder.money.setSelected(true);

            view.setTag(holder);
        }


        // View holder usage
        final ViewHolder holder = (ViewHolder)view.getTag();

        // Stamped before the task starts so onPostExecute can tell whether the row was reused in
        // the meantime.
        holder.position = position;

        // data binding
        TransferDocuments current = list.get(position);

        ThumbnailTask thumbnail_task = new ThumbnailTask(position, holder, current);
        // The thread pool executor lets tasks from many rows run at once instead of queuing on the
        // default serial executor; one task is created per getView call.
        thumbnail_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{null});

        // backgoround color change for odd/even rows
        if( position % 2 == 0 ) {
            // Even positions get the dark background and odd ones the light one: 0 dark, 1 light,
            // 2 dark.
            view.setBackgroundResource(ColorChooser.getColorDark());
        } else {
            view.setBackgroundResource(ColorChooser.getColoLight());
        }

        return view;
    }

    public TransferDocuments getlastItem() {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    public boolean hasMoreRows() {
        return has_more_rows;
    }

    public void refresh() {
        // Each call creates a new task, since an AsyncTask instance can execute only once.
        TransferDocumentsListLoadTask lt = new TransferDocumentsListLoadTask(context, this);
        lt.execute(new String[]{});
    }


    public void setHasMoreRows(boolean more) {
        has_more_rows = more;
    }


    static class ThumbnailTask extends AsyncTask {

        private TransferDocuments current;
        private ViewHolder holder;
        private int position;

        public ThumbnailTask(int position, ViewHolder holder, TransferDocuments current) {
            this.position = position;
            this.holder = holder;
            this.current = current;

        }

        @Override
        protected Object doInBackground(Object... params) {
            // No work is done here; onPostExecute follows on the main thread, where the row views
            // may be touched.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Bind only if the row hasn't been reused for a different position
            if (holder.position == position) {

                // %.0f prints the document number with no decimals, so 1234.0 shows as 1234; it
                // needs a floating-point value.
                holder.doc.setText(String.format("%.0f",current.getDoc()));
                holder.date.setText(current.getDate());

                holder.fromStore.setText(String.format("%s",current.getFromStoreNm()));
                holder.toStore.setText(current.getToStoreNm());

                // A zero amount is hidden with INVISIBLE, which keeps its space in the row;
                // otherwise negatives show in red and others in grey, so -12.5 shows as -12.50 in
                // red.
                if (current.getMoney() != 0.0) {
                    holder.money.setVisibility(View.VISIBLE);
                    holder.money.setTextColor(current.getMoney() < 0 ? Color.RED : Color.parseColor("#555555"));

                    holder.money.setText(String.format("%.2f",
                            (current.getMoney() != Math.round(current.getMoney())) ? current.getMoney() :
                                    current.getMoney()));
                } else {
                    holder.money.setVisibility(View.INVISIBLE);
                }
            }
            super.onPostExecute(result);
        }

    }

    static class ViewHolder {
        TextView fromStore;
        TextView toStore;
        TextView date;
        TextView doc, money;

        /**
         * The position this holder's row was last bound to, which ThumbnailTask checks before
         * writing.
         */
        int position;
    }
}
