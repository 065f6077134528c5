/*
 * Shows a form for adding or updating one service task: customer, care-by person and catalog item
 * come from picker dialogs, status, attribute and type come from spinners, and the user types a
 * description and notes and draws a signature. newInstance stores the mode, optional service and
 * title as arguments; createContentView binds the views, and onActivityCreated fills the spinners
 * from the shared UniRequest lists or starts a load task whose result arrives later through
 * update(). In UPDATE mode setService prefills the form, and each list's selection is applied
 * either at once or, if the list was still loading, when update() receives it. On submit the form
 * is checked by verify(), the signature bitmap is captured into the static sign field, and a
 * parameter map is handed to ServiceUpdateTask. Every spinner has a placeholder at position 0, so
 * spinner position p always maps to list index p - 1.
 */
package com.talrilix.fragments.dialog_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.adapters.ServiceListAdapter;
import com.talrilix.dialogs.CareBySelectDialog;
import com.talrilix.dialogs.CustomerSelectInServiceDialog;
import com.talrilix.dialogs.ItemSelectDialog;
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
import com.talrilix.utils.BitmapUtils;
import com.talrilix.utils.UniRequest;
import com.talrilix.views.PaintView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceTaskDetailsFragmentDialog extends BaseDialogFragment implements View.OnClickListener, Updateable {
    /**
     * Shows the selected customer's name; verify() tests this label's text for emptiness rather
     * than the selectedCustomer field.
     */
    TextView customer = null;
    private TextView careBy = null;
    private Button close;
    private Button done;

    /**
     * Label mirroring the attribute spinner's choice; a click on it opens the spinner, and
     * verify() marks it when nothing is chosen.
     */
    TextView attributeText = null;
    TextView statusText = null;
    TextView typeText = null;
    private TextView date = null;
    private TextView time = null;
    private TextView price = null;
    private TextView item = null;
    private EditText description = null;
    private EditText makingNote = null;

    private String title;
    private Context context;

    /**
     * The three spinners hold the placeholder plus the names from the matching UniRequest list, in
     * that list's order.
     */
    private Spinner attribute = null;
    private Spinner status = null;
    private Spinner type = null;

    private Button submit = null;
    private Button add = null;

    private LinearLayout oldTitle;
    private LinearLayout paintHolder = null;
    private Button clear = null;
    private PaintView signature = null;
    private ImageView preview = null;

    /**
     * Shared by every instance: passed into the first PaintView that createContentView builds,
     * replaced at submit with a copy of the drawn signature, and read by resizeSign().
     */
    public static Bitmap sign;

    /**
     * Set from UniRequest.customer, the customer picker, the add-customer dialog or setService;
     * the item picker is only opened while it is non-null.
     */
    Customer selectedCustomer = null;
    private Customer selectedCareBy = null;
    private CatalogItem selectedItem = null;
    private ServiceListAdapter adapter = null;
    private Service service = null;

    /**
     * Told when the dialog is cancelled, or when it is dismissed after isSubmitted has been set.
     */
    private ServiceTaskDetailsFragmentDialogListener mListener;

    /**
     * Sent as "ADD" or "UPDATE" in the request, and in UPDATE mode the service code is also passed
     * to the task's execute call.
     */
    public static final short ADD = 1;
    public static final short UPDATE = 2;

    private MainContentFragment fragment = null;

    /**
     * Stays ADD until onActivityCreated reads the "mode" argument.
     */
    private short mode = ADD;
    /**
     * Status code the service had when loaded in UPDATE mode; it is sent as OldStatusC only when
     * non-null.
     */
    private Long oldStatus = null;
    /**
     * Changed only through setSubmitted(); onDismiss checks it before notifying the listener.
     */
    private boolean isSubmitted = false;

    /**
     * Builds a new, empty PaintView in place of the old one rather than erasing strokes. The new
     * view must be stored in signature because submit reads the drawing cache from that field.
     */
    private void clearPaint() {
        ServiceTaskDetailsFragmentDialog.this.paintHolder.removeAllViews();
        ServiceTaskDetailsFragmentDialog.this.signature = new PaintView(ServiceTaskDetailsFragmentDialog.this.getContext(), null, null);
        ServiceTaskDetailsFragmentDialog.this.signature.setBackgroundColor(Color.WHITE);
        ServiceTaskDetailsFragmentDialog.this.paintHolder.addView(ServiceTaskDetailsFragmentDialog.this.signature);
    }

    /**
     * A null service is left out of the bundle, so onActivityCreated then reads null and skips the
     * date and time labels.
     */
    public static ServiceTaskDetailsFragmentDialog newInstance(short mode,
                                                               Service obj,
                                                               String title) {
        ServiceTaskDetailsFragmentDialog concreteFragment = new ServiceTaskDetailsFragmentDialog();

        Bundle bundle = new Bundle();
        bundle.putShort("mode", mode);

        if (obj != null)
            bundle.putSerializable("service", obj);

        bundle.putString("title", title);

        concreteFragment.setArguments(bundle);
        return concreteFragment;
    }

    /**
     * Precondition: sign is non-null, which submit ensures just before calling. The bitmap is
     * compressed to JPEG at quality 50, Base64 encoded with DEFAULT flags (which break the output
     * into lines), and the string is then passed to BitmapUtils.resizeBase64Image.
     */
    private String resizeSign() {
        ByteArrayOutputStream baos;
        String base64Result;

        baos = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        base64Result = BitmapUtils.resizeBase64Image(android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT));
        return base64Result;
    }

    @Override
    protected final View createContentView(LayoutInflater inflater,
                                           ViewGroup container) {
        // The layout's own title bar is hidden; cancel and done buttons come from the base class
        // instead.
        View view = inflater.inflate(R.layout.fragment_dialog_service_task_details, container, false);

        this.oldTitle = (LinearLayout) view.findViewById(R.id.title_bar);
        this.oldTitle.setVisibility(View.GONE);

        this.close = getCancel_btn();
        this.done = getDone_btn();

        this.context = getContext();
        this.title = this.getArguments().getString("title");

        this.customer = (TextView) view.findViewById(R.id.customerAddTaskDial);
        this.careBy = (TextView) view.findViewById(R.id.careByNameAddTaskDial);
        this.attributeText = (TextView) view.findViewById(R.id.attributeTextAddTaskDialog);
        this.statusText = (TextView) view.findViewById(R.id.statusTextAddTaskDial);
        this.typeText = (TextView) view.findViewById(R.id.typeTextAddTaskDialog);
        this.item = (TextView) view.findViewById(R.id.itemAddTaskDialog);
        this.price = (TextView) view.findViewById(R.id.priceAddTaskDial);
        this.description = (EditText) view.findViewById(R.id.descAddTaskDial);
        this.makingNote = (EditText) view.findViewById(R.id.notesAddTaskDial);

        this.status = (Spinner) view.findViewById(R.id.statusAddTaskDial);
        this.attribute = (Spinner) view.findViewById(R.id.attributeAddTaskDialog);
        this.type = (Spinner) view.findViewById(R.id.typeAddTaskDialog);

        this.submit = (Button) view.findViewById(R.id.submitAddTaskDial);
        this.add = (Button) view.findViewById(R.id.addCutomerAddTaskDial);
        this.date = (TextView) view.findViewById(R.id.dateAddTaskDialog);
        this.time = (TextView) view.findViewById(R.id.timeAddTaskDial);

        this.paintHolder = (LinearLayout) view.findViewById(R.id.paintHolderAddTaskDial);
        this.clear = (Button) view.findViewById(R.id.clearAddTaskDial);
        this.preview = (ImageView) view.findViewById(R.id.preAddTaskDial);

        // The pad is first built around the static sign bitmap, but clearPaint() below replaces it
        // straight away, so the pad shown always starts blank.
        this.signature = new PaintView(this.getContext(), null, ServiceTaskDetailsFragmentDialog.sign);
        this.signature.setBackgroundColor(Color.WHITE);
        this.paintHolder.addView(this.signature);
        this.clearPaint();

        // Prefills the customer from the shared UniRequest.customer, for example a customer chosen
        // on another screen.
        if (UniRequest.customer != null) {
            selectedCustomer = UniRequest.customer;
            this.customer.setText(UniRequest.customer.getName());
        }

        // These labels forward their clicks to the matching spinner in onClick.
        this.attributeText.setOnClickListener(this);
        this.statusText.setOnClickListener(this);
        this.typeText.setOnClickListener(this);

        this.submit.setOnClickListener(this);
        this.customer.setOnClickListener(this);
        this.careBy.setOnClickListener(this);
        this.add.setOnClickListener(this);
        this.item.setOnClickListener(this);
        this.close.setOnClickListener(this);
        this.done.setOnClickListener(this);
        this.clear.setOnClickListener(this);

        return view;
    }

    @Override
    protected final String getDialogTitle() {
        return this.title;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    /**
     * Arguments are read here, not in createContentView, and setService is called last so that
     * prefilling finds the spinners already given adapters when their lists are cached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.service = (Service) this.getArguments().getSerializable("service");
        this.mode = this.getArguments().getShort("mode");

        if (this.service != null) {
            this.date.setText(this.service.getDate());
            this.time.setText(this.service.getTime());
        }

        // Spinners whose list is not cached keep no adapter, so they show nothing and report
        // position -1 until update() installs one.
        this.status.setAdapter(null);
        this.attribute.setAdapter(null);
        this.type.setAdapter(null);

        ArrayAdapter<String> adapter = null;
        if (UniRequest.statuses != null && UniRequest.statuses.size() != 0) {
            // For three cached statuses the array has four entries: the "select" string at index 0
            // and the names at 1 to 3, so position 2 refers to statuses.get(1).
            String[] items = new String[UniRequest.statuses.size() + 1];
            items[0] = getContext().getString(R.string.select);

            for (int j = 0; j < UniRequest.statuses.size(); j++)
                items[j + 1] = UniRequest.statuses.get(j).getName();

            adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, items);
            this.status.setAdapter(adapter);
            this.status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 clears the label; verify() later rejects that position.
                    ServiceTaskDetailsFragmentDialog.this.statusText.setText((position == 0) ? "" : UniRequest.statuses.get(position - 1).getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            (new ServiceStatusLoadTask(this.getContext(), this)).execute();
        }

        if (UniRequest.attributes != null && UniRequest.attributes.size() != 0) {
            String[] items = new String[UniRequest.attributes.size() + 1];
            items[0] = getContext().getString(R.string.select);

            for (int j = 0; j < UniRequest.attributes.size(); j++)
                items[j + 1] = UniRequest.attributes.get(j).getName();

            adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, items);
            this.attribute.setAdapter(adapter);
            this.attribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ServiceTaskDetailsFragmentDialog.this.attributeText.setText((position == 0) ? "" : UniRequest.attributes.get(position - 1).getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            (new ServiceAttributeLoadTask(this.getContext(), this)).execute();
        }

        if (UniRequest.types != null && UniRequest.types.size() != 0) {
            String[] items = new String[UniRequest.types.size() + 1];
            items[0] = getContext().getString(R.string.select);

            for (int j = 0; j < UniRequest.types.size(); j++)
                items[j + 1] = UniRequest.types.get(j).getName();

            adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, items);
            this.type.setAdapter(adapter);
            this.type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ServiceTaskDetailsFragmentDialog.this.typeText.setText((position == 0) ? "" : UniRequest.types.get(position - 1).getName());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            (new ServiceTypeLoadTask(this.getContext(), this)).execute();
        }

        // Passes the service read from the arguments; in ADD mode this only stores it.
        this.setService(this.service);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the done button is registered as a listener but has
        // no case here, so its clicks do nothing in this method.
        switch (v.getId()) {
            case R.id.addCutomerAddTaskDial:
                // Places a fresh Customer in the shared UniRequest.customer before opening the
                // customer dialog; after a submitted dismiss, this dialog reads that shared field
                // back as its selection.
                UniRequest.customer = new Customer();

                final CustomerUpdateDialogFragment fragment = CustomerUpdateDialogFragment.newInstance(getString(R.string.add_customer_title), (short) 2);

                fragment.setListener(new CustomerUpdateDialogFragment.CustomerUpdateDialogFragmentDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (fragment.isSubmited()) {
                            ServiceTaskDetailsFragmentDialog.this.selectedCustomer = UniRequest.customer;
                            ServiceTaskDetailsFragmentDialog.this.customer.setText(ServiceTaskDetailsFragmentDialog.this.selectedCustomer.getName());
                        }
                    }
                });

                // Shown with the activity's platform fragment manager.
                fragment.show(getActivity().getFragmentManager(), "customerUpdateDialogFragment");
                break;
            case R.id.customerAddTaskDial:
                // The picker reports back through onDismiss, which reads its selection.
                CustomerSelectInServiceDialog customerDialogue = new CustomerSelectInServiceDialog(this.getContext());
                customerDialogue.setOnDismissListener(this);
                customerDialogue.show();
                break;
            case R.id.careByNameAddTaskDial:
                CareBySelectDialog careByDialog = new CareBySelectDialog(this.getContext());
                careByDialog.setOnDismissListener(this);
                careByDialog.show();
                break;
            case R.id.clearAddTaskDial:
                this.clearPaint();
                break;
            case R.id.itemAddTaskDialog:
                // The item choice starts a price load that needs the customer's code, so a
                // customer must be picked first.
                if (this.selectedCustomer != null) {
                    ItemSelectDialog itemDialog = new ItemSelectDialog(this.getContext());
                    itemDialog.setOnDismissListener(this);
                    itemDialog.show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.customer_is_not_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.statusTextAddTaskDial:
                // The label acts as a proxy that opens the spinner's list.
                this.status.performClick();
                break;
            case R.id.attributeTextAddTaskDialog:
                this.attribute.performClick();
                break;
            case R.id.typeTextAddTaskDialog:
                this.type.performClick();
                break;
            case R.id.submitAddTaskDial:
                if (this.verify()) {
                    // The view's drawing cache is enabled and read, then copied so that sign keeps
                    // its own bitmap apart from the view's cache.
                    this.signature.setDrawingCacheEnabled(true);
                    sign = this.signature.getDrawingCache();
                    sign = sign.copy(sign.getConfig(), sign.isMutable());

                    HashMap<String, String> param = new HashMap<>();
                    // Uses selectedCareBy and selectedCustomer directly; verify() checked only
                    // that their labels are not empty.
                    param.put("CareByC", ServiceTaskDetailsFragmentDialog.this.selectedCareBy.getCode().toString());
                    param.put("idxC", ServiceTaskDetailsFragmentDialog.this.selectedCustomer.getCode().toString());
                    param.put("IdxNm", ServiceTaskDetailsFragmentDialog.this.selectedCustomer.getName());
                    param.put("Description", ServiceTaskDetailsFragmentDialog.this.description.getText().toString());
                    // verify() has already ensured a position of at least 1, so position - 1 is a
                    // valid index; position 3 sends the code of statuses.get(2).
                    param.put("StatusC", UniRequest.statuses.get(this.status.getSelectedItemPosition() - 1).getC().toString());
                    param.put("Remarks", ServiceTaskDetailsFragmentDialog.this.makingNote.getText().toString());
                    param.put("Mode", (this.mode == ServiceTaskDetailsFragmentDialog.ADD) ? "ADD" : "UPDATE");
                    // Attributes are matched by getCode(), while statuses and types use getC().
                    param.put("AttC", UniRequest.attributes.get(this.attribute.getSelectedItemPosition() - 1).getCode().toString());
                    param.put("TypeC", UniRequest.types.get(this.type.getSelectedItemPosition() - 1).getC().toString());
                    // Only present in UPDATE mode when the loaded service carried a status code.
                    if (this.oldStatus != null)
                        param.put("OldStatusC", this.oldStatus.toString());
                    // The item is optional; without one PrtC is left out.
                    if (selectedItem != null)
                        param.put("PrtC", this.selectedItem.getCode().toString());
                    // resizeSign() runs after sign was replaced above, so it encodes the signature
                    // just drawn.
                    param.put("Sign", resizeSign());

                    ServiceUpdateTask serviceUpdateTask = new ServiceUpdateTask(this.getContext(), this.adapter, null, this, "");
                    serviceUpdateTask.setParameters(param);

                    // ADD runs the task with no arguments; UPDATE passes the service code as a
                    // string, which requires service to be set.
                    if (this.mode == ServiceTaskDetailsFragmentDialog.ADD) {
                        serviceUpdateTask.execute();
                    } else {
                        serviceUpdateTask.execute(this.service.getServiceC().toString());
                    }
                }
                break;
            case R.id.cancel_btn:
                // The listener is told before dismiss(), whether or not anything was submitted.
                if (mListener != null) {
                    mListener.onDismiss();
                }

                dismiss();
                break;
        }
    }

    /**
     * Receives the dismissal of the three picker dialogs, which register this fragment as their
     * listener. A null selection means the picker was closed without a choice, and the previous
     * selection is kept. This dialog's own dismissal after a submit tells the listener, which can
     * then reload its list.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof CustomerSelectInServiceDialog) {
            if (((CustomerSelectInServiceDialog) dialog).getSelected() != null) {
                this.selectedCustomer = ((CustomerSelectInServiceDialog) dialog).getSelected();
                this.customer.setText(this.selectedCustomer.getName());
            }
        } else if (dialog instanceof CareBySelectDialog) {
            if (((CareBySelectDialog) dialog).getSelected() != null) {
                this.selectedCareBy = ((CareBySelectDialog) dialog).getSelected();
                this.careBy.setText(this.selectedCareBy.getName());
            }
        } else if (dialog instanceof ItemSelectDialog) {
            if (((ItemSelectDialog) dialog).getSelected() != null) {
                this.selectedItem = ((ItemSelectDialog) dialog).getSelected();
                this.item.setText(this.selectedItem.getName());

                (new ItemPriceLoadTask(this.getContext(), this)).execute(this.selectedCustomer.getCode(), this.selectedItem.getCode().toString());
            }
        } else if (this.isSubmitted && mListener != null) {
            mListener.onDismiss();
        }
        // Only this fragment's own dialog reaches the base class's dismiss handling; a picker
        // closing does not.
        if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Gives the window a fixed size of 1000 by 700 pixels, because WindowManager.LayoutParams
        // width and height are in pixels; it runs on every start, after the dialog exists.
        WindowManager.LayoutParams params = this.getDialog().getWindow().getAttributes();

        params.width = 1000;
        params.height = 700;

        this.getDialog().getWindow().setAttributes(params);
    }

    public void setListener(ServiceTaskDetailsFragmentDialogListener listener) {
        this.mListener = listener;
    }

    /**
     * Public, and also called from onActivityCreated. In UPDATE mode it needs a non-null service,
     * since it reads the status, remark and description before anything else.
     */
    public void setService(Service service) {
        this.service = service;

        if (this.mode == ServiceTaskDetailsFragmentDialog.UPDATE) {
            this.oldStatus = this.service.getStatusC();
            this.makingNote.setText(this.service.getRemark());
            this.description.setText(this.service.getDescription());

            Log.w("atf", this.service.getAttributeName());
            Log.w("atf", this.service.getStatusName());
            Log.w("atf", this.service.getTypeName());

            // Each select method does nothing while its list is not cached; update() calls it
            // again once the list loads.
            this.selectStatus();
            this.selectAttribute();
            this.selectType();

            // Customer and care-by are rebuilt from the service's codes and names. Any exception
            // here is caught and ignored, so those selections and labels then keep their previous
            // values.
            try {
                this.selectedCustomer = new Customer(this.service.getIdxC().toString(), this.service.getIdxcName());
                this.selectedCareBy = new Customer(this.service.getCareByC().toString(), this.service.getCareByName());

                this.careBy.setText(this.selectedCareBy.getName());
                this.customer.setText(this.selectedCustomer.getName());

                this.item.setText(this.service.getTypeName());
            } catch (Exception e) {

            }
        }
    }

    /** Selects the service's status, once the statuses are cached. */
    private void selectStatus() {
        if (UniRequest.statuses != null && UniRequest.statuses.size() != 0) {
            for (int i = 0; i < UniRequest.statuses.size(); i++) {
                if (UniRequest.statuses.get(i).getC() == this.service.getStatusC()) {
                    Log.w("atf", "and here " + UniRequest.statuses.get(i).getName());
                    // Adds 1 for the placeholder, so the list entry at index 0 becomes spinner
                    // position 1.
                    this.status.setSelection(i + 1);
                    this.statusText.setText(UniRequest.statuses.get(i).getName());
                    break;
                }
            }
        }
    }

    /** Selects the service's attribute, once the attributes are cached. */
    private void selectAttribute() {
        if (UniRequest.attributes != null && UniRequest.attributes.size() != 0) {
            Log.w("atf", "im here");

            for (int i = 0; i < UniRequest.attributes.size(); i++) {
                if (UniRequest.attributes.get(i).getCode() == this.service.getAttC()) {
                    Log.w("atf", "and here");
                    // The label is set directly as well, because the spinner's listener may not
                    // fire until later.
                    this.attribute.setSelection(i + 1);
                    this.attributeText.setText(UniRequest.attributes.get(i).getName());
                    break;
                }
            }
        }
    }

    /** Selects the service's type, once the types are cached. */
    private void selectType() {
        if (UniRequest.types != null && UniRequest.types.size() != 0) {
            Log.w("atf", "im here");

            for (int i = 0; i < UniRequest.types.size(); i++) {
                if (UniRequest.types.get(i).getC() == this.service.getTypeC()) {
                    Log.w("atf", "and here");
                    // Same index shift as for status: types.get(i) sits at spinner position i + 1.
                    this.type.setSelection(i + 1);
                    this.typeText.setText(UniRequest.types.get(i).getName());
                    break;
                }
            }
        }
    }

    /**
     * onDismiss reads this flag to decide whether the listener hears about a dismissal that did
     * not come from cancel.
     */
    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    /**
     * Callback for the load tasks. A non-empty ArrayList is routed by the class of its first
     * element and cached in UniRequest, so later dialogs skip the load; a Double is a price. Empty
     * lists and other results are ignored, and exceptions are printed without being rethrown.
     */
    @Override
    public void update(Object result) {
        try {
            if (result instanceof ArrayList && ((ArrayList) result).size() > 0) {
                ArrayAdapter<String> adapter;
                if (((ArrayList) result).get(0) instanceof Status) {
                    UniRequest.statuses = (ArrayList<Status>) result;

                    String[] items = new String[UniRequest.statuses.size() + 1];
                    items[0] = getContext().getString(R.string.select);

                    for (int j = 0; j < UniRequest.statuses.size(); j++)
                        items[j + 1] = UniRequest.statuses.get(j).getName();

                    adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, items);
                    this.status.setAdapter(adapter);
                    this.status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ServiceTaskDetailsFragmentDialog.this.statusText.setText((position == 0) ? "" : UniRequest.statuses.get(position - 1).getName());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    // The service was prefilled before this list arrived, so its selection is
                    // applied now.
                    if (this.mode == ServiceTaskDetailsFragmentDialog.UPDATE && this.service != null)
                        this.selectStatus();
                } else if (((ArrayList) result).get(0) instanceof Type) {
                    UniRequest.types = (ArrayList<Type>) result;

                    String[] items = new String[UniRequest.types.size() + 1];
                    items[0] = getContext().getString(R.string.select);

                    for (int j = 0; j < UniRequest.types.size(); j++)
                        items[j + 1] = UniRequest.types.get(j).getName();

                    adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, items);
                    this.type.setAdapter(adapter);
                    this.type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ServiceTaskDetailsFragmentDialog.this.typeText.setText((position == 0) ? "" : UniRequest.types.get(position - 1).getName());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    if (this.mode == ServiceTaskDetailsFragmentDialog.UPDATE && this.service != null)
                        this.selectType();
                } else if (((ArrayList) result).get(0) instanceof Attribute) {
                    UniRequest.attributes = (ArrayList<Attribute>) result;

                    String[] items = new String[UniRequest.attributes.size() + 1];
                    items[0] = getContext().getString(R.string.select);

                    for (int j = 0; j < UniRequest.attributes.size(); j++)
                        items[j + 1] = UniRequest.attributes.get(j).getName();

                    adapter = new ArrayAdapter<String>(this.getContext(), R.layout.spinner_item, items);
                    this.attribute.setAdapter(adapter);
                    this.attribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ServiceTaskDetailsFragmentDialog.this.attributeText.setText((position == 0) ? "" : UniRequest.attributes.get(position - 1).getName());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    if (this.mode == ServiceTaskDetailsFragmentDialog.UPDATE && this.service != null)
                        this.selectAttribute();
                }
            } else if (result instanceof Double) {
                Double priceValue = (Double) result;

                // Two decimals in the default locale: 12.5 becomes "12.50", and some locales use a
                // comma as the decimal separator.
                this.price.setText(getContext().getString(R.string.price) + ":\t" + String.format("%.2f", priceValue));
                this.price.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every field to the normal background first, so fields fixed since the last attempt
     * lose the required marking. Every check runs without stopping early, so all failing fields
     * are marked at once; the item is reset but never required.
     */
    public boolean verify() {
        boolean result = true;

        this.customer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));
        this.careBy.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));
        this.statusText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));
        this.attributeText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));
        this.typeText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));
        this.description.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));
        this.item.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd));

        // Position -1 occurs when the spinner has no adapter yet (its list is still loading);
        // position 0 is the placeholder.
        if (this.attribute.getSelectedItemPosition() == 0 || this.attribute.getSelectedItemPosition() == -1) {
            this.attributeText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd_required));
            result = false;
        }

        if (this.type.getSelectedItemPosition() == 0 || this.type.getSelectedItemPosition() == -1) {
            this.typeText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd_required));
            result = false;
        }

        if (this.status.getSelectedItemPosition() == 0 || this.status.getSelectedItemPosition() == -1) {
            this.statusText.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd_required));
            result = false;
        }

        if (this.customer.getText().toString().isEmpty()) {
            this.customer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd_required));
            result = false;
        }

        if (this.careBy.getText().toString().isEmpty()) {
            this.careBy.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd_required));
            result = false;
        }

        if (this.description.getText().toString().isEmpty()) {
            this.description.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edittext_bckgrnd_required));
            result = false;
        }

        return result;
    }

    /**
     * Callback for the code that opened the dialog, for example to reload its list after the
     * dialog closes.
     */
    public interface ServiceTaskDetailsFragmentDialogListener {
        void onDismiss();
    }
}
