/*
 * Dialog button handler whose action is set by the kind fixed at construction: kinds 0 and 1 both
 * pass the held activity to MiscUtils.proceed and then dismiss the dialog.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.app.Activity;
import android.content.DialogInterface;

import app.util2.MiscUtils;

public final class DismissDialogListener 
	implements DialogInterface.OnClickListener
{
	
	public final int kind;
	public final Activity activity;
	
	public DismissDialogListener(Activity activity, int type)
	{
		this.kind = type;
		this.activity = activity;
	}
	
	/**
	 * The clicked button index is ignored; only the stored kind decides what happens.
	 */
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		switch (this.kind) {
			case 0:
				MiscUtils.proceed(this.activity);
				paramDialogInterface.dismiss();
				return;
			case 1:
				MiscUtils.proceed(this.activity);
				paramDialogInterface.dismiss();
				return;
			default:
				// any other kind closes the dialog together with its activity
				paramDialogInterface.dismiss();
				this.activity.finish();
				return;
		}
	}
}
