/*
 * EditText that prints every pre-IME key event and returns true, consuming each one before the
 * input method or the normal key handling sees it.
 */
package com.fennolor.apps.superxfiplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class LockEditText 
	extends EditText 
{

	public LockEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public final boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
		System.out.println("onKeyPreIme " + event);
		return true;
	}
	
}
