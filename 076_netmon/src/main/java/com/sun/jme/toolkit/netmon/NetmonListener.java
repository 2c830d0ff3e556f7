/*
 * Callback that is handed one NetmonChannel on each call to post.
 */
package com.sun.jme.toolkit.netmon;

import com.sun.jme.toolkit.netmon.channel.NetmonChannel;

public interface NetmonListener {
    public void post(NetmonChannel channel);
}
