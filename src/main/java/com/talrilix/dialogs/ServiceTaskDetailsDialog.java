/*
 * Runs a form for adding or editing one service task, then sends it with ServiceUpdateTask once
 * verify() passes. Customer, care-by person and item are picked in child dialogs, and onDismiss
 * reads their choices back. Status, attribute and type come from spinners built from lists cached
 * in UniRequest; when a list is missing, a load task fetches it and passes it to update(). onShow
 * also starts a one-second count timer that keeps the running duration on the service and reports
 * it through sendTimer. The timer and the placeholder service are created only in onShow, so
 * sendTimer, onStop and submit depend on the dialog having been shown first.
 */
package com.talrilix.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.fragments.MainContentFragment;
import com.talrilix.interfaces.Updateable;
import com.talrilix.objects.Attribute;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.Customer;
import com.talrilix.objects.Service;
import com.talrilix.objects.Status;
import com.talrilix.objects.Type;
import com.talrilix.tasks.ItemPriceLoadTask;
import com.talrilix.tasks.ServiceAttributeLoadTask;
import com.talrilix.tasks.ServiceStatusLoadTask;
import com.talrilix.tasks.ServiceTypeLoadTask;
import com.talrilix.tasks.ServiceUpdateTask;
import com.talrilix.tasks.TimerServiceTask;
import com.talrilix.utils.BitmapUtils;
import com.talrilix.utils.UniRequest;
import com.talrilix.views.PaintView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Updateable so the load tasks can return lists and prices to update(), and
 * OnDismissListener so it can read each child dialog's selection when that dialog closes.
 */
@SuppressLint("NewApi")
public class ServiceTaskDetailsDialog extends ComaxDialog implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, Updateable {

    /**
     * Set only by the constructor. It chooses the title, the "Mode" parameter, whether the service
     * code is passed to ServiceUpdateTask, and whether setService fills the form.
     */
    private short mode               = ADD;

    public  static final short ADD    = 1;
    public static final short UPDATE = 2;

    /**
     * Passed on to ServiceUpdateTask and TimerServiceTask. It stays null when the three-argument
     * constructor is used directly.
     */
    private ServiceListAdapter adapter   = null;

    private TextView customer       = null;
    private TextView careBy         = null;
    /**
     * These three labels show the current spinner choice. Tapping one opens its spinner through
     * onClick.
     */
    TextView                                 statusText   = null;
    TextView                                 attributeText = null;
    TextView                                 typeText   = null;
    private TextView                         date       = null;
    private TextView time       = null;
    private TextView price      = null;
    private TextView item       = null;

    private EditText description = null;
    private EditText makingNote = null;

    /**
     * In each spinner, position 0 is the "select" placeholder, so the list entry at index i sits
     * at position i + 1.
     */
    private Spinner  attribute    = null;
    private Spinner  status     = null;
    private Spinner  type       = null;
    private Button   submit     = null;
    private Button   add        = null;
    private LinearLayout paintHolder = null;
    private Button       clear       = null;
    private PaintView    signature   = null;

    private ImageView preview = null;

    /**
     * Filled from UniRequest.customer at construction, from a child dialog, or from the stored
     * service in UPDATE mode.
     */
    private Customer selectedCustomer = null;
    private Customer selectedCareBy   = null;
    private MainContentFragment fragment = null;
    /**
     * Optional. It is sent as PrtC only when an item has been picked.
     */
    private CatalogItem selectedItem     = null;

    /**
     * Null until onShow, which uses a new Service(0L) when none was passed in.
     */
    private Service service = null;
    /**
     * The status code the service had before editing, sent as OldStatusC. It is set only in UPDATE
     * mode.
     */
    private Long oldStatus = null;

    private Timer timerCount;

    /**
     * Elapsed count in timer ticks of one second. onShow starts it from the service's stored
     * duration.
     */
    private Long timeDuration = 0L;

    private LinearLayout dismiss;

    /**
     * Static, so every instance shares it. Submit stores a copy of the drawn signature here, and
     * resizeSign encodes it.
     */
    public static Bitmap sign;


    /**
     * Used for a new task. Setting the adapter after delegating keeps it available for the tasks
     * started later.
     */
    public ServiceTaskDetailsDialog(Context context, short mode,
                                    ServiceListAdapter adapter, MainContentFragment fragment) {

        this(context, mode, fragment);
        this.adapter = adapter;
    }

    /**
     * Used for editing. The service given here is shown by setService when onShow runs.
     */
    public ServiceTaskDetailsDialog(Context context, short mode,
                                    ServiceListAdapter adapter, Service service, MainContentFragment fragment) {

        this(context, mode, adapter, fragment);
        this.service = service;
    }

    /**
     * Inflates the layout, binds the views and routes every tappable view to onClick. Data is not
     * loaded here; that waits for onShow.
     */
    public ServiceTaskDetailsDialog(Context context, short mode, MainContentFragment fragment) {

        super(context, R.layout.service_task_details_dialog);

        setLeftTopMargins(120, 54);
        this.mode = mode;
        this.fragment = fragment;

        setTitle(getContext().getString(
                this.mode == ADD ? R.string.add_service_task
                        : R.string.edit_service_task));

        customer   = (TextView) findViewById(R.id.customer);
        careBy     = (TextView) findViewById(R.id.careby);
        attributeText   = (TextView) findViewById(R.id.srvattribute);
        statusText   = (TextView) findViewById(R.id.status);
        typeText = (TextView) findViewById(R.id.type);
        item       = (TextView) findViewById(R.id.item);
        price      = (TextView) findViewById(R.id.price);

        description = (EditText) findViewById(R.id.description);
        makingNote = (EditText) findViewById(R.id.making_note);

        status   = (Spinner) findViewById(R.id.status_spn);
        attribute     = (Spinner) findViewById(R.id.srvattribute_spn);
        type     = (Spinner) findViewById(R.id.type_spn);
        submit     = (Button)  findViewById(R.id.submit);
        add        = (Button)  findViewById(R.id.add);

        date = (TextView) findViewById(R.id.date);
        time = (TextView) findViewById(R.id.time);

        dismiss = (LinearLayout) findViewById(R.id.dismiss);
        paintHolder = (LinearLayout) findViewById(R.id.paint_holder);
        clear = (Button) findViewById(R.id.clear);
        preview = (ImageView) findViewById(R.id.preview);

        signature = new PaintView(getContext(),null,sign);
        signature.setBackgroundColor(Color.WHITE);
        paintHolder.addView(signature);

        // Swaps in a blank signature pad before the form is first seen.
        clearPaint();

        // A customer already chosen elsewhere in the app is taken over from the shared UniRequest
        // field.
        if(UniRequest.customer != null){
            selectedCustomer = UniRequest.customer;

            customer.setText(UniRequest.customer.getName());
        }
        setOnShowListener(this);

        attributeText.setOnClickListener(this);
        statusText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        submit.setOnClickListener(this);
        customer.setOnClickListener(this);
        careBy.setOnClickListener(this);
        add.setOnClickListener(this);
        item.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        clear.setOnClickListener(this);

        this.setOnShowListener(this);
    }

    /**
     * Replaces the pad with a new blank PaintView instead of erasing strokes. The signature field
     * then points to the new view, which is the one submit reads.
     */
    private void clearPaint(){
        paintHolder.removeAllViews();
        signature = new PaintView(getContext(),null,null);
        signature.setBackgroundColor(Color.WHITE);
        paintHolder.addView(signature);
    }

    /**
     * java.util.Timer runs the task on its own background thread, first after 1 ms and then every
     * 1000 ms. sendTimeToLOG therefore does not run on the UI thread.
     */
    private void executeTimer(){

        timerCount = new Timer();
        timerCount.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                sendTimeToLOG();

            }
        }, 1, 1000);

    }

    /**
     * The count as a plain decimal string, e.g. 125 becomes "125". It is sent both as the timer
     * value and to ServiceUpdateTask.
     */
    private String getTime(){

        return String.valueOf(timeDuration);
    }

    /**
     * Needs sign to be set, which submit does just before calling this. The bitmap is
     * JPEG-compressed at quality 50, Base64-encoded and passed through
     * BitmapUtils.resizeBase64Image, whose output is returned.
     */
    private String resizeSign(){
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        final String base = Base64.encodeToString(baos.toByteArray(),
                Base64.DEFAULT);

        final String resized = BitmapUtils.resizeBase64Image(base);
        return resized;
    }

    /**
     * Each tick adds one to the count, stores it on the service and publishes the service as the
     * application's current one. The periodic report fires whenever the total is a multiple of
     * 300. Because the count resumes from the stored duration, a service stored at 250 reports
     * after 50 ticks, at 300, and then at 600.
     */
    final void sendTimeToLOG(){

        timeDuration = timeDuration + 1;
        service.setFormattedDurationTime(getTime());
        ComaxApplication.getInstance().setCurrentService(service);
        if(timeDuration % 300 == 0){

            sendTimer(1);
        }

        String.valueOf(timeDuration);

    }


    /**
     * The closing report (send type 0, on submit and on dismiss) stops the count timer; the
     * periodic report (1) leaves it counting. The placeholder service created for a new task has
     * code 0, and for it nothing is sent.
     */
    private void sendTimer(int sendType){
        if (sendType == 0)
            timerCount.cancel();

        if(service.getCode() != 0)
            new TimerServiceTask(adapter).execute(String.valueOf(service.getCode()), getTime(), String.valueOf(sendType));
    }

    /**
     * Labels forward taps to their spinners, and picker buttons open child dialogs whose results
     * arrive in onDismiss. super.onClick runs after every case, including the ones handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.srvattribute:
                attribute.performClick();
                break;
            case R.id.status:
                status.performClick();
                break;
            case R.id.type:
                type.performClick();
                break;
            // The customer chosen here is read in onDismiss once the picker closes.
            case R.id.customer:

                CustomerSelectInServiceDialog dialog = new CustomerSelectInServiceDialog(getContext());

                dialog.setOnDismissListener(this);
                dialog.show();

                break;
            case R.id.careby:

                CareBySelectDialog careBySelectDialog = new CareBySelectDialog(getContext());
                careBySelectDialog.setOnDismissListener(this);
                careBySelectDialog.show();
                break;
            case R.id.item:

                // An item needs a customer first, because the price lookup started in onDismiss
                // uses the customer's code.
                if(selectedCustomer != null){

                    ItemSelectDialog itemSelectDialog = new ItemSelectDialog(getContext());
                    itemSelectDialog.setOnDismissListener(this);
                    itemSelectDialog.show();
                }
                else{

                    Toast.makeText(getContext(), getContext().getString(R.string.select_customer), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.add:

                // UniRequest.customer is reset to an empty Customer before the dialog opens.
                // onDismiss copies it into the selection only if the dialog reports it was
                // submitted.
                CustomerUpdateDialog custDialog = new CustomerUpdateDialog(context, R.layout.customer_update_dialog_2, (short) 2, true,null);
                UniRequest.customer = new Customer();
                custDialog.setOnDismissListener(this);
                custDialog.show();

                break;
            case R.id.clear:

                clearPaint();

                break;
            case R.id.submit:

                // Nothing is built or sent unless every required field passes verify().
                if (verify()) {

                    // The pad's drawing cache gives the current strokes as a bitmap. A copy of it
                    // goes into the static sign for resizeSign.
                    signature.setDrawingCacheEnabled(true);

                    Bitmap bit = signature.getDrawingCache();
                    sign = bit.copy(bit.getConfig(), bit.isMutable());

                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("CareByC", selectedCareBy.getCode().toString());
                    parameters.put("idxC", selectedCustomer.getCode().toString());
                    parameters.put("IdxNm", selectedCustomer.getName());
                    parameters.put("Description", description.getText().toString());
                    // The position is reduced by one to skip the placeholder; verify has already
                    // ruled out positions 0 and -1. For example, position 3 reads statuses.get(2).
                    parameters.put("StatusC", UniRequest.statuses
                            .get(status.getSelectedItemPosition() - 1).getC()
                            .toString());
                    parameters.put("Remarks", makingNote.getText().toString());
                    parameters.put("Mode", (mode == ADD) ? "ADD" : "UPDATE");
                    parameters.put("AttC", UniRequest.attributes
                            .get(attribute.getSelectedItemPosition() - 1).getCode()
                            .toString());
                    parameters.put("TypeC", UniRequest.types
                            .get(type.getSelectedItemPosition() - 1).getC()
                            .toString());
                    // Present only when editing, because only setService in UPDATE mode assigns
                    // oldStatus.
                    if (oldStatus != null) {
                        parameters.put("OldStatusC", oldStatus.toString());
                    }

                    if (selectedItem != null) {
                        parameters.put("PrtC", selectedItem.getCode().toString());
                    }

                    parameters.put("Sign", resizeSign());

                    ServiceUpdateTask updateTask = new ServiceUpdateTask(getContext(), adapter,this ,null, getTime());
                    updateTask.setParameters(parameters);
                    // ADD passes no arguments. UPDATE passes the service's ServiceC as the single
                    // argument.
                    updateTask.execute((mode == ADD) ? new String[]{} : new String[]{service.getServiceC().toString()});
                    // Sends the closing report (type 0) with the final count.
                    this.sendTimer(0);
                    timerCount.cancel();

                }
                break;
            case R.id.dismiss:
                // Closing by this button also sends the closing report and clears the
                // application's current service before the dialog goes away.
                sendTimer(0);
                ComaxApplication.getInstance().setCurrentService(null);
                dismiss();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * This dialog is the dismiss listener of every child dialog, and instanceof tells which one
     * closed. A child that closes with no selection leaves the earlier value in place.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(dialog instanceof CustomerSelectInServiceDialog){

            CustomerSelectInServiceDialog customerSelectDialog = (CustomerSelectInServiceDialog) dialog;

            if(customerSelectDialog.getSelected() != null){

                selectedCustomer = customerSelectDialog.getSelected();
                customer.setText(selectedCustomer.getName());
            }

        }

        else if(dialog instanceof CareBySelectDialog){

            CareBySelectDialog careBySelectDialog = (CareBySelectDialog) dialog;

            if(careBySelectDialog.getSelected() != null){

                selectedCareBy = careBySelectDialog.getSelected();
                careBy.setText(selectedCareBy.getName());
            }
        }
        else if(dialog instanceof  ItemSelectDialog){

            ItemSelectDialog itemSelectDialog = (ItemSelectDialog) dialog;

            if(itemSelectDialog.getSelected() != null){
                selectedItem = itemSelectDialog.getSelected();
                item.setText(selectedItem.getName());

                // The price arrives later in update() as a Double.
                ItemPriceLoadTask priceLoadTask = new ItemPriceLoadTask(getContext(), this);

                priceLoadTask.execute(selectedCustomer.getCode(), selectedItem.getCode().toString());
            }
        }

        else if(dialog instanceof CustomerUpdateDialog && ((CustomerUpdateDialog) dialog).isSubmited()){

                selectedCustomer = UniRequest.customer;
                customer.setText(selectedCustomer.getName());

        }
    }

    /**
     * For an edit, shows the stored date and time and resumes the count from the stored duration.
     * The spinners are then rebuilt from the cache, or a load task is started for each missing
     * list. Last, the service is applied and the timer begins.
     */
    @Override
    public void onShow(DialogInterface dialog) {

        if(service != null) {
            date.setText(service.getDate());
            time.setText(service.getTime());

            timeDuration = service.getTimeDuration();
        }

        else{

            service = new Service(0L);
        }
        // Clearing the adapters leaves a spinner empty (position -1) until its list arrives, so
        // verify rejects it in the meantime.
        status.setAdapter(null);
        attribute.setAdapter(null);
        type.setAdapter(null);

        if (UniRequest.statuses == null || UniRequest.statuses.size() == 0) {
            ServiceStatusLoadTask statusLoad = new ServiceStatusLoadTask(
                    getContext(), this);
            statusLoad.execute();
        } else {
            // The placeholder comes first and the names follow. Three statuses give ["select", s0,
            // s1, s2].
            String[] items = new String[UniRequest.statuses.size() + 1];
            items[0] = getContext().getString(R.string.select);

            for (int i = 0; i < UniRequest.statuses.size(); i++) {
                items[i + 1] = UniRequest.statuses.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), R.layout.spinner_item, items);
            status.setAdapter(adapter);

            // Mirrors the choice into the label, and position 0 clears it. update() installs the
            // same listener when the list is loaded.
            status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    statusText.setText(position == 0 ? "" : UniRequest.statuses.get(position - 1)
                            .getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
        }

        // Same pattern as statuses, for the attribute spinner.
        if (UniRequest.attributes == null || UniRequest.attributes.size() == 0) {
            ServiceAttributeLoadTask attributeLoad = new ServiceAttributeLoadTask(
                    getContext(), this);
            attributeLoad.execute();
        } else {
            String[] items = new String[UniRequest.attributes.size() + 1];
            items[0] = getContext().getString(R.string.select);

            for (int i = 0; i < UniRequest.attributes.size(); i++) {
                items[i + 1] = UniRequest.attributes.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), R.layout.spinner_item, items);
            attribute.setAdapter(adapter);

            attribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    attributeText.setText(position == 0 ? "" : UniRequest.attributes
                            .get(position - 1).getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
        }

        // Same pattern again, for the type spinner.
        if (UniRequest.types == null || UniRequest.types.size() == 0) {
            ServiceTypeLoadTask typeLoad = new ServiceTypeLoadTask(
                    getContext(), this);
            typeLoad.execute();
        } else {
            String[] items = new String[UniRequest.types.size() + 1];
            items[0] = getContext().getString(R.string.select);

            for (int i = 0; i < UniRequest.types.size(); i++) {
                items[i + 1] = UniRequest.types.get(i).getName();
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getContext(), R.layout.spinner_item, items);
            type.setAdapter(adapter);

            type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    typeText.setText(position == 0 ? "" : UniRequest.types
                            .get(position - 1).getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
        }

        // Runs after the adapters are set, so cached lists already have positions for setService
        // to select.
        setService(service);
        executeTimer();
    }

    /**
     * However the dialog closes, by the back key or an outside tap too, its count timer stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        timerCount.cancel();
    }

    /**
     * Shows the service's stored values in the form, in UPDATE mode only. A list that is not
     * cached yet is selected when update() receives it.
     */
    public void setService(Service service) { // update information in view
        this.service = service;

        if (mode == UPDATE) {

            // Captured before the user can change the status, so submit can send the previous
            // value.
            oldStatus = service.getStatusC();

            makingNote.setText(service.getRemark());
            description.setText(service.getDescription());

            Log.w("atf", service.getAttributeName());
            Log.w("atf", service.getStatusName());
            Log.w("atf", service.getTypeName());

            selectStatus();
            selectAttribute();
            selectType();

            // If IdxC or CareByC is null, its toString throws. The rest of this block is then
            // skipped and the form keeps what it had.
            try {
                selectedCustomer = new Customer(service.getIdxC().toString(), service.getIdxcName());
                selectedCareBy = new Customer(service.getCareByC().toString(), service.getCareByName());

                careBy.setText(selectedCareBy.getName());
                customer.setText(selectedCustomer.getName());
                item.setText(service.getTypeName());

            } catch (Exception ignored) {
            }

        }
    }

    /** Selects the service's status, once the statuses are cached. */
    private void selectStatus() {
        if (UniRequest.statuses != null && UniRequest.statuses.size() != 0) {
            for (int i = 0; i < UniRequest.statuses.size(); i++) {

                // An entry matches either by == or, when the service's code is non-null, by
                // equals. The first match wins, and i + 1 allows for the placeholder.
                if (UniRequest.statuses.get(i).getC() == service.getStatusC()
                        || (service.getStatusC() != null
                        && service.getStatusC().equals(UniRequest.statuses.get(i).getC()))) {

                    Log.w("atf","and here " + UniRequest.statuses.get(i).getName());
                    status.setSelection(i + 1);
                    statusText.setText(UniRequest.statuses.get(i).getName());

                    break;
                }
            }
        }
    }

    /** Selects the service's attribute, once the attributes are cached. */
    private void selectAttribute() {
        if (UniRequest.attributes != null && UniRequest.attributes.size() != 0) {
            Log.w("atf","im here");
            for (int i = 0; i < UniRequest.attributes.size(); i++) {
                // Same matching rule as selectStatus, applied to attribute codes.
                if (UniRequest.attributes.get(i).getCode() == service.getAttC()
                        || (service.getAttC() != null
                        && service.getAttC().equals(UniRequest.attributes.get(i).getCode()))) {

                    Log.w("atf","and here");
                    attribute.setSelection(i + 1);
                    attributeText.setText(UniRequest.attributes.get(i).getName());

                    break;
                }
            }
        }
    }

    /** Selects the service's type, once the types are cached. */
    private void selectType() {
        if (UniRequest.types != null && UniRequest.types.size() != 0) {
            Log.w("atf","im here");
            for (int i = 0; i < UniRequest.types.size(); i++) {
                // Same matching rule as selectStatus, applied to type codes.
                if (UniRequest.types.get(i).getC() == service.getTypeC()
                        || (service.getTypeC() != null
                        && service.getTypeC().equals(UniRequest.types.get(i).getC()))) {

                    Log.w("atf","and here");
                    type.setSelection(i + 1);
                    typeText.setText(UniRequest.types.get(i).getName());

                    break;
                }
            }
        }
    }

    /**
     * Called by the load tasks. A non-empty list is identified by the class of its first element,
     * cached in UniRequest so later dialogs skip loading, turned into spinner entries, and
     * selected from the service when editing. An empty list matches no branch and changes nothing.
     * Any exception is printed and swallowed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void update(Object object) {

        try {

            if (object instanceof ArrayList<?> && ((ArrayList<?>) object).size() > 0) {

                if (((ArrayList<?>) object).get(0) instanceof Status) {
                    UniRequest.statuses = (ArrayList<Status>) object;
                    String[] items = new String[UniRequest.statuses.size() + 1];
                    items[0] = getContext().getString(R.string.select);

                    for (int i = 0; i < UniRequest.statuses.size(); i++) {
                        items[i + 1] = UniRequest.statuses.get(i).getName();
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getContext(), R.layout.spinner_item, items);
                    status.setAdapter(adapter);

                    status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                                   View arg1, int position, long id) {

                            statusText.setText(position == 0 ? "" : UniRequest.statuses.get(
                                    position - 1).getName());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            // do nothing
                        }
                    });
                    // Selects only while editing and once a service is set.
                    if (mode == UPDATE && service != null)
                        selectStatus();
                } else if (((ArrayList<?>) object).get(0) instanceof Type) {
                    UniRequest.types = (ArrayList<Type>) object;
                    String[] items = new String[UniRequest.types.size() + 1];
                    items[0] = getContext().getString(R.string.select);

                    for (int i = 0; i < UniRequest.types.size(); i++) {
                        items[i + 1] = UniRequest.types.get(i).getName();
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getContext(), R.layout.spinner_item, items);
                    type.setAdapter(adapter);

                    type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                                   View arg1, int position, long id) {

                            typeText.setText(position == 0 ? "" : UniRequest.types.get(
                                    position - 1).getName());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            // do nothing
                        }
                    });
                    if (mode == UPDATE && service != null)
                        selectType();
                } else if (((ArrayList<?>) object).get(0) instanceof Attribute) {
                    UniRequest.attributes = (ArrayList<Attribute>) object;
                    String[] items = new String[UniRequest.attributes.size() + 1];
                    items[0] = getContext().getString(R.string.select);

                    for (int i = 0; i < UniRequest.attributes.size(); i++) {
                        items[i + 1] = UniRequest.attributes.get(i).getName();
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            getContext(), R.layout.spinner_item, items);
                    attribute.setAdapter(adapter);

                    attribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0,
                                                   View arg1, int position, long id) {

                            attributeText.setText(position == 0 ? "" : UniRequest.attributes
                                    .get(position - 1).getName());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                            // do nothing
                        }
                    });
                    if (mode == UPDATE && service != null)
                        selectAttribute();
                }

            } else if (object instanceof Double) {

                // The price lookup's result. A label, a tab and the value to two decimals are
                // shown, so 12.5 displays as "12.50".
                Double doublePrice = (Double) object;

                price.setText(getContext().getString(R.string.price) + ":\t"
                       + String.format("%.2f", doublePrice));

               price.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception exception){

            exception.printStackTrace();
        }
    }

    /**
     * First resets every checked field to the normal background, then marks each failure with the
     * warning box. All checks run, so every bad field is highlighted at once. Returns true only
     * when none failed.
     */
    public boolean verify() {

        boolean mistake = false;

        customer.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.edittext));
        careBy.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.edittext));
        statusText.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.edittext));
        attributeText.setBackgroundDrawable(getContext().getResources()
                .getDrawable(R.drawable.edittext));
        typeText.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.edittext));
        description.setBackgroundDrawable(getContext().getResources()
                .getDrawable(R.drawable.edittext));
        item.setBackgroundDrawable(getContext().getResources()
                .getDrawable(R.drawable.edittext));

        // Position 0 is the placeholder. Position -1 means no selection, as while the list is
        // still loading.
        if (attribute.getSelectedItemPosition() == 0 || attribute.getSelectedItemPosition() == -1) {
            attributeText.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.warning_box));

            mistake = true;
        }

        if (type.getSelectedItemPosition() == 0 || type.getSelectedItemPosition() == -1) {
            typeText.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.warning_box));

            mistake = true;
        }

        if (status.getSelectedItemPosition() == 0 || status.getSelectedItemPosition() == -1) {
            statusText.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.warning_box));

            mistake = true;
        }

        // Customer and care-by are judged by their displayed text, which is set only when a
        // selection is made.
        if (customer.getText().toString().isEmpty()) {
            customer.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.warning_box));

            mistake = true;
        }

        if (careBy.getText().toString().isEmpty()) {
            careBy.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.warning_box));

            mistake = true;
        }

        if (description.getText().toString().isEmpty()) {
            description.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.warning_box));

            mistake = true;
        }

        return !mistake;
    }

}
