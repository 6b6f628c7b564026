/*
 * Sets up the client side of a device link and holds the device state that other handlers read and
 * write through its public fields. The constructor wires a MainHandler to a new BluzTransceiver
 * and starts the transceiver's reader thread. It then installs a callback, sends the
 * supported-feature query and finally starts a worker thread. isFeatureSupported tests one bit of
 * the feature mask, and sendTimeSync sends the current local time as an 8-byte command.
 */
package app.ble;

import app.callback.ClientCallback;
import bluz.MainHandler;
import app.handler.MsgHandler;
import app.events.Callback;
import app.receiver.MessageDispatchHandler;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

public final class BluzManager {

    private static final String TAG = "BluzManager";
    public final MainHandler mClientHelper;
    public final BleConnection base;

    /**
     * Field initializers run before this body even though they are declared below it, so mWorker,
     * both ManagerTasks and mSupportFeature already exist when the helper and the worker thread
     * are built.
     */
    public BluzManager(BleConnection pluginContext, Callback context) {
        new CopyOnWriteArraySet<>();
        Log.v(TAG, "BluzManager create " + " ibluz version: " + "1.2.6");
        base = pluginContext;
        clientInformation = context;

        // Create client helper
        MainHandler client = new MainHandler();
        // Every link starts null. mTransceiver, mWorker and mCallback are filled in below, while
        // mObserver and both queues stay null here.
        client.mObserver = null;
        client.mSendQueue = null;
        client.mReceiveQueue = null;
        client.mCallback = null;
        client.mTransceiver = null;
        client.mWorker = null;
        Log.v("BluzClient", "BluzClient create  ibluz version: 1.2.6");
        BluzTransceiver transceiver = new BluzTransceiver(pluginContext);
        client.mTransceiver = transceiver;
        Log.d("BluzTransceiver", "start() called with: ");
        ((Thread) transceiver.readerThread).start();
        transceiver.userInfo = client;
        client.mWorker = new MessageDispatchHandler(4, client);
        mClientHelper = client;

        // The latch is created before the callback and the feature query, and is logged again
        // afterwards, so the log shows its count before and after the send.
        Log.i(TAG, (mLatchGetFlag = new CountDownLatch(1)).toString());
        mClientHelper.mCallback = new ClientCallback(2, this);
        Log.i("BluzClient", "send QUE_SUPPORT_FEATURE");
        // The feature query carries no payload and goes out only after the callback is installed.
        mClientHelper.sendCommand(20738, Integer.MIN_VALUE, null, Integer.MIN_VALUE);
        Log.i(TAG, "getSupportFeature end" + mLatchGetFlag.toString());

        // Prepare and run worker
        mWorkerThread = new Thread(new BluzDelayedTask(this, 1));
        mWorkerThread.start();
    }

    /**
     * The initial mask 66755 (0x104C3) has bit 0x10 clear, so this returns false until
     * mSupportFeature is assigned a mask with that bit set.
     */
    public boolean isFeatureSupported() {
        // Feature bit 4 of the supported-feature mask
        boolean ret = ((mSupportFeature & 0x10L) != 0);
        Log.i(TAG, "isFeature mSupportFeature " + mSupportFeature);
        Log.i(TAG, "isFeature 4 Support " + ret);
        return ret;
    }

    public void sendTimeSync() {
        Calendar calendar = Calendar.getInstance();
        // The year is split into a low byte and a high byte. A year of 2000 gives 208 (0xD0) low
        // and 7 high, since 7 * 256 + 208 = 2000.
        byte year_L = (byte)(calendar.get(Calendar.YEAR) % 256);
        byte year_H = (byte)(calendar.get(Calendar.YEAR) / 256);
        // Calendar months are zero-based, so 1 is added to send values 1 to 12.
        byte month = (byte)(calendar.get(Calendar.MONTH) + 1);
        byte day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte)calendar.get(Calendar.MINUTE);
        byte second = (byte)calendar.get(Calendar.SECOND);
        // 8-byte payload, the last byte stays 0
        mClientHelper.sendCommand(21248, 0, new byte[] { year_L, year_H, month, day, hour, minute, second, 0 }, Integer.MIN_VALUE);
    }

    public int mTxCount = 0;
    public int mRxCount = 0;
    public boolean bConnected = false;
    public int mMtu = 0;


    public static final String[] ENCODING_NAMES = new String[] { "ANSI", "UTF-16LE", "UTF-16BE", "UTF-8" };
    public Callback clientInformation = null;
    public final ArrayList<Callback> mInfoList = new ArrayList<Callback>();
    public MsgHandler mMsgHandler = null;

    public CountDownLatch mLatchDLCreate = null;

    public int mBatteryLevel = 0;

    public boolean mFlagBLEReady = true;
    public int mConnectState = 0;
    public int mOldConnectState = 0;
    public byte mCurBondState = 0;

    public int mDeviceType = 0;
    public int mVolume = 0;
    public int mEqMode = 0;
    public int mPlayMode = 0;
    public int mLoopMode = 0;
    public int mMusicIndex = 0;
    public int mMusicCount = 0;
    public int mHintMode = 0;
    public int mCallState = 0;
    public int mAudioMode = 0;
    public long mSupportFeature = 66755L;
    public CountDownLatch mLatchGetFlag = null;
    public int mFirmwareVer = 0;

    public boolean bScaningNow = true;

    public int mRetryCount = 0;
    public int packetCount = 0;
    public int lastError = 0;

    /**
     * This dispatcher (kind 3) is bound to this manager and is separate from the helper's own
     * dispatcher, which is kind 4 and bound to the helper.
     */
    public final MessageDispatchHandler mWorker = new MessageDispatchHandler(3, this);
    public final int BLUZ_SEND_TIME_OUT = 5000;
    public final int INTERNAL_BLUZ_RETRY_LIMIT = 5;
    public final ManagerTask mPrimaryTask = new ManagerTask(this, 0);
    public final ManagerTask mSecondaryTask = new ManagerTask(this, 1);
    public final Thread mWorkerThread;

    // State read from the device's info dump (message 16640, see MessageDispatchHandler kind 4).
    public int mode = 0;
    public boolean modeChangePending = false;
    public int modeStatus = 0;
    public int modeValue = 0;
    public int stateValue = 0;
    public int stateKind = 0;
    public int stateTransition = 0;
    public int dataStatus = 0;
    public int statusFlag = 0;
    public int info3, info4, info5, info6, info7, info8, info9, info10, info11, info12, info20, info21;
    /** Dumps missed since the last one; each dump resets it. */
    public int pollCount = 0;
    public boolean infoReady = false;
    /** Receives the device's custom replies; set by the device this manager serves. */
    public devices.DeviceSlot customCommandListener;
    /** Runs 400 ms after the last info dump: the info is stale until the next dump. */
    public final Runnable infoTimeout = () -> {
        pollCount++;
        infoReady = false;
    };
}
