/*
 * Backs a RecyclerView of head profiles plus an optional divider row, drawing each profile's date
 * or description, time, generation badge and active state. A row tap goes through
 * ProfileViewHolder to onItemClick, which checks device state, shows a non-cancelable progress
 * dialog and asks the account manager to make the tapped profile active. The outcome reaches a
 * ProfileResultCallback registered in the shared secondary ListenerRegistry, which dismisses the
 * dialog. selectedPosition and enabled are read on every bind, so each change to them is followed
 * by a notify call.
 */
package headprofile.ui;

import app.ui.callbacks.TaggedDelegate;
import app.ui.callbacks.BaseActivity;

import sxfi.device.SXFIDeviceManager;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.dallevo.ListenerRegistry;

import app.device.model.TypedWrapper;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;
import com.fennolor.sxfireadyhostsdk.SXFIHeadProfileInfo;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;

import androidx.appcompat.app.AlertDialog;


import app.listeners.ItemTypeProvider;

import logging.Logger;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.recyclerview.widget.RecyclerView;

public final class HeadProfileAdapter extends RecyclerView.Adapter implements ItemTypeProvider {
    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    /**
     * setProfiles fills this with the given profiles, plus a trailing DividerItem when asked to.
     */
    public final ArrayList items;
    public final ItemTypeProvider listener;
    /**
     * When true, the selected icon is never drawn; it appears only when this is false and the row
     * equals selectedPosition.
     */
    public final boolean showSelection;
    public final TaggedDelegate owner;
    public boolean enabled;
    /**
     * Holds only the most recently inflated row, because each onCreateViewHolder call overwrites
     * it.
     */
    public View inflatedView;
    public AlertDialog dialog;
    /**
     * -1 means no row is selected; it starts there and returns there whenever a selection is
     * cleared.
     */
    public int selectedPosition;
    /**
     * Created once and handed to every view holder as its menu handler.
     */
    public final TypedWrapper clickHandler;

    public HeadProfileAdapter(FragmentActivity activity, ItemTypeProvider listener, boolean showSelection, TaggedDelegate owner) {
        super();
        this.enabled = true;
        this.selectedPosition = -1;
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.items = new ArrayList();
        this.listener = listener;
        this.showSelection = showSelection;
        this.owner = owner;
        this.clickHandler = new TypedWrapper(16, this);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        Object item = this.items.get(position);
        // Divider rows report type -1 and profile rows 0, and onCreateViewHolder picks the layout
        // from this value.
        if (item instanceof DividerItem) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileViewHolder viewHolder = (ProfileViewHolder)holder;
        Object item = this.items.get(position);
        if (item instanceof DividerItem) {
            viewHolder.itemView.setClickable(false);
            return;
        }

        // Items that are neither dividers nor profiles are left unbound.
        if (!(item instanceof SXFIHeadProfileInfo)) {
            return;
        }

        viewHolder.itemView.setEnabled(this.enabled);
        SXFIHeadProfileInfo profile = (SXFIHeadProfileInfo)item;
        Date date = new Date(profile.getDate());
        String dateStr;
        String timeStr;
        // A non-empty description replaces the date line, and the time line then carries the full
        // date and time; without one, date and time are split across the two lines.
        if (profile.getDescription() != null && !profile.getDescription().isEmpty()) {
            DateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault());
            dateStr = profile.getDescription();
            timeStr = dateTimeFormat.format(date);
        } else {
            DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            DateFormat timeFormat = new SimpleDateFormat("'at' hh:mm a", Locale.getDefault());
            dateStr = dateFormat.format(date);
            timeStr = timeFormat.format(date);
        }

        viewHolder.dateText.setText(dateStr);
        viewHolder.timeText.setText(timeStr);
        // A zero timestamp hides the time line but keeps its space, since INVISIBLE still takes
        // part in layout, unlike GONE.
        if (profile.getDate() == 0L) {
            viewHolder.timeText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.timeText.setVisibility(View.VISIBLE);
        }

        String profileGen = profile.getProfileGen();
        // Null and generation "1" show no badge; "2", "2P", "3" and "4" each select a gray badge,
        // and any other value hides it.
        if (profileGen != null && !profileGen.equals("1")) {
            viewHolder.genIcon.setVisibility(View.VISIBLE);
            switch (profileGen) {
                case "2":
                    viewHolder.genIcon.setImageResource(R.drawable.gen2_icon_gray);
                    break;
                case "2P":
                    viewHolder.genIcon.setImageResource(R.drawable.gen2_pro_icon_gray);
                    break;
                case "3":
                    viewHolder.genIcon.setImageResource(R.drawable.gen3_icon_gray);
                    break;
                case "4":
                    viewHolder.genIcon.setImageResource(R.drawable.gen4_icon_gray);
                    break;
                default:
                    viewHolder.genIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            viewHolder.genIcon.setVisibility(View.GONE);
        }

        // The user returned here is dereferenced directly, so a user must exist whenever rows are
        // bound; with no active profile, the activated states stay as the reused holder last had
        // them.
        SXFIHeadProfileInfo activeProfile = SXFIAccountMgr.getInstance().getSXFIUser(null).getActiveSXFIHeadProfile();
        if (activeProfile != null) {
            boolean isActive = activeProfile.equals(profile);
            if (isActive) {
                viewHolder.container.setActivated(true);
                viewHolder.dateText.setActivated(true);
                viewHolder.timeText.setActivated(true);
                viewHolder.genIcon.setActivated(true);
            } else {
                viewHolder.container.setActivated(false);
                viewHolder.dateText.setActivated(false);
                viewHolder.timeText.setActivated(false);
                viewHolder.genIcon.setActivated(false);
            }
        }
        ImageView selectedIcon = viewHolder.selectedIcon;
        // The icon is also hidden explicitly on every other row, because recycled holders may
        // still show it from an earlier bind.
        if(!this.showSelection && this.selectedPosition == position) {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater layoutInflater = this.inflater;
        // This parameter receives the view type from getItemViewType, not a position: -1 selects
        // the divider layout, and any other value the profile item layout.
        if (position != -1) {
            this.inflatedView = layoutInflater.inflate(R.layout.fragment_head_profile_item, parent, false);
        } else {
            this.inflatedView = layoutInflater.inflate(R.layout.fragment_head_profile_divider_item, parent, false);
        }

        // The adapter is passed as both click and long-click owner, so every holder wires its
        // long-click handler and, where the icon exists, its icon handler.
        return new ProfileViewHolder(this.inflatedView, this, this, this.clickHandler);
    }

    @Override
    public final void onItemClick(final View view, final int position) {
        // Any earlier selection is cleared first, so its row rebinds without the icon before the
        // new request starts.
        int previousPosition = this.selectedPosition;
        this.selectedPosition = -1;
        this.notifyItemChanged(previousPosition);
        Object item = this.items.get(position);
        if (item instanceof SXFIHeadProfileInfo) {
            SXFIDeviceManager manager = SXFIDeviceManager.getInstance();
            // Device checks apply only when devices are paired. An active BLE transfer of head
            // profile data is stopped and selection goes on, while a personalizing or busy manager
            // aborts the tap, blinking the snackbar when the host is a BaseActivity.
            if (!manager.myDevices.isEmpty()) {
                if (manager.sendingHeadProfile && manager.hasBleDevice() && manager.usbCtDevice != null && manager.isActiveBle()) {
                    manager.stopSendHeadProfileData(false);
                } else if (manager.personalizing || manager.busy) {
                    FragmentActivity currentActivity = this.activity;
                    if (currentActivity instanceof BaseActivity) {
                        ((BaseActivity)currentActivity).blinkSnackbar();
                        return;
                    }
                    return;
                }
            }

            SXFIHeadProfileInfo profile = (SXFIHeadProfileInfo)item;
            // The dialog is built and shown only when none is held; dismissDialog clears the
            // field, so the next tap builds a fresh one.
            if (this.dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setView(this.inflater.inflate(R.layout.dialog_progress, (ViewGroup)null));
                this.dialog = builder.create();
                this.dialog.setCancelable(false);
                this.dialog.setCanceledOnTouchOutside(false);
                if (this.dialog.getWindow() != null) {
                    this.dialog.getWindow().setBackgroundDrawableResource(R.color.progress_dialog_background);
                }

                this.dialog.show();
            }

            // Creates the shared secondary registry with argument 1 the first time it is needed.
            if (ListenerRegistry.secondaryInstance == null) {
                ListenerRegistry.secondaryInstance = new ListenerRegistry(1);
            }

            ListenerRegistry registry = ListenerRegistry.secondaryInstance;
            // The callback keeps the view and position so that a success can be forwarded to
            // listener.onItemClick.
            final ProfileResultCallback callback = new ProfileResultCallback(this, view, position);
            Logger.log("HeadProfileManager", "setHeadProfile>", true);
            if (profile == null) {
                Logger.error("HeadProfileManager", "setHeadProfile> headProfile cannot be null");
                callback.onResult(101, null);
                return;
            }

            SXFIUserInfo user = SXFIAccountMgr.getInstance().getSXFIUser(null);
            // Choosing the profile that is already active settles at once with 100, which
            // dismisses the dialog and notifies the listener without a server request.
            if (user != null && profile.equals(user.getActiveSXFIHeadProfile())) {
                callback.onResult(100, null);
                return;
            }

            // Registration runs under the listeners lock and skips a callback already present;
            // ProfileSelectHandler and ProfileCompleteCallback later notify and clear this set.
            synchronized(registry.listeners) {
                if (!registry.listeners.contains(callback)) {
                    registry.listeners.add(callback);
                }
            }

            // Handler kind 0 receives the registry, so the server result can be passed to every
            // waiting callback.
            SXFIAccountMgr.getInstance().setUserActiveHeadProfile(profile, new ProfileSelectHandler(0, registry));
        }
    }

    public final void dismissDialog() {
        Dialog current = this.dialog;
        // Only a dialog that is showing is dismissed and forgotten; one that was created but is no
        // longer showing stays held.
        if (current != null && current.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }

    public final int indexOfProfile(SXFIHeadProfileInfo profile) {
        ArrayList list = this.items;
        // Matches by equals among profile entries only, so the divider is never returned; an
        // absent profile gives -1.
        if (!list.isEmpty()) {
            for (int index = 0; index < list.size(); index++) {
                Object item = list.get(index);
                if (item instanceof SXFIHeadProfileInfo && item.equals(profile)) {
                    return index;
                }
            }
        }

        return -1;
    }

    public final void setProfiles(ArrayList profileList, boolean hasDivider) {
        this.items.clear();
        this.items.addAll(profileList);
        // The divider goes last and only after a non-empty list; for example, three profiles give
        // four items with the divider at index 3, and an empty list shows no rows.
        if (hasDivider && !this.items.isEmpty()) {
            this.items.add(new DividerItem());
        }

        this.notifyDataSetChanged();
    }

    public final void setViewEnabled(boolean enabled) {
        Logger.log("UserHPCListAdapter", "setViewEnabled> isEnabled: " + enabled);
        // Disabling also clears the selection, while enabling leaves selectedPosition as it was.
        if(!enabled) {
            int previousPosition = this.selectedPosition;
            this.selectedPosition = -1;
            this.notifyItemChanged(previousPosition);
        }

        this.enabled = enabled;
        // A full refresh is needed because onBindViewHolder applies enabled to every row.
        this.notifyDataSetChanged();
    }
}
