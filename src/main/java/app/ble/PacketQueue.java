/*
 * A lock-guarded list of packets with a notEmpty condition tied to the same lock, so any await or
 * signal must hold that lock. It also keeps read-position and pending-buffer fields that start
 * empty or zero.
 */
package app.ble;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class PacketQueue
{
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition notEmpty = lock.newCondition();
    public final ArrayList<byte[]> packets;

    public byte[] buffer = null;
    public int readPos = 0;
    public int offset = 0;

    public byte[] pending = null;
    public int count = 0;

    public PacketQueue() {
        this.packets = new ArrayList<byte[]>();
        packets.clear();
    }
}
