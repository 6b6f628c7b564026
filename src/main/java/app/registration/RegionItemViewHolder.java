/*
 * One tappable row of the region list, showing a region name and its dial code. A tap clears focus
 * from the owning list's search field and hides the keyboard. It then returns the row's dial code
 * as result 100, under the extra key PhoneNumberFragment reads for request 8, and closes the
 * picker activity.
 */
package app.registration;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import expandableholder.ExpandableChildViewHolder;
import app.device2.MultiCallback;

public final class RegionItemViewHolder extends ExpandableChildViewHolder implements View.OnClickListener {
    public RelativeLayout container;
    public TextView nameText;
    public TextView codeText;
    public MultiCallback owner;

    @Override
    public final void onClick(View view) {
        getAdapterPosition();
        this.nameText.getText().toString();
        String dialCode = this.codeText.getText().toString();
        MultiCallback listener = this.owner;
        Object target = listener.target;
        // The cast requires owner.target to be a RegionListFragment; any other target throws
        // ClassCastException here.
        RegionListFragment fragment = (RegionListFragment) target;
        EditText searchInput = ((RegionListFragment) target).searchInput;
        if (searchInput != null) {
            searchInput.clearFocus();
        }
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        Intent intent = new Intent();
        intent.putExtra("PhoneRegionListFragment$SelectedDialCode", dialCode);
        fragment.getActivity().setResult(100, intent);
        fragment.getActivity().finish();
    }

    public RegionItemViewHolder(View view) {
        super(view);
    }
}
