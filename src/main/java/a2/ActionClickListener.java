package a2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.widget.ActionMenuView;

import app.device2.MultiCallback;
import app.pelvibex.*;

import com.fennolor.sxfireadyhostsdk.AudioBufferTrackerRunnable;
import com.fennolor.sxfireadyhostsdk.ApiUrls;
import com.fennolor.sxfireadyhostsdk.AnalyticsManager2;
import com.fennolor.sxfireadyhostsdk.BaseAccountMgr;
import com.fennolor.sxfireadyhostsdk.CloudApiManager;
import com.fennolor.sxfireadyhostsdk.MiscUtils;
import com.fennolor.sxfireadyhostsdk.SdkUtils;
import com.fennolor.sxfireadyhostsdk.NotifyTask;
import com.fennolor.sxfireadyhostsdk.URLGatewayManager;
import com.google.android.gms.internal.measurement.F1_2;
import com.journeyapps.barcodescanner.CaptureActivity;

import okhttp3.Response;
import transfer.ChunkSplitter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements both a menu-presenter callback and a lifecycle observer, but one instance serves only
 * the role its constructor set up. The type field itself is read only by clone and toString.
 */
public final class ActionClickListener implements androidx.appcompat.view.menu.MenuPresenter.Callback, androidx.lifecycle.Observer {
    /**
     * Record that resetField clears fields on. It must be assigned before resetField receives a
     * command that matches one of its two code pairs, or that field access throws
     * NullPointerException.
     */
    public static DeviceRecord sharedConfig;
    /**
     * Lazily created type-0 singleton with a null target. It is volatile so that the
     * double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile ActionClickListener instance;
    /**
     * Separate singleton for packet building, created with inProgress already true. buildRequest
     * returns null on any instance whose flag is false.
     */
    public static volatile ActionClickListener instance4;
    public static final int DEFAULT_TYPE = 0;
    /**
     * Role selector: 0 for the default and both singletons, 2 text direction, 4 resource
     * recycling, 5 cloud session, 6 Uri, 8 loader, 9 alert sound. The int-taking constructors
     * accept any other value as given.
     */
    public int type;
    /**
     * Role-specific payload that each role method casts: a Pair of Toolbar and Window.Callback, a
     * Handler, an AnalyticsManager2, a Uri, a Context, a TextDirectionHeuristicCompat or
     * LoaderCallbacks.
     */
    public Object target;
    /**
     * Meaning differs per role: reentrancy guard in onCloseMenu and runOrPost, enable switch for
     * buildRequest, fallback answer in isRtlText, delivered marker in onChanged, and branch
     * selector in onStopCommand.
     */
    public boolean inProgress;
    /** Type 8: the loader whose results the callbacks get. */
    public androidx.loader.content.Loader loader;

    /**
     * Bare instance: target stays null and inProgress false until the caller sets them.
     */
    public ActionClickListener(int type) {
        this.type = type;
    }

    public ActionClickListener(Uri uri, boolean flag, boolean extra) {
        this.type = 6;
        this.target = uri;
        this.inProgress = flag;
    }

    /**
     * Generic form taking the role type explicitly, so the caller must pair the type with a target
     * that the role methods can cast.
     */
    public ActionClickListener(Object loaderCallbacks, boolean flag, int type) {
        this.type = type;
        this.inProgress = flag;
        this.target = loaderCallbacks;
    }

    public ActionClickListener(int type, Object obj) {
        this.type = type;
        this.target = obj;
    }

    /**
     * Type 4: target becomes a Handler on the main looper, so resources that runOrPost posts are
     * recycled on the main thread.
     */
    public ActionClickListener() {
        this.type = 4;
        this.target = new Handler(Looper.getMainLooper(), msg -> {
            // Only messages with what == 1 are handled here; returning false lets the Handler fall
            // back to its own handleMessage for anything else.
            if (msg.what != 1) {
                return false;
            }
            ((com.bumptech.glide.load.engine.Resource) msg.obj).recycle();
            return true;
        });
    }

    /**
     * Type 5 for cloud session callbacks. With inProgress false, onStopCommand notifies failure
     * for any code other than 1001.
     */
    public ActionClickListener(final AnalyticsManager2 analyticsManager) {
        this.type = 5;
        this.inProgress = false;
        this.target = analyticsManager;
    }

    /**
     * Type 9 for playAlertSound. Only the application context is kept, so the instance does not
     * hold the activity itself.
     */
    public ActionClickListener(final CaptureActivity target) {
        this.type = 9;
        this.inProgress = true;
        // Routes this activity's hardware volume keys to the same stream number that
        // playAlertSound later sets on its MediaPlayer.
        target.setVolumeControlStream(3);
        this.target = target.getApplicationContext();
    }

    /**
     * Type 2 for isRtlText. The flag becomes the answer when the scanned range has no strong
     * directional character.
     */
    public ActionClickListener(androidx.core.text.TextDirectionHeuristicCompat heuristic, boolean flag) {
        this(2, (Object) heuristic);
        this.inProgress = flag;
    }

    /**
     * Type 8 pairing a loader with its callbacks; onChanged forwards each observed value as that
     * loader's result.
     */
    public ActionClickListener(androidx.loader.content.Loader loaderResult, androidx.loader.app.LoaderManager.LoaderCallbacks loaderCallbacks) {
        this.type = 8;
        this.loader = loaderResult;
        this.inProgress = false;
        this.target = loaderCallbacks;
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists, and
     * the second read under the lock stops two threads from both creating one.
     */
    public static ActionClickListener getInstance() {
        if (instance == null) {
            synchronized (ActionClickListener.class) {
                if (instance == null) {
                    ActionClickListener created = new ActionClickListener(0);
                    created.target = null;
                    if (instance == null) {
                        instance = created;
                    } else {
                        throw new RuntimeException(
                                "Use getInstance() method to get the singleton instance.");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The packet builder: buildRequest and the frame reader work only on this instance, which
     * is in progress from its creation.
     */
    public static ActionClickListener getInstance4() {
        if (instance4 == null) {
            synchronized (ActionClickListener.class) {
                if (instance4 == null) {
                    ActionClickListener created = new ActionClickListener(DEFAULT_TYPE);
                    // The flag is set before the volatile write, so no thread can see instance4
                    // with inProgress still false.
                    created.inProgress = true;
                    instance4 = created;
                }
            }
        }
        return instance4;
    }

    /**
     * Clears one of the two fields that buildRequest accumulates on a record, emoji or settings,
     * on sharedConfig, chosen by the command's code pair. A null command, or any command matching
     * neither pair, leaves the record untouched.
     */
    public static void resetField(final CommandCode command) {
        DeviceRecord deviceRecord = ActionClickListener.sharedConfig;
        if (command == null) {
            return;
        }
        // Comparison is by identity, which works because CommandCode is an enum with a single
        // instance per constant.
        if (command == CommandCode.fromCodes((byte) 111, (byte) 11)) {
            deviceRecord.emoji = null;
        } else if (command == CommandCode.fromCodes((byte) 18, (byte) -1)) {
            deviceRecord.settings = null;
        }
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    /** The target holds the toolbar and the window callback of a toolbar action bar. */
    @Override
    public void onCloseMenu(final androidx.appcompat.view.menu.MenuBuilder menu, final boolean closeAll) {
        // Reentrancy guard: any nested call made while the flag is set, for example from inside
        // onPanelClosed, is ignored. The flag is cleared again afterwards.
        if (!this.inProgress) {
            this.inProgress = true;
            final androidx.core.util.Pair<androidx.appcompat.widget.Toolbar, android.view.Window.Callback> callback =
                    (androidx.core.util.Pair<androidx.appcompat.widget.Toolbar, android.view.Window.Callback>) this.target;
            callback.first.dismissPopupMenus();
            callback.second.onPanelClosed(108, menu);
            this.inProgress = false;
        }
    }

    @Override
    public boolean onOpenSubMenu(final androidx.appcompat.view.menu.MenuBuilder menu) {
        // After telling the window callback that the submenu opened, it always reports the event
        // as handled. It uses the same panel id as onCloseMenu, so the open and close
        // notifications pair up.
        final androidx.core.util.Pair<androidx.appcompat.widget.Toolbar, android.view.Window.Callback> callback =
                (androidx.core.util.Pair<androidx.appcompat.widget.Toolbar, android.view.Window.Callback>) this.target;
        callback.second.onMenuOpened(108, menu);
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Only default-type instances, including both singletons, refuse cloning outright; every
        // other type defers to Object.clone.
        switch (this.type) {
            case DEFAULT_TYPE:
                throw new CloneNotSupportedException();
            default:
                return super.clone();
        }
    }

    /**
     * Builds the byte frames for one command in two passes over the same switch-map position. The
     * first pass checks the varargs against the command's expected shape; the second creates the
     * matching FrameMessage objects. Returns null when the instance is not in progress, the
     * command is null, or validation fails. Otherwise it returns a MultiCallback whose array is
     * null if no message was produced. maxSize is the largest frame before chunking; a null record
     * is replaced by a fresh one the caller never sees.
     */
    public MultiCallback buildRequest(final CommandCode command, final String id, final int maxSize,
                                      DeviceRecord record, final Object... array) {
        if (this.inProgress && command != null) {
            if (record == null) {
                record = new DeviceRecord();
            }
            record.name = id;
            // An empty id marks the record locked, which later selects the rewrapped frame
            // headers. A null or non-empty id leaves locked as it was, since it is only ever set
            // to true here.
            if (id != null && id.equals("")) {
                record.locked = true;
            }
            CommandCode[] commands = CommandCode.values();
            int commandCount = commands.length;
            boolean known = false;
            for (int i = 0; i < commandCount; ++i) {
                if (command == commands[i]) {
                    known = true;
                    break;
                }
            }
            command.toString();
            if (!known) {
                return null;
            }
            boolean parametersValid = false;
            // Validation pass: positions 1 to 42 take no arguments and the rest accept only the
            // shapes listed. A position matching no case leaves parametersValid false, so the call
            // returns null.
            switch (CommandSwitchMap.$SwitchMap$a2$CommandCode[command.ordinal()]) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                    // Any extra argument rejects these parameterless commands rather than being
                    // ignored.
                    parametersValid = (array.length == 0);
                    break;
                case 58: {
                    // Accepts either a single size or six integers; the build pass below picks the
                    // matching message using the same argument counts.
                    boolean sizeOnly = array.length == 1 && array[0] instanceof Integer;
                    boolean fullArgs = array.length == 6 && array[0] instanceof Integer
                            && array[1] instanceof Integer && array[2] instanceof Integer
                            && array[3] instanceof Integer && array[4] instanceof Integer
                            && array[5] instanceof Integer;
                    if (sizeOnly || fullArgs) {
                        parametersValid = true;
                        break;
                    }
                    break;
                }
                case 43:
                    parametersValid = (array.length == 1 && array[0] instanceof OutputDevice);
                    break;
                case 44:
                    parametersValid = (array.length == 1 && array[0] instanceof String);
                    break;
                case 47:
                case 45:
                case 46:
                    parametersValid = (array.length == 1 && array[0] instanceof Boolean);
                    break;
                case 48:
                    parametersValid = (array.length == 1 && array[0] instanceof Float);
                    break;
                case 49:
                case 50:
                case 51:
                    parametersValid = (array.length == 1 && array[0] instanceof Integer);
                    break;
                case 52:
                    parametersValid = (array.length == 1 && array[0] instanceof ButtonFunction);
                    break;
                case 53:
                    parametersValid = (array.length == 2 && array[0] instanceof ButtonFunction
                            && array[1] instanceof PressState);
                    break;
                case 54:
                    // Only the first element's type is checked here. The build pass casts every
                    // element to String, so a list with a later non-String element fails there
                    // with ClassCastException.
                    parametersValid = (array[0] instanceof ArrayList && ((ArrayList) array[0])
                            .size() > 0 && ((ArrayList) array[0]).get(0) instanceof String);
                    break;
                case 55:
                    // The first argument must be exactly a GraphicEqSetting array; the Integer
                    // after it is passed to BandGainCommand alongside it.
                    parametersValid = (array.length == 2 && array[0] instanceof GraphicEqSetting[]
                            && array[1] instanceof Integer);
                    break;
                case 56:
                    parametersValid = (array.length == 1 && array[0] instanceof byte[]);
                    break;
                case 59: {
                    boolean tripleArgs = array.length == 3 && array[0] instanceof Integer
                            && array[1] instanceof Integer && array[2] instanceof Integer;
                    // Two shapes: three integers, or integer, byte array, integer, integer. The
                    // build pass uses the last form as source bytes, offset and size.
                    boolean bytesArgs = array.length == 4 && array[0] instanceof Integer
                            && array[1] instanceof byte[] && array[2] instanceof Integer
                            && array[3] instanceof Integer;
                    if (tripleArgs || bytesArgs) {
                        parametersValid = true;
                        break;
                    }
                    break;
                }
                case 61:
                    // Both values must be boxed Byte. A plain int literal such as 5 autoboxes to
                    // Integer and is rejected, so callers must cast to byte first.
                    parametersValid = (array.length == 2 && array[0] instanceof Byte
                            && array[1] instanceof Byte);
                    break;
                case 62:
                    parametersValid = (array.length == 2 && array[0] instanceof Byte
                            && array[1] instanceof Integer);
                    break;
                case 60: {
                    boolean pairArgs = array.length == 2 && array[0] instanceof Integer
                            && array[1] instanceof Integer;
                    boolean singleArg = array.length == 1 && array[0] instanceof Integer;
                    if (pairArgs || singleArg) {
                        parametersValid = true;
                        break;
                    }
                    break;
                }
                case 57: {
                    // The seventh argument is not type-checked here; the build pass uses it only
                    // when it is a byte array.
                    boolean fullArgs = array.length == 7 && array[0] instanceof Integer
                            && array[1] instanceof Integer && array[2] instanceof Boolean
                            && array[3] instanceof Boolean && array[4] instanceof Integer
                            && array[5] instanceof Boolean;
                    boolean sizeOnly = array.length == 1 && array[0] instanceof Integer;
                    if (fullArgs || sizeOnly) {
                        parametersValid = true;
                        break;
                    }
                    break;
                }
            }
            command.toString();
            if (!parametersValid) {
                return null;
            }
            // Build pass: most positions add exactly one message, while position 54 may add
            // several. A type check that fails here leaves the list empty.
            final ArrayList<FrameMessage> messages = new ArrayList<FrameMessage>();
            switch (CommandSwitchMap.$SwitchMap$a2$CommandCode[command.ordinal()]) {
                case 1:
                    messages.add(new OperationCommand(false, 1, -1, 2, 6));
                    OperationCommand.validateArgs(0, 1);
                    break;
                case 2:
                    messages.add(new OperationCommand(false, 3, -1, 0, 5));
                    break;
                case 3:
                    messages.add(new ConfigCommand(1, 1));
                    break;
                case 4:
                    messages.add(new ConfigCommand(24, 1));
                    break;
                case 5:
                    messages.add(new MultiPacketEnableCommand(0, 1));
                    break;
                case 6:
                    messages.add(new MultiPacketEnableCommand(1, 1));
                    break;
                case 7:
                    messages.add(new ConfigCommand(0, 1));
                    break;
                case 8:
                    messages.add(new ConfigCommand(9, 1));
                    break;
                case 9:
                    messages.add(new InfoQuery(0, 1));
                    break;
                case 10:
                    messages.add(new InfoQuery(2, 1));
                    break;
                case 11:
                    messages.add(new InfoQuery(3, 1));
                    break;
                case 12:
                    messages.add(new InfoQuery(4, 1));
                    break;
                case 13:
                    messages.add(new InfoQuery(5, 1));
                    break;
                case 14:
                    messages.add(new InfoQuery(10, 1));
                    break;
                case 15:
                    messages.add(new OperationCommand(false, 38, 5, 1, 3));
                    break;
                case 16:
                    messages.add(new OperationCommand(false, 44, 1, 1, 9));
                    break;
                case 17:
                    messages.add(new ConfigCommand(15, 1));
                    break;
                case 18:
                    messages.add(new ConfigCommand(3, 1));
                    break;
                case 19:
                    messages.add(new ConfigCommand(35, 1));
                    break;
                case 20:
                    messages.add(new ConfigCommand(36, 1));
                    break;
                case 21:
                    messages.add(new OperationCommand(0, 8, (byte) 0));
                    break;
                case 22:
                    messages.add(new OperationCommand(2, 8, (byte) 0));
                    break;
                case 23:
                    messages.add(new ConfigCommand(13, 1));
                    break;
                case 24:
                    messages.add(new ConfigCommand(6, 1));
                    break;
                case 25:
                    messages.add(new ConfigCommand(28, 1));
                    break;
                case 26:
                    messages.add(new OperationCommand(false, 16, -1, 0, 4));
                    break;
                case 27:
                    messages.add(new OperationCommand(0, 7, (byte) 0));
                    break;
                case 28:
                    messages.add(new OperationCommand(7, 7, (byte) 0));
                    break;
                case 29:
                    messages.add(new OperationCommand(1, 7, (byte) 0));
                    break;
                case 30:
                    messages.add(new OperationCommand(0, 11, (byte) 0));
                    break;
                case 31:
                    messages.add(new OperationCommand(1, 11, (byte) 0));
                    break;
                case 32:
                    messages.add(new OperationCommand(2, 11, (byte) 0));
                    break;
                case 33:
                    messages.add(new OperationCommand(false, 155, 1, 1, 2));
                    break;
                case 34:
                    messages.add(new ChannelCommand(0, 1));
                    break;
                case 35:
                    messages.add(new ChannelCommand(1, 1));
                    break;
                case 36:
                    messages.add(new ChannelCommand(2, 1));
                    break;
                case 37:
                    messages.add(new OperationCommand(false, 152, 8, 1, 10));
                    break;
                case 38:
                    messages.add(new OperationCommand(false, 96, 2, 1, 0));
                    break;
                case 39:
                    messages.add(new OperationCommand(1, 1, (byte) 0));
                    break;
                case 40:
                    messages.add(new OperationCommand(0, 1, (byte) 0));
                    break;
                case 41:
                    messages.add(new ConfigCommand(32, 1));
                    break;
                case 42:
                    messages.add(new ConfigCommand(33, 1));
                    break;
                case 43:
                    if (array[0] instanceof OutputDevice) {
                        final ConfigCommand config4to34 = new ConfigCommand(34, 2);
                        config4to34.device = (OutputDevice) array[0];
                        messages.add(config4to34);
                        break;
                    }
                    break;
                case 44:
                    if (array[0] instanceof String) {
                        ConfigCommand config4_to_12 = new ConfigCommand(12, 5);
                        config4_to_12.label = (String) array[0];
                        messages.add(config4_to_12);
                        break;
                    }
                    break;
                case 45:
                    if (array[0] instanceof Boolean) {
                        final ConfigCommand config4_25 = new ConfigCommand(25, 2);
                        config4_25.flag = (boolean) array[0];
                        messages.add(config4_25);
                        break;
                    }
                    break;
                case 46:
                    if (array[0] instanceof Boolean) {
                        final MultiPacketEnableCommand multiPacketEnableCommand = new MultiPacketEnableCommand(
                                2, 2);
                        // The boolean becomes payload byte 1 for true and 0 for false.
                        multiPacketEnableCommand.payload = (byte) ((boolean) array[0] ? 1 : 0);
                        messages.add(multiPacketEnableCommand);
                        break;
                    }
                    break;
                case 47:
                    if (array[0] instanceof Boolean) {
                        final ConfigCommand config4_10 = new ConfigCommand(10, 2);
                        // Same boolean-to-byte encoding as position 46, stored in mode.
                        config4_10.mode = (byte) ((boolean) array[0] ? 1 : 0);
                        messages.add(config4_10);
                        break;
                    }
                    break;
                case 48:
                    if (array[0] instanceof Float) {
                        final ConfigCommand config4_equalizer = new ConfigCommand(31,
                                5);
                        final char[] hexChars = ByteUtils.HEX_DIGITS;
                        // ByteBuffer writes the float big-endian, so 1.0f becomes 3F 80 00 00. The
                        // four bytes are then passed to ByteUtils.reverse before the message is
                        // queued.
                        config4_equalizer.bytes = ByteBuffer.allocate(4).putFloat(
                                        (float) array[0]).array();
                        ByteUtils.reverse(config4_equalizer.bytes);
                        messages.add(config4_equalizer);
                        break;
                    }
                    break;
                case 49:
                    if (array[0] instanceof Integer) {
                        final ConfigCommand config4to27 = new ConfigCommand(27, 2);
                        config4to27.volume = (int) ((Integer) array[0]);
                        messages.add(config4to27);
                        break;
                    }
                    break;
                case 50:
                    if (array[0] instanceof Integer) {
                        messages.add(new SingleByteCommand(((Integer) array[0])));
                        break;
                    }
                    break;
                case 51:
                    if (array[0] instanceof Integer) {
                        ChannelCommand channelCommand = new ChannelCommand(3, 5);
                        channelCommand.value = (int) ((Integer) array[0]);
                        messages.add(channelCommand);
                        break;
                    }
                    break;
                case 52:
                    if (array[0] instanceof ButtonFunction) {
                        messages.add(new ButtonMappingCommand((ButtonFunction) array[0]));
                        break;
                    }
                    break;
                case 53:
                    if (array[0] instanceof ButtonFunction && array[1] instanceof PressState) {
                        messages.add(new ButtonBindingCommand((ButtonFunction) array[0],
                                (PressState) array[1]));
                        break;
                    }
                    break;
                case 54: {
                    // names collects the list's strings. subList starts as the whole list and is
                    // cut from the front after each batch.
                    final ArrayList<String> names = new ArrayList<String>();
                    List<String> subList = names;
                    if (array[0] instanceof ArrayList) {
                        final ArrayList<?> input = (ArrayList<?>) array[0];
                        if (input.size() > 0 && input.get(0) instanceof String) {
                            for (int j = 0; j < input.size(); ++j) {
                                names.add((String) input.get(j));
                            }
                        }
                    }
                    if (names.size() == 0) {
                        break;
                    }
                    // Names are sent in messages of at most 16 entries each
                    boolean more;
                    do {
                        // Worked example: with 20 names, the first batch takes 16 and gets length
                        // 16 * 10 + 2 = 162, the second takes 4 and gets 42, and
                        // emoji.lastCodepoint rises by 2.
                        final int min = Math.min(subList.size(), 16);
                        final List<String> chunk = subList.subList(0, min);
                        final ConfigCommand config4to11 = new ConfigCommand(11,
                                chunk.size() * 10 + 2);
                        // The message gets its own copy of the batch, while emoji.base below
                        // receives the sublist view of names itself.
                        config4to11.names = new ArrayList<String>(chunk);
                        messages.add(config4to11);
                        if (record.emoji == null) {
                            record.emoji = new EmojiSequence();
                        }
                        ((ArrayList) record.emoji.base).add(chunk);
                        if (record.emoji == null) {
                            record.emoji = new EmojiSequence();
                        }
                        final EmojiSequence emoji = record.emoji;
                        // The counter is not reset here, so it keeps counting batches across calls
                        // made with the same record; resetField clears emoji on sharedConfig.
                        ++emoji.lastCodepoint;
                        subList = subList.subList(min, subList.size());
                        more = (subList.size() > 0);
                    } while (more);
                    break;
                }
                case 55:
                    if (array[0] instanceof GraphicEqSetting[] && array[1] instanceof Integer) {
                        messages.add(new BandGainCommand((GraphicEqSetting[]) array[0],
                                (int) ((Integer) array[1])));
                        if (record.settings == null) {
                            record.settings = new ChannelConfig();
                        }
                        // settings.start is a running count of band-gain messages built for this
                        // record; settings is created lazily, as emoji is.
                        ++record.settings.start;
                        break;
                    }
                    break;
                case 56:
                    if (array[0] instanceof byte[]) {
                        final ConfigCommand config4and23 = new ConfigCommand(23, 35);
                        config4and23.data = (byte[]) array[0];
                        messages.add(config4and23);
                        break;
                    }
                    break;
                case 57: {
                    boolean fullArgs = array.length == 7 && array[0] instanceof Integer
                            && array[1] instanceof Integer && array[2] instanceof Boolean
                            && array[3] instanceof Boolean && array[4] instanceof Integer
                            && array[5] instanceof Boolean;
                    boolean sizeOnly = array.length == 1 && array[0] instanceof Integer;
                    // Full shape: an optional credential from the seventh argument, then index,
                    // hidden and primary are written to the record before the FileTransferCommand
                    // is built from the first three arguments.
                    if (fullArgs) {
                        if (array[6] instanceof byte[]) {
                            if (record.state == null) {
                                record.state = new DeviceState();
                            }
                            DeviceState state = record.state;
                            final byte[] value = (byte[]) array[6];
                            state.credential = value;
                        }
                        record.index = (int) ((Integer) array[4]);
                        record.hidden = (boolean) array[5];
                        if (record.state == null) {
                            record.state = new DeviceState();
                        }
                        record.state.primary = ((boolean) array[3]);
                        messages.add(new FileTransferCommand(((Integer) array[0]),
                                ((Integer) array[1]), (boolean) array[2]));
                        break;
                    }
                    if (sizeOnly) {
                        if (record.state == null) {
                            record.state = new DeviceState();
                        }
                        // floor(mode / maxSize) counts whole maxSize blocks in mode; for example,
                        // mode 1000 and maxSize 244 give 4. A maxSize of 0 makes the double
                        // division yield infinity or NaN, which the int cast turns into
                        // Integer.MAX_VALUE or 0.
                        final int mode = record.state.mode;
                        final int value = (int) ((Integer) array[0]);
                        final boolean primary = record.isPrimary();
                        final double floor = Math.floor(mode / (double) maxSize);
                        int headerSize;
                        // For an empty id, the last argument leaves room for the header the
                        // wrapping step adds: 5 bytes for passthrough, 4 for the replaced header.
                        // Otherwise the full maxSize is offered.
                        if (id != null && id.equals("")) {
                            headerSize = (PacketDispatcher.usesPassthrough(command, record) ? 5 : 4);
                        } else {
                            headerSize = 0;
                        }
                        messages.add(new TransferSetupCommand(primary, mode, value, (int) floor,
                                maxSize - headerSize));
                        break;
                    }
                    break;
                }
                case 58: {
                    // Six integers build a ConfigMessage; a single integer builds a
                    // FileTransferCommand with fixed leading values.
                    final boolean primary2 = record.isPrimary();
                    if (array.length == 6 && array[0] instanceof Integer
                            && array[1] instanceof Integer && array[2] instanceof Integer
                            && array[3] instanceof Integer && array[4] instanceof Integer
                            && array[5] instanceof Integer) {
                        // The fourth and fifth integers are narrowed with byteValue, which keeps
                        // the low 8 bits, so 300 becomes 44.
                        messages.add(new ConfigMessage(((Integer) array[0]),
                                ((Integer) array[1]), ((Integer) array[2]),
                                ((Integer) array[3]).byteValue(),
                                ((Integer) array[4]).byteValue(), ((Integer) array[5]),
                                primary2));
                        break;
                    }
                    if (array[0] instanceof Integer) {
                        messages.add(new FileTransferCommand(3, 0, (int) ((Integer) array[0]),
                                primary2));
                        break;
                    }
                    break;
                }
                case 59: {
                    boolean tripleArgs = array[0] instanceof Integer && array[1] instanceof Integer
                            && array[2] instanceof Integer;
                    boolean bytesArgs = array[0] instanceof Integer && array[1] instanceof byte[]
                            && array[2] instanceof Integer && array[3] instanceof Integer;
                    // Three integers build a TransferChunkCommand. With four arguments the second
                    // is a byte array, so the first test fails and a ByteArrayMessage is built
                    // with its first value narrowed to a byte.
                    if (tripleArgs) {
                        int newType = (int) ((Integer) array[0]);
                        final int secondValue = (int) ((Integer) array[1]);
                        final int thirdValue = (int) ((Integer) array[2]);
                        boolean primary3 = record.isPrimary();
                        messages.add(new TransferChunkCommand(newType, secondValue, thirdValue, primary3));
                        break;
                    }
                    if (bytesArgs) {
                        int newType2 = (int) ((Integer) array[0]);
                        final byte[] newType3 = (byte[]) array[1];
                        final int offset = (int) ((Integer) array[2]);
                        final int size = (int) ((Integer) array[3]);
                        final boolean primary4 = record.isPrimary();
                        messages.add(new ByteArrayMessage((byte) newType2,
                                newType3, offset, size, primary4));
                        break;
                    }
                    break;
                }
                case 60:
                    // The two shapes differ in length, so at most one message is added even though
                    // this branch does not break.
                    if (array.length == 2 && array[0] instanceof Integer && array[1] instanceof Integer) {
                        messages.add(new FileTransferCommand(5, ((Integer) array[0]),
                                ((Integer) array[1]), record.isPrimary()));
                    }
                    if (array.length == 1 && array[0] instanceof Integer) {
                        messages.add(new ChannelCommand((int) ((Integer) array[0]),
                                record.isPrimary()));
                        break;
                    }
                    break;
                case 61:
                    if (array[0] instanceof Byte && array[1] instanceof Byte) {
                        messages.add(new TwoByteMessage((byte) array[0],
                                (byte) array[1], record.isPrimary()));
                        break;
                    }
                    break;
                case 62:
                    if (array[0] instanceof Byte && array[1] instanceof Integer) {
                        messages.add(new IntValueMessage((byte) array[0],
                                (int) ((Integer) array[1]), record.isPrimary()));
                        break;
                    }
                    break;
                default:
                    break;
            }
            final byte[][] result;
            // An empty message list, as from an empty name list at position 54, yields a null
            // frame array rather than an empty one.
            if (messages.size() == 0) {
                result = null;
            } else {
                final ArrayList<byte[]> frames = new ArrayList<byte[]>();
                // Each message is serialized here. Oversize frames are chunked; other frames may
                // be rewrapped for a locked record. Results are appended in message order.
                for (final FrameMessage frameMessage : messages) {
                    byte[] frame = frameMessage.toBytes();
                    // Commands with opcode -104 are never chunked, even when larger than maxSize;
                    // chunking also requires record.ready.
                    if (command.opcode != -104) {
                        final DeviceRecord deviceRecord3 = record;
                        if (frame.length > maxSize && deviceRecord3.ready) {
                            // Each chunk gets a 3-byte header: marker, sequence number, last flag and length
                            final ChunkSplitter splitter = new ChunkSplitter(frameMessage, maxSize);
                            final int count = splitter.count;
                            final byte[][] chunks = new byte[count][];
                            for (int k = 0; k < count; ++k) {
                                // Chunk k starts at k * splitter.size in the serialized message.
                                // The total length is payloadSize plus 4 for extended frames or
                                // plus 3 otherwise, and the last chunk is cut to what remains: a
                                // total of 43 with size 20 gives chunks of 20, 20 and 3 bytes.
                                final int index = k * splitter.size;
                                final FrameMessage frameMessage2 = (FrameMessage) splitter
                                        .message;
                                int payloadSize = frameMessage2.extended
                                        ? (frameMessage2.payloadSize + 4)
                                        : (frameMessage2.payloadSize + 3);
                                int size2 = splitter.size;
                                if (index + size2 > payloadSize) {
                                    payloadSize = (frameMessage2.extended
                                            ? (frameMessage2.payloadSize + 4)
                                            : (frameMessage2.payloadSize
                                                    + 3));
                                    size2 = payloadSize - index;
                                }
                                final byte[] chunk = new byte[size2
                                        + 3];
                                // The sequence keeps only the low 6 bits, so it wraps after 64
                                // chunks. The third byte holds the chunk length in its low 7 bits;
                                // for example, a final 3-byte chunk gets 0x80 | 3 = 0x83.
                                chunk[0] = -35;
                                chunk[1] = (byte) (0x3F & k);
                                chunk[2] = (byte) (((k == count - 1 ? 128
                                        : 0) | (size2 & 0x7F)));
                                System.arraycopy(((FrameMessage) splitter.message)
                                        .toBytes(), index, chunk, 3, size2);
                                chunks[k] = chunk;
                                ByteUtils.toHexString(chunk);
                            }
                            frames.addAll(Arrays
                                    .asList(chunks));
                            // Chunked frames skip the header rewriting below.
                            continue;
                        }
                    }
                    // Rewrapping needs both record.locked and an empty id. A record locked by an
                    // earlier call but given a non-empty id now is sent unchanged.
                    if (id != null && record.locked && id.equals("")) {
                        if (!PacketDispatcher.usesPassthrough(command,
                                record)) {
                            // Replace the frame header with a 4-byte header
                            int headerLength;
                            if (frameMessage.extended) {
                                headerLength = 4;
                            } else {
                                headerLength = 3;
                            }
                            final int bodyLength = frame.length - headerLength;
                            final byte[] original = frame;
                            frame = new byte[bodyLength + 4];
                            frame[0] = 106;
                            frame[1] = original[1];
                            System.arraycopy(new byte[2], 0,
                                    frame, 2, 2);
                            System.arraycopy(original, headerLength, frame,
                                    4, bodyLength);
                        } else {
                            // Prefix the whole frame with a 5-byte passthrough header
                            final int frameLength = frame.length;
                            final byte[] wrapped = new byte[5 + frameLength];
                            System.arraycopy(PacketDispatcher.header, 0,
                                    wrapped, 0, 2);
                            System.arraycopy(new byte[2], 0, wrapped,
                                    2, 2);
                            wrapped[4] = 1;
                            System.arraycopy(frame, 0, wrapped, 5,
                                    frameLength);
                            frame = wrapped;
                        }
                    }
                    frames.add(frame);
                }
                result = new byte[frames.size()][];
                for (int i = 0; i < frames.size(); ++i) {
                    result[i] = frames.get(i);
                }
            }
            // The frame array may be null here when no message was built, so callers must handle a
            // MultiCallback without frames.
            return new MultiCallback(18, result);
        }
        return null;
    }

    /**
     * Decides direction from the first strong character among the first length characters.
     * Right-to-left classes return true and left-to-right ones return false. If none is found, or
     * target is null, inProgress is the answer. length must lie between 0 and the text length, or
     * IllegalArgumentException is thrown.
     */
    public boolean isRtlText(final CharSequence charSequence, final int length) {
        if (charSequence == null || length < 0 || charSequence.length() - length < 0) {
            throw new IllegalArgumentException();
        }
        if (this.target == null) {
            return this.isInProgress();
        }
        int state = 2;
        // The loop stops as soon as state leaves 2; weak and neutral characters keep it scanning.
        // Example: for "12 abc", the digits and space keep state 2, then 'a' is left-to-right and
        // the method returns false.
        for (int i = 0; i < length && state == 2; ++i) {
            final byte directionality = Character.getDirectionality(charSequence.charAt(i));
            // Values are Character directionality constants: 0 is LEFT_TO_RIGHT, 1 and 2 the
            // right-to-left classes, 14 and 15 left-to-right embedding and override, 16 and 17
            // right-to-left embedding and override.
            switch (directionality) {
                default:
                    state = 2;
                    break;
                case 1:
                case 2:
                    state = 0;
                    break;
                case 16:
                case 17:
                    state = 0;
                    break;
                case 14:
                case 15:
                    state = 1;
                    break;
                case 0:
                    state = 1;
                    break;
            }
        }
        if (state == 0) {
            return true;
        }
        if (state == 1) {
            return false;
        }
        return this.isInProgress();
    }

    @Override
    public String toString() {
        // Type 8 delegates to the loader callbacks' string; all other types use the default Object
        // string.
        switch (this.type) {
            case 8:
                return ((androidx.loader.app.LoaderManager.LoaderCallbacks) this.target).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Code 1001 ends each registered session: its account manager gets a debug message, is removed
     * from the cloud manager and is told QR generation finished with 101. Any other code notifies
     * every session client of failure, but only while inProgress is false; with the flag set such
     * codes are ignored.
     */
    public void onStopCommand(final int code) {
        if (code != 1001 && !this.inProgress) {
            final AnalyticsManager2 analyticsManager2 =
                    (AnalyticsManager2) this.target;
            // Both branches hold the sessionClients lock while iterating, the same lock
            // onRequestError takes on that set.
            synchronized (((CloudApiManager) analyticsManager2.owner).sessionClients) {
                final Iterator<NotifyTask> iterator = ((CloudApiManager) analyticsManager2
                        .owner).sessionClients.iterator();
                while (iterator.hasNext()) {
                    iterator.next().notifyFailure();
                }
            }
            return;
        }
        if (code == 1001) {
            final AnalyticsManager2 analyticsManager22 =
                    (AnalyticsManager2) this.target;
            synchronized (((CloudApiManager) analyticsManager22.owner).sessionClients) {
                final Iterator<NotifyTask> iterator2 = ((CloudApiManager) analyticsManager22
                        .owner).sessionClients.iterator();
                while (iterator2.hasNext()) {
                    final BaseAccountMgr accountMgr = iterator2.next().owner;
                    if (accountMgr.cloudDebugListener != null) {
                        accountMgr.cloudDebugListener
                                .onCloudDebugMsg("QRCodeGeneratorLoginListener.onStop>\n");
                    }
                    CloudApiManager.getInstance()
                            .removeSessionClient(accountMgr.productHelper);
                    accountMgr.handleQRGenerationComplete(101);
                }
            }
        }
    }

    /**
     * Handles a failed cloud request for the type-5 role; a missing response counts as status -5.
     * A 403 is handled with its own counter, errorCount. Any other status is retried while
     * retryCount is below 3, after which every session client is told of the failure.
     */
    public void onRequestError(final Exception ex, final Response response) {
        ex.getMessage();
        final AnalyticsManager2 analyticsManager2 = (AnalyticsManager2) this.target;
        int statusCode = -5;
        if (response != null) {
            statusCode = response.code();
            response.toString();
        }
        final CloudApiManager cloudApiUserManager = (CloudApiManager) analyticsManager2.owner;
        int errorCount = cloudApiUserManager.retryCount;
        final int errorCount2 = cloudApiUserManager.errorCount;
        // The general retry counter is reset on 403. Up to three consecutive 403s clear both
        // cached URLs and fetch them again for each session. Example: errorCount 2 goes to 3 with
        // a refetch; the next 403 sees 3, resets it to 0 and notifies failure instead.
        if (statusCode == 403) {
            cloudApiUserManager.retryCount = 0;
            if (errorCount2 < 3) {
                cloudApiUserManager.errorCount = errorCount2 + 1;
                synchronized (cloudApiUserManager.sessionClients) {
                    for (final NotifyTask client : (Set<NotifyTask>) ((CloudApiManager) analyticsManager2
                            .owner).sessionClients) {
                        final BaseAccountMgr accountMgr = client.owner;
                        if (accountMgr.cloudDebugListener != null) {
                            accountMgr.cloudDebugListener
                                    .onCloudDebugMsg("QRCodeGeneratorLoginListener.onInvalidEndpoint>\n");
                        }
                        CloudApiManager.getInstance()
                                .removeSessionClient(accountMgr.productHelper);
                        ApiUrls.sharedDataUrl = null;
                        ApiUrls.websocketUrl = null;
                        URLGatewayManager.getInstance()
                                .fetchAnalyticsAndQrLoginUrls(accountMgr.headProfileCallback);
                    }
                }
            } else {
                cloudApiUserManager.errorCount = 0;
                synchronized (cloudApiUserManager.sessionClients) {
                    final Iterator<NotifyTask> iterator = ((CloudApiManager) analyticsManager2
                            .owner).sessionClients.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().notifyFailure();
                    }
                }
            }
            return;
        }
        if (errorCount < 3) {
            // The retry is a runnable posted on the cloud manager's handler. nextInt(901) yields 0
            // to 900, so adding 100 gives a delay from 100 to 1000 ms inclusive.
            final Handler handler = cloudApiUserManager.handler;
            final AudioBufferTrackerRunnable retry = new AudioBufferTrackerRunnable(2,
                    analyticsManager2);
            final char[] chars = MiscUtils.ALPHANUMERIC;
            // Retry after a random delay of 100 to 1000 ms
            handler.postDelayed((Runnable) retry,
                    (long) (new Random().nextInt(901) + 100));
            return;
        }
        // Out of retries: the counter is reset so that a later failure starts a fresh round, then
        // every session client gets notifyFailure.
        SdkUtils.logError("CloudAPIUserMgr", "Error (131).");
        ((CloudApiManager) analyticsManager2.owner).retryCount = 0;
        synchronized (cloudApiUserManager.sessionClients) {
            final Iterator<NotifyTask> iterator2 = ((CloudApiManager) analyticsManager2
                    .owner).sessionClients.iterator();
            while (iterator2.hasNext()) {
                iterator2.next().notifyFailure();
            }
        }
    }

    /**
     * Plays a short raw resource through a new MediaPlayer, using the Context held as target by
     * the type-9 role. The player releases itself on completion or error, so no reference to it is
     * kept. An IOException while loading or preparing is logged and the player is released.
     */
    public void playAlertSound() {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(3);
        mediaPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) MediaPlayer::release);
        mediaPlayer.setOnErrorListener((MediaPlayer.OnErrorListener) (player, what, extra) -> {
            player.release();
            return true;
        });
        try {
            final AssetFileDescriptor openRawResourceFd = ((Context) this.target)
                    .getResources().openRawResourceFd(2131820563);
            try {
                mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(),
                        openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
            } finally {
                // The descriptor is closed in finally right after setDataSource, whether or not
                // that call succeeded.
                openRawResourceFd.close();
            }
            // The volume is 0.1 on both channels; prepare is synchronous, so start can follow
            // immediately.
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException ex) {
            Log.w("", (Throwable) ex);
            mediaPlayer.release();
        }
    }

    /**
     * Recycles a resource now, or defers it to the type-4 main-looper Handler when b forces it or
     * a recycle is already running. The lock is reentrant, so a recycle that releases further
     * resources re-enters on the same thread, sees inProgress and posts them instead of recycling
     * recursively.
     */
    public synchronized void runOrPost(final com.bumptech.glide.load.engine.Resource entry, final boolean b) {
        if (this.inProgress || b) {
            ((Handler) this.target).obtainMessage(1, (Object) entry).sendToTarget();
            return;
        }
        this.inProgress = true;
        entry.recycle();
        this.inProgress = false;
    }

    /**
     * Marks a value as delivered and passes it to the loader callbacks as the finished result for
     * the stored loader. Every change is forwarded, not only the first.
     */
    @Override
    public void onChanged(final Object o) {
        this.inProgress = true;
        ((androidx.loader.app.LoaderManager.LoaderCallbacks) this.target).onLoadFinished(this.loader, o);
    }

    /**
     * Creates an F1_2 tied to this instance, holding the name and the boxed long with kind tag 0.
     */
    public F1_2 newLongParam(final String s, final long longValue) {
        final Object lock = F1_2.g;
        return new F1_2(this, s, (Object) longValue, 0);
    }

    /**
     * Same as newLongParam but for a string value, with kind tag 3.
     */
    public F1_2 newStringParam(final String s, final String s2) {
        final Object lock = F1_2.g;
        return new F1_2(this, s, s2, 3);
    }

    /**
     * Same as newLongParam but for a boxed boolean, with kind tag 1.
     */
    public F1_2 newBoolParam(final String s, final boolean booleanValue) {
        final Object lock = F1_2.g;
        return new F1_2(this, s, (Object) booleanValue, 1);
    }
}
