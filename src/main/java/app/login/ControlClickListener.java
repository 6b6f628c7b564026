/*
 * Handles three now-playing controls, chosen by mode. Mode 0 cycles the play queue's repeat mode
 * and persists it, mode 1 shows the equalizer, and any other mode hides the volume panel. The
 * panel actions cast the fragment's activity to NowPlayingActivity, so they need that host. A
 * repeat change redraws the owner through updateDisplay.
 */
package app.login;

import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.compat.CompatUtils;
import app.playback.PlaybackManager;
import app.playback.PlayQueue;

import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;

public final class ControlClickListener implements View.OnClickListener {
	public final int mode;
	public final NowPlayingFragment owner;

	public ControlClickListener(NowPlayingFragment owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override // android.view.View.OnClickListener
	public final void onClick(View v) {
		FragmentActivity activity;
		NowPlayingFragment owner = this.owner;
		switch (this.mode) {
			case 0:
				PlayQueue playlist = PlaybackManager.getInstance().playlist;
				if (playlist != null) {
					int repeatMode = playlist.repeatMode;
					if (repeatMode == 0) {
						throw new NullPointerException();
					}
					// advance to the next repeat mode and persist it
					int newRepeatMode = CompatUtils.getRepeatCycle(3)[(CompatUtils.indexOfRepeat(repeatMode) + 1)
							% CompatUtils.getRepeatCycle(3).length];
					playlist.repeatMode = newRepeatMode;
					SharedPreferences.Editor editor = ((Common) Common.appContext)
							.getSharedPreferences("PenguinPreferencesFile", 0).edit();
					// Values 1, 2 and 3 each map to a stored loop-state string. Any other value
					// throws before the editor is applied, so nothing is saved.
					switch (newRepeatMode) {
						case 1:
							editor.putString("PenguinPreference_Loop_State", "DISABLE");
							break;
						case 2:
							editor.putString("PenguinPreference_Loop_State", "LOOP_TRACK");
							break;
						case 3:
							editor.putString("PenguinPreference_Loop_State", "LOOP_LIST");
							break;
						default:
							throw new NullPointerException();
					}
					editor.apply();
					owner.updateDisplay();
					return;
				}
				return;
			case 1:
				if ((activity = owner.getActivity()) != null) {
					((NowPlayingActivity) activity).setEqualizerVisible(true, true);
					return;
				}
				return;
			default:
				if ((activity = owner.getActivity()) != null) {
					((NowPlayingActivity) activity).setVolumePanelVisible(false);
					return;
				}
				return;
		}
	}
}
