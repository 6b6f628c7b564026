/*
 * Supplies the rows of the equalizer preset spinner from a list of names and styles both the
 * dropdown rows and the selected view with app resources. Each row's icon is found by taking the
 * EqPresets name at that position and matching it case-insensitively against EqPresets.names,
 * whose index then selects from iconIds. Presets are loaded on first use when either list is
 * empty.
 */
package app.equalizer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennolor.apps.superxfiplayer.R;

import earmapping.MappingTask;

import java.util.ArrayList;

public final class PresetAdapter extends ArrayAdapter<String> {
    public final EqualizerFragment fragment;

    public PresetAdapter(final EqualizerFragment fragment, final FragmentActivity activity, final ArrayList items) {
        // Rows inflate spinner_item_eq_preset, with the item text bound to android.R.id.text1.
        super(activity, R.layout.spinner_item_eq_preset, android.R.id.text1, items);
        this.fragment = fragment;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Styling applies only when the row's root view is itself a TextView.
        if (view instanceof TextView) {
            view.setBackgroundResource(R.drawable.spinner_dropdown_bg);
            TextView tv = (TextView) view;
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            tv.setTextColor((this.fragment.getResources().getColorStateList(R.color.white_selector)));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.fragment.getResources().getDimensionPixelSize(R.dimen.textsize_secondary));
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        if (tv != null) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) this.fragment.getResources().getDimensionPixelSize(R.dimen.text_primary));
            tv.setTextColor(this.fragment.getResources().getColor(R.color.text_primary_onlight));
            // The MappingTask is queued to run later on the text view's thread, after the size and
            // color above are set.
            tv.post(new MappingTask(this, 3, tv));
        }
        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        if (iv != null) {
            Context context = this.getContext();
            // The name comes from EqPresets at this position, not from the adapter's items, so the
            // icon follows the EqPresets order.
            String name = EqPresets.getNameAt(this.getContext(), position);
            int resId = R.drawable.eq_icon_custom;
            // Look up the icon of the preset with this name, keeping the default when none matches
            synchronized (EqPresets.class) {
                // Locks the EqPresets class and then the names list, so loading and the lookup do
                // not overlap with other code using the same locks.
                if (EqPresets.nameIds.isEmpty() || EqPresets.names.isEmpty()) {
                    EqPresets.loadPresets(context);
                }
                ArrayList names = EqPresets.names;
                synchronized (names) {
                    for (int i = 0; i < EqPresets.names.size(); i++) {
                        try {
                            if (((String) EqPresets.names.get(i)).equalsIgnoreCase(name)) {
                                // iconIds is indexed in parallel with names. An exception on one
                                // entry, such as a null name or a shorter iconIds, is caught and
                                // the search goes on, which can leave the default icon.
                                resId = (Integer) EqPresets.iconIds.get(i);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            iv.setImageResource(resId);
        }
        return view;
    }
}
