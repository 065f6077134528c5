/*
 * Hosts a shared frame with a title, a colored line and optional action buttons, and places a
 * subclass's content view inside it. onCreateView inflates the frame, binds its views and hides
 * every optional control. It then asks the subclass for its content, title text, title color and
 * line color through four abstract methods. A subclass shows a control by calling its getter,
 * which makes the control visible as a side effect. All getters need onCreateView to have run
 * first, since the fields are null before then.
 */
package com.talrilix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.melnykov.fab.FloatingActionButton;

/**
 * Base fragment that hosts a titled content view and optional action buttons
 */
public abstract class BaseFragment extends Fragment {

    private FrameLayout mContainerFra;
    private TextView title;
    private View lineView;
    private CheckBox open_orders_CB;
    private TextView check_box_description_TV;
    private Button done_btn;
    private Button cancel_btn;
    private Button supply_order;
    private Button btn_send_email;
    private FloatingActionButton optionsFab;
    private FloatingActionButton printFab;
    private LinearLayout action_buttons_layout_lin;


    /**
     * Unlike the other getters, this one leaves visibility unchanged.
     */
    public LinearLayout getAction_buttons_layout_lin() {
        return action_buttons_layout_lin;
    }

    public Button getBtn_send_email() {
        btn_send_email.setVisibility(View.VISIBLE);
        return btn_send_email;
    }

    public CheckBox getCB() {
        open_orders_CB.setVisibility(View.VISIBLE);
        return open_orders_CB;
    }

    public Button getCancel_btn() {
        cancel_btn.setVisibility(View.VISIBLE);
        return cancel_btn;
    }

    public Button getDone_btn() {
        done_btn.setVisibility(View.VISIBLE);
        return done_btn;
    }

    public FloatingActionButton getOptionsFab() {
        optionsFab.setVisibility(View.VISIBLE);
        return optionsFab;
    }

    public FloatingActionButton getPrintFab() {
        printFab.setVisibility(View.VISIBLE);
        // The end margin is set only when the options button is hidden, and nothing resets it, so
        // a subclass wanting both buttons should call getOptionsFab before getPrintFab.
        if(optionsFab.getVisibility() == View.GONE){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) printFab.getLayoutParams();
            params.setMarginEnd(10);
            printFab.setLayoutParams(params);
        }
        return printFab;
    }

    public Button getSupply_order() {
        supply_order.setVisibility(View.VISIBLE);
        return supply_order;
    }

    public TextView getTextView() {
        check_box_description_TV.setVisibility(View.VISIBLE);
        return check_box_description_TV;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.base_fragment_layout, container, false);

        mContainerFra = view.findViewById(R.id.base_fragment_fl);
        title = view.findViewById(R.id.base_fragment_title_TV);
        check_box_description_TV = view.findViewById(R.id.base_fragment_check_box_title_TV);
        open_orders_CB = view.findViewById(R.id.base_fragment_open_orders_CB);
        lineView = view.findViewById(R.id.line_view);
        done_btn = view.findViewById(R.id.base_fragment_done_btn);
        cancel_btn = view.findViewById(R.id.cancel_btn);
        supply_order = view.findViewById(R.id.base_fragment_supply_order);
        btn_send_email = view.findViewById(R.id.send_email_btn);
        optionsFab = view.findViewById(R.id.options_fab);
        printFab = view.findViewById(R.id.print_fab);
        action_buttons_layout_lin = view.findViewById(R.id.action_buttons_layout_lin);

        /** Initially hide all of the extra fields */
        open_orders_CB.setVisibility(View.GONE);
        check_box_description_TV.setVisibility(View.GONE);
        cancel_btn.setVisibility(View.GONE);
        done_btn.setVisibility(View.GONE);
        supply_order.setVisibility(View.GONE);
        btn_send_email.setVisibility(View.GONE);
        optionsFab.setVisibility(View.GONE);
        printFab.setVisibility(View.GONE);

        // createContent runs after every base view is bound and hidden, so subclasses can call the
        // getters from it to reveal the controls they use.
        mContainerFra.addView(createContent(inflater, container));
        // The title and line are set after the content is added, so the title methods may rely on
        // fields set in createContent.
        title.setText(getTitleText());
        title.setTextColor(getTitleColor());
        lineView.setBackgroundColor(getLineColor());
        return view;
    }

    protected abstract View createContent(LayoutInflater inflater, ViewGroup container);

    protected abstract String getTitleText();

    protected abstract int getTitleColor();

    protected abstract int getLineColor();
}
