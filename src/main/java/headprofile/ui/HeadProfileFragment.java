package headprofile.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.model.TypedWrapper;
import app.sdk.AppUtils;
import app.ui.callbacks.TaggedDelegate;
import app.util2.MiscUtils;

import analytics.crash.ReportComparator;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Head profiles screen ("UserHPCListFragment"): the personal profile switch, the user's recent
 * (head mapped) profiles and the measured (personal) profiles. Choosing a row makes that profile
 * the active one (HeadProfileAdapter), which is then sent to the paired devices.
 */
public class HeadProfileFragment extends Fragment {
    private static final String TAG = "UserHPCListFragment";

    public View progressView;
    public View listView;
    public View contentView;
    public View errorView;
    public TextView retryButton;
    public Switch personalProfileSwitch;
    public View personalProfileRow;
    public RecyclerView mappedRecycler;
    public RecyclerView measuredRecycler;
    public View measuredHeader;
    /** Recent (head mapped) profiles. */
    public HeadProfileAdapter adapter;
    /** Measured (personal) profiles. */
    public HeadProfileAdapter measuredAdapter;
    public Dialog progressDialog;
    public Dialog profileDialog;
    public SXFIUserInfo user;

    public final TypedWrapper mappedCallback = new TypedWrapper(13, this);
    public final ProfileListListener measuredCallback = new ProfileListListener(this);
    public final ProfileSelectHandler userCallback = new ProfileSelectHandler(1, this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "[onCreateView]");
        View view = inflater.inflate(R.layout.fragment_head_profile, container, false);
        progressView = view.findViewById(R.id.head_profile_progress);
        listView = view.findViewById(R.id.head_profile_content);
        contentView = listView;
        errorView = view.findViewById(R.id.head_profile_error);
        retryButton = view.findViewById(R.id.head_profile_retry_button);
        personalProfileSwitch = view.findViewById(R.id.personal_profile_switch);
        personalProfileRow = view.findViewById(R.id.personal_profile_row);
        mappedRecycler = view.findViewById(R.id.head_profile_recent_list);
        measuredRecycler = view.findViewById(R.id.head_profile_measured_list);
        measuredHeader = view.findViewById(R.id.head_profile_measured_title);

        TaggedDelegate owner = new TaggedDelegate(2, this);
        adapter = new HeadProfileAdapter(getActivity(), new ProfileListListener(this), false, owner);
        measuredAdapter = new HeadProfileAdapter(getActivity(), new ProfileListListener(this), false, owner);
        mappedRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mappedRecycler.setAdapter(adapter);
        measuredRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        measuredRecycler.setAdapter(measuredAdapter);

        personalProfileSwitch.setOnClickListener(new PersonalProfileClickListener(this, 1));
        personalProfileRow.setOnClickListener(new PersonalProfileClickListener(this, 0));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logScreenView(getActivity(), "HeadProfileView");
        // The user is read again on every visit. When its data is ready the SDK answers at once,
        // otherwise later; either way userCallback hands it to updateUser, which loads the lists.
        MiscUtils.showOrHideWithFade(true, progressView, listView);
        SXFIAccountMgr.getInstance().getSXFIUser(userCallback);
    }

    /**
     * Keeps the user and, when it is known, loads both profile lists from the cloud.
     */
    public final void updateUser(SXFIUserInfo userInfo) {
        user = userInfo;
        if (userInfo == null) {
            MiscUtils.showOrHideWithFade(true, progressView, listView);
            return;
        }
        personalProfileSwitch.setChecked(SXFIAccountMgr.getInstance().isUserPersonalProfileEnable());
        refreshProfileState();
        MiscUtils.showOrHideWithFade(true, progressView, listView);
        errorView.setVisibility(View.GONE);
        SXFIAccountMgr.getInstance().getUserMappedHeadProfilesList(mappedCallback);
        SXFIAccountMgr.getInstance().getUserMeasuredHeadProfilesList(measuredCallback);
    }

    /** The recent (head mapped) profiles have loaded: newest first, then a divider. */
    public final void showRecentProfiles() {
        SXFIUserInfo userInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);
        if (userInfo == null || adapter == null) {
            return;
        }
        List mapped = userInfo.getMappedProfileList();
        ArrayList profiles = mapped == null ? new ArrayList() : new ArrayList(mapped);
        Collections.sort(profiles, new ReportComparator(7));
        adapter.setProfiles(profiles, true);
        MiscUtils.showOrHideWithFade(true, listView, progressView);
    }

    /** The measured (personal) profiles have loaded. */
    public final void onProfileListLoaded() {
        SXFIUserInfo userInfo = SXFIAccountMgr.getInstance().getSXFIUser(null);
        if (userInfo == null || measuredAdapter == null) {
            return;
        }
        List measured = userInfo.getMeasuredProfileList();
        ArrayList profiles = measured == null ? new ArrayList() : new ArrayList(measured);
        Collections.sort(profiles, new ReportComparator(6));
        measuredAdapter.setProfiles(profiles, false);
        measuredHeader.setVisibility(profiles.isEmpty() ? View.GONE : View.VISIBLE);
        MiscUtils.showOrHideWithFade(true, listView, progressView);
    }

    /**
     * The lists can be chosen from only while the personal profile is on.
     */
    public final void refreshProfileState() {
        boolean enabled = SXFIAccountMgr.getInstance().isUserPersonalProfileEnable();
        if (adapter != null) {
            adapter.setViewEnabled(enabled);
        }
        if (measuredAdapter != null) {
            measuredAdapter.setViewEnabled(enabled);
        }
    }
}
