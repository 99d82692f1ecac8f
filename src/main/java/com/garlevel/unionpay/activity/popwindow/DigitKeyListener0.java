/*
 * Appends the clicked view's tag, as text, to the keyboard's entry while it holds fewer than six
 * items. It then redraws the field's dots and reports the sixth item to the keyboard's listener.
 */
package com.garlevel.unionpay.activity.popwindow;

import android.view.View;

public final class DigitKeyListener0 implements View.OnClickListener{
	final PwdKeyBoard keyboard;
	final PwdEditText editText;
	public DigitKeyListener0( PwdKeyBoard keyboard, PwdEditText editText){
		this.keyboard = keyboard;
		this.editText = editText;
	}
	@Override
	public void onClick(View view) {
		if(keyboard.pwdList.size() >= 6) return;
		keyboard.pwdList.add(view.getTag().toString());
		// From here on, the field and the keyboard share one list object.
		editText.pwdList = keyboard.pwdList;
		editText.updateDots();
		if(keyboard.listener != null && keyboard.pwdList.size() == 6) {
			keyboard.listener.onPwdComplete(keyboard.pwdList);
		}
	}

}
