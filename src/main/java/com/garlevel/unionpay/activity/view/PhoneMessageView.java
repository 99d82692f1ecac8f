/*
 * Collects a six-slot SMS code through a hidden EditText, six TextViews and six underline
 * dividers. Each change on the hidden field is moved into the codes list and the field is emptied,
 * while the delete key pops the last entry. Both paths call refreshCodes, which redraws the slots,
 * highlights the divider under the next empty slot and notifies the listener once six entries
 * exist. show() focuses the field and defers the keyboard request to ShowInputRunnable.
 */
package com.garlevel.unionpay.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.unionpay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义短信码输入控件
 *
 */
public class PhoneMessageView extends RelativeLayout {

    /**
     * Public so ShowInputRunnable can reach it; set in init from the context's input method
     * service.
     */
    public InputMethodManager inputMethodManager;
    public EditText           codeInput;
    private View              divider1;
    private View              divider2;
    private View              divider3;
    private View              divider4;
    private View              divider5;
    private View              divider6;
    private TextView          codeView1;
    private TextView          codeView2;
    private TextView          codeView3;
    private TextView          codeView4;
    private TextView          codeView5;
    private TextView          codeView6;

    private Context           context;
    /**
     * Entered entries in order, at most six; the slots, dividers and getPhoneCode all read from
     * this list.
     */
    private List<String>      codes = new ArrayList<>();

    public PhoneMessageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PhoneMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Both constructors end here; the layout is inflated into this view before bindViews looks up
     * its children, so reordering these calls would leave the fields null.
     */
    private void init() {
        inputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_phone_message, this);
        bindViews(view);
        bindListeners();
    }

    private void bindViews(View root) {
        codeView1 = root.findViewById(R.id.tv_code1);
        codeView2 = root.findViewById(R.id.tv_code2);
        codeView3 = root.findViewById(R.id.tv_code3);
        codeView4 = root.findViewById(R.id.tv_code4);
        codeView5 = root.findViewById(R.id.tv_code5);
        codeView6 = root.findViewById(R.id.tv_code6);
        codeInput = root.findViewById(R.id.et_code);
        divider1 = root.findViewById(R.id.v1);
        divider2 = root.findViewById(R.id.v2);
        divider3 = root.findViewById(R.id.v3);
        divider4 = root.findViewById(R.id.v4);
        divider5 = root.findViewById(R.id.v5);
        divider6 = root.findViewById(R.id.v6);
    }

    private void bindListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText("") below fires this callback again with empty text; this guard ends
                // that nested call.
                if (s == null || s.length() <= 0) {
                    return;
                }
                codeInput.setText("");
                // Once six entries exist further input is discarded; the field has already been
                // emptied above.
                if (codes.size() < 6) {
                    codes.add(s.toString());
                    refreshCodes();
                }
            }
        });
        codeInput.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断是否为进行按下操作，避免重复调用
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Consumes the delete only when an entry was removed; with no entries it
                    // returns false so the event goes on to other handlers.
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        refreshCodes();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Redraws all slots from codes; init does not call it, so until the first input or clearCodes
     * the slots and dividers look as the layout defines them.
     */
    private void refreshCodes() {
        // Slot n shows entry n-1 or stays blank; with two entries, slots 1 and 2 show them and
        // slots 3 to 6 are cleared.
        String code1 = codes.size() > 0 ? codes.get(0) : "";
        String code2 = codes.size() >= 2 ? codes.get(1) : "";
        String code3 = codes.size() >= 3 ? codes.get(2) : "";
        String code4 = codes.size() >= 4 ? codes.get(3) : "";
        String code5 = codes.size() >= 5 ? codes.get(4) : "";
        String code6 = codes.size() >= 6 ? codes.get(5) : "";
        codeView1.setText(code1);
        codeView2.setText(code2);
        codeView3.setText(code3);
        codeView4.setText(code4);
        codeView5.setText(code5);
        codeView6.setText(code6);
        int vGray = Color.parseColor("#999999");
        int bright = Color.parseColor("#3F8EED");
        // All dividers reset to gray first, so exactly one is bright after the checks below.
        divider1.setBackgroundColor(vGray);
        divider2.setBackgroundColor(vGray);
        divider3.setBackgroundColor(vGray);
        divider4.setBackgroundColor(vGray);
        divider5.setBackgroundColor(vGray);
        divider6.setBackgroundColor(vGray);
        // The bright divider marks the slot the next entry fills: three entries light divider4,
        // while five and six both light divider6 since there is no seventh slot.
        if (codes.size() == 0) {
            divider1.setBackgroundColor(bright);
        }
        if (codes.size() == 1) {
            divider2.setBackgroundColor(bright);
        }
        if (codes.size() == 2) {
            divider3.setBackgroundColor(bright);
        }
        if (codes.size() == 3) {
            divider4.setBackgroundColor(bright);
        }
        if (codes.size() == 4) {
            divider5.setBackgroundColor(bright);
        }
        if (codes.size() >= 5) {
            divider6.setBackgroundColor(bright);
        }
        // Runs whenever a refresh sees six entries; additions stop at six and deletion drops below
        // it, so this fires once each time the code is completed.
        if (inputListener != null && codes.size() == 6) {
            inputListener.onInput(getPhoneCode());
        }
    }

    /**
     * Empties the entries and redraws, which blanks every slot and lights divider1 without
     * notifying the listener.
     */
    public final void clearCodes() {
        codes.clear();
        refreshCodes();
    }

    /**
     * Shows the soft keyboard for the hidden field once the view is laid out.
     */
    public final void show() {
        codeInput.requestFocus();
        post(new ShowInputRunnable(this));
    }

    /**
     * Joins the entries in order; with fewer than six it returns a partial code, and an empty
     * string when nothing is entered.
     */
    public String getPhoneCode() {
        StringBuilder builder = new StringBuilder();
        for (String code : codes) {
            builder.append(code);
        }
        return builder.toString();
    }

    /**
     * Null until setOnInputListener is called; refreshCodes checks for null before calling it.
     */
    private OnInputListener inputListener;

    public void setOnInputListener(OnInputListener listener) {
        inputListener = listener;
    }

    public interface OnInputListener {
        void onInput(String code);
    }
}
