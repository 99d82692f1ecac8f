/*
 * Removes the last item from the keyboard's entry if there is one, points the field at that same
 * list, and redraws its dots; an empty entry stays empty.
 */
package com.garlevel.unionpay.activity.popwindow;

import android.view.View;

public final class DeleteKeyListener implements View.OnClickListener{

	final PwdKeyBoard keyboard;
	final PwdEditText editText;
	public DeleteKeyListener( PwdKeyBoard keyboard, PwdEditText editText){
		this.keyboard = keyboard;
		this.editText = editText;
	}
	@Override
	public void onClick(View view) {
		if(keyboard.pwdList.size() > 0) {
			keyboard.pwdList.remove(keyboard.pwdList.size()-1);
		}
		editText.pwdList = keyboard.pwdList;
		editText.updateDots();
	}
}
