package com.fennolor.libs.devicemanager.ctcomm;

import android.os.Handler;
import android.os.HandlerThread;

import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;

import protocol.Command;
import protocol.CtDeviceSlave;
import protocol.DataResultTask;
import protocol.FlagsResultTask;
import protocol.InfoResultTask;
import protocol.IntResultTask;
import protocol.LuciProtocol;
import protocol.ObjectResultTask;
import protocol.OptionResultTask;
import protocol.PairResultTask;
import protocol.ParamsResultTask;
import protocol.ResponseNotifier;
import protocol.SessionResultTask;
import protocol.StatusResultTask;
import protocol.SwitchResultTask;
import protocol.ToggleResultTask;
import protocol.TransferStatusTask;
import protocol.VariantResultTask;

import manager.SacDevManager;

import io.netty.util.internal.ConcurrentSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Holds the state of one device and its slaves. Failed commands are turned into listener results
 * by SendThread.
 */
public class CtDevice {

    public static final boolean commonLib = LibraryConfig.COMMON;
    public Runnable pendingTask;
    public int retryCount;
    public long lastActivityTime;
    public SendThread sendThread;
    public boolean initialized;
    public int state;
    public Integer currentValue;
    public Integer targetValue;
    public DeviceInfo deviceInfo;
    public Integer savedValue;
    public CtResponse.StatusInfo statusInfo;
    public CtResponse.ConfigInfo configInfo;
    public boolean disposed;
    public Integer defaultValue;
    public EventHandler eventHandler;
    public Integer pendingValue;
    public String deviceName;
    public byte[] rawData;
    public String serialNumber;
    public boolean transferDone;
    public String firmwareVersion;
    public String hardwareVersion;
    public boolean active;
    public ArrayList<CtDeviceConstant$WirelessAudioControlEnum> wirelessAudioControls;
    public int transferId;
    public int transferTypeId;
    public ArrayList<CtDeviceConstant$RelayControlEnum> relayControls;
    public ArrayList<CtDeviceConstant$TVBoxControlEnum> tvBoxControls;
    public ScheduledFuture<?> scheduledTask = null;
    public boolean started = false;
    public boolean busy = false;
    public int mode = 1;
    public ArrayList<CtDeviceConstant$OperationMode> operationModes = new ArrayList<>();
    public boolean enabled = false;
    public boolean paused = false;
    public boolean updating = false;
    public boolean standby = false;
    public boolean locked = false;
    public boolean ready = false;
    public boolean pending = false;
    public ArrayList<PlaybackDeviceSlave> slaves = new ArrayList<>();
    public int activeDeviceId = -1;
    public final DeviceState deviceState = new DeviceState();
    /**
     * ConcurrentHashMap accepts no null keys or values, so a param must have a value before it is
     * stored.
     */
    public final ConcurrentHashMap<MalcolmParam.ParamID, Float> paramValues = new ConcurrentHashMap<>();
    /**
     * This same set instance is passed into every result task that SendThread posts.
     */
    public final ConcurrentSet<SacDevManager> listeners = new ConcurrentSet<>();
    public final Object lock = new Object();
    /**
     * Stays UNDETERMINED until a transfer result is stored; a command 152 failure sets it to
     * TIMEOUT.
     */
    public CtDeviceConstant$DataTransferResult transferResult = CtDeviceConstant$DataTransferResult.UNDETERMINED;
    public final Handler mainHandler;
    public final IDevice device;

    /**
     * An immutable triple of version numbers with its MCU type. All fields are fixed at
     * construction.
     */
    public static class McuInfo {
        public final int major;
        public final int minor;
        public final int build;
        public final CtDeviceConstant$MCUType mcuType;

        public McuInfo(int major, int minor, int build, CtDeviceConstant$MCUType
                mcuType) {
            this.major = major;
            this.minor = minor;
            this.build = build;
            this.mcuType = mcuType;
        }
    }

    /**
     * A single HandlerThread, so queued commands are handled one at a time in queue order. Each
     * message carries its command as obj and getMessageId as what.
     */
    public class SendThread extends HandlerThread {

        public Handler handler;
        public Object waitLock;
        public boolean retrying;
        public byte[] sendBuffer = new byte[3];

        // Reports the failure of a queued command to the listeners, by command id and parameter.
        public final void handleCommand(Command command) {
            // parameter picks the sub-case within a command id, and port selects the slave the
            // failure is reported for.
            int parameter = command.parameter;
            int portNo = command.port;
            PlaybackDeviceSlave pds = CtDevice.this.findSlave(portNo);
            boolean isCtSlave = pds instanceof CtDeviceSlave;
            final CtDeviceSlave cds = isCtSlave ? (CtDeviceSlave) pds : null;
            // For a port owned by a CtDeviceSlave the slave's own enabled flag decides; for any
            // other port the device-wide flag is used. Only the command 111, parameter 1 branch
            // reads it.
            boolean deviceEnabled = cds != null ? cds.enabled : CtDevice.this.enabled;
            ConcurrentSet<SacDevManager> listeners = CtDevice.this.listeners;

            switch (command.commandId) {
                case 1:
                case 3:
                    // Commands 1, 3 and 114 send no failure result. They only refresh the slave
                    // state for the port.
                    CtDevice.this.updateSlaveState(portNo);
                    return;

                case 9:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd9Sub0(handler, listeners, 0, 0, 0, 0, 0, true, portNo);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd9Sub1(handler, listeners, 0, null, 0, true, portNo);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd9Sub2(handler, listeners, "", true, portNo);
                    } else if (parameter == 3) {
                        ResponseNotifier.getInstance().notifyCmd9Sub3(handler, listeners, "", true, portNo);
                    } else if (parameter == 4) {
                        ResponseNotifier.getInstance().notifyCmd9Sub4(handler, listeners, 0, true, portNo);
                    } else if (parameter == 5) {
                        ResponseNotifier.getInstance().notifyCmd9Sub5(handler, listeners, "", true, portNo);
                    }
                    return;

                case 12:
                    if (parameter == 1) {
                        // This checks only the singleton. The handler check matters because
                        // shutdown sets handler to null, and from then on failure results for
                        // these branches are silently dropped.
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new InfoResultTask(listeners, null, true, portNo));
                        }
                    } else if (parameter == 0) {
                        // Parameters 1 and 0 post their tasks directly. Any other parameter is
                        // ignored.
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new StatusResultTask(listeners, false, true, portNo, 1));
                        }
                    }
                    return;

                case 16:
                    // pendingValue is read at the moment of failure, not when the command was
                    // queued.
                    ResponseNotifier.getInstance().notifyCmd16(handler, listeners, CtDevice.this.pendingValue, false, true, portNo);
                    return;

                case 17: {
                    // An empty list is reported rather than null.
                    ArrayList list = new ArrayList<>();
                    Objects.requireNonNull(ResponseNotifier.getInstance());
                    if (handler != null) {
                        handler.post(new ResponseNotifier.ListResultTask(true, list, listeners, portNo));
                    }
                    return;
                }

                case 18:
                    // The retry counter is static, so failures of command 18 on every CtDevice add
                    // to one count. Params are reset and reported only on the call that makes
                    // count equal limit; earlier failures report nothing.
                    if (++Command.RetryCounter.count == Command.RetryCounter.limit) {
                        CtDevice.this.resetParams();
                        // An empty array is reported instead of null, so listeners get a params
                        // result with no entries.
                        MalcolmParam[] params = new MalcolmParam[0];
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new ParamsResultTask(listeners, params, false, true));
                        }
                    }
                    return;

                case 38:
                    if (parameter == 5) {
                        ResponseNotifier.getInstance().notifyCmd38Sub5(handler, listeners, -1, null, true, portNo);
                    } else if (parameter == 7) {
                        ResponseNotifier.getInstance().notifyCmd38Sub7(handler, listeners, false, -1, -1, true, portNo);
                    } else if (parameter == 8) {
                        ResponseNotifier.getInstance().notifyCmd38Sub8(handler, listeners, -1, -1L, true, portNo);
                    }
                    return;

                case 44:
                    ResponseNotifier.getInstance().notifyCmd44(handler, listeners, null, false, true, portNo);
                    return;

                case 109:
                    if (parameter == 2) {
                        // Parameters 2 and 1 report through the notifier, parameter 0 posts an
                        // ObjectResultTask, and other values send nothing.
                        ResponseNotifier.getInstance().notifyCmd109Sub2(handler, listeners, null, true, portNo);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd109Sub1(handler, listeners, null, true, portNo);
                    } else if (parameter == 0) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new ObjectResultTask(listeners, false, null, true, portNo));
                        }
                    }
                    return;

                case 111:
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd111Sub0(handler, listeners, null, true, portNo);
                    } else if (parameter == 1) {
                        // A disabled port gets a plain failure report. An enabled one is passed to
                        // notifyDeviceConnected with false instead; cds is null there when the
                        // port has no CtDeviceSlave.
                        if (!deviceEnabled) {
                            ResponseNotifier.getInstance().notifyCmd111Sub1(handler, listeners, null, true, portNo);
                            return;
                        }
                        CtDevice.this.notifyDeviceConnected(cds, false);
                    } else if (parameter == 2) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new FlagsResultTask(listeners, false, false, true, portNo, 0));
                        }
                    } else if (parameter == 3) {
                        ResponseNotifier.getInstance().notifyCmd111Sub3(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 4) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new IntResultTask(listeners, false, -1, true, portNo));
                        }
                    } else if (parameter == 5) {
                        ResponseNotifier.getInstance().notifyCmd111Sub5(handler, listeners, false, -1, true, portNo);
                    } else if (parameter == 6) {
                        ResponseNotifier.getInstance().notifyCmd111Sub6(handler, listeners, false, null, null, true, portNo);
                    } else if (parameter == 7) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new LuciProtocol(listeners, false, true, 0, 3));
                        }
                    } else if (parameter == 10) {
                        // Parameter 10 is reported only when the device is neither enabled nor in
                        // standby; in every other state the failure is dropped.
                        if (!CtDevice.this.enabled && !CtDevice.this.standby) {
                            Objects.requireNonNull(ResponseNotifier.getInstance());
                            if (handler != null) {
                                handler.post(new StatusResultTask(listeners, false, true, portNo, 2));
                            }
                        }
                    } else if (parameter == 11) {
                        ResponseNotifier.getInstance().notifyCmd111Sub11(handler, listeners, false, null, null, true, portNo);
                    } else if (parameter == 12) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new VariantResultTask(listeners, false, true, portNo, 4));
                        }
                    } else if (parameter == 13) {
                        ResponseNotifier.getInstance().notifyCmd111Sub13(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 14) {
                        ResponseNotifier.getInstance().notifyCmd111Sub14(handler, listeners, false, new ArrayList<>(),
                                true, portNo);
                    } else if (parameter == 15) {
                        ResponseNotifier.getInstance().notifyCmd111Sub15(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 16) {
                        ResponseNotifier.getInstance().notifyCmd111Sub16(handler, listeners, false, false, true, portNo);
                    } else if (parameter == 17) {
                        List<List<String>> rows = Command.StringTable.rows;
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new FlagsResultTask(listeners, false, false, true, portNo, 1));
                        }
                    } else if (parameter == 18) {
                        ResponseNotifier.getInstance().notifyCmd111Sub18(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 19) {
                        ResponseNotifier.getInstance().notifyCmd111Sub19(handler, listeners, false, null, true, portNo);
                    } else if (parameter == 20) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new StatusResultTask(listeners, false, true, portNo, 3));
                        }
                    } else if (parameter == 21) {
                        ResponseNotifier.getInstance().notifyCmd111Sub21(handler, listeners, false, null, false, true, portNo);
                    } else if (parameter == 23) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new LuciProtocol(listeners, false, true, portNo, 0));
                        }
                    }
                    return;

                case 112:
                    // Only parameters 0 to 3 are reported; any other parameter of command 112 is
                    // ignored.
                    if (parameter == 3) {
                        ResponseNotifier.getInstance().notifyCmd112Sub3(handler, listeners, null, true, portNo);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd112Sub1(handler, listeners, false, true, portNo);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd112Sub2(handler, listeners, null, true, portNo);
                    } else if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd112Sub0(handler, listeners, null, true, portNo);
                    }
                    return;

                case 113:
                    // Parameters 0 to 9 are handled. Some of them go through notifier methods that
                    // take no port, so these results carry no portNo.
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd113Sub0(handler, listeners, null, true);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd113Sub1(handler, listeners, null, true);
                    } else if (parameter == 2) {
                        // Parameter 2 is never reported for ports that belong to a CtDeviceSlave.
                        if (isCtSlave) {
                            return;
                        }
                        ResponseNotifier.getInstance().notifyCmd113Sub2(handler, listeners, portNo, true);
                    } else if (parameter == 3) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new VariantResultTask(listeners, -1, false, true, 1));
                        }
                    } else if (parameter == 4) {
                        ResponseNotifier.getInstance().notifyCmd113Sub4(handler, listeners, false, false, true);
                    } else if (parameter == 5) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new SwitchResultTask(listeners, false, true, 0));
                        }
                    } else if (parameter == 6) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new ToggleResultTask(listeners, false, true, 1));
                        }
                    } else if (parameter == 7) {
                        ResponseNotifier.getInstance().notifyCmd113Sub7(handler, listeners, false, false, false, true);
                    } else if (parameter == 8) {
                        ResponseNotifier.getInstance().notifyCmd113Sub8(handler, listeners, null, false, true);
                    } else if (parameter == 9) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new OptionResultTask(listeners, false, true, 0));
                        }
                    }
                    return;

                case 114:
                    CtDevice.this.updateSlaveState(portNo);
                    return;

                case 115:
                    // As with 113, none of these results carry the port number.
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd115Sub0(handler, listeners, null, true);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd115Sub1(handler, listeners, null, null, -1, -1, null,
                                false, true);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd115Sub2(handler, listeners, null, false, true);
                    } else if (parameter == 3) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new OptionResultTask(listeners, false, true, 1));
                        }
                    } else if (parameter == 4) {
                        ResponseNotifier.getInstance().notifyCmd115Sub4(handler, listeners, null, -1, true);
                    } else if (parameter == 5) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler != null) {
                            handler.post(new SwitchResultTask(listeners, false, true, 1));
                        }
                    } else if (parameter == 6) {
                        ResponseNotifier.getInstance().notifyCmd115Sub6(handler, listeners, null, null, false, true);
                    }
                    return;

                case 118:
                    // Parameter 0 is reported without a port; parameters 1 and 2 carry portNo.
                    if (parameter == 0) {
                        ResponseNotifier.getInstance().notifyCmd118Sub0(handler, listeners, null, true);
                    } else if (parameter == 1) {
                        ResponseNotifier.getInstance().notifyCmd118Sub1(handler, listeners, null, false, true, portNo);
                    } else if (parameter == 2) {
                        ResponseNotifier.getInstance().notifyCmd118Sub2(handler, listeners, null, null, false, true, portNo);
                    }
                    return;

                case 152: {
                    // TIMEOUT must be stored before computeTransferDone runs and before the fields
                    // are copied into locals. The task posted below receives the values as they
                    // stand at this point.
                    CtDevice.this.transferResult = CtDeviceConstant$DataTransferResult.TIMEOUT;
                    CtDevice.this.transferDone = CtDevice.this.computeTransferDone();
                    int transferId = CtDevice.this.transferId;
                    CtDeviceConstant$DataTransferResult result = CtDevice.this.transferResult;
                    CtDeviceConstant$DataTransferTypeIDEnum transferType =
                            CtDeviceConstant$DataTransferTypeIDEnum.find(CtDevice.this.transferTypeId);
                    boolean done = CtDevice.this.transferDone;
                    // This goes to mainHandler, not the send thread's handler, so the timeout
                    // status is still posted after shutdown has nulled that handler.
                    CtDevice.this.mainHandler.post(new TransferStatusTask(CtDevice.this, result, transferId, transferType, done));
                    // The error is raised only after the status task has been queued. Listeners on
                    // the main thread therefore see the TIMEOUT result whatever
                    // handleTransferError changes afterwards.
                    CtDevice.this.handleTransferError("Transfer timeout");
                    return;
                }

                case 155:
                    Objects.requireNonNull(ResponseNotifier.getInstance());
                    if (handler != null) {
                        handler.post(new SessionResultTask(listeners, false));
                    }
                    return;

                case 156:
                    Objects.requireNonNull(ResponseNotifier.getInstance());
                    if (handler != null) {
                        handler.post(new DataResultTask(listeners, null, false, 1));
                    }
                    return;

                case 208: {
                    Runnable runnable;
                    // Each branch stops before building its task when handler is null. A parameter
                    // not listed here returns without posting anything.
                    if (parameter == 3) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new PairResultTask(listeners, false, false, true, portNo);
                    } else if (parameter == 4) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new VariantResultTask(listeners, false, true, portNo, 2);
                    } else if (parameter == 5) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new LuciProtocol(listeners, false, true, portNo, 1);
                    } else if (parameter == 6) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new StatusResultTask(listeners, false, true, portNo, 0);
                    } else if (parameter == 7) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new VariantResultTask(listeners, false, true, portNo, 3);
                    } else if (parameter == 16) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new LuciProtocol(listeners, false, true, portNo, 2);
                    } else if (parameter == 8) {
                        Objects.requireNonNull(ResponseNotifier.getInstance());
                        if (handler == null) {
                            return;
                        }
                        runnable = new IntResultTask(listeners, 0, false, true, portNo);
                    } else {
                        return;
                    }
                    handler.post(runnable);
                    return;
                }

                // Command ids not listed above are ignored, and no listener is told about the
                // failure.
                default:
                    return;
            }
        }

        public SendThread() {
            // Priority -2 is Process.THREAD_PRIORITY_FOREGROUND, above the default of 0.
            super("CtDevice.SerialCmdThrd", -2);
        }

        public synchronized void shutdown() {
            // handler is non-null only between setup and shutdown, so a second shutdown call
            // throws.
            if (handler == null)
                throw new IllegalStateException("call begin first!");

            this.interrupt();
            // Looper.quit drops every message still queued, so commands not yet sent are discarded
            // without any failure report.
            this.quit();

            // After this, enqueue throws and handleCommand skips every post that goes through
            // handler.
            handler = null;
        }

        /**
         * Synchronized together with shutdown, so handler cannot become null partway through this
         * method.
         */
        public synchronized void enqueue(Command command, boolean flush, boolean jumpQueue) {
            if (handler == null) {
                throw new IllegalStateException("call begin first!");
            }
            // Removes every pending message with the same message id. Only this latest command of
            // that id stays queued, and duplicates are dropped.
            if (flush) {
                handler.removeMessages(command.getMessageId());
            }
            // Front-of-queue messages run before everything already waiting. Several such calls
            // run in reverse order of enqueue.
            if (jumpQueue) {
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(command.getMessageId(), command));
            } else {
                handler.obtainMessage(command.getMessageId(), command).sendToTarget();
            }
        }

        /**
         * Synchronized so the write is visible to code that reads retrying under the same monitor.
         */
        public synchronized void setRetrying(boolean retrying) {
            this.retrying = retrying;
        }
    }
}
