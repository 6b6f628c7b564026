/*
 * Shows the agreement step: a title, an agree checkbox, a text whose terms-of-use and
 * privacy-policy phrases become links, and a continue button. The button starts disabled. Checkbox
 * changes go to checkedChangeListener and button clicks go to clickListener. The listener and span
 * fields are field initializers, so they already exist when onCreateView uses them even though
 * they are declared after it.
 */
package app.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.callbacks.ViewClickListener2;
import app.sdk.AppUtils;
import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIQRCodeOperation;
import androidx.core.content.ContextCompat;

public class ScanQRLoginAcknowledgmentFragment extends Fragment {

    /**
     * Recorded from elapsedRealtime when the view is created. This clock keeps counting during
     * deep sleep and does not jump when the wall clock is changed.
     */
    public long startTime;

    public CheckBox agreeCheckBox = null;

    public TextView termsText = null;
    public TextView errorText = null;
    public Button continueButton = null;

    //region Toast
    public Toast toast = null;
    //endregion

    public SXFIQRCodeOperation qrCodeOperation;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_qr_login_acknowledgment,
                container, false);

        this.startTime = SystemClock.elapsedRealtime();

        // Set title content
        TextView titleText = rootView.findViewById(R.id.titleTextView);
        titleText.setText(getString(R.string.text_title_Creativeid));

        // check box
        this.agreeCheckBox = rootView.findViewById(R.id.agreeCheckBox);

        // Clickable Terms of Use and Privacy Policy
        this.termsText = rootView.findViewById(R.id.termsOfUseTextView);

        // error message
        this.errorText = rootView.findViewById(R.id.errorTextView);

        // Resolved once and used as the foreground color of both link ranges.
        final int color = ContextCompat.getColor(
                this.getActivity(),
                2131100664
        );

        String finalString = getString(R.string.qr_login_terms_full_label);

        SpannableString spannableString = new SpannableString(finalString);

        String termsString = getString(R.string.policies_of_terms_and_label);
        // Only the first occurrence is linked. Example: in "Agree to Terms of Use and Privacy
        // Policy", "Terms of Use" starts at 9 and has length 12, so the spans cover 9 up to 21,
        // exclusive.
        int termStart = finalString.indexOf(termsString);
        int termEnd = finalString.indexOf(termsString) + termsString.length();
        // If the phrase is missing, indexOf gives -1 and termEnd becomes the phrase length minus
        // 1, which is not negative for a non-empty phrase. So it is termStart that decides whether
        // the spans are added.
        if (termStart >= 0 && termEnd >= 0) {
            // Three spans cover the same range: the LinkSpan for clicks, an underline and a fixed
            // foreground color.
            spannableString.setSpan(
                    this.termsSpan,
                    termStart,
                    termEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    new UnderlineSpan(),
                    termStart,
                    termEnd,
                    0
            );
            spannableString.setSpan(
                    new ForegroundColorSpan(color),
                    termStart,
                    termEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        String privatePolicyString = getString(R.string.policies_of_privacy_link_name);
        int privateStart = finalString.indexOf(privatePolicyString);
        int privateEnd = finalString.indexOf(privatePolicyString) +
                privatePolicyString.length();
        // Same first-occurrence lookup and -1 handling as for the terms phrase, using the privacy
        // span.
        if (privateStart >= 0 && privateEnd >= 0) {
            spannableString.setSpan(
                    privacySpan,
                    privateStart, privateEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    new UnderlineSpan(),
                    privateStart,
                    privateEnd,
                    0
            );
            spannableString.setSpan(
                    new ForegroundColorSpan(color),
                    privateStart,
                    privateEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        if (termsText != null) {
            termsText.setText(spannableString);
            // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it,
            // the links would not respond to clicks.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // "continue" button
        continueButton = rootView.findViewById(R.id.continueButton);
        if (continueButton != null) {
            continueButton.setOnClickListener(clickListener);
            // Starts disabled, and nothing in this method enables it again.
            continueButton.setEnabled(false);
        }

        if (agreeCheckBox != null) {
            // change visibility
            agreeCheckBox.setVisibility(View.VISIBLE);
            agreeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        errorText.setVisibility(View.GONE);
        termsText.setVisibility(View.VISIBLE);

        return rootView;
    }


    @Override
    public final void onResume() {
        super.onResume();
        AppUtils.logScreenView(getActivity(), "ScanQRLoginAcknowledgmentView");
    }

    public final CheckedChangeListener checkedChangeListener = new CheckedChangeListener(2, this);

    public final LinkSpan termsSpan = new LinkSpan(this, 0);

    public final LinkSpan privacySpan = new LinkSpan(this, 1);

    public final ViewClickListener2 clickListener = new ViewClickListener2(13, this);

    public final QrScannerListener retryListener = new QrScannerListener(1, this);

}
