package com.talrilix.fragments.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.R;

/**
 * Read-only dialog showing a remark with a single cancel button.
 */
public class ItemRemarkFragmentDialog extends BaseDialogFragment {
    private TextView txtMessage; // Message to the user
    private View seperator;
    private Button cancel;
    private String remark;

    public static ItemRemarkFragmentDialog newInstance(String remark) {
        ItemRemarkFragmentDialog ItemRemarkFragment = new ItemRemarkFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("remark",remark);
        ItemRemarkFragment.setArguments(bundle);
        return ItemRemarkFragment;
    }

    /**
     * Creates the content view specific to this dialog box
     *
     * @param inflater  the inflater to inflate a customized layout
     * @param container the container to attach the dialog to
     * @return the view of the dialog box
     */
    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        
        final View view = inflater.inflate(R.layout.item_remark_dialog, container, false);
        txtMessage = (TextView) view.findViewById(R.id.txt_message);
        cancel = getCancel_btn();
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        seperator = getViewSeperator();
        // The base dialog's separator is hidden here.
        seperator.setVisibility(View.GONE);
        return view;
    }

    /**
     * Returns the title of this dialog
     *
     * @return the title
     */
    @Override
    protected final String getDialogTitle() {
        return getContext().getString(R.string.note_to_customer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The remark is read after the view exists. With no arguments it stays null and the
        // message is set to null.
        if(getArguments() != null){
            remark = getArguments().getString("remark");
        }
        txtMessage.setText(remark);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.DialogFragment_InformationAnimation);

        // Touching outside does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
