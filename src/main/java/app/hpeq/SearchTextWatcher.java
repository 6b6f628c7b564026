/*
 * Filters or submits text as the user types, for three different screens, with the screen chosen
 * by the kind fixed at construction. Only afterTextChanged does work, so each edit is handled once
 * on the finished text. The target is cast to the fragment type of its kind, so a kind paired with
 * the wrong fragment throws ClassCastException on the first edit. Each branch reads the fragment's
 * current adapter and views at the moment of the edit rather than keeping its own copy.
 */
package app.hpeq;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennolor.apps.superxfiplayer.utils.ResendCodeTimer;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import java.util.ArrayList;
import java.util.Locale;

import app.registration.MessengerStub;
import app.registration.OtpFragment;
import app.registration.RegionGroup;
import app.registration.RegionInfo;
import app.registration.RegionListAdapter;
import app.registration.RegionListFragment;

/**
 * Text watcher of the search fields. Kind 0 filters the headphone list of a
 * HeadphoneSelectionFragment as the user types; kinds 1 (OtpFragment) and 2 (RegionListFragment)
 * belong to the registration screens.
 */
public final class SearchTextWatcher implements TextWatcher {
    /**
     * Picks the branch in afterTextChanged; any value other than 0, 1 or 2 makes the watcher do
     * nothing.
     */
    public final int kind;
    public final Object target;

    public SearchTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0: {
                HeadphoneSelectionFragment fragment = (HeadphoneSelectionFragment) target;
                // The adapter is null until the list is built; edits made before then are dropped,
                // not replayed later.
                if (fragment.adapter == null) {
                    return;
                }
                fragment.adapter.filter(editable.toString());
                // The filter gets the untrimmed text, but the empty view uses the trimmed length,
                // so typing only spaces never shows the empty view, even with no matches.
                boolean noResults = editable.toString().trim().length() > 0 && fragment.adapter.getResultCount() == 0;
                fragment.emptyView.setVisibility(noResults ? View.VISIBLE : View.GONE);
                return;
            }
            case 1: {
                // The OTP: a full code registers the phone account with it; the result goes to
                // the screen's verifyCallback.
                OtpFragment fragment = (OtpFragment) target;
                // Only a length of exactly 6 sends anything, so each edit that brings the field
                // back to 6 characters, such as deleting and retyping the last digit, sends
                // another request.
                if (editable.length() != 6) {
                    return;
                }
                ResendCodeTimer session = fragment.userData;
                fragment.showProgressDialog();
                // showResend picks the account manager call; the third-party variant also passes
                // the session's autoSubmit value.
                if (!session.showResend) {
                    SXFIAccountMgr.getInstance().registerAccount("phone", session.number, session.suffix, editable.toString(), session.token, session.active, fragment.verifyCallback);
                } else {
                    SXFIAccountMgr.getInstance().registerAccount3rdParty("phone", session.number, session.suffix, editable.toString(), session.token, session.active, session.autoSubmit, fragment.verifyCallback);
                }
                return;
            }
            case 2: {
                // The region picker: keeps the regions whose name or dial code holds the text, in
                // their groups, all expanded.
                RegionListFragment fragment = (RegionListFragment) target;
                if (fragment.adapter == null) {
                    return;
                }
                // Lowercasing with Locale.ROOT keeps matching the same on every device locale; an
                // empty query is contained in every name, so all regions come back.
                String query = editable.toString().trim().toLowerCase(Locale.ROOT);
                ArrayList<RegionGroup> groups = new ArrayList<>();
                for (Object item : MessengerStub.getInstance().regionGroups) {
                    RegionGroup group = (RegionGroup) item;
                    ArrayList<RegionInfo> regions = new ArrayList<>();
                    for (Object child : group.items) {
                        RegionInfo region = (RegionInfo) child;
                        if (region.displayName.toLowerCase(Locale.ROOT).contains(query)
                                || region.dialCode.replace(" ", "").contains(query.replace(" ", ""))) {
                            regions.add(region);
                        }
                    }
                    // Groups left with no matches are dropped, which is what lets an empty group
                    // list mean no results.
                    if (!regions.isEmpty()) {
                        groups.add(new RegionGroup(group.title, regions));
                    }
                }
                RegionListAdapter adapter = new RegionListAdapter(groups);
                // These reads must come before the adapter is replaced, since they take the
                // selection and listener from the adapter about to be discarded.
                adapter.selectedDialCode = fragment.adapter.selectedDialCode;
                adapter.listener = fragment.selectionListener;
                fragment.adapter = adapter;
                fragment.regionList.setAdapter(adapter);
                for (RegionGroup group : groups) {
                    adapter.toggleGroup(group);
                }
                fragment.emptyState.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                return;
            }
            default:
                return;
        }
    }
}
