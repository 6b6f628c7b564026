/*
 * Bundles a phone number, country code, prefix, suffix, token and flags fixed at construction with
 * a seconds counter that a TaskRunner advances on this object's Handler; restartCountdown starts
 * or restarts it.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.os.Handler;

import app.ui.TaskRunner;

public final class ResendCodeTimer
{
	
	// Indicators
	public boolean active = false;
	public boolean paused = false;
	public boolean countingDown = false;
	
	// Data
	public String number;
	public final String countryCode;
	public final String prefix, suffix;
	public final String token;
	
	public final int type;
	
	public final boolean autoSubmit;
	public final boolean showResend;
	
	/**
	 * Binds to the constructing thread's Looper, which must exist.
	 */
	public final Handler handler = new Handler();
	public int secondsLeft = 60;
	public String label;
	public String hint;
	public String message = null;
	
	public final TaskRunner tickRunnable 
		= new TaskRunner(11, this);
	 
	public ResendCodeTimer(int type, String token, boolean resend, boolean autoSubmit, 
			String number, String cc, String prefix, String suffix, String message)
	{
		this.type  = type;
		this.number = number;
		// Trims the ends and strips every space, so " 12 34 " becomes "1234"; a null number stays
		// null.
		if(number != null) this.number = number.trim().replaceAll(" ", "");
		this.countryCode = cc;
		this.prefix = prefix;
		this.suffix = suffix;
		this.token = token;
		this.autoSubmit  = autoSubmit;
		this.showResend = resend;
		this.message = message;
	}
	
	public final void restartCountdown()
	{
		secondsLeft = 60;
		countingDown = true;
		// Removing any pending tick before posting keeps a restart from running two tick chains at
		// once.
		this.handler.removeCallbacks(tickRunnable);
		this.handler.post(tickRunnable);
	}
}
