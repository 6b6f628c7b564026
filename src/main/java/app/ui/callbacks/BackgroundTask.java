/*
 * Runs one of four background jobs on an AsyncTask, chosen by kind, with owner holding the object
 * each job reads and updates. Kind 0 probes the playlist store and then rebuilds the main
 * activity's tabs, and kind 1 opens a Bluetooth serial link and wires its streams. Kind 2 asks a
 * time server for the time and caches the local clock's drift, and any other kind loads a
 * recognizer model and then chains further loads per listener. Each kind's onPostExecute casts the
 * doInBackground result to a fixed type (null, Boolean, Long or Integer), so the two halves must
 * agree.
 */
package app.ui.callbacks;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.ble.BluzSppConnection;
import app.detection.PresenterHolder;
import app.detection.RecognizerManager;
import app.detection.ScanState;
import app.image.MessageFormatter;
import app.playback.PlaybackManager;
import app.tracking.MediaUtils;

import com.fennolor.apps.superxfiplayer.R;
import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.sxfireadyhostsdk.AnalyticsQueryCallback;
import com.fennolor.sxfireadyhostsdk.LocalCacheStore;
import com.fennolor.sxfireadyhostsdk.SXFIUserInfo;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import com.fennolor.sxfireadyhostsdk.ToStringHelper;
import app.ntp.NetworkNTPTimeManager;


import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

public final class BackgroundTask extends AsyncTask {

    /**
     * Both doInBackground and onPostExecute switch on this value and cast owner without checking,
     * so kind and owner type must match.
     */
    public final int kind;

    /**
     * Cast per kind: 0 is a MainActivity, 1 a BluzSppConnection, 2 a ToStringHelper, and any other
     * kind a RecognizerManager.
     */
    public final Object owner;

    public BackgroundTask(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (this.kind) {
            case 0:
                Cursor allUniquePlaylists = MediaUtils.getAllUniquePlaylists();
                // This only ever clears the flag. A null or empty playlist cursor hides the
                // playlists tab later in onPostExecute, and a non-empty result leaves the existing
                // value unchanged.
                if (!(allUniquePlaylists != null && allUniquePlaylists.moveToFirst())) {
                    ((MainActivity) this.owner).genreTabEnabled = false;
                }
                // The cursor is only needed to test for a first row, so it is closed here on both
                // paths.
                if (allUniquePlaylists != null) {
                    allUniquePlaylists.close();
                }
                return null;
            case 1:
                // Expects the device as the first execute argument. A null device, or any
                // exception during the connect, returns FALSE, which onPostExecute handles as a
                // failed attempt.
                BluetoothDevice bluetoothDevice = (BluetoothDevice) params[0];
                if (bluetoothDevice != null) {
                    try {
                        Thread.sleep(100);
                        Log.v("BluzDeviceSpp", "ConnectionTask doInBackground");
                        BluzSppConnection.connect((BluzSppConnection) this.owner, bluetoothDevice);
                        // A cancel during the connect still yields FALSE, so the stream setup in
                        // onPostExecute never runs for a cancelled task.
                        if (isCancelled()) {
                            Log.i("BluzDeviceSpp", "task cancelled");
                            return Boolean.FALSE;
                        }
                        return Boolean.TRUE;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return Boolean.FALSE;
            case 2:
                DatagramSocket datagramSocket = null;
                try {
                    datagramSocket = new DatagramSocket();
                    // Bounds the wait for a reply to one second; a timeout throws, is caught
                    // below, and the task returns 0.
                    datagramSocket.setSoTimeout(1000);
                    InetAddress byName = InetAddress.getByName(NetworkNTPTimeManager.host);
                    byte[] bArr = new byte[48];
                    DatagramPacket datagramPacket = new DatagramPacket(bArr, 48, byName, NetworkNTPTimeManager.port);
                    bArr[0] = 27;
                    // The wall-clock send time is paired with a monotonic reading, so the local
                    // receive time comes from elapsed real time and is not moved by wall-clock
                    // changes during the exchange.
                    long currentTimeMillis = System.currentTimeMillis();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    SdkUtils.writeNtpTimestamp(bArr, currentTimeMillis);
                    datagramSocket.send(datagramPacket);
                    // The reply is read into the same 48-byte buffer, overwriting the request
                    // bytes.
                    datagramSocket.receive(new DatagramPacket(bArr, 48));
                    long responseTime = (SystemClock.elapsedRealtime() - elapsedRealtime) + currentTimeMillis;
                    // NTP timestamps: seconds since 1900 followed by a 32-bit fraction of a second
                    long originateSeconds = SdkUtils.readBigEndianLong(24, bArr);
                    // Multiplying the fraction by 1000 and dividing by 2^32 gives milliseconds.
                    // Subtracting 2208988800 seconds moves the 1900 epoch to the 1970 epoch used
                    // by System.currentTimeMillis.
                    long originateTime = SdkUtils.readBigEndianLong(28, bArr) * 1000L / 4294967296L + (originateSeconds - 2208988800L) * 1000L;
                    long receiveSeconds = SdkUtils.readBigEndianLong(32, bArr);
                    long receiveTime = SdkUtils.readBigEndianLong(36, bArr) * 1000L / 4294967296L + (receiveSeconds - 2208988800L) * 1000L;
                    long transmitSeconds = SdkUtils.readBigEndianLong(40, bArr);
                    // The offset is the mean of (transmit minus local receive) and (server receive
                    // minus originate). Example: originate 1000, server receive 1060, transmit
                    // 1070 and local receive 1020 give ((1070-1020)+(1060-1000))/2 = 55, so the
                    // task returns 1020+55 = 1075 ms.
                    long clockOffset = (SdkUtils.readBigEndianLong(44, bArr) * 1000L / 4294967296L + (transmitSeconds - 2208988800L) * 1000L
                            - responseTime + (receiveTime - originateTime)) / 2L;
                    return responseTime + clockOffset;
                } catch (Exception e) {
                    SdkUtils.logError("CloudNetworkTimeMgr", "Exception caught (100)");
                    // Any failure, including a host lookup error or a timeout, returns 0 instead
                    // of throwing.
                    return 0L;
                } finally {
                    // Closes the socket on success and failure alike; the null check covers a
                    // failure inside the socket constructor.
                    if (datagramSocket != null) {
                        datagramSocket.close();
                    }
                }
            default:
                // The cast requires an Integer array, as the chained tasks below pass. The same
                // number is returned so onPostExecute can branch on it.
                Integer num = ((Integer[]) params)[0];
                ((RecognizerManager) this.owner).loadModel(num.intValue());
                return num;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        switch (this.kind) {
            case 0:
                super.onPostExecute((Void) obj);
                MainActivity mainActivity = (MainActivity) this.owner;
                mainActivity.emptyView.setVisibility(View.INVISIBLE);
                if (mainActivity.fragmentPager != null) {
                    // Records the title of the page shown now, before the list is rebuilt, so the
                    // same tab can be reselected by title even if its position shifts.
                    mainActivity.pendingTitle = ((String) mainActivity.fragmentPager.getPageTitle(mainActivity.viewPager.getCurrentItem())).toString();
                }
                ArrayList arrayList = mainActivity.mMediaItems;
                arrayList.clear();
                String[] stringArray = mainActivity.getResources().getStringArray(R.array.tab_options);
                // i2 is the loader id, starting at 1; i3 is the position to select, -1 until a
                // title matches; i4 is the position in the rebuilt list.
                int i2 = 1;
                int i3 = -1;
                int i4 = 0;
                for (String str : stringArray) {
                    // Each known title stores its position in one index field on the activity. A
                    // title matching none of them is still added, just without an index.
                    if (str.equals(mainActivity.getResources().getString(R.string.tab_title_songs))) {
                        mainActivity.songTabIndex = i4;
                    } else if (str.equals(mainActivity.getResources().getString(R.string.tab_title_albums))) {
                        mainActivity.albumTabIndex = i4;
                    } else if (str.equals(mainActivity.getResources().getString(R.string.tab_title_artists))) {
                        mainActivity.artistTabIndex = i4;
                    } else if (str.equals(mainActivity.getString(R.string.tab_title_genres))) {
                        mainActivity.playlistTabIndex = i4;
                    } else if (str.equals(mainActivity.getString(R.string.tab_title_playlists))) {
                        // The playlists entry is skipped unless the queue source mode is exactly 100
                        // and the flag from doInBackground is still set. A skipped entry advances
                        // neither counter, so positions stay contiguous.
                        if (PlaybackManager.getInstance().playlist.sourceMode != 100 || !mainActivity.genreTabEnabled) {
                            continue;
                        } else {
                            mainActivity.genreTabIndex = i4;
                        }
                    }
                    if (str.equals(mainActivity.pendingTitle)) {
                        i3 = i4;
                    }
                    // Loader id and position advance together, so each entry's loader id is its
                    // position plus one. Example: songs, albums, artists, genres and playlists,
                    // with playlists skipped, yield four entries at positions 0 to 3 with loader
                    // ids 1 to 4.
                    arrayList.add(new TabEntry(mainActivity, str, i2));
                    i4++;
                    i2++;
                }
                SectionPagerAdapter pagerAdapter = mainActivity.fragmentPager;
                // The first run builds the adapter and ties the tabs to the pager. Later runs only
                // notify, and the kind-0 adapter reports every item as changed, so all pages are
                // rebuilt from the new list.
                if (pagerAdapter == null) {
                    mainActivity.fragmentPager = new SectionPagerAdapter(mainActivity, mainActivity.getSupportFragmentManager(), 0);
                    mainActivity.viewPager.setAdapter(mainActivity.fragmentPager);
                    mainActivity.tabLayout.setupWithViewPager(mainActivity.viewPager);
                    mainActivity.tabLayout.addOnTabSelectedListener(new TabSelectedListener(mainActivity, 0));
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // If the remembered title is no longer listed, this falls back to the artists
                // index. That field keeps its last assigned value if artists was not matched this
                // time.
                if (i3 == -1) {
                    i3 = mainActivity.artistTabIndex;
                }
                mainActivity.viewPager.setCurrentItem(i3);
                return;
            case 1:
                Boolean bool = (Boolean) obj;
                Log.v("BluzDeviceSpp", "onPostExecute");
                BluzSppConnection bluzSppConnection = (BluzSppConnection) this.owner;
                // Both flags are cleared before the branch, so a new attempt is allowed whatever
                // the result.
                bluzSppConnection.connecting = false;
                bluzSppConnection.busy = false;
                if (bool.booleanValue()) {
                    // Stream setup holds the connection's monitor, so it cannot interleave with
                    // other blocks synchronized on the same object.
                    synchronized (((BluzSppConnection) this.owner)) {
                        try {
                            BluzSppConnection bluzSppConnection2 = (BluzSppConnection) this.owner;
                            bluzSppConnection2.inputStream = new DataInputStream(bluzSppConnection2.socket.getInputStream());
                            BluzSppConnection bluzSppConnection3 = (BluzSppConnection) this.owner;
                            bluzSppConnection3.outputStream = new DataOutputStream(bluzSppConnection3.socket.getOutputStream());
                            BluzSppConnection bluzSppConnection4 = (BluzSppConnection) this.owner;
                            bluzSppConnection4.startListening();
                            Log.i("BluzDeviceSpp", "SPP connected");
                            Log.i("BluzDeviceSpp", "SPP connected mBluetoothDevice: " + ((BluzSppConnection) this.owner).device);
                            BluzSppConnection bluzSppConnection5 = (BluzSppConnection) this.owner;
                            bluzSppConnection5.connectedDevice = bluzSppConnection5.device;
                            // A failure writing this fixed 8-byte sequence is caught here, so the
                            // code send and the onConnected callback still happen.
                            try {
                                bluzSppConnection5.outputStream.write(new byte[]{48, 49, 50, 51, 52, 53, 54, 55});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((BluzSppConnection) this.owner).sendCode(11);
                            if (((BluzSppConnection) this.owner).callback != null) {
                                ((BluzSppConnection) this.owner).callback.onConnected(((BluzSppConnection) this.owner).device);
                            }
                        } catch (Exception e2) {
                            // Any other failure during setup, such as an unusable socket, closes
                            // the connection instead of reporting it as connected.
                            e2.printStackTrace();
                            ((BluzSppConnection) this.owner).closeConnection();
                        }
                    }
                } else {
                    BluzSppConnection bluzSppConnection6 = (BluzSppConnection) this.owner;
                    bluzSppConnection6.getClass();
                    Log.i("BluzDeviceSpp", "SPP connect fail");
                    // The pending timeout is cancelled first, then the link is closed, code 14 is
                    // sent and the device is cleared, so a later attempt starts with no target
                    // device.
                    bluzSppConnection6.handler.removeCallbacks(bluzSppConnection6.timeoutRunnable);
                    bluzSppConnection6.closeConnection();
                    bluzSppConnection6.sendCode(14);
                    bluzSppConnection6.device = null;
                }
                return;
            case 2:
                Long l = (Long) obj;
                super.onPostExecute(l);
                long currentTimeMillis = System.currentTimeMillis();
                SdkUtils.logCloudDebug("CloudNetworkTimeMgr", "network time: " + l + ", system time: " + currentTimeMillis);
                // A positive delta means the system clock is ahead of network time. Example:
                // system 10500 ms and network 10000 ms give 500.
                long longValue = currentTimeMillis - l.longValue();
                SdkUtils.logCloudDebug("CloudNetworkTimeMgr", "timeDelta: " + longValue + ", isSystemTimeAhead: " + (longValue > 0));
                ToStringHelper toStringHelper = (ToStringHelper) this.owner;
                // The delta is saved only when a context is present, in a preferences file named
                // from a prefix plus the package name.
                if (((Context) toStringHelper.context) != null) {
                    LocalCacheStore instance12 = LocalCacheStore.getInstance();
                    Context context = (Context) toStringHelper.context;
                    StringBuilder buildPrefix = MessageFormatter.buildPrefix(instance12, "LibSXFIPreferencesFileApp_");
                    buildPrefix.append(context.getPackageName());
                    String sb = buildPrefix.toString();
                    SharedPreferences.Editor edit = context.getSharedPreferences(sb, 0).edit();
                    edit.putLong("LibSXFI_CachedSystemNTPTimeDelta", longValue);
                    edit.apply();
                }
                AnalyticsQueryCallback analyticsQueryCallback = (AnalyticsQueryCallback) toStringHelper.callback;
                if (analyticsQueryCallback != null) {
                    long longValue2 = l.longValue();
                    boolean z = false;
                    SXFIUserInfo sXFIUserInfo = (SXFIUserInfo) analyticsQueryCallback.context;
                    // An expiry of 0 counts as no expiry; otherwise the trial is expired only when
                    // network time is strictly later. Example: with expiry 5000, network time 6000
                    // gives state 1 and network time 5000 gives state 2.
                    if (sXFIUserInfo.mTrialExpiry == 0 ? false : longValue2 > sXFIUserInfo.mTrialExpiry) {
                        z = true;
                    }
                    if (z) {
                        sXFIUserInfo.mTrialExpiryState = 1;
                    } else {
                        sXFIUserInfo.mTrialExpiryState = 2;
                    }
                    // The callback is dropped after one use, so a later time sync does not update
                    // the trial state again.
                    toStringHelper.callback = null;
                    return;
                }
                return;
            default:
                Integer num = (Integer) obj;
                super.onPostExecute(num);
                // Each listener starts a new task owned by its own model: result 1 starts a load
                // of 0, result 0 starts a load of 3, and any other result unregisters the
                // listener. A load of 1 therefore returns 1, then 0, then 3, after which the
                // listener is removed.
                Iterator it = ((RecognizerManager) this.owner).listeners.iterator();
                while (it.hasNext()) {
                    PresenterHolder presenterHolder = (PresenterHolder) it.next();
                    if (num.intValue() == 1) {
                        presenterHolder.model.earRecognizer = new ScanState();
                        new BackgroundTask(3, presenterHolder.model).execute(new Integer[]{Integer.valueOf(0)});
                    } else if (num.intValue() == 0) {
                        presenterHolder.model.earRecognizer = new ScanState();
                        new BackgroundTask(3, presenterHolder.model).execute(new Integer[]{Integer.valueOf(3)});
                    } else {
                        RecognizerManager recognizerManager = presenterHolder.model;
                        synchronized (recognizerManager.listeners) {
                            if (recognizerManager.listeners.contains(presenterHolder)) {
                                recognizerManager.listeners.remove(presenterHolder);
                            } else {
                                // Removing a listener its model does not hold throws, so each
                                // listener must be registered with its model before its chain
                                // reaches this step.
                                throw new IllegalStateException("Clients is never registered!");
                            }
                        }
                    }
                }
                return;
        }
    }
}
