/*
 * Buffers the bytes seen on one monitored connection and hands snapshots of them to a
 * ChannelWriter. Writes append to a growable buffer while holding both the object monitor and a
 * ReentrantLock. A flush passes a clone holding only the pending bytes to the writer, then empties
 * the buffer. Flushing happens either at once after every write, when a subclass turns flushing
 * off, or periodically through a TimerTask that the first write schedules on the injected Timer.
 * setChannelWriter and setFlushTimer must be called before writing, or data never leaves the
 * buffer and is never timed.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractNetmonChannel implements NetmonChannel,
        ControlledChannel, DataBuffer, Externalizable {


    /**
     * Initial buffer capacity in bytes; the buffer grows past it on demand.
     */
    private static final int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * Default period in milliseconds, as java.util.Timer measures it, between timed flushes.
     */
    private static final int DEFAULT_FLUSH_PERIOD = 100;
    /**
     * Number of snapshots sent. copy carries it into each snapshot before flush increments it, so
     * the first snapshot carries 0.
     */
    protected int counter = 0;
    protected int instanceId;
    protected long specialId;
    protected String url;
    protected int direction;
    protected int md;
    protected long groupid;
    /**
     * Pending bytes occupy buffer[0..len); buffer.length may be larger than len.
     */
    protected byte[] buffer;
    protected int len;
    protected ChannelWriter cw;
    protected java.util.Timer flushTimer;
    protected TimerTask flushTask;
    protected long startTime;
    /**
     * Stays -1 until close stamps it.
     */
    protected long endTime = -1;
    protected boolean active = true;
    /**
     * When true, writes wait for the timer; when false, each write flushes at once.
     */
    private boolean flushing = true;
    protected long flushPeriod = DEFAULT_FLUSH_PERIOD;
    protected int bufferSize = DEFAULT_BUFFER_SIZE;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Set only once a task is scheduled; it stays false while no timer is set, so each later write
     * tries again.
     */
    private boolean scheduled = false;

    public AbstractNetmonChannel() {
    }

    public AbstractNetmonChannel(String url) {
        this(url, 0);
    }

    public AbstractNetmonChannel(String url, long gid) {
        this(url, gid, DEFAULT_BUFFER_SIZE);
    }

    /**
     * startTime is taken here and the buffer is allocated here, unlike the no-arg constructor used
     * by clone and deserialization.
     */
    public AbstractNetmonChannel(String url, long gid, int bufferSize) {
        direction = 0;
        this.url = url;
        this.groupid = gid;
        this.bufferSize = bufferSize;
        startTime = System.currentTimeMillis();
        initializeBuffer();
    }

    protected void setFlushing(boolean flush) {
        flushing = flush;
    }

    public DataBuffer getDataBuffer() {
        return this;
    }

    public void setChannelWriter(ChannelWriter cw) {
        this.cw = cw;
    }

    public void setFlushPeriod(long period) {
        this.flushPeriod = period;
    }

    public void setFlushTimer(Timer timer) {
        flushTimer = timer;
    }

    public void setInstanceId(int id) {
        instanceId = id;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public long getSpecialId() {
        return specialId;
    }

    public long getStartTime() { return startTime; }
    
    public long getEndTime() { return endTime; }

    public boolean isActive() {
        return active;
    }

    public void setMd(int md) {
        this.md = md;
    }

    public int getMd() {
        return md;
    }

    public String getUrl() {
        return url;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getGroupId() {
        return groupid;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return len;
    }

    /**
     * Reports false whatever len is.
     */
    public boolean isEmpty() {
        return false;
    }

    public abstract Object clone() throws CloneNotSupportedException;

    /**
     * Fills a fresh instance with this channel's state. The buffer becomes a new array trimmed to
     * len, so refilling this buffer after a flush leaves the snapshot's bytes alone. The writer
     * reference is shared. flushing, the timer, the task, flushPeriod and bufferSize are not
     * carried over.
     */
    protected void copy(NetmonChannel copy) {
        AbstractNetmonChannel nmc = (AbstractNetmonChannel) copy;
        nmc.instanceId = this.instanceId;
        nmc.counter = this.counter;
        nmc.direction = this.direction;
        nmc.url = this.url;
        nmc.md = this.md;
        nmc.groupid = this.groupid;
        nmc.specialId=this.specialId;
        byte[] buf = new byte[len];
        if (len > 0)
            System.arraycopy(buffer, 0, buf, 0, len);
        nmc.buffer = buf;
        nmc.len = this.len;
        nmc.cw = this.cw;
        nmc.active = this.active;
        nmc.startTime=this.startTime;
        nmc.endTime=this.endTime;
    }

    /**
     * Identity is instance id, url, md, direction and group id. Counter, buffer, specialId and
     * times are ignored, so successive snapshots of one channel compare equal.
     */
    public boolean equals(Object obj) {
        AbstractNetmonChannel nmc = (AbstractNetmonChannel) obj;
        return (this.getInstanceId() == nmc.getInstanceId()) &&
                (this.getUrl().equals(nmc.getUrl())) &&
                (this.getMd() == nmc.getMd()) &&
                (this.getDirection() == nmc.getDirection()) &&
                (this.getGroupId() == nmc.getGroupId());
    }

    /**
     * Mixes the same five fields equals compares, so equal channels hash alike; the long group id
     * is folded by XOR of its two halves.
     */
    public int hashCode() {
        int result = 3;
        result = 97 * result + this.instanceId;
        result = 97 * result + (this.url != null ? this.url.hashCode() : 0);
        result = 97 * result + this.direction;
        result = 97 * result + this.md;
        result = 97 * result + (int) (this.groupid ^ (this.groupid >>> 32));
        return result;
    }

    public synchronized void write(byte[] b, int off, int len) throws Exception {

        lock.lock();
        try {
            // The first write starts timed flushing. If no Timer is set yet, nothing is scheduled
            // and a later write tries again.
            if (!scheduled && flushing) {
                startSchedulingFlush();
            }
            // Instances built by the no-arg constructor have no buffer until here.
            if (buffer == null) {
                initializeBuffer();
            }
            // Grows to exactly the needed size. With a 4096-byte buffer, len 4000 and a 200-byte
            // write, the new array holds 4200 bytes and keeps the 4000 pending ones.
            if ((len + this.len) > buffer.length) {
                this.resize(this.len + len);
            }
            System.arraycopy(b, off, buffer, this.len, len);
            this.len += len;
            // Without timed flushing, every write is sent at once as its own snapshot.
            if (!flushing) {
                flush();
            }
        } finally {
            lock.unlock();
        }

    }

    public synchronized void write(byte[] b) throws Exception {
        write(b, 0, b.length);
    }

    public synchronized void write(byte b) throws Exception {
        byte[] ba = {b};
        write(ba, 0, 1);
    }

    /**
     * Sends a clone only when a writer is set and there are pending bytes or force is true; with
     * no writer, bytes keep piling up. len is reset only after cw.write returns, so if it throws,
     * the bytes remain for the next attempt.
     */
    public synchronized void flush(boolean force) throws Exception {
        lock.lock();
        try {
            if ((len > 0 || force) && cw != null) {
                cw.write((NetmonChannel) this.clone());
                len = 0;
                counter++;
            }
        } finally {
            lock.unlock();
        }
    }

    public synchronized void flush() throws Exception {
        flush(false);
    }

    /**
     * Stops the timed task, marks the channel inactive and stamps endTime before the forced flush.
     * This way a set writer receives a final snapshot showing the closed state, even with no
     * pending bytes.
     */
    public void close(boolean both) throws Exception {
        if(flushTask!=null)
           flushTask.cancel();
        active = false;
        endTime = System.currentTimeMillis();
        flush(true);
        if (both) {
            // For a two-way close, a second forced, empty snapshot is sent with direction flipped
            // (0 becomes 1, anything else becomes 0). The channel keeps the flipped direction
            // afterwards.
            direction = (direction == 0) ? 1 : 0;
            flush(true);
        }
    }

    public void close() throws Exception {
        close(false);
    }

    protected void initializeBuffer() {
        if(buffer==null || buffer.length==0) {
            buffer = new byte[bufferSize];
        }
    }

    /**
     * Does nothing without a timer. Otherwise the task runs after flushPeriod milliseconds and
     * then every flushPeriod milliseconds on the timer's thread.
     */
    private void startSchedulingFlush() {
        if (flushTimer == null) {
            return;
        }
        flushTask = new TimerTask() {
            public void run() {
                try {
                    AbstractNetmonChannel.this.flush();
                } catch (Exception ex) {
                }
            }
        };
        flushTimer.scheduleAtFixedRate(
                flushTask,
                flushPeriod,
                flushPeriod);
        scheduled = true;
    }

    /**
     * Copies only the len pending bytes; the caller passes the exact total it needs.
     */
    private void resize(int newLength) {
        byte[] tmp = new byte[newLength];
        System.arraycopy(buffer, 0, tmp, 0, len);
        buffer = tmp;
    }

    /**
     * The field order here must match readExternal exactly, and subclasses append their own fields
     * after these. The len bytes follow as a raw block with no further length field.
     */
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeInt(this.counter);
        output.writeInt(this.instanceId);
        output.writeInt(this.direction);
        output.writeUTF(this.url);
        output.writeInt(this.md);
        output.writeLong(this.groupid);
        output.writeLong(this.specialId);
        output.writeInt(this.len);
        output.writeBoolean(this.active);
        output.writeLong(startTime);
        output.writeLong(endTime);
        if (len > 0) {
            output.write(this.buffer, 0, this.len);
        }
        output.flush();
    }

    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        counter = input.readInt();
        this.instanceId = input.readInt();
        this.direction = input.readInt();
        this.url = input.readUTF();
        this.md = input.readInt();
        this.groupid = input.readLong();
        this.specialId = input.readLong();
        this.len = input.readInt();
        active = input.readBoolean();
        startTime = input.readLong();
        endTime = input.readLong();
        // With len 0 the buffer is left as it was; for a fresh instance that means null until the
        // first write creates one.
        if (len > 0) {
            this.buffer = new byte[this.len];
            input.readFully(buffer);
        }
    }

    public String toString() {
        StringBuffer s = new StringBuffer("device id: ");
        s.append(this.instanceId).append(", url: ").append(this.url).
                append(", md: ").append(this.md).
                append(", direction: ").append(this.direction).
                append(", groupid: ").append(this.groupid).
                append(", buffer: [length = ").append(this.len).append("]");
        return s.toString();
    }

    /**
     * Extra per-protocol data is empty by default; subclasses with settings override this.
     */
    public byte[] getStaticData() {
        return new byte[0];
    }
}
