/*
 * A numeric keypad, inflated from a layout, that writes into an EditText held in a static field,
 * so every instance shares the same target. Digit and dot buttons act on touch-down through
 * onTouch, which calls pressSymbol. Delete erases one character through onClick, and a long press
 * on it clears the field through onLongClick. Each edit moves the cursor to the end and resizes
 * the text through setTextSize. Most actions return early while no EditText is attached.
 */
package com.talrilix.customview;
import com.talrilix.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * @ 自定义键盘的控制    <br>
 */
public class KeyboardController extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    // 接收数据的edit
    private static EditText enter_barcode_ET;
    // 十个数字键，一个.备注,一个删除按钮
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDot;
    private ImageButton btnDelete;
    private Button btnEnter;

    public KeyboardController(Context context) {
        super(context);
        initView(context);
    }

    public KeyboardController(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KeyboardController(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The target is stored before inflation, so it is already set when the listeners are bound.
     */
    public KeyboardController(Context context, EditText editText) {
        super(context);
        enter_barcode_ET = editText;
        initView(context);
    }

    /**
     * Strips every character except digits, '?', '!' and '.', then drops the last one left; for
     * example "12a3" becomes "123" and then "12".
     */
    private void eraseAction() {
        if (enter_barcode_ET==null) return;
            String text1 = enter_barcode_ET.getText().toString();
            if (text1.equals("")) {
                return;
            }
            text1 = text1.replaceAll("[^0-9?!\\.]", "");
            // Filtering can leave an empty string, as with "ab"; clamping to 0 stops substring
            // from getting -1.
            int Imax = Math.max(text1.length() - 1, 0);
            text1 = text1.substring(0, Imax);
            enter_barcode_ET.setText(text1);
            // Putting the cursor at the end keeps the next appended key at the end of the text.
            enter_barcode_ET.setSelection(enter_barcode_ET.getText().toString().length());
            setTextSize();
    }

    /**
     * Needs an EditText to have been attached first, unlike the editing methods, which check for
     * null.
     */
    public String getETValue() {
        return enter_barcode_ET.getText().toString();
    }

    public EditText getReadVal() {
        return enter_barcode_ET;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_keyboard, this, true);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        // Only delete does anything here; the dot button also reaches this method but matches no
        // case, so its input arrives through onTouch.
        switch (v.getId()) {

            case R.id.btnDelete:

                eraseAction();

                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (enter_barcode_ET == null) return true;
        enter_barcode_ET.setText("");
        // Returning true consumes the long click, so no delete click follows once the field has
        // been cleared.
        return true;
    }

    /**
     * 数字按钮的控制
     *
     * @param symbol
     */
    private void pressSymbol(String symbol, Button view) {
        if(enter_barcode_ET==null) return;
        // A dot is refused while the field is empty; otherwise it is appended like a digit.
        if (symbol.equals(".")) { // 点不能第一个输入
            if (enter_barcode_ET.getText().toString().equals(""))
                return;
            else {
                enter_barcode_ET.setText(enter_barcode_ET.getText().toString() + symbol);
                enter_barcode_ET.setSelection(enter_barcode_ET.getText().toString().length());
                setTextSize();
            }
        } else { //输入0~9
            enter_barcode_ET.setText(enter_barcode_ET.getText().toString() + symbol);
            enter_barcode_ET.setSelection(enter_barcode_ET.getText().toString().length());
            setTextSize();
        }
    }

    /**
     * Text of up to 50 characters is set to size 17, in the scaled-pixel unit that
     * setTextSize(float) uses.
     */
    private void setTextSize() {
        if (enter_barcode_ET.getText().toString().length() > 50) {
            enter_barcode_ET.setTextSize(20 - (enter_barcode_ET.getText().toString().length() - 5));
        } else {
            enter_barcode_ET.setTextSize(17);
        }
    }

    public void setEditText(EditText editTextView) {
        enter_barcode_ET = editTextView;
    }

    /**
     * 是否处于可编辑状态
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        // Only the ten digit buttons are toggled; the dot and delete buttons stay enabled.
        btn0.setEnabled(editable);
        btn1.setEnabled(editable);
        btn2.setEnabled(editable);
        btn3.setEnabled(editable);
        btn4.setEnabled(editable);
        btn5.setEnabled(editable);
        btn6.setEnabled(editable);
        btn7.setEnabled(editable);
        btn8.setEnabled(editable);
        btn9.setEnabled(editable);
    }

    /**
     * 对控件进行处理，绑定一些事件，初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setListeners() {
        // These lookups depend on initView having inflated the layout into this view first, or
        // they return null.
        btn0 = (Button) findViewById(R.id.btn0);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btnDot = (Button) findViewById(R.id.btn_dot);
        btnDelete = (ImageButton) findViewById(R.id.btnDelete);

        btnDot.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnDelete.setOnLongClickListener(this);

        // Digits use touch instead of click so that a key enters its symbol as soon as it is
        // pressed.
        btn0.setOnTouchListener(this);
        btn1.setOnTouchListener(this);
        btn2.setOnTouchListener(this);
        btn3.setOnTouchListener(this);
        btn4.setOnTouchListener(this);
        btn5.setOnTouchListener(this);
        btn6.setOnTouchListener(this);
        btn7.setOnTouchListener(this);
        btn8.setOnTouchListener(this);
        btn9.setOnTouchListener(this);
        btnDot.setOnTouchListener(this);
    }

    /**
     * Does the same as setEditText, and through the static field it changes the target for every
     * instance.
     */
    public void setReadVal(EditText enter_barcode_ET) {
        KeyboardController.enter_barcode_ET = enter_barcode_ET;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Button view;
        String txt;
        // Only ACTION_DOWN adds a symbol, so one press enters one character even though later
        // events of the same gesture also reach this method.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.btn1:
                    txt = "1";
                    view = btn1;
                    break;
                case R.id.btn2:
                    txt = "2";
                    view = btn2;
                    break;
                case R.id.btn3:
                    txt = "3";
                    view = btn3;
                    break;
                case R.id.btn4:
                    txt = "4";
                    view = btn4;
                    break;
                case R.id.btn5:
                    txt = "5";
                    view = btn5;
                    break;
                case R.id.btn6:
                    txt = "6";
                    view = btn6;
                    break;
                case R.id.btn7:
                    txt = "7";
                    view = btn7;
                    break;
                case R.id.btn8:
                    txt = "8";
                    view = btn8;
                    break;
                case R.id.btn9:
                    txt = "9";
                    view = btn9;
                    break;
                case R.id.btn0:
                    txt = "0";
                    view = btn0;
                    break;
                case R.id.btn_dot:
                    txt = ".";
                    view = btnDot;
                    break;
                default:
                    return false;
            }

            pressSymbol(txt, view);
        }
        // Returning false leaves the event to the button's own handling, so its pressed look still
        // works.
        return false;
    }
}
