/*
 * Lays out ten digit keys and a delete key, and keeps the entry in pwdList, which each key's
 * listener edits. Keys respond only after setPwdEditText, since only it attaches the click
 * listeners; each key then mirrors the list into the given field. setOnInputListener stores the
 * callback that is told when the sixth item arrives; without it, a full entry is simply kept.
 */
package com.garlevel.unionpay.activity.popwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.unionpay.R;

import java.util.ArrayList;
import java.util.List;

public class PwdKeyBoard extends GridLayout {

	private Context context;
	public TextView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn0;
	public ImageView deleteBtn;
	public List<String> pwdList = new ArrayList<>();
	/**
	 * Read directly by the key listeners in this package, and it may stay null.
	 */
	OnPwdCompleteListener listener;

	public PwdKeyBoard(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public PwdKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	private void initView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_test, this);
		bindViews(view);
	}

	private void bindViews(View view) {
		btn1 =  view.findViewById(R.id.btn1);
		btn2 =  view.findViewById(R.id.btn2);
		btn3 =  view.findViewById(R.id.btn3);
		btn4 = view.findViewById(R.id.btn4);
		btn5 = view.findViewById(R.id.btn5);
		btn6 = view.findViewById(R.id.btn6);
		btn7 = view.findViewById(R.id.btn7);
		btn8 = view.findViewById(R.id.btn8);
		btn9 = view.findViewById(R.id.btn9);
		btn0 = view.findViewById(R.id.btn11);
		deleteBtn = view.findViewById(R.id.btn12);
		pwdList.clear();
	}

	public interface OnPwdCompleteListener {
		/**
		 * Receives the live list, not a copy, so later key presses change what the receiver holds.
		 */
		void onPwdComplete(List<String> pwdList);
	}

	/**
	 * Binds the ten digit keys and the delete key to the field that shows the entry.
	 */
	public void setPwdEditText(PwdEditText editText) {
		// Calling this again replaces all eleven listeners, so the keys drive only the latest
		// field, while the keyboard's list is kept as it is.
		btn1.setOnClickListener(new DigitKeyListener1(this, editText));
		btn2.setOnClickListener(new DigitKeyListener2(this, editText));
		btn3.setOnClickListener(new DigitKeyListener3(this, editText));
		btn4.setOnClickListener(new DigitKeyListener4(this, editText));
		btn5.setOnClickListener(new DigitKeyListener5(this, editText));
		btn6.setOnClickListener(new DigitKeyListener6(this, editText));
		btn7.setOnClickListener(new DigitKeyListener7(this, editText));
		btn8.setOnClickListener(new DigitKeyListener8(this, editText));
		btn9.setOnClickListener(new DigitKeyListener9(this, editText));
		btn0.setOnClickListener(new DigitKeyListener0(this, editText));
		deleteBtn.setOnClickListener(new DeleteKeyListener(this, editText));
	}

	public void setOnInputListener(OnPwdCompleteListener listener) {
		this.listener = listener;
	}

}
