/*
 * A dialog fragment that fills the whole window and reuses a menu layout with all five of its
 * options hidden, leaving only the toolbar. The style is set in onCreate, and the views are
 * inflated and hidden in onCreateView. The window size is set in onStart, once the dialog exists,
 * and the toolbar's navigation click is wired in onResume.
 */
package app.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import app.ui.callbacks.ViewClickDispatcher;
import com.fennolor.apps.superxfiplayer.R;

public class FullScreenDialogFragment extends DialogFragment {
    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle must run before the dialog is created, which is why it is called in onCreate
        // and not later.
        setStyle(DialogFragment.STYLE_NORMAL, 2131951628);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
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
        // Visibility 8 removes each option from the layout, so none of them takes up space.
        trackOption.setVisibility(8);
        playlistOption.setVisibility(8);
        addTrackText.setVisibility(8);
        createPlaylistText.setVisibility(8);
        leaveGroupText.setVisibility(8);
        return inflatedView;
    }

    @Override
    public final void onStart(){
        super.onStart();
        final Dialog dialog = getDialog();
        // getDialog returns null when the fragment is shown as an embedded view instead of a
        // dialog, and in that case the resize is skipped.
        if (dialog != null) {
            // Passing -1 for both width and height means match parent, which stretches the dialog
            // window to the full screen.
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Navigation clicks go to ViewClickDispatcher in mode 3 with this fragment, and the
        // listener is set again on every resume.
        this.toolbar.setNavigationOnClickListener(new ViewClickDispatcher(3, this));
    }
}
