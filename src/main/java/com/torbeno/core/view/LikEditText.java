package com.torbeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText whose soft keyboard can be kept shut, e.g. while a barcode scanner types into it.
 * When hideSoftKeyBoard is true, as it is at first, the keyboard does not open on focus or touch.
 */
public class LikEditText extends EditText {

	private boolean hideSoftKeyBoard = true;

	public LikEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}

	public boolean isHideSoftKeyBoard() {
		return hideSoftKeyBoard;
	}

	/**
	 * true keeps the keyboard from opening on focus or touch and closes it if it is open.
	 */
	public void setHideSoftKeyBoard(boolean hideSoftKeyBoard) {
		this.hideSoftKeyBoard = hideSoftKeyBoard;
		setShowSoftInputOnFocus(!hideSoftKeyBoard);
		if (hideSoftKeyBoard) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
