/*
 * Builds the tutorial settings menu. It inflates five text items and three dividers, connects
 * TutorialClickListener actions 0, 1 and 2 to the first three items, and hides everything after
 * the second item unless Common.debugLogMode is set. Each resume is also logged as the
 * TutorialView screen.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sdk.AppUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.utils.Common;

/**
 * Tutorial menu; only the first two items are visible outside debug log mode.
 */
public class TutorialMenuFragment extends Fragment {
    public TextView firstItemText;
    public TextView secondItemText;
    public TextView thirdItemText;
    public TextView fourthItemText;
    public TextView fifthItemText;
    public View firstDivider;
    public View secondDivider;
    public View thirdDivider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.settings_menuitem_layout2, container, false);
        this.firstItemText = view.findViewById(R.id.first_menuItem_id);
        this.secondItemText = view.findViewById(R.id.second_menuItem_id);
        this.thirdItemText = view.findViewById(R.id.third_menuItem_id);
        this.fourthItemText = view.findViewById(R.id.fourth_menuItem_id);
        this.fifthItemText = view.findViewById(R.id.fifth_menuItem_id);
        this.firstDivider = view.findViewById(R.id.first_separator_id);
        this.thirdDivider = view.findViewById(R.id.third_separator_id);
        this.secondDivider = view.findViewById(R.id.second_separator_id);

        this.firstItemText.setOnClickListener(firstClickListener);
        this.secondItemText.setOnClickListener(secondClickListener);
        // Outside debug log mode the third item is hidden and also gets no listener.
        this.thirdItemText.setOnClickListener(Common.debugLogMode ? thirdClickListener : null);

        // Items four and five get no click listener in either mode; this only controls their
        // visibility.
        final int state = Common.debugLogMode ? View.VISIBLE : View.GONE;
        // debugLogMode is read each time the view is created, so a change to it shows only the
        // next time the view is built.
        this.thirdItemText.setVisibility(state);
        this.fourthItemText.setVisibility(state);
        this.fifthItemText.setVisibility(state);
        // All three dividers, the first one included, share the items' visibility, so none of them
        // shows outside debug log mode.
        this.firstDivider.setVisibility(state);
        this.thirdDivider.setVisibility(state);
        this.secondDivider.setVisibility(state);

        return view;
    }

    /**
     * These are created when the fragment is constructed, before any onCreateView, so the same
     * three listeners are reused whenever the view is rebuilt. The number is the action code that
     * TutorialClickListener switches on.
     */
    public final TutorialClickListener firstClickListener = new TutorialClickListener(this, 0);
    public final TutorialClickListener secondClickListener = new TutorialClickListener(this, 1);
    public final TutorialClickListener thirdClickListener = new TutorialClickListener(this, 2);

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so coming back to this screen counts as another view.
        AppUtils.logScreenView(getActivity(), "TutorialView");
    }
}
