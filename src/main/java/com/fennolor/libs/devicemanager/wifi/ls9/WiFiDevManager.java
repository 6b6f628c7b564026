/*
 * Discovers devices on the local Wi-Fi network and reports them to registered listeners by posting
 * callbacks to a main-thread Handler. A Wi-Fi-connected broadcast runs startDeviceDiscovery, whose
 * background thread opens a multicast socket for M-Searches, a NettyServer and an
 * AliveNotifyThread that reads NOTIFY and search replies from the group. A new host gets a
 * LuciConnection and waits in mConnectedLuciDevices until it answers a model read (command 208);
 * only then does it become a WiFiDev in mConnectedDevices and reach listeners. mInitStarting,
 * guarded by mInitLock, makes most readers of the device maps wait until socket setup ends. The
 * class also drives SAC scan, query and configuration through SacDevManager, restarting discovery
 * when they finish, and sends master, slave and free grouping commands.
 */
package com.fennolor.libs.devicemanager.wifi.ls9;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.fennolor.libs.devicemanager.base.IDevManager;
import com.fennolor.libs.devicemanager.base.IDevManagerListener;
import com.fennolor.libs.devicemanager.base.IDevice;
import com.fennolor.libs.devicemanager.base.LibraryConfig;
import com.fennolor.libs.devicemanager.base.impl.ManagerImpl;
import com.fennolor.libs.devicemanager.wifi.ls9.base.IWiFiDevManagerListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import luci.ByteTransform;
import luci.LssdpNode;
import luci.LuciMessage;
import luci.LuciProtocol;

import network.HeartbeatHandler;
import network.LuciConnection;
import network.LuciEvent;
import network.NettyClientHandler;
import network.NettyServer;

import tasks.ConfigureSACTask;
import tasks.QuerySACTask;

import util.LuciLog;

@Keep
public class WiFiDevManager extends ManagerImpl implements IDevManager
{
    public static final String TAG = "WiFiDevManager";
    public static final boolean DBG = LibraryConfig.WIFI_MANAGER_LS9;

    /**
     * registerListener rejects a call only when more than this many are already held, so at most
     * 21 listeners fit: at size 20 the check passes and a 21st is added.
     */
    public static final int MAX_LISTENER = 20;
    public static final int LSSDP_PORT = 1800; // 局域网 UDP 端口
    /**
     * Both the search socket and the alive-notify socket join this group, and each M-Search is
     * sent to it.
     */
    public static final String LSSDP_MULTICAST_ADDRESS = "239.255.255.250"; // 局域网 UDP 组播地址

    // 定义 WiFi 状态
    public enum WiFiState
    {
        /**
         * init sets UNDEFINED, so the first Wi-Fi broadcast after init always counts as a change
         * and either starts discovery or runs the disconnect cleanup.
         */
        UNDEFINED,
        CONNECTED,
        DISCONNECTED
    }

    /**
     * Set by init and nulled by destroy; enumSACDevices hands it to the SacDevManager it creates
     * for scanning.
     */
    public WifiManager mWifiManager;
    /**
     * After init only NetworkChangeReceiver writes this; isWiFiConnected reads it to gate
     * enumDevices, enumSACDevices and isTransportEnabled.
     */
    public WiFiState mWiFiState;
    /**
     * Cleared by destroy and by the start of a SAC configuration so broadcasts are ignored; init,
     * configuration end and a SAC query result set it again.
     */
    public boolean mEnableConnectivityListener; // 标记是否进行网络连接状态监听
    public NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * stopDeviceDiscovery joins this thread; by then it has left its setup, because
     * removeAllDevices first waits for mInitStarting to clear.
     */
    public Thread mDiscoveryThread;
    public AliveNotifyThread mAliveNotifyThread;

    public InetSocketAddress mMcastSocketAddr;
    /**
     * Bound to the random local port chosen by createSockets; sendMSearch sends nothing while this
     * is null.
     */
    public MulticastSocket mMcastSocket; // 用于主动查询广播的组播 Socket（发送 M-Search）

    // 设备管理
    public final ConcurrentHashMap<String, WiFiDev> mConnectedDevices = new ConcurrentHashMap<>();
    /**
     * True only when the alive-notify socket was set up; LookForAliveNotify loops on it, and
     * disconnect and heartbeat callbacks do nothing while it is false.
     */
    public boolean mIsDoingDeviceDiscovery; // 设备扫描标记
    /**
     * True from the call to startDeviceDiscovery until that thread's finally block; every method
     * that waits on mInitLock loops while this holds.
     */
    public boolean mInitStarting;	// 设备探测初始化进行中标记
    /**
     * Monitor for mInitStarting; the discovery thread holds it through socket setup and the
     * two-second pause, and notifyAll in its finally wakes the waiters.
     */
    public final Object mInitLock = new Object();

    // 设备发现监听接口
    public final ConcurrentHashMap<IDevManagerListener, ListenerFilter> mListeners = new ConcurrentHashMap<>();

    /**
     * Built on the main looper, so every listener callback in this class runs on the main thread
     * in the order it was posted.
     */
    public final Handler mHandler;
    public final Context mAppContext;

    /**
     * Also supplies the local IP sent in the command 3 and command 4 payloads.
     */
    public NetworkInterface mActiveNetworkInterface; // 当前活动的网络接口
    /**
     * Started on the port number createSockets returned; stopDeviceDiscovery closes its channels
     * and nulls it.
     */
    public NettyServer mNettyServer;

    /**
     * Created lazily by enumSACDevices and released on Wi-Fi loss, on a refused scan and in
     * destroy; the SAC configure and query methods throw IllegalStateException while it is null.
     */
    public SacDevManager mSACDevManager;

    /**
     * enumSACDevices assigns this as the SacDevManager's listener; every release path sets that
     * listener back to null first.
     */
    public SacDevManager.SacDevManagerListener mSACDevManagerListener =
        new SacDevManager.SacDevManagerListener()
    {

    };

    public final NettyServer.NettyServerListener mNettyServerListener =
        new NettyServer.NettyServerListener()
    {
    };

    /**
     * Drops a host after a heartbeat timeout, and also after a disconnect, which is routed here;
     * it does nothing once discovery has stopped.
     */
    public final HeartbeatHandler.HeartbeatListener mHeartbeatHandlerListener =
        new HeartbeatHandler.HeartbeatListener()
    {
        @Override
        public void onHeartbeatTimeout(final String host)
        {
            if (!mIsDoingDeviceDiscovery)
            {
                return;
            }

            // Waiting out an init in progress keeps the removal from running while the discovery
            // thread is still building sockets.
            synchronized (mInitLock)
            {
                while (mInitStarting)
                {
                    try
                    {
                        mInitLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                // removeDevice copes with both states: a confirmed device is closed and reported,
                // while a host still awaiting its model reply is closed silently.
                removeDevice(host);
            }
        }
    };


    // luci 元素设备类
    public static class LuciDevice
    {
        /**
         * Kept so the model reply can build a WiFiDev from the host address, friendly name and
         * node that discovery reported.
         */
        public final LssdpNode node;
        /**
         * Opened by addDevice; it passes to the WiFiDev when the model reply arrives, otherwise
         * removeDevice, removeAllDevices or a replacing addDevice detaches and closes it.
         */
        public final LuciConnection connection;

        public LuciDevice(LssdpNode node, LuciConnection connection)
        {
            this.node = node;
            this.connection = connection;
        }
    }

    // 所有连接的luci设备
    public final ConcurrentHashMap<String, LuciDevice> mConnectedLuciDevices = new ConcurrentHashMap<>();

    /**
     * Attached to every LuciConnection opened by addDevice. A host is confirmed in two steps: the
     * reply to command 3 triggers a model read, and the command 208 reply moves it from
     * mConnectedLuciDevices to mConnectedDevices.
     */
    public NettyClientHandler.NettyClientHandlerListener mNettyClientHandlerListener = new NettyClientHandler.NettyClientHandlerListener()
    {
        @Override
        public void onDisconnected(final String host)
        {
            if (!mIsDoingDeviceDiscovery)
            {
                return;
            }

            // Removal runs on the main thread through the heartbeat-timeout path, so it also waits
            // for any init in progress.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mHeartbeatHandlerListener.onHeartbeatTimeout(host);
                }
            });
        }

        @Override
        public void onMessageReceived(final LuciEvent evt)
        {
            // a new device
            if (mConnectedLuciDevices.size() == 0)
            {
                return;
            }

            // Only hosts still awaiting their model reply are handled; once a host is promoted,
            // its events return here.
            final LuciDevice luciDevice = mConnectedLuciDevices.get(evt.host);
            if (luciDevice == null)
            {
                return;
            }

            LuciMessage luciMsg = new LuciMessage(evt.data);
            switch (luciMsg.command)
            {
                // A reply to the command 3 sent by addDevice; only command type 2 leads on to the
                // model read.
                case 3:
                {
                    LuciLog.log(luciMsg.getCommandType());

                    if (luciMsg.getCommandType() == 2)
                    {
                        // 读取设备型号
                        String pms = String.format("READ_%1$s", "Model");
                        // The format yields "READ_Model", sent as command 208 on the pending
                        // host's own connection.
                        LuciProtocol.sendCommand(luciDevice.connection, (short) 208, pms, 1);
                    }
                }
                break;

                // The payload is expected as "Model:<name>"; for "Model:A:B" the split gives three
                // parts and the name is just "A".
                case 208:
                {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    final String string = new String(luciMsg.payload);

                    final String[] splited = string.split(":");
                    // Also rejects "Model:", because split drops the trailing empty string and
                    // leaves one part.
                    if (splited.length < 2)
                    {
                        return;
                    }

                    // Rejects a leading empty key such as ":X", which splits to an empty first
                    // part.
                    if (TextUtils.isEmpty(splited[0]) || TextUtils.isEmpty(splited[1]))
                    {
                        return;
                    }

                    // The key must be exactly "Model"; the check is case-sensitive.
                    if (splited[0].compareTo("Model") != 0)
                    {
                        return;
                    }

                    final WiFiDev dev = new WiFiDev(luciDevice.node.host.getHostAddress(),
                        splited[1], luciDevice.node.friendlyName, mHandler, luciDevice.node, luciDevice.connection);

                    // The pending entry is removed only if getUniqueID equals the host-address key
                    // that addDevice used for mConnectedLuciDevices.
                    mConnectedDevices.put(dev.getUniqueID(), dev);
                    mConnectedLuciDevices.remove(dev.getUniqueID());

                    // 发送设备列表通知，包括主控设备
                    for (final IDevManagerListener l : mListeners.keySet())
                    {
                        final ListenerFilter filter = mListeners.get(l);
                        // A listener that only called registerListener has null watchedNames and
                        // gets no add notice; an empty array matches every device.
                        if (filter.watchedNames != null && isWatchedDevice(dev.getUpCaseName(), filter.watchedNames))
                        {
                            notifyDeviceAdded(l, dev);
                        }
                    }
                }
                break;

                default:
                break;
            }
        }
    };

    /**
     * Does no I/O; init must run before anything else, since only the receiver registered there
     * starts discovery.
     */
    public WiFiDevManager(Context appContext)
    {
        mHandler = new Handler(appContext.getMainLooper());
        mAppContext = appContext;
    }

    /**
     * Prefix match on names both sides already uppercased: watched {"AB"} matches "ABC1" but not
     * "XAB", and an empty list matches everything.
     */
    private boolean isWatchedDevice(String newDevice, String[] watchedDevices)
    {
        if (watchedDevices.length == 0)
        {
            return true;
        }

        for (final String s : watchedDevices)
        {
            if (newDevice.startsWith(s))
            {
                return true;
            }
        }
        return false;
    }

    private void notifyDeviceAdded(IDevManagerListener l, final WiFiDev dev)
    {
        mHandler.post(new DeviceAddedRunnable(l, dev));
    }

    // 设备进入丢失处理
    private void notifyDeviceRemoved(IDevManagerListener l, final WiFiDev dev)
    {
        mHandler.post(new DeviceRemovedRunnable(l, dev));
    }

    /**
     * Called with false when the listener is not registered or Wi-Fi is down, and with true after
     * an M-Search round.
     */
    private void notifyEnumDeviceStarted(IDevManagerListener l,
                                         final boolean isQueryResultValid)
    {
        mHandler.post(new EnumDeviceStartedRunnable(l, isQueryResultValid));
    }

    private void notifyWiFiStateChanged(final boolean isConnected)
    {
        // Listeners are read when the message runs on the main thread, so one registered after the
        // post is still told.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (final IDevManagerListener listener : mListeners.keySet())
                {
                    listener.onTransportStateChanged(isConnected);
                }
            }
        });
    }

    /**
     * UNDEFINED counts as not connected, so callers are refused until the first broadcast reports
     * a connection.
     */
    private boolean isWiFiConnected()
    {
        return (mWiFiState == WiFiState.CONNECTED);
    }

    // 网络初始化逻辑
    private void startDeviceDiscovery()
    {
        // Set before the thread starts so a caller arriving right after this returns blocks on
        // mInitLock until the thread's finally clears it.
        mInitStarting = true;
        mDiscoveryThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // The lock is held through setup and the two-second pause; readers cannot even
                // enter their wait loops until it is released.
                synchronized (mInitLock)
                {
                    try
                    {
                        mActiveNetworkInterface = ByteTransform.getActiveNetworkInterface();
                        // With no active interface nothing is created, the flag is simply cleared,
                        // and discovery stays off until the next connect broadcast.
                        if (mActiveNetworkInterface != null)
                        {
                            // 创建组播套接字
                            int localPort = createSockets(mActiveNetworkInterface);
                            if (-1 == localPort)
                            {
                                // The finally block still runs on this early return, so waiters
                                // are released even though no server or alive-notify thread
                                // exists.
                                return;
                            }

                            // 启动netty服务器
                            mNettyServer = new NettyServer();
                            mNettyServer.start(localPort, mNettyServerListener);

                            // now start looking for alive notify
                            mAliveNotifyThread = new AliveNotifyThread(mActiveNetworkInterface);
                            mAliveNotifyThread.start();
                            // 第一次发送M-Search广播并不在此处添加，放在获取设备列表之前

                            Thread.sleep(2000);
                        }
                    }
                    catch (SocketException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs on every exit path, including exceptions; notifyAll must be called
                        // while holding mInitLock or it throws IllegalMonitorStateException.
                        mInitStarting = false;
                        mInitLock.notifyAll(); // 可多次调用，即使没有线程正在等待
                    }
                }
            }
        });
        mDiscoveryThread.start();
    }

    /**
     * Each receive blocks with no timeout; the loop ends because stopDeviceDiscovery clears the
     * flag and closes the socket, which makes receive throw.
     */
    private void LookForAliveNotify()
    {
        while (mIsDoingDeviceDiscovery)
        {
            try
            {
                // 使用 socket 接收 alive notify 数据
                final DatagramPacket dp = receiveAliveNotifyMulticast();
                final InetAddress host = dp.getAddress(); // 获取数据包来源主机

                // A packet received during init waits here until setup finishes, so no device is
                // added while sockets are still being built.
                synchronized (mInitLock)
                {
                    while (mInitStarting)
                    {
                        try
                        {
                            mInitLock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Only the first line decides the type: an unsolicited NOTIFY or a 200 OK
                    // reply to an M-Search; anything else is dropped.
                    final String msg = new String(dp.getData());
                    final Scanner s = new Scanner(msg);
                    final String line = s.nextLine();
                    if (line.equals("NOTIFY * HTTP/1.1") || line.equals("HTTP/1.1 200 OK"))
                    {
                        final LssdpNode node =
                            ByteTransform.parseLssdpNode(host, new String(dp.getData()), true);
                        processLSSDPNode(node);
                    }
                    s.close();

                }

            }
            catch (IOException e)
            {
                // After stopDeviceDiscovery clears the flag, the IOException from closing the
                // socket is the expected way out and is not printed.
                if (mIsDoingDeviceDiscovery)
                {
                    e.printStackTrace();
                }
                else
                {
                    e.toString();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the socket cannot be created in the constructor, mIsDoingDeviceDiscovery stays false and
     * run returns at once.
     */
    public class AliveNotifyThread extends Thread
    {
        public AliveNotifyThread(NetworkInterface ni)
        {
            super();

            try
            {
                mIsDoingDeviceDiscovery = CreateSocketsForAliveNotify(ni);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Interrupting does not end the blocking receive; stopDeviceDiscovery closes the socket
         * instead.
         */
        @Override
        public void interrupt()
        {
            super.interrupt();
        }

        @Override
        public void run()
        {
            LookForAliveNotify();
        }
    }

    public MulticastSocket mMcastAliveNotifySocket;
    public InetSocketAddress mMcastAliveNotifySocketAddr;

    /**
     * Binds the fixed group port 1800 and joins the group on the given interface so announcements
     * from devices arrive; any failure returns false.
     */
    private boolean CreateSocketsForAliveNotify(NetworkInterface ni)
    {
        try
        {
            ni.getName();

            mMcastAliveNotifySocket = new MulticastSocket(LSSDP_PORT);
            mMcastAliveNotifySocket.setLoopbackMode(false);
            mMcastAliveNotifySocket.setTrafficClass(0x10);
            mMcastAliveNotifySocket.setReuseAddress(true);
            mMcastAliveNotifySocket.setSoTimeout(0);  // blocked
            mMcastAliveNotifySocketAddr = new InetSocketAddress(LSSDP_MULTICAST_ADDRESS, LSSDP_PORT);
            mMcastAliveNotifySocket.joinGroup(mMcastAliveNotifySocketAddr, ni);
        }
        catch (IOException e)
        {
            e.printStackTrace();

            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return false;
        }
        return true;
    }

    /**
     * A fresh buffer per call keeps a returned packet's data from being overwritten by the next
     * receive; datagrams longer than 1024 bytes are cut to the buffer size.
     */
    public DatagramPacket receiveAliveNotifyMulticast() throws IOException
    {
        // 每次进来都要重新new一次
        final byte[] b = new byte[1024];
        final DatagramPacket dp = new DatagramPacket(b, b.length);

        mMcastAliveNotifySocket.receive(dp);
        return dp;
    }

    /**
     * Runs on the alive-notify thread under mInitLock. For a confirmed host, an aliveFlag of "1"
     * more than 5000 ms after creation forces a full reconnect (at creation+3000 ms only the
     * notify time is refreshed, at +6000 ms it reconnects); any other notice just refreshes the
     * time; an unknown host goes to addDevice.
     */
    public final void processLSSDPNode(LssdpNode s)
    {
        final WiFiDev existingDev = findDevice(s.host.getHostAddress());
        if (existingDev != null)
        {
        	s.host.getHostAddress();

            if (s.aliveFlag != null && s.aliveFlag.equals("1")
                && System.currentTimeMillis() - existingDev.getCreationTime() > 5000)
            {
                s.host.getHostAddress();

                // The payload is "<local ip>,3333", built from the active interface's address.
                String sendMsg = ByteTransform.getIpAddress(mActiveNetworkInterface).getHostAddress() + ",3333";
                LuciMessage lmsg1 = new LuciMessage(sendMsg.getBytes(), (short)(sendMsg.length()),
                    (short) 4, 1);
                LuciMessage lmsg2 = new LuciMessage(sendMsg.getBytes(), (short)(sendMsg.length()),
                    (short) 3, 1);
                ArrayList<LuciMessage> luciMessageList = new ArrayList<>(2);
                luciMessageList.add(lmsg1);
                luciMessageList.add(lmsg2);
                // Both messages go out on the old connection before removeDevice closes it.
                LuciProtocol.sendMessages(existingDev.getNettySocket(), luciMessageList);

                // Listeners get a removal here, then addDevice opens a new connection, and the
                // device is reported again only after its next model reply.
                removeDevice(s.host.getHostAddress());
            }
            else
            {
                existingDev.setLastNotifiedTime(System.currentTimeMillis());
                return;
            }

            // fall through
        }
        else
        {
        	s.host.getHostAddress();
        }

        addDevice(s);
    }

    /**
     * Skips a host already confirmed or pending with the same USN, compared case-insensitively; a
     * different USN on the same host falls through and opens a new connection.
     */
    private void addDevice(LssdpNode node)
    {
        final WiFiDev existingDev = findDevice(node.host.getHostAddress());
        if (existingDev != null)
        {
            if (existingDev.getUSN().compareToIgnoreCase(node.usn) == 0)
            {
            	node.toString();
                return;
            }

            // fall through
        }

        final LuciDevice existingLuciDevice = mConnectedLuciDevices.get(node.host.getHostAddress());
        if (existingLuciDevice != null)
        {
            if (existingLuciDevice.node.usn.compareToIgnoreCase(node.usn) == 0)
            {
            	node.toString();
                return;
            }

            // fall through
        }

        LuciConnection socket;
        try
        {
            // A failure to connect to port 7777 returns before anything is recorded, so the next
            // notice from that host retries.
            socket = new LuciConnection(node.host, 7777, mHeartbeatHandlerListener);
            node.host.getHostAddress();
            node.toString();

            // Starting the heartbeat clock now gives the new connection a full timeout window
            // before its first heartbeat.
            socket.lastHeartbeatTime = System.currentTimeMillis();

            String sendMsg = ByteTransform.getIpAddress(mActiveNetworkInterface).getHostAddress() + ",3333";
            node.host.getHostAddress();
            // The reply to this command 3 is what triggers the model read in onMessageReceived.
            LuciProtocol.sendCommand(socket, (short) 3, sendMsg, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        final NettyClientHandler handler = socket.handler;
        // Added once per handler, so events are not handled twice.
        if (!handler.listeners.contains(mNettyClientHandlerListener))
        {
            handler.listeners.add(mNettyClientHandlerListener);
        }

        node.toString();

        // The new pending entry replaces any old one for the host; the old connection is detached
        // first so its close cannot trigger a removal of the new entry.
        final LuciDevice replaced = mConnectedLuciDevices.put(node.host.getHostAddress(), new LuciDevice(node, socket));
        if (replaced != null)
        {
            replaced.connection.removeListener(mNettyClientHandlerListener);
            replaced.connection.close();
        }

        // 设备列表的通知在收到型号读取的回应之后发出
    }

    /**
     * Picks a random start in 10000..65535 (nextInt(55536) gives 0..55535) and probes upward with
     * a ServerSocket until one binds; starting at 65530 with all ports busy tries six and returns
     * -1. The probe is closed and the multicast socket takes that port number.
     */
    private int createSockets(NetworkInterface ni)
    {
        int localPort = -1;
        ServerSocket s = null;

        try
        {
            String ifname = ni.getName();

            // 查找可用的本地端口
            Random random = new Random();
            int startPort = random.nextInt(55536) + 10000;
            while (s == null && startPort <= 65535)
            {
                try
                {
                    s = new ServerSocket(startPort);
                    localPort = s.getLocalPort();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                ++startPort;
            }

            if (s == null)
            {
                localPort = -1;
            }
            else
            {
                try
                {
                    s.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // After close, getLocalPort still returns the port the socket was bound to.
                localPort = s.getLocalPort();
            }

            if (-1 == localPort)
            {
                return -1;
            }

            mMcastSocket = new MulticastSocket(localPort);
            mMcastSocket.setTrafficClass(0x10);
            mMcastSocket.setReuseAddress(true); // 可重复使用这个 socket 通信
            mMcastSocketAddr = new InetSocketAddress(LSSDP_MULTICAST_ADDRESS, LSSDP_PORT);
            // The interface is looked up again by name, and the socket joins the group on it.
            mMcastSocket.joinGroup(mMcastSocketAddr, NetworkInterface.getByName(ifname));
        }
        catch (Exception e)
        {
            // Any failure leaves both search fields null and returns -1, so the discovery thread
            // aborts setup.
            e.printStackTrace();

            mMcastSocket = null;
            mMcastSocketAddr = null;
            localPort = -1;
        }

        return localPort;
    }

    // 生成一个不与现有主控冲突的组播 Zone ID
    private String getUniqueZoneID()
    {
        // Raises the port above every master port seen: with masters on 3000 and 3100 it becomes
        // 3100, then 3200. Since port only grows and each raise passes the port just read, the
        // result exceeds all of them.
        int port = 3000;

        synchronized (mInitLock)
        {
            while (mInitStarting)
            {
                try
                {
                    mInitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            for (final WiFiDev d : mConnectedDevices.values())
            {
                if (d.isMaster())
                {
                    String baseUrl = "http://" + d.getNode().zoneId;
                    URL url = ByteTransform.urlFromString(baseUrl);
                    int p = (url != null) ? url.getPort() : 0;
                    if (port <= p)
                    {
                        port = p + 100;
                    }
                }
            }
        }

        return "239.255.255.251:" + port;
    }

    @Override
    public void destroy()
    {
        if (mSACDevManager != null)
        {
            mSACDevManager.listener = null;
            mSACDevManager.release();
            mSACDevManager = null;
        }

        mEnableConnectivityListener = false;

        // init must have run first, because unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        mAppContext.unregisterReceiver(mNetworkChangeReceiver);

        if (mEnumDeviceThread != null)
        {
            try
            {
                // The enum thread checks this flag after each M-Search and before reporting, so
                // join waits for at most the current pause plus any init in progress.
                mStopEnumDeviceThread = true;
                mEnumDeviceThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            mEnumDeviceThread = null;
            // Reset so a later enumDevices thread is not told to stop.
            mStopEnumDeviceThread = false;
        }

        stopDeviceDiscovery();
        mListeners.clear();

        SacDevManager.enableService(mAppContext, false);

        mWifiManager = null;
    }

    /**
     * Returns true only if Wi-Fi is connected, l is registered, names are non-empty and a scan
     * started. The SacDevManager is created once with a ScanResultReceiver for scan results, and a
     * refused scan tears it down and returns false.
     */
    public boolean enumSACDevices(Object client, String[] watchedDeviceNames,
                                  IWiFiDevManagerListener l)
    {
        validateClient(client);
        if (!isWiFiConnected())
        {
            return false;
        }

        if (l != null && mListeners.get(l) != null && watchedDeviceNames != null && watchedDeviceNames.length != 0)
        {
            if (mSACDevManager == null)
            {
                final SacDevManager manager = new SacDevManager(mAppContext, watchedDeviceNames);
                mSACDevManager = manager;
                // A freshly built manager must not already have a receiver; registering a second
                // one would duplicate scan handling.
                if (manager.scanReceiver != null)
                {
                    throw new IllegalStateException("Init should only be called once!");
                }
                manager.devices.clear();
                manager.wifiManager = mWifiManager;
                manager.scanReceiver = manager.new ScanResultReceiver();
                manager.scanEnabled = true;
                manager.context.registerReceiver(manager.scanReceiver,
                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                mSACDevManager.listener = mSACDevManagerListener;
            }

            if (!mSACDevManager.wifiManager.startScan())
            {
                mSACDevManager.listener = null;
                mSACDevManager.release();
                mSACDevManager = null;
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Wraps the caller's listener so configuration pauses discovery on start and restarts it at
     * the end, relaying each callback on the main thread. While a configure thread is alive,
     * further calls are ignored.
     */
    public void configureSACDevice(Object client, final SACDev dev,
                                   final String uid, final String request,
                                   final String data, final String key,
                                   final IConfigureSACListener listener)
    {
        validateClient(client);
        if (mSACDevManager == null)
        {
            throw new IllegalStateException("SACManager is not initialized!");
        }

        final IConfigureSACListener extlistener = new IConfigureSACListener()
        {
            @Override
            public void onStart()
            {
                // Disabled before stopping so Wi-Fi broadcasts during configuration cannot restart
                // discovery or reset the SAC manager.
                mEnableConnectivityListener = false;
                stopDeviceDiscovery();

                notifySACConfigModeChanged(true);
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onStart();
                    }
                });
            }

            @Override
            public void onStateChanged(final ConfigurationState state,
                                       final Object data)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onStateChanged(state, data);
                    }
                });
            }

            @Override
            public void onEnd(final boolean success)
            {
                mEnableConnectivityListener = true;
                // Discovery restarts here whatever mWiFiState says, since broadcasts were ignored
                // during configuration.
                startDeviceDiscovery();

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onEnd(success);
                    }
                });

                notifySACConfigModeChanged(false);
            }
        };

        final Thread configureThread = mSACDevManager.configureThread;
        if (configureThread == null || !configureThread.isAlive())
        {
            // The flag is reset before each run so a cancel from an earlier run does not stop this
            // one.
            mSACDevManager.configureCancelled = false;
            mSACDevManager.configureThread = new Thread(
                new ConfigureSACTask(mSACDevManager, extlistener, dev, uid, request, data, key));
            mSACDevManager.configureThread.start();
        }
    }

    public void cancelConfigureSACDevice(Object client)
    {
        validateClient(client);
        if (mSACDevManager == null)
        {
            throw new IllegalStateException("SACManager is not initialized!");
        }

        mSACDevManager.cancelConfiguration();
    }

    /**
     * Only listeners that implement IWiFiDevManagerListener are told; the list is read on the main
     * thread and each call is posted again as its own message.
     */
    private void notifySACConfigModeChanged(final boolean isOn)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (final IDevManagerListener listener : mListeners.keySet())
                {
                    if (listener instanceof IWiFiDevManagerListener)
                    {
                        final IWiFiDevManagerListener mgrListener =
                            (IWiFiDevManagerListener) listener;
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mgrListener.onSACConfigModeChanged(isOn);
                            }
                        });
                    }
                }
            }
        });
    }

    public void querySACDeviceWiFiDevName(Object client, final SACDev dev,
                                          final IQueryListener listener)
    {
        validateClient(client);
        if (mSACDevManager == null)
        {
            throw new IllegalStateException("SACManager is not initialized!");
        }

        // Whatever the result, discovery is fully restarted, stopped and started again, before the
        // caller hears the outcome along with the device it asked about.
        final SacDevManager.SacQueryListener extlistener = new SacDevManager.SacQueryListener()
        {
            @Override
            public void onResult(final boolean success, final Object data)
            {
                mEnableConnectivityListener = true;
                stopDeviceDiscovery();
                startDeviceDiscovery();

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onResult(success, data, dev);
                    }
                });
            }
        };

        // While a query thread is alive, further calls are ignored; the caller gets no result for
        // them.
        final Thread queryThread = mSACDevManager.queryThread;
        if (queryThread == null || !queryThread.isAlive())
        {
            mSACDevManager.queryCancelled = false;
            mSACDevManager.queryThread = new Thread(new QuerySACTask(mSACDevManager, extlistener, dev));
            mSACDevManager.queryThread.start();
        }
    }

    public void cancelQuerySACDeviceWiFiDevName(Object client)
    {
        validateClient(client);
        if (mSACDevManager == null)
        {
            throw new IllegalStateException("SACManager is not initialized!");
        }

        mSACDevManager.cancelQuery();
    }

    // 初始化：注册 WiFi 网络状态变化监听
    @Override
    public void init()
    {
        // Throws at once on a device without Wi-Fi, before any state is set or the receiver
        // registered.
        mWifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null)
        {
            throw new RuntimeException("Model does not support WiFi");
        }

        mWiFiState = WiFiState.UNDEFINED;
        mEnableConnectivityListener = true;
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // This broadcast is sticky, so the current network state is delivered soon after
        // registration and can start discovery without any change.
        mAppContext.registerReceiver(mNetworkChangeReceiver,
            new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    // 网络改变接收
    public class NetworkChangeReceiver extends BroadcastReceiver
    {
        public NetworkChangeReceiver()
        {
        }

        /**
         * Filters out broadcasts while disabled, null or foreign intents, missing NetworkInfo and
         * non-Wi-Fi networks, then acts only on a real change, so repeated connected broadcasts do
         * not restart discovery.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!mEnableConnectivityListener)
            {
                return;
            }

            if (intent == null)
            {
                return;
            }

            if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction()))
            {
                return;
            }

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo == null)
            {
                return;
            }

            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)
            {
                return;
            }

            // Holds whether Wi-Fi is connected now; a change is found only by comparing it with
            // mWiFiState.
            final boolean connectionChanged = networkInfo.isConnected();
            if (connectionChanged)
            {
                if (mWiFiState != WiFiState.CONNECTED)
                {
                    mWiFiState = WiFiState.CONNECTED;

                    // The SAC service is enabled before discovery starts and disabled after
                    // cleanup on disconnect.
                    SacDevManager.enableService(mAppContext, true);

                    startDeviceDiscovery();

                    notifyWiFiStateChanged(true);
                }
            }
            else
            {
                if (mWiFiState != WiFiState.DISCONNECTED)
                {
                    mWiFiState = WiFiState.DISCONNECTED;

                    stopDeviceDiscovery();

                    notifyWiFiStateChanged(false);

                    // Any SAC scan state is dropped on disconnect, so enumSACDevices must create a
                    // new manager later.
                    if (mSACDevManager != null)
                    {
                        mSACDevManager.listener = null;
                        mSACDevManager.release();
                        mSACDevManager = null;
                    }

                    SacDevManager.enableService(mAppContext, false);
                }
            }
        }
    }

    // 停止设备探测
    // 离开监听组播，关闭监听组播Socket
    public final void stopDeviceDiscovery()
    {
        // Cleared first so disconnect and timeout callbacks stop acting and the alive-notify loop
        // treats the coming socket close as expected.
        mIsDoingDeviceDiscovery = false;
        // Waits for any init in progress, so the sockets below are complete before they are
        // closed.
        removeAllDevices();
        // Cleared again, because an init that finished while removeAllDevices waited sets it.
        mIsDoingDeviceDiscovery = false;

        // 设备扫描的清理工作
        if (mMcastSocket != null && !mMcastSocket.isClosed())
        {
            try
            {
                if (mMcastSocket != null && mMcastSocketAddr != null)
                {
                    mMcastSocket.leaveGroup(mMcastSocketAddr.getAddress());
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            mMcastSocket.close();
        }

        // Closes every channel in the server's shared group and waits for that to finish before
        // the bootstrap's resources are released.
        if (mNettyServer != null)
        {
            NettyServer.allChannels.close().awaitUninterruptibly();
            mNettyServer.bootstrap.releaseExternalResources();
            mNettyServer = null;
        }

        // 响应主动在线通知的清理工作
        // 停下消息接收处理线程
        if (mMcastAliveNotifySocket != null && !mMcastAliveNotifySocket.isClosed())
        {
            try
            {
                mMcastAliveNotifySocket.leaveGroup(mMcastAliveNotifySocketAddr.getAddress());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (mMcastAliveNotifySocket != null)
            {
                // Closing is what unblocks receive on the alive-notify thread, so it must come
                // before the join below or the join would not return.
                mMcastAliveNotifySocket.close();
            }
        }

        if (mAliveNotifyThread != null)
        {
            try
            {
                mAliveNotifyThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            mAliveNotifyThread = null;
        }

        if (mDiscoveryThread != null)
        {
            try
            {
                // The discovery thread has already passed its setup, so this join returns
                // promptly.
                mDiscoveryThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        mMcastSocketAddr = null;
        mMcastSocket = null;
        mMcastAliveNotifySocket = null;
    }

    public Thread mEnumDeviceThread;
    /**
     * Only destroy sets this; the enum thread and sendMSearches check it to end early.
     */
    public boolean mStopEnumDeviceThread;

    // 根据 IP 删除设备并通知监听器
    private WiFiDev removeDevice(String ip)
    {
        // A host that is only pending is closed and forgotten without a notice, since listeners
        // never saw it; null is returned in that case.
        final WiFiDev d = findDevice(ip);
        if (d == null)
        {
            final LuciDevice pending = mConnectedLuciDevices.remove(ip);
            if (pending != null)
            {
                pending.connection.removeListener(mNettyClientHandlerListener);
                pending.connection.close();
            }
            return null;
        }

        // The handler listener is detached before close so the close does not run the disconnect
        // path back into removal.
        d.disconnect();
        d.getNettySocket().removeListener(mNettyClientHandlerListener);
        d.getNettySocket().close();

        mConnectedDevices.remove(ip);
        mConnectedLuciDevices.remove(ip);

        // Every registered listener is told, whatever its watched names.
        for (final IDevManagerListener l : mListeners.keySet())
        {
            notifyDeviceRemoved(l, d);
        }

        return d;
    }

    /**
     * Closes confirmed and pending connections under mInitLock after any init, and sends no
     * removal notices.
     */
    private void removeAllDevices()
    {
        synchronized (mInitLock)
        {
            while (mInitStarting)
            {
                try
                {
                    mInitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            for (final WiFiDev d : mConnectedDevices.values())
            {
                d.disconnect();

                d.getNettySocket().removeListener(mNettyClientHandlerListener);
                d.getNettySocket().close();
            }

            mConnectedDevices.clear();

            for (final LuciDevice d : mConnectedLuciDevices.values())
            {
                d.connection.removeListener(mNettyClientHandlerListener);
                d.connection.close();
            }

            mConnectedLuciDevices.clear();
        }
    }

    /**
     * Uppercases names with Locale.ENGLISH so matching does not depend on the device locale. The
     * listener must already be registered, and its filter is replaced here. One enum thread runs
     * at a time; a call while it runs only updates the filter and gets no onEnumDeviceStarted. The
     * thread sends five searches, replays matching confirmed devices, then reports true.
     */
    @Override
    public void enumDevices(Object client, String[] watchedDeviceNames,
                            IDevManagerListener l)
    {
        validateClient(client);
        if (watchedDeviceNames == null)
        {
            throw new IllegalArgumentException("watchedDeviceNames must not be null!");
        }

        final String[] watchedNames = new String[watchedDeviceNames.length];
        for (int i = 0; i < watchedDeviceNames.length; ++i)
        {
            watchedNames[i] = watchedDeviceNames[i].toUpperCase(Locale.ENGLISH);
        }

        if (mListeners.get(l) == null)
        {
            notifyEnumDeviceStarted(l, false);
            return;
        }

        mListeners.put(l, new ListenerFilter(watchedNames));

        if (!isWiFiConnected())
        {
            notifyEnumDeviceStarted(l, false);
            return;
        }

        if (mEnumDeviceThread != null && mEnumDeviceThread.isAlive())
        {
            return;
        }

        mEnumDeviceThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // Send M-Search searches with an interval of 200ms between each.
                // First will be sent immediately.
                synchronized (mInitLock)
                {
                    while (mInitStarting)
                    {
                        try
                        {
                            mInitLock.wait();
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();

                            // An interrupt during the wait ends the thread only when destroy asked
                            // it to stop; otherwise the wait resumes.
                            if (mStopEnumDeviceThread)
                            {
                                return;
                            }
                        }
                    }

                    // The lock is held while sending, so the alive-notify thread cannot handle
                    // replies to these searches until this block ends; devices they reveal reach
                    // listeners later through the model reply.
                    sendMSearches(5, 200);

                    if (mStopEnumDeviceThread)
                    {
                        return;
                    }

                    if (mConnectedDevices.isEmpty())
                    {
                        notifyEnumDeviceStarted(l, true);
                        return;
                    }

                    for (final WiFiDev n : mConnectedDevices.values())
                    {
                        if (isWatchedDevice(n.getUpCaseName(), watchedNames))
                        {
                            notifyDeviceAdded(l, n);
                        }
                    }
                }

                notifyEnumDeviceStarted(l, true);
            }
        });
        mEnumDeviceThread.start();
    }

    /**
     * With (5, 200) searches go out at about 0, 200, 400, 600 and 800 ms: four pauses, none after
     * the last. The stop flag is checked after each send, and an interrupted pause just continues.
     */
    private void sendMSearches(int sendCount, int interval)
    {
        if (sendCount <= 0)
        {
            throw new IllegalArgumentException("sendCount must be at least 1");
        }

        while (true)
        {
            sendMSearch();

            --sendCount;
            if (sendCount > 0 && interval > 0)
            {
                try
                {
                    Thread.sleep(interval);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            if (mStopEnumDeviceThread)
            {
                break;
            }

            if (sendCount <= 0)
            {
                break;
            }
        }
    }

    private void sendMSearch()
    {
        DatagramPacket dp;
        try
        {
            // The request is ASCII, so its character length equals its byte length.
            dp = new DatagramPacket(DEVICE_DISCOVERY_REQUEST.getBytes(),
                DEVICE_DISCOVERY_REQUEST.length(),
                InetAddress.getByName(LSSDP_MULTICAST_ADDRESS),
                LSSDP_PORT);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            return;
        }

        try
        {
            // Does nothing while the search socket is null, for example when createSockets failed.
            if (mMcastSocket != null)
            {
                mMcastSocket.send(dp);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static final boolean ENABLE_MULTICAST_NOTIFY_LOG = false;

    // 监听器注册
    @Override
    public void registerListener(Object client, IDevManagerListener l)
    {
        // Registers with a null filter, so the listener gets transport, SAC-mode and removal
        // notices but no add notices until enumDevices sets names; registering again keeps the
        // existing filter.
        validateClient(client);
        if (mListeners.size() > MAX_LISTENER)
        {
            throw new IllegalStateException("too many listeners! are you freeing unused listeners?");
        }

        if (mListeners.get(l) == null)
        {
            mListeners.put(l, new ListenerFilter(null));
        }
    }

    @Override
    public void unRegisterListener(Object client, IDevManagerListener l)
    {
        // Unregistering a listener that was never registered throws instead of being ignored.
        validateClient(client);
        if (mListeners.get(l) == null)
        {
            throw new IllegalStateException("call registerListener first!");
        }
        mListeners.remove(l);
    }

    @Override
    public List<IDevice> getDevices()
    {
        // Copies confirmed devices without waiting on mInitLock; pending hosts and SAC devices are
        // left out.
        final List<IDevice> devices = new ArrayList<>();
        for (final String s : mConnectedDevices.keySet())
        {
            devices.add(mConnectedDevices.get(s));
        }
        return devices;
    }

    // 根据ID，获取WiFiDev设备
    // 由于设备均存放在mConnectedDevices中，所有可以直接根据ID来查找
    // 有的话则返回WiFiDev设备，否则返回null
    private WiFiDev findDevice(String id)
    {
        return mConnectedDevices.get(id);
    }

    @Override
    public IDevice getDevice(Object client, String id)
    {
        validateClient(client);
        if (!isInitialized())
        {
            throw new IllegalStateException("getDevice");
        }

        // Confirmed devices are searched first, then the SAC manager's devices; null comes back if
        // neither has the id or no SAC manager exists.
        synchronized (mInitLock)
        {
            while (mInitStarting)
            {
                try
                {
                    mInitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            final WiFiDev d = findDevice(id);
            if (d != null)
            {
                return d;
            }

            if (mSACDevManager == null)
            {
                return null;
            }
            return (SACDev) mSACDevManager.devices.get(id);
        }
    }

    /**
     * Lines end with CRLF, and the request ends with an empty line.
     */
    private static final String NEWLINE = "\r\n";

    private static final String DEVICE_DISCOVERY_REQUEST =
        "M-SEARCH * HTTP/1.1" + NEWLINE +
            "MX: 10" + NEWLINE +
            "ST: urn:schemas-upnp-org:device:DDMSServer:1" + NEWLINE +
            "HOST: " + LSSDP_MULTICAST_ADDRESS + ":" + LSSDP_PORT +NEWLINE +
            "MAN: \"ssdp:discover\"" + NEWLINE + NEWLINE;

    public List<WiFiDev> getAllMasterDevices(Object client)
    {
        validateClient(client);
        return getAllMasterDevices();
    }

    /**
     * Waits for any init, then returns a new list of the confirmed devices that report isMaster.
     */
    private List<WiFiDev> getAllMasterDevices()
    {
        final List<WiFiDev> devices = new ArrayList<>();
        synchronized (mInitLock)
        {
            while (mInitStarting)
            {
                try
                {
                    mInitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            for (final WiFiDev d : mConnectedDevices.values())
            {
                if (d.isMaster())
                {
                    d.toString();
                    devices.add(d);
                }
            }
        }

        return devices;
    }

    public List<WiFiDev> getAllSlavesForMaster(Object client,
                                               WiFiDev deviceMaster)
    {
        validateClient(client);
        return getAllSlavesForMaster(deviceMaster);
    }

    /**
     * A slave matches when it shares the master's zoneId, if the master uses zone IDs, or
     * otherwise its uplinkIp, compared case-insensitively. The list is new and mutable, and
     * setDeviceAsFree appends to it.
     */
    private List<WiFiDev> getAllSlavesForMaster(WiFiDev deviceMaster)
    {
        final List<WiFiDev> devices = new ArrayList<>();
        synchronized (mInitLock)
        {
            while (mInitStarting)
            {
                try
                {
                    mInitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            for (final WiFiDev d : mConnectedDevices.values())
            {
                if (d.isSlave())
                {
                    if (deviceMaster.getNode().usesZoneId() ? deviceMaster.getNode().zoneId.equalsIgnoreCase(d.getNode().zoneId) : deviceMaster.getNode().uplinkIp.equalsIgnoreCase(d.getNode().uplinkIp))
                    {
                    	d.toString();
                        devices.add(d);
                    }
                }
            }
        }

        return devices;
    }

    public WiFiDev getMasterForSlave(Object client, WiFiDev deviceSlave)
    {
        validateClient(client);

        // 先获取所有主控
        final List<WiFiDev> masters = getAllMasterDevices();
        // Returns at once if there is no master, skipping the second wait on mInitLock.
        if (masters.size() == 0)
        {
            return null;
        }

        // 再找到对应主控
        WiFiDev foundMaster = null;
        synchronized (mInitLock)
        {
            while (mInitStarting)
            {
                try
                {
                    mInitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            // The key compared is chosen by the slave's usesZoneId; if several masters match, the
            // last in iteration order is returned.
            for (final WiFiDev d : masters)
            {
                if (deviceSlave.getNode().usesZoneId() ? deviceSlave.getNode().zoneId.equalsIgnoreCase(d.getNode().zoneId) : deviceSlave.getNode().uplinkIp.equalsIgnoreCase(d.getNode().uplinkIp))
                {
                    foundMaster = d;
                    d.toString();
                }
            }
        }

        return foundMaster;
    }

    // a slave becomes a master
    public void setDeviceAsMaster(Object client, WiFiDev device)
    {
        validateClient(client);
        if (device.isMaster())
        {
            throw new IllegalStateException("device already a master!");
        }

        // With zone IDs the group comes from getUniqueZoneID, so it differs from every current
        // master's; otherwise the fixed 3000 port is used.
        String groupIP = "";
        if(device.getNode().usesZoneId())
        {
            groupIP = getUniqueZoneID();
        }
        else
        {
            groupIP = "239.255.255.251:3000";
        }

        // Both messages go in one batch: command 104 with the group address, then command 100 with
        // SETMASTER.
        ArrayList<LuciMessage> luciMessageList = new ArrayList<LuciMessage>(2);

        LuciMessage lmsg1 = new LuciMessage(groupIP.getBytes(), (short)(groupIP.length()),
            (short) 104, 1);

        String cmd = "SETMASTER";
        LuciMessage lmsg2 = new LuciMessage(cmd.getBytes(), (short)(cmd.length()),
            (short) 100, 1);

        luciMessageList.add(lmsg1);
        luciMessageList.add(lmsg2);

        LuciProtocol.sendMessages(device.getNettySocket(), luciMessageList);
    }

    // a slave abandons its current controller (master first) /a master becomes free
    public void setDeviceAsFree(Object client, WiFiDev device)
    {
        validateClient(client);

        if (device.isFree())
        {
            throw new IllegalStateException("device is already free!");
        }

        List<WiFiDev> slavesFreeList;
        // A master's slaves are freed before the master itself; each device gets command 100 with
        // SETFREE on its own connection.
        if (device.isMaster())
        {
            // must free all its slaves first
            slavesFreeList = getAllSlavesForMaster(device);
            slavesFreeList.add(device);
        }
        else
        {
            slavesFreeList = new ArrayList<>(1);
            slavesFreeList.add(device);
        }

        for(WiFiDev d : slavesFreeList)
        {
            LuciProtocol.sendCommand(d.getNettySocket(), (short) 100, "SETFREE", 1);
        }
    }

    public void setDeviceAsSlave(Object client, WiFiDev deviceMaster,
                                 WiFiDev deviceSlave)
    {
        validateClient(client);

        if (!deviceMaster.isMaster())
        {
            throw new IllegalArgumentException("deviceMaster must be a master");
        }

        // The slave receives, in order in one batch: command 105 with the master's uplinkIp if
        // that is non-empty, command 104 with the master's zoneId, and command 100 with SETSLAVE.
        final String groupId =  deviceMaster.getNode().zoneId;
        final String ulip =  deviceMaster.getNode().uplinkIp;

        ArrayList<LuciMessage> list = new ArrayList<LuciMessage>(3);

        if(!TextUtils.isEmpty(ulip))
        {
            LuciMessage lmsg1 = new LuciMessage(ulip.getBytes(), (short)(ulip.length()), (short) 105, 1);
            list.add(lmsg1);
        }

        LuciMessage lmsg2 = new LuciMessage(groupId.getBytes(), (short)(groupId.length()), (short) 104, 1);
        list.add(lmsg2);

        LuciMessage lmsg3 = new LuciMessage("SETSLAVE".getBytes(), (short)("SETSLAVE".length()), (short) 100, 1);
        list.add(lmsg3);

        LuciProtocol.sendMessages(deviceSlave.getNettySocket(), list);
    }

    /**
     * null watchedNames means registered but not enumerating; an empty array matches all devices;
     * otherwise entries are uppercase name prefixes.
     */
    public static class ListenerFilter
    {
        public final String[] watchedNames;

        public ListenerFilter(String[] names)
        {
            watchedNames = names;
        }
    }

    @Override
    public boolean isTransportEnabled(Object client)
    {
        validateClient(client);
        return isWiFiConnected();
    }

    @Keep
    public interface IQueryListener
    {
        /**
         * querySACDeviceWiFiDevName calls this on the main thread, passing back the SACDev it was
         * given as dev.
         */
        void onResult(boolean success, Object data, Object dev);
    }

    /**
     * configureSACDevice posts each of these callbacks to the main thread; onStart runs after
     * discovery has stopped, and onEnd after it has restarted.
     */
    @Keep
    public interface IConfigureSACListener
    {
        void onEnd(boolean success);

        void onStart();

        void onStateChanged(ConfigurationState state, Object data);
    }

    @Keep
    public enum ConfigurationState
    {
        CONNECTING_TO_SAC_AP,
        PINGING_CONF_IP,
        GETTING_WIFI_DEVICE_NAME,
        WIFI_DEVICE_NAME_UPDATE,
        POSTING_CONF_DATA,
        RECONNECT_TO_HOME_AP
    }
}
