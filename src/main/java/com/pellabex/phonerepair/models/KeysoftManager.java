/*
 * Hides or shows the soft keyboard for a given view through the InputMethodManager that the view's
 * context provides.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeysoftManager {
	
	/** 
	 * 隐藏软键盘 
	 */  
	public static void hideSoftKeyboard(View view) {  
	    InputMethodManager imm = (InputMethodManager)view.getContext()  
	        .getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
	    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),  
	        InputMethodManager.HIDE_NOT_ALWAYS);  
	}  

	/** 
	 * 显示软键盘 
	 */  
	public static void showSoftKeyboard(View view) {  
	    InputMethodManager imm = (InputMethodManager)view.getContext()  
	        .getSystemService(Context.INPUT_METHOD_SERVICE);  
	    // SHOW_IMPLICIT marks this as a request the user did not make directly.
	    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);  
	}
}
