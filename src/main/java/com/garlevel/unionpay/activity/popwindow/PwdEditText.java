/*
 * Shows a six-slot entry as six text cells and a row of dots. It is fed either by its own EditText
 * or by a PwdKeyBoard that swaps in its own list. Typed text is moved out of the EditText at once
 * into pwdList, and the delete key pops the last item; both paths call refreshDisplay, which
 * writes the cells and then the dots. Keyboard listeners call only updateDots, so on that path
 * only the dots change. getPwd hands out a copy, while pwdList itself is public and may be the
 * very list a keyboard edits.
 */
package com.garlevel.unionpay.activity.popwindow;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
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

public class PwdEditText extends RelativeLayout {

    private Context context;
    private View v1;
    /**
     * v7 to v12 are the six dots, one per slot in order, and they are what updateDots recolours.
     */
    private View v7;
    private View v2;
    private View v8;
    private View v3;
    private View v9;
    private View v4;
    private View v10;
    private View v5;
    private View v11;
    private View v6;
    private View v12;
    private OnInputListener onInputListener;
    /**
     * Public, so callers can reach the input directly; its text never persists past
     * afterTextChanged.
     */
    public EditText et;
    private InputMethodManager inputMethodManager;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    /**
     * Entered items in order, index 0 being the first slot; a PwdKeyBoard may replace this
     * reference with its own list, after which both views edit the same list.
     */
    public List<String> pwdList = new ArrayList<>();

    public PwdEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void bindViews(View view) {
        tv1 = view.findViewById(R.id.tv_code1);
        tv2 = view.findViewById(R.id.tv_code2);
        tv3 = view.findViewById(R.id.tv_code3);
        tv4 = view.findViewById(R.id.tv_code4);
        tv5 = view.findViewById(R.id.tv_code5);
        tv6 = view.findViewById(R.id.tv_code6);
        et =  view.findViewById(R.id.et_code);
        v1 =  view.findViewById(R.id.v1);
        v2 =  view.findViewById(R.id.v2);
        v3 =  view.findViewById(R.id.v3);
        v4 =  view.findViewById(R.id.v4);
        v5 = view.findViewById(R.id.v5);
        v6 = view.findViewById(R.id.v6);
        v7 = view.findViewById(R.id.v7);
        v8 = view.findViewById(R.id.v8);
        v9 = view.findViewById(R.id.v9);
        v10 = view.findViewById(R.id.v10);
        v11 = view.findViewById(R.id.v11);
        v12 =  view.findViewById(R.id.v12);
    }

    private void initView() {
        inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this view as root attaches the layout to it, so bindViews must follow to
        // find the children inside.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_input_pwd, this);
        bindViews(view);
        setupListeners();
    }

    private void setupListeners() {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text re-enters afterTextChanged with length 0, which this check
                // turns into a no-op, so each change is taken once; the whole content becomes one
                // item, so pasting "12" adds one entry "12", not two.
                if (s != null && s.length() > 0) {
                    et.setText("");
                    // Once six items are held, further input is still wiped from the field but
                    // dropped.
                    if (pwdList.size() < 6) {
                        pwdList.add(s.toString());
                        refreshDisplay();
                        Log.v("hh1", String.valueOf(pwdList.size()));
                    }
                }
            }
        });
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete key removes the last entered digit
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && pwdList.size() > 0) {
                    // Handling only ACTION_DOWN keeps a press and its release to one removal;
                    // returning true consumes the key, while on an empty list it falls through
                    // unhandled.
                    pwdList.remove(pwdList.size() - 1);
                    refreshDisplay();
                    return true;
                }
                return false;
            }
        });
    }

    public final void refreshDisplay() {
        // Slot n shows item n-1 or nothing: with ["4","7"], cells 1 and 2 show 4 and 7, cells 3 to
        // 6 are blank, and the dots follow.
        String code1 = pwdList.size() > 0 ? pwdList.get(0) : "";
        String code2 = pwdList.size() >= 2 ? pwdList.get(1) : "";
        String code3 = pwdList.size() >= 3 ? pwdList.get(2) : "";
        String code4 = pwdList.size() >= 4 ? pwdList.get(3) : "";
        String code5 = pwdList.size() >= 5 ? pwdList.get(4) : "";
        String code6 = pwdList.size() >= 6 ? pwdList.get(5) : "";
        tv1.setText(code1);
        tv2.setText(code2);
        tv3.setText(code3);
        tv4.setText(code4);
        tv5.setText(code5);
        tv6.setText(code6);
        updateDots();
    }

    // Marks the dot of the last entered digit and resets the dots after it
    public final void updateDots() {
        {
            // Sizes 2 to 5 leave the earlier dots as they were, so after 1, 2, 3 entries v7, v8
            // and v9 each became dot_view in turn. The dots are right only if the size changes by
            // one between calls.
            if(pwdList.size() == 0) {
                v7.setBackgroundResource(R.drawable.gray_round_bg);
                v8.setBackgroundResource(R.drawable.gray_round_bg);
                v9.setBackgroundResource(R.drawable.gray_round_bg);
                v10.setBackgroundResource(R.drawable.gray_round_bg);
                v11.setBackgroundResource(R.drawable.gray_round_bg);
                v12.setBackgroundResource(R.drawable.gray_round_bg);
            }
            if(pwdList.size() == 1) {
                v7.setBackgroundResource(R.drawable.dot_view);
                v8.setBackgroundResource(R.drawable.gray_round_bg);
                v9.setBackgroundResource(R.drawable.gray_round_bg);
                v10.setBackgroundResource(R.drawable.gray_round_bg);
                v11.setBackgroundResource(R.drawable.gray_round_bg);
                v12.setBackgroundResource(R.drawable.gray_round_bg);
            }
            if(pwdList.size() == 2) {
                v8.setBackgroundResource(R.drawable.dot_view);
                v9.setBackgroundResource(R.drawable.gray_round_bg);
                v10.setBackgroundResource(R.drawable.gray_round_bg);
                v11.setBackgroundResource(R.drawable.gray_round_bg);
                v12.setBackgroundResource(R.drawable.gray_round_bg);
            }
            if(pwdList.size() == 3) {
                v9.setBackgroundResource(R.drawable.dot_view);
                v10.setBackgroundResource(R.drawable.gray_round_bg);
                v11.setBackgroundResource(R.drawable.gray_round_bg);
                v12.setBackgroundResource(R.drawable.gray_round_bg);
            }
            if(pwdList.size() == 4) {
                v10.setBackgroundResource(R.drawable.dot_view);
                v11.setBackgroundResource(R.drawable.gray_round_bg);
                v12.setBackgroundResource(R.drawable.gray_round_bg);
            }
            if(pwdList.size() == 5) {
                v11.setBackgroundResource(R.drawable.dot_view);
                v12.setBackgroundResource(R.drawable.gray_round_bg);
            }
            // Also covers a list grown past six by other code; only the last dot is set.
            if(pwdList.size() >= 6) {
                v12.setBackgroundResource(R.drawable.dot_view);
            }
        }
    }

    /**
     * Empties the entry in place, so a keyboard sharing this list starts over too.
     */
    public final void clearData() {
        pwdList.clear();
        refreshDisplay();
    }

    /**
     * A copy, so the caller keeps the digits after clearData empties the live list.
     */
    public List<String> getPwd() {
        return new ArrayList<>(pwdList);
    }

    public interface OnInputListener {
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }
}
