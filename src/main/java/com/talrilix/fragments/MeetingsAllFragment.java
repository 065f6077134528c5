/*
 * Shows a paged, filterable list of meetings and opens a details tab for a tapped or new meeting.
 * createContent wires the views and listeners, then calls onCreate, which attaches the adapter and
 * starts an unfiltered MeetingsAllLoadTask. Each filter change (date text, type dialog, remarks
 * query) cancels the current task, clears the adapter and starts a fresh task with date, type and
 * remarks query in that order. Scrolling to the end continues from the adapter's last item with
 * the same three values. The type choices live in a static list shared by all instances and filled
 * through addTypeItem.
 */
package com.talrilix.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.activities.MasterActivity;
import com.talrilix.adapters.MeetingsAllListAdapter;
import com.talrilix.objects.MeetingCommon;
import com.talrilix.tasks.MeetingsAllLoadTask;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class MeetingsAllFragment extends BaseFragment implements View.OnClickListener {

    private ListView list = null;
    private FloatingActionButton add = null;
    /**
     * The one task the fragment tracks; every filter reload cancels it and replaces it, and paging
     * checks isRunning on it so a second page is not requested while one is still loading.
     */
    MeetingsAllLoadTask meetings_load_task = null;
    MeetingsAllListAdapter adapter = null;
    private SearchView searchByRemarks = null;
    private LinearLayout dateLimitButton = null;
    TextView dateLimit = null;
    /**
     * Starts empty rather than null, so the trimmed comparison in RemarksSearchListener can run on
     * the first change.
     */
    String searchByRemarksQuery = "";
    private LinearLayout typeLimitButton = null;
    TextView typeLimit = null;
    /**
     * Both start empty; type becomes null when the type dialog's negative button is pressed.
     */
    String date = "", type = "";
    private Button close;
    private LinearLayout oldTitle;
    Context context;
    MasterActivity master;
    Handler searchHandler = null;
    private MainContentFragment fragment = null;
    public static boolean submited = false;
    /**
     * Null until onCreate runs; each onCreate replaces it with an empty list, discarding entries
     * gathered earlier, and the type dialog only opens when it is set.
     */
    private static List<String> typeArray;
    private static String typeString;
    private static String[] typeArray1;
    private static String[] typeArray2;
    static CharSequence[] typeList ;

    /**
     * Adds a type choice unless it is already present or empty, so adding "A", "A" and "" leaves
     * one entry; typeArray must already have been created by onCreate.
     */
    public static void addTypeItem(String value) {
        if (!typeArray.contains(value) && !value.equals(""))
            typeArray.add(value);
    }
    
    /**
     * Must run after createContent has found list, since the adapter is set on it here. The
     * adapter starts with no rows, and the first task gets an empty argument array, so no filter
     * values are passed.
     */
    private void onCreate(){
        typeArray = new ArrayList<>();
        adapter = new MeetingsAllListAdapter(getContext(), R.layout.meetings_all_item, null);
        list.setAdapter(adapter);

        searchHandler = new Handler();
        // Load the next page when the end of the list is reached
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 10 with 8 visible and 18 in total gives 18, which reaches
                // the total, so the bottom is showing. With an empty list both are 0, so the test
                // passes and the getCount check below stops a load.
                final int lastItem = firstVisibleItem + visibleItemCount;
                final int t_totalItemCount = totalItemCount;
                if (lastItem >= t_totalItemCount) {
                    // The task is handed the last loaded item so the next page follows it, and
                    // hasMoreRows stops further requests once the adapter reports no more.
                    if (meetings_load_task != null && !meetings_load_task.isRunning()) {
                        if (adapter.getCount() > 0) {
                            final MeetingCommon last_item = adapter.getlastItem();
                            if (last_item != null && adapter.hasMoreRows()) {
                                meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, MeetingsAllFragment.this);
                                meetings_load_task.setLastItem(last_item);
                                meetings_load_task.execute(new String[]{date, type, searchByRemarksQuery});
                            }
                        }
                    }
                }
            }
        });
        meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, this);
        meetings_load_task.execute(new String[]{});
    }

    @Override
    protected final View createContent(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.meetings_all_content, container, false);
        oldTitle = (LinearLayout) view.findViewById(R.id.unique_header);
        oldTitle.setVisibility(View.GONE);
        master = (MasterActivity) getActivity();
        context = getContext();
        // The type dialog's title is cached in a static field here.
        typeString = context.getString(R.string.type);
        
        list = (ListView) view.findViewById(R.id.list);
        add = getOptionsFab();
        add.setVisibility(View.VISIBLE);
        close = getCancel_btn();
        close.setOnClickListener(this);

        typeLimitButton = (LinearLayout) view.findViewById(R.id.type_limit_button);
        typeLimit = (TextView) view.findViewById(R.id.type_limit);
        searchByRemarks = (SearchView) view.findViewById(R.id.search_remarks);
        dateLimitButton = (LinearLayout) view.findViewById(R.id.date_limit_button);
        dateLimit = (TextView) view.findViewById(R.id.date_limit);

        // The SearchView's inner views have no public accessors, so their framework ids are looked
        // up by name; the plate background is cleared and the padding of the close button and text
        // field removed only when the plate is found.
        int id = searchByRemarks.getContext().getResources().getIdentifier(
                "android:id/search_plate", null, null);
        View searchPlate = searchByRemarks.findViewById(id);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            int searchImgId = context.getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView v = (ImageView) searchPlate.findViewById(searchImgId);
            v.setPadding(0, 0, 0, 0);
            int editId = context.getResources().getIdentifier("android:id/search_src_text", null, null);
            EditText t = (EditText) searchPlate.findViewById(editId);
            t.setPadding(0, 0, 0, 0);
        }
        // Forces black, bottom-aligned text in the search field.
        int search_plate_id = searchByRemarks.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = (AutoCompleteTextView) searchByRemarks
                .findViewById(search_plate_id);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.BOTTOM);
        // Every click source is routed to onClick, which dispatches on the view id.
        typeLimitButton.setOnClickListener(this);
        searchByRemarks.setOnQueryTextListener(new RemarksSearchListener(this));
        dateLimit.addTextChangedListener(new DateLimitWatcher(this));
        dateLimitButton.setOnClickListener(this);
        add.setOnClickListener(this);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tab is titled with the meeting's customer and keyed by its code passed
                // through Integer.valueOf, which throws on non-numeric text.
                Meeting2DetailsFragment details = Meeting2DetailsFragment.newInstance((MeetingCommon) adapter.getItem(position),
                                getString(R.string.meeting));
                // Its previous/next buttons walk this list, and a save reloads it.
                details.adapter = adapter;
                details.mCurrentPosition = position;
                master.createTab(details,
                        ((MeetingCommon)adapter.getItem(position)).getCustomer(), true, Integer.valueOf(((MeetingCommon)adapter.getItem(position)).getCode()));
            }
        });

        // Called last, once list and the other views are assigned.
        onCreate();
        return view;
    }


    @Override
    protected final String getTitleText() {
        return getString(R.string.all_meetings);
    }


    @Override
    protected final int getTitleColor() {
        return getResources().getColor(R.color.lightYellow);
    }

    @Override
    protected final int getLineColor() {
        return getResources().getColor(R.color.brightYellow);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        DialogFragment datePicker;
        switch (id){
            case R.id.close_btn:
                master.onBackPressed();
                break;
            case R.id.add_btn:
            case R.id.options_fab:
                // A new meeting opens with no MeetingCommon and the new-item title; it also gets
                // the adapter, and its tab is created with 1 as the number.
                Meeting2DetailsFragment details = Meeting2DetailsFragment.newInstance(null, getString(R.string.new_));
                details.adapter = adapter;
                master.createTab(details, getString(R.string.new_), true, 1);
                break;
            case R.id.date_limit_button:
                // The picker is given dateLimit as its container; any change to that text is seen
                // by DateLimitWatcher, which reloads the list.
                datePicker = new DatePickerFragment(true);
                ((DatePickerFragment)datePicker).setContainer(dateLimit, (short) 1);
                datePicker.show(getActivity().getFragmentManager(), "datePicker");
                break;
            case R.id.type_limit_button:
                if (typeArray != null) {
                    // The choices are copied into an array when the dialog opens, so item indexes
                    // stay tied to the list shown even if addTypeItem adds entries while it is
                    // open.
                    typeList = typeArray.toArray(new CharSequence[typeArray.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(typeString);
                    builder.setNegativeButton(getContext().getString(R.string.bf_n), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button clears the type filter.
                            type = null;
                            dialog.dismiss();
                        }
                    });
                    builder.setItems(typeList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping an item stores it, and AlertDialog closes after a list item
                            // is chosen, so the dismiss listener below then runs.
                            type = (String) typeList[which];
                            Toast.makeText(context, type, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs however the dialog closes, including back or an outside tap, so
                            // the list reloads with the current type even when it did not change.
                            typeLimit.setText(type);
                            if (meetings_load_task != null) {
                                meetings_load_task.cancel(true);
                            }
                            adapter.clear();
                            meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, MeetingsAllFragment.this);
                            meetings_load_task.execute(new String[]{date, type, searchByRemarksQuery});
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Same reload as the type dialog's dismiss listener, limited to AlertDialog instances; other
     * dialogs are ignored.
     */
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof AlertDialog){
            typeLimit.setText(type);
            if (meetings_load_task != null) meetings_load_task.cancel(true);
            adapter.clear();
            meetings_load_task = new MeetingsAllLoadTask(getContext(), adapter, this);
            meetings_load_task.execute(new String[]{date, type, searchByRemarksQuery});
        }
    }

    /**
     * Reloads the list whenever dateLimit's text changes.
     */
    class DateLimitWatcher implements TextWatcher {
        private MeetingsAllFragment fragment;
        DateLimitWatcher(MeetingsAllFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Returns early when the trimmed new text equals the stored date, so no reload
            // happens.
            if(fragment.date != null &&  fragment.date.trim().compareTo(s.toString().trim()) == 0) {
                return;
            } else {
                fragment.date = s.toString();
                if(fragment.date != null && !fragment.date.equals("")) {
                    // Swap the first two date parts
                    String[] temp = fragment.date.split("/", 0);
                    fragment.date = temp[1] + "/" + temp[0] + "/" + temp[2];
                }
            }
            fragment.adapter.clear();
            // Any existing task is cancelled before its replacement starts, so results for the old
            // filter stop arriving after the clear.
            if(fragment.meetings_load_task == null){
                fragment.meetings_load_task = new MeetingsAllLoadTask(fragment.dateLimit.getContext(), fragment.adapter, fragment);
            }else{
                fragment.meetings_load_task.cancel(true);
                fragment.meetings_load_task = new MeetingsAllLoadTask(fragment.dateLimit.getContext(), fragment.adapter, fragment);
            }
            fragment.meetings_load_task.execute(new String[]{fragment.date, fragment.type, fragment.searchByRemarksQuery});
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Debounces remarks queries: each change reschedules one shared runnable on the fragment's
     * searchHandler.
     */
    class RemarksSearchListener implements SearchView.OnQueryTextListener {
        final MeetingsAllFragment fragment;

        private RemarksSearchListener(MeetingsAllFragment f) {
            fragment = f;
            // The runnable reads the query from the fragment when it runs, not when it is posted,
            // so only the latest text is searched.
            startSearch = new Runnable() {
                public void run() {
                    if (fragment.meetings_load_task != null) {
                        fragment.meetings_load_task.cancel(true);
                    }
                    fragment.adapter.clear();
                    fragment.meetings_load_task = new MeetingsAllLoadTask(fragment.getContext(), fragment.adapter, fragment);
                    fragment.meetings_load_task.execute(new String[]{fragment.date, fragment.type, fragment.searchByRemarksQuery});
                }
            };
        }

        private Runnable startSearch;

        @Override
        public boolean onQueryTextChange(String query) {
            // Changes that differ only in surrounding spaces do not restart the search. Dropping
            // pending callbacks before posting means typing "a", "ab", "abc" within 800 ms runs
            // one search, for "abc".
            if (fragment.searchByRemarksQuery.trim().compareTo(query.trim()) != 0) {
                fragment.searchByRemarksQuery = query;
                fragment.searchHandler.removeCallbacksAndMessages(null);
                fragment.searchHandler.postDelayed(startSearch, 800);
            }
            // Returning false leaves SearchView's own handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit always searches, after a shorter 100 ms delay, even when the query is
            // unchanged.
            fragment.searchByRemarksQuery = query;
            fragment.searchHandler.removeCallbacksAndMessages(null);
            fragment.searchHandler.postDelayed(startSearch, 100);
            return false;
        }

    }

}
