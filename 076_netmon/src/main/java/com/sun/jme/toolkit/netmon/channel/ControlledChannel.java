/*
 * Setup needed for timed flushing: timer, period and writer, plus a manual flush.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.util.Timer;

public interface ControlledChannel {
    public void setFlushTimer(Timer timer);

    public void setFlushPeriod(long period);

    public void setChannelWriter(ChannelWriter cw);

    public void flush() throws Exception;
}
