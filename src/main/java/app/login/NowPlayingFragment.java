/*
 * Shows the current track, the loop and shuffle state and, when debug logging is on, a live log
 * for the now-playing screen. The constructor creates the click listeners and a log listener once,
 * onCreateView attaches them, and updateDisplay reads state from the PlaybackManager singleton.
 * The log listener is installed on the Logger singleton only between onResume and onPause. The
 * host must implement OnShuffleClickListener and is also cast to NowPlayingActivity.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.compat.CompatUtils;
import sxfi.device.SXFIDeviceManager;
import app.device.model.TypedWrapper;
import logging.Logger;
import app.playback.PlaybackManager;
import app.playback.PlayQueue;
import app.playback.Track;
import app.ui.callbacks.ViewClickListener2;
import app.util2.MiscUtils;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public class NowPlayingFragment extends Fragment {
	public ImageView albumArt;
	public OnShuffleClickListener activityListener;
	public TextView titleView;
	public TextView artistView;
	public ImageView loopIcon;
	public ImageView shuffleButton;
	public ImageView queueButton;

	public ScrollView scrollView;
	public TextView logView;

	public NowPlayingFragment() {
		// Registration happens in the constructor because the Activity Result API allows it only
		// before the fragment is created.
		ActivityResultCallback resultCallback = result -> { };
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultCallback);
		// Modes 0, 1 and 2 select the loop, queue and album-art actions of ControlClickListener.
		// Mode 2 falls to its default branch.
		this.loopClickListener = new ControlClickListener(this, 0);
		this.shuffleClickListener = new ViewClickListener2(12, this);
		this.queueClickListener = new ControlClickListener(this, 1);
		this.albumClickListener = new ControlClickListener(this, 2);
		this.playbackListener = new TypedWrapper(12, this);
	}

	@Override // androidx.fragment.app.Fragment
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_now_playing, container, false);

		this.albumArt = (ImageView) view.findViewById(R.id.now_playing_Album);

		this.titleView = (TextView) view.findViewById(R.id.now_playing_RecordingTitle);
		this.artistView = (TextView) view.findViewById(R.id.now_playing_Artist);

		this.loopIcon = (ImageView) view.findViewById(R.id.now_playing_volumeIcon);
		this.shuffleButton = (ImageView) view.findViewById(R.id.now_playing_audioProfileIcon);
		this.queueButton = (ImageView) view.findViewById(R.id.now_playing_queueIcon);

		this.scrollView = (ScrollView) view.findViewById(R.id.now_playing_log_scrollview);
		this.logView = (TextView) view.findViewById(R.id.now_playing_log);
		// do not display logs if debug is disabled
		if (!Logger.debugEnabled) {
			this.scrollView.setVisibility(View.GONE);
		}

		this.albumArt.setOnClickListener(this.albumClickListener);

		this.loopIcon.setOnClickListener(this.loopClickListener);
		this.shuffleButton.setOnClickListener(this.shuffleClickListener);
		this.queueButton.setOnClickListener(this.queueClickListener);
		return view;
	}

	@Override // androidx.fragment.app.Fragment
	public void onPause() {
		// Clearing the Logger listener first stops log callbacks from reaching this fragment's
		// views once it leaves the foreground.
		Logger.getInstance().listener = null;
		super.onPause();
	}

	@Override // androidx.fragment.app.Fragment
	public void onResume() {
		super.onResume();
		updateDisplay();
		// The whole current log text is shown after a leading newline and scrolled to the end.
		// Only then is the listener installed, so later log events arrive after this snapshot.
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(Logger.getInstance().getLogText());
		this.logView.setText(sb.toString());
		this.scrollView.fullScroll(130);
		Logger.getInstance().listener = this.playbackListener;
	}

	/**
	 * With no play queue nothing changes. A track not found by id, or a null title or artist,
	 * leaves that text as it was. Titles and artists pass through MiscUtils before display.
	 */
	public void updateDisplay() {
		PlaybackManager pbm = PlaybackManager.getInstance();
		PlayQueue plm = pbm.playlist;
		long curID = pbm.currentTrackId;
		if (plm != null) {
			Track currentTrack = plm.findTrackById(true, curID);
			if (currentTrack != null) {
				String oldStr1 = currentTrack.title;
				if (oldStr1 != null) {
					this.titleView.setText(MiscUtils.localizeUnknownTitle(oldStr1));
				}

				String oldStr2 = currentTrack.artist;
				if (oldStr2 != null) {
					this.artistView.setText(MiscUtils.localizeUnknownArtist(oldStr2));
				}
			}
			// The repeat mode's index in the cycle picks the icon: indexes 1 and 2 have their own
			// icons and every other index uses the third.
			int i = CompatUtils.indexOfRepeat(plm.repeatMode);

			if (i == 1) {
				this.loopIcon.setImageResource(R.drawable.ic_menu_repeat_once);

			} else if (i != 2) {
				this.loopIcon.setImageResource(R.drawable.ic_menu_have_a_loop);

			} else {
				this.loopIcon.setImageResource(R.drawable.ic_menu_repeat);

			}

			this.shuffleButton.setSelected(plm.shuffleEnabled);
		}
	}

	@Override // androidx.fragment.app.Fragment
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentActivity activity = getActivity();
		// The user lookup runs only when the activity's info overlay is not visible.
		if (activity != null && ((NowPlayingActivity) activity).infoOverlay.getVisibility() != View.VISIBLE) {
			SXFIAccountMgr.getInstance().getSXFIUser(null);
		}
	}

	@Override // androidx.fragment.app.Fragment
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 with non-null data resets the head-profile update flags and then restarts
		// sending. The result code is not checked.
		if (requestCode == 2 && data != null) {
			SXFIDeviceManager.getInstance().resetHeadProfileUpdateFlags();
			SXFIDeviceManager.getInstance().startSendHeadProfileData(null, null);
		}
	}

	@Override // androidx.fragment.app.Fragment
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here, with a message naming the host, instead of
			// at a later use.
			this.activityListener = (OnShuffleClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnShuffleClickListener");
		}
	}

	public final ControlClickListener loopClickListener;
	public final ViewClickListener2 shuffleClickListener;
	public final ControlClickListener queueClickListener;
	public final ControlClickListener albumClickListener;


	public final TypedWrapper playbackListener;

}
