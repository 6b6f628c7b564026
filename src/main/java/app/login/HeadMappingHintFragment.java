/*
 * Inflates the head mapping hint screen, bolds one phrase in each of its two instruction
 * paragraphs, and sends taps on the instruction layout to a ViewClickDispatcher that is given this
 * fragment.
 */
package app.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.callbacks.ViewClickDispatcher;

import com.fennolor.apps.superxfiplayer.R;

public class HeadMappingHintFragment extends Fragment {
    public LinearLayout clickableLayout;

    /**
     * A static helper that can be used from any screen. It bolds only the first occurrence of
     * highlight, and the match is case sensitive.
     */
    public static void highlightText(final TextView view, final String text, final String highlight) {
        SpannableString spanString = new SpannableString(text);

        final int start = text.indexOf(highlight);
        final int end = start + highlight.length();

        // When highlight does not occur in text, the view is left untouched and keeps the text it
        // already had, not the plain text passed in.
        if (start < 0) { // Sub-string not found, nothing to do.
            return;
        }

        spanString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spanString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.head_mapping_hint_layout, container, false);

        this.clickableLayout = view.findViewById(R.id.instruction_layout_id);
        final TextView inflatePara1 = view.findViewById(R.id.headmap_inflate_text_id);
        final TextView inflatePara2 = view.findViewById(R.id.headmap_inflate_text_turn_facenear_id);
        String para1Text = getString(R.string.headmapping_hint_steps_inflate_bold);
        String para2Text = getString(R.string.headmapping_hint_steps_turn_face_bold);
        // The phrases are fixed literals, so they are bolded only if the string resources contain
        // them exactly. A resource without them leaves the layout's own text in place.
        highlightText(inflatePara1, para1Text, "Turn up");
        highlightText(inflatePara2, para2Text, "face and ears");

        clickableLayout.setOnClickListener(clickListener);
        return view;
    }

    public final ViewClickDispatcher clickListener = new ViewClickDispatcher(2, this);
}
