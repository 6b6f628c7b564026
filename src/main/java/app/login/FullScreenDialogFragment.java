package app.login;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import app.ui.callbacks.ViewClickDispatcher;
import com.fennolor.apps.superxfiplayer.R;

public class FullScreenDialogFragment extends androidx.fragment.app.k_2 {
    public Toolbar toolbar;

    @Override
    public final void A(Bundle bundle) {
        super.A(bundle);
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.d("FragmentManager", "Setting style and theme for DialogFragment " + this + " to 0, 2131951628");
        }
        this.l0 = 0;
        this.m0 = 2131951628;
    }

    @Override
    public final View C(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflatedView;
        inflatedView = layoutInflater.inflate(R.layout.fragment_history_menu, viewGroup, false);
        this.toolbar = (Toolbar)inflatedView.findViewById(R.id.toolbar);
        View contentLayout = (RelativeLayout)inflatedView.findViewById(R.id.rlContent);
        View trackOption = (LinearLayout)contentLayout.findViewById(
                R.id.llAddTokenTrack);
        View playlistOption = (LinearLayout)contentLayout.findViewById(
                R.id.llCreatePlayList);
        View addTrackText = (TextView)contentLayout.findViewById(
                R.id.tvAddTokenTrack);
        View createPlaylistText = (TextView)contentLayout.findViewById(
                R.id.tvCreatePlayList);
        View leaveGroupText = (TextView)contentLayout.findViewById(
                R.id.tvLeaveGroup);
        trackOption.setVisibility(8);
        playlistOption.setVisibility(8);
        addTrackText.setVisibility(8);
        createPlaylistText.setVisibility(8);
        leaveGroupText.setVisibility(8);
        return inflatedView;
    }

    @Override
    public final void L(){
        super.L();
        final Dialog dialog = this.s0;
        if (dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    @Override
    public final void N() {
        // The navigation listener is attached here rather than when the view is built; index 3
        // selects the dispatcher's behaviour.
        this.toolbar.setNavigationOnClickListener(new ViewClickDispatcher(3, this));
    }
}
