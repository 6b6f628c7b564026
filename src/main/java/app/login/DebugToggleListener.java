/*
 * Flips the global debug-logging flag on each long click and consumes the event.
 */
package app.login;

import android.view.View;

import logging.Logger;

public final class DebugToggleListener implements View.OnLongClickListener {
	@Override // android.view.View.OnLongClickListener
	public final boolean onLongClick(View v) {
		Logger.debugEnabled ^= true;
		return true;
	}
}
