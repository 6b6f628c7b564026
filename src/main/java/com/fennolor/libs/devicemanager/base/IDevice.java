/*
 * Contract for one connectable device: its identity and transport-size queries, listener
 * registration, connect and disconnect, and byte writes, plus flags that adjust sending during
 * file transfers and command retries.
 */
package com.fennolor.libs.devicemanager.base;

import androidx.annotation.Keep;

@Keep
public interface IDevice {
    String getFriendlyName();
    String getDeviceName();
    String getUniqueID();
    String getUpCaseName();
    boolean isConnected();
    int getTransportSize();
    boolean isSingleConnection();
    int getMtuSize();
    boolean isReliableTransport();

    // Operation
    void registerListener(IDeviceListener listener);
    void unRegisterListener(IDeviceListener listener);
    boolean writeData(byte[] buffer);

    void connect();
    void disconnect();
    /**
     * Writes length bytes of data starting at offset; the boolean tells whether the write was
     * accepted.
     */
    boolean writeData(byte[] data, int offset, int length);

    void setLastPacketInGroupSend(boolean lastUpDSPPacket);
    void setIsTransferringFile(boolean isTransferingFile);
    void setRetryingSendCommand(boolean retryingSendCommand);
    void SuspendReadThread(boolean suspend);

    long get32PacketBurstIntervalDelay();
}
