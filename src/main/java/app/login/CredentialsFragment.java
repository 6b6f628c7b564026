/*
 * Builds a screen with three password fields, each paired with an eye icon, plus a next button.
 * The listeners are created once per fragment, each with an index 0, 1 or 2 that picks the first,
 * second or third field. They read the fragment's field references when events arrive, so
 * onCreateView must assign those references before wiring the listeners. Each inflation replaces
 * the references, so the same listener objects serve whichever view is current.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.callbacks.ViewClickListener2;
import com.fennolor.apps.superxfiplayer.R;

public class CredentialsFragment extends Fragment {

    public final ViewClickListener2 submitClickListener = new ViewClickListener2(8, this);
    /**
     * Each watcher's and touch listener's index must match the field it is added to: 0 for the
     * first field, 1 for the second and 2 for the third.
     */
    public final VisibilityTextWatcher firstTextWatcher = new VisibilityTextWatcher(this, 0);
    public final VisibilityTextWatcher secondTextWatcher = new VisibilityTextWatcher(this, 1);
    public final VisibilityTextWatcher thirdTextWatcher = new VisibilityTextWatcher(this, 2);
    public final PasswordVisibilityTouchListener3 firstToggleTouchListener = new PasswordVisibilityTouchListener3(this, 0);
    public final PasswordVisibilityTouchListener3 secondToggleTouchListener = new PasswordVisibilityTouchListener3(this, 1);
    public final PasswordVisibilityTouchListener3 thirdToggleTouchListener = new PasswordVisibilityTouchListener3(this, 2);
    public AlertDialog popupHelper;
    public EditText firstPasswordField;
    public EditText secondPasswordField;
    public ImageView firstPasswordToggle;
    public ImageView secondPasswordToggle;
    public EditText thirdPasswordField;
    public ImageView thirdPasswordToggle;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credentials_layout, container, false);
        // The fields assigned here are what the listeners later read. If a view id were absent
        // from the layout, findViewById would return null and the addTextChangedListener or
        // setOnTouchListener call below would throw.
        this.firstPasswordField = (EditText) view.findViewById(R.id.firstEditText);
        this.firstPasswordToggle = (ImageView) view.findViewById(R.id.firstShowPasswordImageView);
        this.secondPasswordField = (EditText) view.findViewById(R.id.secondEditText);
        this.secondPasswordToggle = (ImageView) view.findViewById(R.id.secondShowPasswordImageView);
        this.thirdPasswordField = (EditText) view.findViewById(R.id.thridEditText);
        this.thirdPasswordToggle = (ImageView) view.findViewById(R.id.thirdShowPasswordImageView);
        ((Button) view.findViewById(R.id.nextButton)).setOnClickListener(submitClickListener);
        firstPasswordField.addTextChangedListener(firstTextWatcher);
        secondPasswordField.addTextChangedListener(secondTextWatcher);
        thirdPasswordField.addTextChangedListener(thirdTextWatcher);
        this.firstPasswordToggle.setOnTouchListener(firstToggleTouchListener);
        this.secondPasswordToggle.setOnTouchListener(secondToggleTouchListener);
        this.thirdPasswordToggle.setOnTouchListener(thirdToggleTouchListener);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
