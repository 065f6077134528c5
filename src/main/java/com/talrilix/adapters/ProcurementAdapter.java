/*
 * Shows a list of sales recommendations in a RecyclerView, one product per row, with an editable
 * order quantity and many optional detail lines that each appear only when their value is non-zero
 * or a flag is set. The constructor copies the recommendations and sets up the shared listeners.
 * onBindViewHolder then fills each row from its SalesRecommendation and attaches a watcher that
 * writes typed quantities back into that recommendation. Binding also builds shared state as it
 * goes (the spks string, the group header lists and counter, the sumPrt quantity list and the
 * application-wide sort value), so what appears depends on the order in which rows are bound.
 * generateDAO later reads the rows that hold a quantity and stores them as one procurement order.
 */
package com.talrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.api.model.SalesRecommendationResponse;
import com.talrilix.database.DAO;
import com.talrilix.database.ProcurementDAO.ProcurementDAO;
import com.talrilix.database.ProcurementDAO.ProcurementOrderPOJO;
import com.talrilix.objects.QtyPrt;
import com.talrilix.utils.Formatter;
import com.talrilix.utils.UniRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ProcurementAdapter extends RecyclerView.Adapter<ProcurementAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * The adapter's own list of rows, indexed by adapter position. addItems appends to it and
     * clear empties it. getPrt hands out this same list, so quantities written into its elements
     * by the row watchers are visible to the caller.
     */
    List<SalesRecommendation> recommendations;
    Context context;
    public View.OnClickListener copyMumlaz;
    private SalesRecommendationResponse salesRecommendationResponse;
    private LayoutInflater mLayoutInflater;
    /**
     * Grows as rows are bound: each non-empty getSpk value is appended unless the scan in
     * onBindViewHolder finds it already there. getSpks returns the current value.
     */
    private String spks = "";
    private ViewGroup parent;
    private String item;
    private int up;
    /**
     * Name of the group whose header row was shown last; a header is shown only when a bound row's
     * getSpkNm differs from it.
     */
    private String lastSpk = "";
    private ArrayList<QtyPrt> sumStockShelf;
    /**
     * Quantities handed in by the caller; when flagProc is false, onBindViewHolder looks rows up
     * here by code to prefill the order field.
     */
    private ArrayList<QtyPrt> savePrt = null;
    /**
     * flagProc picks the prefill source during binding: getSupak on first load when true, savePrt
     * when false. byProcurement, set through setProcurement, makes every bind overwrite the field
     * with getMumlaz instead.
     */
    private Boolean flagProc, byProcurement = false;
    /**
     * Scratch flag for the merge into sumPrt; it is reset before each scan.
     */
    Boolean found = false;
    private Date convertedDate = new Date(), convertedDate2 = new Date();
    private View itemSale;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Boolean toOrderChanged = false;
    /**
     * Points at the recommendation bound most recently, which follows bind order rather than any
     * row the user picked.
     */
    SalesRecommendation currentRecommendation;
    QtyPrt currentQtyPrt;
    private String searchByCodeQuery = "";
    private TextView.OnEditorActionListener check;
    /**
     * Running list of quantities per item code. It starts as a copy of savePrt's entries and is
     * updated while rows are bound; getSumPrt returns it.
     */
    ArrayList<QtyPrt> sumPrt;
    String pendingSpk;
    /**
     * Group names and codes are recorded at index spkCount each time a header row is shown.
     * setSpksCode and setSpksName replace these lists outright.
     */
    private ArrayList<String> spksCode = null;
    /**
     * Index of the next spkTable column to use for a header row; it only grows, by one for each
     * header shown.
     */
    int spkCount = 0;
    /**
     * Header text table: rows 0 to 3 form the details line, row 4 the deadline and row 5 the
     * reference text, one column per group header. The column count caps how many headers can be
     * shown.
     */
    String[][] spkTable;
    private ArrayList<String> spksName = null;
    /**
     * Receives the values passed to setChangeValue, appended on each call.
     */
    private ArrayList<Double> values;
    /**
     * Shared listeners: the constructor creates them once and onBindViewHolder attaches the same
     * instances to every row, so they can only tell rows apart through the view they receive.
     */
    public TextWatcher changeDate;
    public View.OnClickListener openDatePicker;
    public View.OnClickListener OpenDetails,
            openUpdateBalance;
    /**
     * One flag per recommendation, sized in the constructor and again in addItems; each bind sets
     * its position's flag back to false.
     */
    boolean[] itemChecked;

    /**
     * recommendations, savePrt and spkTable may each be null here. flagProc and
     * salesRecommendationResponse are read again on every bind.
     */
    public ProcurementAdapter(Context context, List<SalesRecommendation> recommendations, SalesRecommendationResponse salesRecommendationResponse, ArrayList<QtyPrt> savePrt, Boolean flagProc, String[][] spkTable) {
        // Returning false leaves the key or IME action unconsumed, so the EditText still does its
        // default handling for Enter and Done.
        check = (v, actionId, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // user pressed "enter"
                }
            }
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // user pressed "done"
            }

            return false;
        };
        // These listeners only log. Binding attaches changeDate and openDatePicker to the deadline
        // field of each header row it shows.
        changeDate = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.println(Log.DEBUG, "Logg", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.println(Log.DEBUG, "Logg", "onTextChanged");
            }


            @Override
            public void afterTextChanged(Editable s) {
                Log.println(Log.DEBUG, "Logg", "ldjfndfg");
            }
        };
        openDatePicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.println(Log.DEBUG, "Logg", "onClickonClick");
            }
        };
        OpenDetails = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        openUpdateBalance = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
        this.copyMumlaz = new View.OnClickListener() {
            public void onClick(View v) {

            }
        };

        this.context = context;
        // A null list is replaced with an empty one so the copy and the size lookup below do not
        // throw.
        if (recommendations == null) {
            recommendations = new ArrayList<SalesRecommendation>() {
            };
        }
        // Copying into a fresh ArrayList means add and clear here never change the caller's list.
        // The elements themselves are shared, so setOrderTo calls made by the row watchers reach
        // the caller's objects too.
        this.recommendations = new ArrayList<>();
        this.recommendations.addAll(recommendations);
        this.salesRecommendationResponse = salesRecommendationResponse;
        // Uses the parameter's size, which matches the copied list at this point.
        itemChecked = new boolean[recommendations.size()];
        this.flagProc = flagProc;
        sumPrt = new ArrayList<>();
        // sumPrt starts with the saved entries. savePrt itself is kept for the lookups done during
        // binding when flagProc is false.
        if (savePrt != null) {
            sumPrt.addAll(savePrt);
        }
        this.savePrt = savePrt;
        this.spkTable = spkTable;
        spksName = new ArrayList<String>();
        spksCode = new ArrayList<String>();

        values = new ArrayList<>();

    }

    /**
     * Generate procurement DAO  and add the group object. Returns false when the order could not
     * be inserted.
     */
    final boolean generateDAO() {
        // Opens the DAO for this call only. Because every Throwable is caught below, the close
        // after the try is reached on both success and failure.
        DAO procurementOrdersDAO = new ProcurementDAO(context);
        procurementOrdersDAO.open();
        boolean saved = false;
        /**
         * Insert into procurementOrdersDAO table
         */
        try {
            // The order combines four inputs: the current procurement id (which Integer.valueOf
            // must parse), the current supplier's name and code, the request params, and the rows
            // that carry a quantity. A non-numeric id throws NumberFormatException, which is
            // caught like any other failure here, so the method returns false with only a printed
            // stack trace.
            procurementOrdersDAO.add((new ProcurementOrderPOJO(
                    Integer.valueOf(UniRequest.CurrentProcurementOrderId),
                    ComaxApplication.getInstance().getSCurrentSupplier().getName(),
                    String.valueOf(ComaxApplication.getInstance().getSCurrentSupplier().getKod()),
                    UniRequest.params,
                    getSelectedOrderTo())
            ));
            // Reached only when building and adding the order both finished without throwing.
            saved = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        procurementOrdersDAO.close();
        return saved;
    }

    /**
     * Collects rows whose getOrderTo is non-null, in list order. The row watcher sets it to null
     * for empty or unparsable text. So for fields reading "5", "" and "0", the first and third
     * rows are picked; a zero quantity still counts.
     */
    private List<SalesRecommendation> getSelectedOrderTo() {
        List<SalesRecommendation> temp = new ArrayList<>();
        for (int i = 0; i < recommendations.size(); i++) {
            if (recommendations.get(i).getOrderTo() != null) {
                temp.add(recommendations.get(i));
            }
        }
        return temp;
    }

    /**
     * add items to recommendations array
     *
     * @param items the items to add
     */
    public void addItems(List<SalesRecommendation> items) {
        // The flag array is reallocated to the new size, so every flag starts false again;
        // notifyDataSetChanged then rebinds all rows.
        this.recommendations.addAll(items);
        itemChecked = new boolean[recommendations.size()];
        notifyDataSetChanged();
    }

    /**
     * method to clear the recommendations
     */

    public void clear() {
        this.recommendations.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        if (recommendations == null)
            return 0;

        return recommendations.size();
    }

    /**
     * the view type of a row is its position
     */
    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means RecyclerView's pool, which is keyed by
        // view type, only hands a holder back to the position it was made for. onCreateViewHolder
        // ignores the type and inflates the same layout for all.
        return position;
    }


    /**
     * Returns the live list, not a copy, so the caller sees the order quantities typed into rows.
     */
    public List<SalesRecommendation> getPrt() {
        return recommendations;
    }


    public String getSpks() {
        return this.spks;
    }

    public ArrayList<String> getSpksCode() {
        return spksCode;
    }

    public ArrayList<String> getSpksName() {
        return spksName;
    }

    public ArrayList<QtyPrt> getSumPrt() {
        return sumPrt;
    }

    public ArrayList<QtyPrt> getSumStockShelf() {
        return null;
    }

    public int getUp() {
        return up;
    }

    @Override
    public ProcurementAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mLayoutInflater = (LayoutInflater) context.getSystemService("");

        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        View view = mLayoutInflater.inflate(
                R.layout.list_item_procurement_product, parent, false);

        view.findViewById(R.id.product_details);

        ProcurementAdapter.ViewHolder viewHolder = new ProcurementAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Appends the given values to the adapter's list and rebinds every row.
     */
    public void setChangeValue(Boolean bb, ArrayList<Double> values) {
        this.values.addAll(values);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    }

    /**
     * When true, each later bind puts getMumlaz into the quantity field, overriding both prefill
     * branches.
     */
    public void setProcurement(Boolean byProcurement) {
        this.byProcurement = byProcurement;
    }

    public void setSpksCode(ArrayList<String> spksCode) {
        this.spksCode = spksCode;
    }

    public void setSpksName(ArrayList<String> spksName) {
        this.spksName = spksName;
    }

    public void setUp(int up) {
        this.up = up;
    }

    @Override
    public void onBindViewHolder(final ProcurementAdapter.ViewHolder holderRecycler, final int position) {

        // Position indexes the adapter's list directly, so it must be below getItemCount.
        SalesRecommendation sr = recommendations.get(position);
        if (sr.getSpk() != null && !sr.getSpk().equals("")) {
            if (!spks.toString().equals("")) {
                String[] ss = spks.split("");
                int s;
                for (s = 0; s < ss.length; s++) {
                    if (ss[s].toString().equals(sr.getSpk().toString())) {
                        break;
                    }
                }
                // s equals ss.length only when the loop ran to the end without a match, so the
                // code is appended only when it was not found.
                if (s > ss.length || s == ss.length) {
                    spks = spks + "" + sr.getSpk();
                }
            } else {
                spks = spks + "" + sr.getSpk();
            }

        }
        currentRecommendation = sr;
        // The position is kept on the row view so a listener that is handed the row can look up
        // which recommendation it shows.
        holderRecycler.itemView.setTag(position);
        Formatter formatter = new Formatter(context);
        // The quantity watcher of the row this holder showed before writes into that row's
        // recommendation, so it is taken off before the field is filled for this one.
        holderRecycler.orderQuantity.removeTextChangedListener(holderRecycler.quantityWatcher);
        if (sr != null) {
            formatter.formatValue(sr.getKod());
            // Math.round turns the numeric code into a whole number, so a code of 123.0 shows as
            // 123; a null code shows an empty field.
            holderRecycler.productCode.setText(sr.getKod() != null ? String.valueOf(Math.round(sr.getKod())) : "");
            holderRecycler.productName.setText(sr.getNm().trim());
            holderRecycler.mivzaType.setText(formatter.formatRoundValue(sr.getMivzaType()));

            // A negative balance is drawn in red.
            if (sr.getItraV() < 0)
                holderRecycler.balance.setTextColor(Color.RED);
            else
                holderRecycler.balance.setTextColor(Color.parseColor(""));

            holderRecycler.balance.setOnClickListener(openUpdateBalance);
            holderRecycler.balance.setPaintFlags(holderRecycler.balance.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holderRecycler.balance.setText(sr.getSwShakil() != null ? sr.getSwShakil() == 1 ? String.format("", sr.getItraV()) : String.format("", sr.getItraV()) : String.format("", sr.getItraV()));
            // A null getUpdate counts as false. When it is true, the rounded balance replaces the
            // text set just above.
            if (sr.getUpdate() != null) {
                if (sr.getUpdate()) {
                    holderRecycler.balance.setText(formatter.formatRoundValue(sr.getItraV()) + "");
                }
            }
            holderRecycler.weekSell.setText(formatter.formatRoundValue(sr.getWeekSell()));
            if (sr.getWeekSell() < 0) {
                holderRecycler.weekSell.setTextColor(Color.RED);
            } else {
                holderRecycler.weekSell.setTextColor(Color.parseColor(""));

            }
            // Only a positive value is written; otherwise the field keeps whatever text it already
            // has.
            if (sr.getOnAzmama() > 0)
                holderRecycler.onAzmamaText.setText(formatter.formatRoundValue(sr.getOnAzmama()));

            holderRecycler.monthSell.setText(formatter.formatRoundValue(sr.getMonthSell()));
            if (sr.getMonthSell() < 0) {
                holderRecycler.monthSell.setTextColor(Color.RED);

            } else {
                holderRecycler.monthSell.setTextColor(Color.parseColor(""));

            }
            if (sr.getMlayMadaf() > 0)
                holderRecycler.mlayMadaf.setText(String.format("", sr.getMlayMadaf()));

            holderRecycler.mumlazText.setPaintFlags(holderRecycler.mumlazText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // A positive getMumlaz is shown rounded, followed by getCmtAmr when that is non-zero;
            // zero or a negative value clears the field.
            if (sr.getMumlaz() > 0) {
                holderRecycler.mumlazText.setText(formatter.formatRoundValue(sr.getMumlaz()));
                if (sr.getCmtAmr() != 0)
                    holderRecycler.mumlazText.setText(holderRecycler.mumlazText.getText() + "" + sr.getCmtAmr().toString() + "");
            } else
                holderRecycler.mumlazText.setText("");
            if (!sr.getNm().trim().contains(""))
                holderRecycler.mumlazText.setOnClickListener(copyMumlaz);
            else {
                holderRecycler.orderQuantity.setVisibility(View.INVISIBLE);
            }
            // The stored quantity is put back while the quantity watcher is detached, so this
            // setText does not write back into the row. A positive value is shown rounded; zero or
            // a negative value shows an empty field, though getOrderTo keeps the value.
            if (sr.getOrderTo() != null)
                holderRecycler.orderQuantity.setText(sr.getOrderTo() > 0 ? formatter.formatRoundValue(sr.getOrderTo()) : "");
            // The group row appears only when four conditions hold: both group fields are present,
            // the code is non-blank, and it differs from the application-wide sort value. That
            // sort value is set by each bind to its own row's code at the end. For rows bound in
            // order with codes A, A, B, the row shows on the first and third only; binding the
            // second row alone after other rows can change that.
            if (sr.getNmRikuz() != null && sr.getKodRikuz() != null && sr.getKodRikuz().trim().length() > 0 && !ComaxApplication.getInstance().getSort().equals(sr.getKodRikuz())) {
                holderRecycler.rikuzRow.setVisibility(View.VISIBLE);
                holderRecycler.rikuzCode.setText(!salesRecommendationResponse.getParams().getSwRikuz().equals("") ? "" + sr.getKodRikuz().trim() + "" : "");
                if (sr.getNmRikuz() != null) {
                    holderRecycler.rikuzName.setText(sr.getNmRikuz().trim());
                }
            } else
                holderRecycler.rikuzRow.setVisibility(View.GONE);
            // A header appears when a table is given, the row's group name differs from the last
            // header's, and spkTable still has an unused column. Each header consumes the next
            // column and records the name and code at that index. With two columns and rows named
            // X, X, Y, Z, headers show for X (column 0) and Y (column 1) but not Z. The counter is
            // never reset, so rebinding rows uses up further columns.
            if (spkTable != null && !sr.getSpkNm().equals(lastSpk) && spkTable[0].length > spkCount) {
                spksName.add(spkCount, sr.getSpkNm());
                spksCode.add(spkCount, sr.getSpk());
                holderRecycler.spkRow.setVisibility(View.VISIBLE);
                holderRecycler.spkName.setText(sr.getSpkNm());
                holderRecycler.spkDetails.setText("" + spkTable[0][spkCount].toString() + "" + spkTable[1][spkCount].toString() + "" + spkTable[2][spkCount].toString() + "" + spkTable[3][spkCount].toString() + "");
                holderRecycler.spkDeadline.setText(spkTable[4][spkCount].toString());
                holderRecycler.spkAsmachta.setText("" + spkTable[5][spkCount].toString() + "");
                holderRecycler.spkDeadline.addTextChangedListener(changeDate);
                holderRecycler.spkDeadline.setOnClickListener(openDatePicker);
                spkCount++;
                lastSpk = sr.getSpkNm();
            } else
                holderRecycler.spkRow.setVisibility(View.GONE);
            // The label comes from a response-wide switch, so every row gets the same label; a
            // value other than "1" to "5" leaves the label as it is.
            switch (salesRecommendationResponse.getParams().getSwRikuz()) {
                case "1":
                    holderRecycler.rikuzTitle.setText(R.string.measureRecommended);
                    break;
                case "2":
                    holderRecycler.rikuzTitle.setText(R.string.recommended);
                    break;
                case "3":
                    holderRecycler.rikuzTitle.setText(R.string.suggestion);
                    break;
                case "4":
                    holderRecycler.rikuzTitle.setText(R.string.place);
                    break;
                case "5":
                    holderRecycler.rikuzTitle.setText(R.string.maadanRikuz);
                    break;
            }

            // From here, most detail lines follow one rule: a line is shown with its value when
            // that value is non-zero or its flag is set, and hidden otherwise. This way a rebound
            // holder never keeps a line from an earlier bind.
            if (sr.getOnAzmama() != 0.0) {
                holderRecycler.onAzmamaRow.setVisibility(View.VISIBLE);
                holderRecycler.onAzmamaRowText.setText(formatter.formatRoundValue(sr.getOnAzmama()));
            } else {
                holderRecycler.onAzmamaRow.setVisibility(View.GONE);
            }

            // A non-zero value makes the row visible, but the positive branch hides it again. So
            // only a negative value is shown, in red: -3 shows the row, while 3 and 0 hide it.
            if (sr.getMumlaz() != 0) {
                holderRecycler.mumlazRow.setVisibility(View.VISIBLE);
                if (sr.getMumlaz() < 0) {
                    holderRecycler.mumlazRowText.setText(formatter.formatRoundValue(sr.getMumlaz()));
                    holderRecycler.mumlazRowText.setTextColor(Color.RED);
                } else {
                    holderRecycler.mumlazRow.setVisibility(View.GONE);
                    holderRecycler.mumlazRowText.setTextColor(Color.parseColor(""));
                }

            } else
                holderRecycler.mumlazRow.setVisibility(View.GONE);

            // Needs both values to be non-zero; 7 days with 0 promotion sales hides the row.
            if (sr.getDaysForCalcAmlazaRcs() != 0 && sr.getSellMivza() != 0) {
                holderRecycler.daysForCalcRow.setVisibility(View.VISIBLE);
                holderRecycler.daysForCalc.setText(formatter.formatRoundValue(sr.getDaysForCalcAmlazaRcs()));
                holderRecycler.sellMivza.setText(formatter.formatRoundValue(sr.getSellMivza()));
            } else {
                holderRecycler.daysForCalcRow.setVisibility(View.GONE);
            }
            // Only a flag of exactly 1 shows the dates line, which is built from the current time
            // and a date parsed from the response params.
            if (sr.getSwAmlazaByDayOfTheWeek() == 1) {
                Date currentTime = Calendar.getInstance().getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
                holderRecycler.amlazaDates.setVisibility(View.VISIBLE);
                try {
                    convertedDate = simpleDateFormat.parse(salesRecommendationResponse.getParams().getItratDaysSpkDate2());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holderRecycler.amlazaDates.setText(new SimpleDateFormat("").format(currentTime.getTime()) + "" + new SimpleDateFormat("").format(convertedDate.getTime()));
            } else {
                holderRecycler.amlazaDates.setVisibility(View.GONE);
            }
            if (sr.getSellYomi() != 0) {
                holderRecycler.sellYomiRow.setVisibility(View.VISIBLE);
                holderRecycler.sellYomi.setText(formatter.formatValue(sr.getSellYomi()));
            } else {
                holderRecycler.sellYomiRow.setVisibility(View.GONE);
            }
            // Shows the same two source values as the days-for-calculation line, but under the 216
            // flag instead of the non-zero test.
            if (sr.getSw216CalcAmlaza() == 1) {
                holderRecycler.calc216Row.setVisibility(View.VISIBLE);
                holderRecycler.daysForCalc216.setText(formatter.formatRoundValue(sr.getDaysForCalcAmlazaRcs()));
                holderRecycler.sellMivza216.setText(formatter.formatRoundValue(sr.getSellMivza()));
            } else {
                holderRecycler.calc216Row.setVisibility(View.GONE);
            }
            // The null checks run first so the unboxing in the comparisons cannot throw. The line
            // needs a non-zero getZefiMchrMivza and the 216 flag equal to 1.
            if (sr.getZefiMchrMivza() != null && sr.getSw216CalcAmlaza() != null && sr.getZefiMchrMivza() != 0 && sr.getSw216CalcAmlaza() == 1) {
                holderRecycler.mekdemGidolRow.setVisibility(View.VISIBLE);
                holderRecycler.mekdemGidolMechira.setText(formatter.formatRoundValue(sr.getMekdemGidolMechira()));
            } else {
                holderRecycler.mekdemGidolRow.setVisibility(View.GONE);
            }
            // The test is on getZefiMchrMivza, while the value shown comes from
            // getZefiMchrMivzaMechashzv.
            if (sr.getZefiMchrMivza() != null && sr.getZefiMchrMivza() != 0) {
                holderRecycler.zefiMchrMivzaRow.setVisibility(View.VISIBLE);
                holderRecycler.zefiMchrMivza.setText(formatter.formatRoundValue(sr.getZefiMchrMivzaMechashzv()));
            } else {
                holderRecycler.zefiMchrMivzaRow.setVisibility(View.GONE);
            }
            if (sr.getZefiMchr() != 0) {
                holderRecycler.zefiMchrRow.setVisibility(View.VISIBLE);
                holderRecycler.zefiMchr.setText(formatter.formatRoundValue(sr.getZefiMchr()));
            } else {
                holderRecycler.zefiMchrRow.setVisibility(View.GONE);
            }
            if (sr.getZ() != 0) {
                holderRecycler.zRow.setVisibility(View.VISIBLE);
                holderRecycler.zValue.setText(formatter.formatRoundValue(sr.getZ()));
            } else {
                holderRecycler.zRow.setVisibility(View.GONE);
            }
            if (sr.getItratMivza() != 0) {
                holderRecycler.itratMivzaRow.setVisibility(View.VISIBLE);
                holderRecycler.itratMivza.setText(formatter.formatRoundValue(sr.getItratMivza()));
            } else {
                holderRecycler.itratMivzaRow.setVisibility(View.GONE);
            }
            // Three cases. With the 216 flag at 0, both lines are shown and each is hidden again
            // if its own value is zero. Otherwise, a zero getAczGibuyMivzaMhr hides both.
            // Otherwise, the offer line shows getAczGibuyMivzaMhr and the q1234 line is hidden.
            if (sr.getSw216CalcAmlaza() == 0) {
                holderRecycler.aczMivzaRow.setVisibility(View.VISIBLE);
                holderRecycler.q1234Row.setVisibility(View.VISIBLE);
                if (sr.getAczMekademMivzaBuy() != 0) {
                    holderRecycler.aczMivza.setText(formatter.formatRoundValue(sr.getAczMekademMivzaBuy()));
                } else {
                    holderRecycler.aczMivzaRow.setVisibility(View.GONE);
                }
                if (sr.getQ1234() != 0) {
                    holderRecycler.q1234.setText(formatter.formatRoundValue(sr.getQ1234()));
                } else {
                    holderRecycler.q1234Row.setVisibility(View.GONE);
                }

            } else if (sr.getAczGibuyMivzaMhr() == 0) {
                holderRecycler.q1234Row.setVisibility(View.GONE);
                holderRecycler.aczMivzaRow.setVisibility(View.GONE);
            } else {
                if (sr.getAczGibuyMivzaMhr() != 0) {
                    holderRecycler.aczMivza.setText(formatter.formatRoundValue(sr.getAczGibuyMivzaMhr()));
                } else {
                    holderRecycler.aczMivzaRow.setVisibility(View.GONE);
                }
                holderRecycler.q1234Row.setVisibility(View.GONE);
            }

            // The location line is shown for a non-blank line value, joining line, column and
            // floor.
            if (sr.getLine() != null && sr.getLine().trim().length() > 0) {
                holderRecycler.locationRow.setVisibility(View.VISIBLE);
                holderRecycler.location.setText("" + sr.getLine() + "" + sr.getColumn() + "" + sr.getFloor());
            }

            // Shows the earlier promotion's sales together with its from and to dates, both parsed
            // from the row.
            if (sr.getMivzaSell() != 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");

                try {
                    convertedDate = simpleDateFormat.parse(sr.getFromDateMivzaKodem());
                    convertedDate2 = simpleDateFormat.parse(sr.getToDateMivzaKodem());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holderRecycler.mivzaSellRow.setVisibility(View.VISIBLE);
                holderRecycler.mivzaSell.setText(formatter.formatRoundValue(sr.getMivzaSell()) + ""
                        + new SimpleDateFormat("").format(convertedDate.getTime()) + "" + new SimpleDateFormat("").format(convertedDate2.getTime()) + "");
            } else {
                holderRecycler.mivzaSellRow.setVisibility(View.GONE);
            }
            // Needs a non-zero promotion sale as well as a non-zero daily figure.
            if (sr.getMivzaSell() != 0 && sr.getSellYomiMivzaKodem() != 0) {
                holderRecycler.sellYomiMivzaKodemRow.setVisibility(View.VISIBLE);
                holderRecycler.sellYomiMivzaKodem.setText(formatter.formatRoundValue(sr.getSellYomiMivzaKodem()));
            } else {
                holderRecycler.sellYomiMivzaKodemRow.setVisibility(View.GONE);
            }
            // This check has the final say on the q1234 line for every row: shown for a non-zero
            // value, hidden for zero, whatever the 216 branch above did.
            if (sr.getQ1234() != 0) {
                holderRecycler.q1234Row.setVisibility(View.VISIBLE);
                holderRecycler.q1234.setText(formatter.formatRoundValue(sr.getQ1234()));
            } else {
                holderRecycler.q1234Row.setVisibility(View.GONE);
            }
            if (sr.getAczMadafMin() != 0) {
                holderRecycler.aczMadafMinRow.setVisibility(View.VISIBLE);
                holderRecycler.aczMadafMin.setText(formatter.formatRoundValue(sr.getAczMadafMin()));
            } else {
                holderRecycler.aczMadafMinRow.setVisibility(View.GONE);
            }
            if (ComaxApplication.getInstance().getSwBlockToBuyPrices() != "" || ComaxApplication.getInstance().getSwBlockToBuyPrices() != "") {
                if (sr.getMhrKnia_Now() != 0) {
                    holderRecycler.mhrKniaNowRow.setVisibility(View.VISIBLE);
                    holderRecycler.mhrKniaNow.setText(formatter.formatValue(sr.getMhrKnia_Now()));
                } else {
                    holderRecycler.mhrKniaNowRow.setVisibility(View.GONE);
                }
                if (sr.getMhrKnia_Next() != 0) {
                    holderRecycler.mhrKniaNextRow.setVisibility(View.VISIBLE);
                    holderRecycler.mhrKniaNext.setText(formatter.formatValue(sr.getMhrKnia_Next()));
                } else {
                    holderRecycler.mhrKniaNextRow.setVisibility(View.GONE);
                }
            } else {
                holderRecycler.mhrKniaNowRow.setVisibility(View.GONE);
                holderRecycler.mhrKniaNextRow.setVisibility(View.GONE);
            }
            // The date pair is shown only when both dates are present; if either is missing, both
            // are hidden.
            if (sr.getCmtViewTmp() != 0) {
                holderRecycler.cmtViewTmpRow.setVisibility(View.VISIBLE);
                holderRecycler.cmtViewTmp.setText(formatter.formatRoundValue(sr.getCmtViewTmp()));
                if (sr.getMikumFromDate() != null && sr.getMikumToDate() != null) {
                    holderRecycler.mikumFromDate.setVisibility(View.VISIBLE);
                    holderRecycler.mikumFromDate.setText(sr.getMikumFromDate());
                    holderRecycler.mikumToDate.setVisibility(View.VISIBLE);
                    holderRecycler.mikumToDate.setText(sr.getMikumToDate());
                } else {
                    holderRecycler.mikumFromDate.setVisibility(View.GONE);
                    holderRecycler.mikumToDate.setVisibility(View.GONE);
                }
            } else {
                holderRecycler.cmtViewTmpRow.setVisibility(View.GONE);
            }
            // Hidden when zero or equal to getCmtViewTmp. With a count of 5, an offset of 5 hides
            // the line and an offset of 3 shows 3.
            if (sr.getCmtViewTmp() == sr.getKizuzBama() || sr.getKizuzBama() == 0) {
                holderRecycler.kizuzBamaRow.setVisibility(View.GONE);
            } else {
                holderRecycler.kizuzBamaRow.setVisibility(View.VISIBLE);
                holderRecycler.kizuzBama.setText(formatter.formatRoundValue(sr.getKizuzBama()));
            }
            if (flagProc) {

                /**
                 * Set the quantity of first load only
                 */
                if (sr.getOrderTo() == null) {
                    // Only a non-zero getSupak is used. The field is filled while the quantity
                    // watcher is detached, so getOrderTo stays null and the row is prefilled again
                    // on its next bind.
                    if (sr.getSupak() != null && sr.getSupak() != 0) {
                        holderRecycler.orderQuantity.setText(String.format("", sr.getSupak()));
                        Boolean flg = true;
                        currentQtyPrt = new QtyPrt();
                        currentQtyPrt.setQty(sr.getSupak());
                        currentQtyPrt.setSpkC(sr.getSpk());
                        currentQtyPrt.setCode(sr.getC().toString());
                        currentQtyPrt.setItemName(sr.getNm());
                        currentQtyPrt.setMeasure(sr.getMeasure());
                        // Merges by code: an entry with the same code gets the new quantity,
                        // otherwise a new entry is added. If sumPrt holds code 10 with 2 and the
                        // row has code 10 with supak 4, the entry becomes 4 and nothing is added.
                        found = false;
                        for (QtyPrt b :
                                sumPrt) {
                            if (b.getCode().toString().equals(currentQtyPrt.getCode().toString())
                                    ) {
                                b.setQty(currentQtyPrt.getQty());
                                found = true;
                            }
                        }
                        if (!found)
                            sumPrt.add(currentQtyPrt);
                    }
                }
            } else {
                // Entries whose code matches the row's getKod as text fill the field. Each is
                // added to sumPrt unless contains finds it already there. Every matching entry is
                // written in turn, so the last match is what the field shows.
                if (savePrt != null) {
                    for (QtyPrt b :
                            savePrt) {
                        if (b.getCode().toString().equals(sr.getKod().toString())) {
                            holderRecycler.orderQuantity.setText(formatter.formatValue(b.getQty()));
                            if (!sumPrt.contains(b))
                                sumPrt.add(b);
                        }
                    }
                }
            }
            // Runs after both prefill branches, so it takes precedence over them: a positive
            // getMumlaz is shown rounded, otherwise the field is emptied. Like the prefill, it
            // does not change getOrderTo.
            if (byProcurement) {
                holderRecycler.orderQuantity.setText(sr.getMumlaz() > 0 ? formatter.formatRoundValue(sr.getMumlaz()) : "");
            }

            // Name colour, in priority order. With a positive getDifDate: an end flag of 1 gives
            // the end colour; otherwise getItratMivza above getDifDate gives the start colour,
            // else the approaching-end colour. Without it: onot 1, then new 1, then the default.
            // With getDifDate 3, end flag 0 and getItratMivza 5, the start colour is used.
            if (sr.getDifDate() > 0) {
                if (sr.getSwEndMivza() == 1)
                    holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.endSaleColor));
                else {
                    if (sr.getItratMivza() > sr.getDifDate())
                        holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.startSaleColor));
                    else
                        holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.endApproachSaleColor));
                }
            } else {
                if (sr.getOnot() == 1) {
                    holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.inMofaetColor));
                } else if (sr.getSwNew() == 1) {
                    holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.isNewColor));
                } else {
                    holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.itemDefaultColor));
                }
            }
            // Makes the same choice as for the name, written as one nested expression for the code
            // field.
            holderRecycler.productCode.setTextColor(context.getResources().getColor(sr.getDifDate() > 0 ? sr.getSwEndMivza() == 1 ? R.color.endSaleColor : sr.getItratMivza() > sr.getDifDate() ? R.color.startSaleColor : R.color.endApproachSaleColor : sr.getOnot() == 1 ? R.color.inMofaetColor : sr.getSwNew() == 1 ? R.color.isNewColor : R.color.itemDefaultColor));
            // A price-update flag of 1 overrides both colours chosen above.
            if (sr.getSwMhrUp() == 1) {
                holderRecycler.productName.setTextColor(context.getResources().getColor(R.color.waitForUpdateColor));
                holderRecycler.productCode.setTextColor(context.getResources().getColor(R.color.waitForUpdateColor));
            }
            // A new watcher is made per bind, closing over this bind's sr, so typing updates the
            // row now shown. "12.5" sets getOrderTo to 12.5 and an empty field sets it to null;
            // getSelectedOrderTo and generateDAO read this value.
            holderRecycler.quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // onTextChanged runs on each edit, so getOrderTo follows the text keystroke by
                    // keystroke.
                    if (s.toString().length() > 0)
                        try {
                            sr.setOrderTo(Double.valueOf(s.toString()));
                        } catch (NumberFormatException e) {
                            // A partial number such as "." or "-" counts as no quantity yet.
                            sr.setOrderTo(null);
                        }
                    else
                        sr.setOrderTo(null);

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holderRecycler.orderQuantity.addTextChangedListener(holderRecycler.quantityWatcher);
            holderRecycler.mlayMadaf.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            holderRecycler.orderQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Returning false lets every key reach the EditText's own handling.
            holderRecycler.orderQuantity.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {


                    }
                    return false;
                }
            });
            // Each bind clears this position's check flag.
            itemChecked[position] = false;
            holderRecycler.itemView.setOnClickListener(OpenDetails);

            // Rows with an image get the picture icon; others get the no-picture sign.
            if (sr.getImage() != null && sr.getImage() != "") {
                holderRecycler.productImage.setImageResource(R.drawable.pict_ico);
                holderRecycler.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                holderRecycler.productImage.setImageResource(R.drawable.pictures_no_sign);
            }
            // Stores this row's group code as the application-wide sort value, which the group-row
            // test compares against when the next row is bound.
            if (sr.getKodRikuz() != null)
                ComaxApplication.getInstance().setSort(sr.getKodRikuz());
        }
        // Attached on every bind, outside the null check on sr.
        holderRecycler.orderQuantity.setOnEditorActionListener(check);
    }

    /**
     * Looks up each row widget once per holder, so binding only has to set values.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView productCode, productName, mivzaType, balance, weekSell, monthSell, mumlazRowText, mumlazText, onAzmamaRowText, mekdemGidolMechira, daysForCalc, sellYomiMivzaKodem;
        EditText orderQuantity;
        TextView onAzmamaText;
        ImageView productImage;
        TextView spkName, spkAsmachta, spkDeadline, spkDetails;
        TextView amlazaDates, sellMivza, sellYomi, zefiMchr, zValue, zefiMchrMivza, itratMivza, aczMivza, mhrKniaNext, mhrKniaNow, daysForCalc216, sellMivza216, aczMadafMin, kizuzBama, cmtViewTmp, q1234;

        LinearLayout q1234Row, rikuzRow, spkRow, locationRow;
        LinearLayout sellYomiRow, zefiMchrRow, zRow, itratMivzaRow, aczMivzaRow, mhrKniaNextRow, mhrKniaNowRow, aczMadafMinRow;
        LinearLayout calc216Row, mekdemGidolRow, sellYomiMivzaKodemRow, kizuzBamaRow, cmtViewTmpRow, mivzaSellRow;
        LinearLayout onAzmamaRow, mumlazRow, daysForCalcRow, zefiMchrMivzaRow;
        TextView mikumFromDate, mikumToDate, rikuzTitle, rikuzCode, rikuzName, mivzaSell, location;
        EditText mlayMadaf;
        /**
         * Holds the watcher currently on orderQuantity; it is set by each bind and removed by the
         * next bind before orderQuantity is filled.
         */
        TextWatcher quantityWatcher;

        /**
         * Each field is bound to the view id beside it. Binding refers only to the fields, so
         * these pairs decide which widget shows which value.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            productCode = itemView.findViewById(R.id.fullDetails_details);
            productName = itemView.findViewById(R.id.fullDetails_product_name);
            rikuzTitle = itemView.findViewById(R.id.fullDetails_rikuz_label);
            rikuzCode = itemView.findViewById(R.id.fullDetails_rikuz);
            rikuzName = itemView.findViewById(R.id.fullDetails_name_rikuz);
            mivzaType = itemView.findViewById(R.id.fullDetails_mivza_name);
            calc216Row = itemView.findViewById(R.id.ll9);
            daysForCalcRow = itemView.findViewById(R.id.ll13);
            zefiMchrMivzaRow = itemView.findViewById(R.id.ll18);
            q1234Row = itemView.findViewById(R.id.ll8);
            orderQuantity = itemView.findViewById(R.id.product_quantity2);
            mlayMadaf = itemView.findViewById(R.id.product_quantity5);
            rikuzRow = itemView.findViewById(R.id.ll11);
            spkRow = itemView.findViewById(R.id.ll14);
            locationRow = itemView.findViewById(R.id.ll15);
            cmtViewTmpRow = itemView.findViewById(R.id.ll16);
            mekdemGidolRow = itemView.findViewById(R.id.ll19);
            mivzaSellRow = itemView.findViewById(R.id.ll20);
            sellYomiMivzaKodemRow = itemView.findViewById(R.id.ll21);
            mumlazRow = itemView.findViewById(R.id.ll22);
            kizuzBamaRow = itemView.findViewById(R.id.ll23);
            onAzmamaRow = itemView.findViewById(R.id.ll24);
            aczMadafMinRow = itemView.findViewById(R.id.ll17);
            mhrKniaNowRow = itemView.findViewById(R.id.ll31);
            mhrKniaNextRow = itemView.findViewById(R.id.ll30);
            aczMivzaRow = itemView.findViewById(R.id.ll29);
            itratMivzaRow = itemView.findViewById(R.id.ll28);
            zRow = itemView.findViewById(R.id.ll27);
            zefiMchrRow = itemView.findViewById(R.id.ll26);
            sellYomiRow = itemView.findViewById(R.id.ll25);
            balance = itemView.findViewById(R.id.fullDetails_balace);
            weekSell = itemView.findViewById(R.id.fullDetails_week_average);
            monthSell = itemView.findViewById(R.id.fullDetails_month_average);
            mumlazText = itemView.findViewById(R.id.fullDetails_profile);
            onAzmamaRowText = itemView.findViewById(R.id.fullDetails_conunter_befor);
            mumlazRowText = itemView.findViewById(R.id.fullDetails_conunter);
            onAzmamaText = itemView.findViewById(R.id.fullDetails_conunter_befor5);
            mekdemGidolMechira = itemView.findViewById(R.id.fullDetails_mekdem_gidol);
            daysForCalc = itemView.findViewById(R.id.fullDetails_mechira);
            sellYomiMivzaKodem = itemView.findViewById(R.id.fullDetails_mechira_yomi);
            mivzaSell = itemView.findViewById(R.id.fullDetails_year_mivza);
            amlazaDates = itemView.findViewById(R.id.fullDetails_mechira2);
            sellMivza = itemView.findViewById(R.id.fullDetails_mechira_yomi2);
            sellYomi = itemView.findViewById(R.id.fullDetails_z);
            zefiMchr = itemView.findViewById(R.id.fullDetails_zefi_mchr_mivza2);
            zValue = itemView.findViewById(R.id.fullDetails_mekadem_mbixa);
            zefiMchrMivza = itemView.findViewById(R.id.fullDetails_itrat_mivza);
            itratMivza = itemView.findViewById(R.id.fullDetails_tzfi_amn);
            aczMivza = itemView.findViewById(R.id.fullDetails_aczia_mdafet);
            mhrKniaNext = itemView.findViewById(R.id.fullDetails_mhr_knia);
            mhrKniaNow = itemView.findViewById(R.id.fullDetails_listPrice);
            daysForCalc216 = itemView.findViewById(R.id.fullDetails_minimum_balance);
            sellMivza216 = itemView.findViewById(R.id.fullDetails_kizovn_orders);
            aczMadafMin = itemView.findViewById(R.id.fullDetails_minimum_proceri);
            kizuzBama = itemView.findViewById(R.id.fullDetails_kizovn_balace);
            cmtViewTmp = itemView.findViewById(R.id.fullDetails_inventory_counter);
            q1234 = itemView.findViewById(R.id.fullDetails_inventory_balance);
            mikumFromDate = itemView.findViewById(R.id.fullDetails_last_inventory_count);
            mikumToDate = itemView.findViewById(R.id.fullDetails_last_inventory_count2);
            spkName = itemView.findViewById(R.id.fullDetails_name_spk);
            spkAsmachta = itemView.findViewById(R.id.fullDetails_name_spk_asmachta);
            spkDeadline = itemView.findViewById(R.id.fullDetails_deadline_spk);
            spkDetails = itemView.findViewById(R.id.fullDetails_spk);
            location = itemView.findViewById(R.id.fullDetails_product_location);
            productImage = itemView.findViewById(R.id.image_product);
        }
    }

}
