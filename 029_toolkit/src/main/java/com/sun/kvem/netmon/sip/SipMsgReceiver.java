package com.sun.kvem.netmon.sip;

import com.sun.jme.toolkit.netmon.channel.AbstractNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.SipNetmonChannel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Network monitor events of the device's SIP connections: every SIP message is one snapshot with
 * its request method and URI or its status code and reason phrase, its headers (given as
 * "Name: value" lines) and its body. Requests the device sends and responses to them go in the
 * order of their direction; on a server connection (openServerConn) the device receives requests.
 */
public final class SipMsgReceiver {

    private static final Logger LOGGER = Logger.getLogger(SipMsgReceiver.class);

    private SipMsgReceiver() {
    }

    /** A SipConnectionNotifier of url, listening on port. */
    public static int openServerConn(String url, int port) {
        // The port takes the constructor place where openClientConn passes its group id.
        return NetmonChannelProxy.open(NetmonChannelProxy.twoWay(new SipNetmonChannel(url, port),
                new SipNetmonChannel(url, port)));
    }

    /** A SipClientConnection of url to the request URI uri. */
    public static int openClientConn(String url, String uri, int groupId) {
        int md = NetmonChannelProxy.open(NetmonChannelProxy.twoWay(new SipNetmonChannel(url, groupId),
                new SipNetmonChannel(url, groupId)));
        // Both directions carry the request URI until a message gives another.
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            ((SipNetmonChannel) channel).setUri(uri);
        }
        return md;
    }

    /** A request the device sends. */
    public static void send(int md, String method, String uri, byte[] body, String headers) {
        message(md, NetmonChannel.CLIENT2SERVER, method, uri, 0, null, headers, body);
    }

    /** A request whose body is a session description (application/sdp). */
    public static void sdpSend(int md, String method, byte[] sdp, String headers) {
        // No URI is given, so the channel keeps the one it already has.
        message(md, NetmonChannel.CLIENT2SERVER, method, null, 0, null, headers, sdp);
    }

    /** The response to a request of the device. */
    public static void responseReceived(int md, String reasonPhrase, byte[] body, int statusCode, String headers) {
        // A response has a status code and reason phrase, and its method is null.
        message(md, NetmonChannel.SERVER2CLIENT, null, null, statusCode, reasonPhrase, headers, body);
    }

    /** A request the device accepted on its server connection. */
    public static void acceptAndOpen(int md, String method, byte[] body, String headers) {
        // Accepted requests go client to server, since the device is the server here.
        message(md, NetmonChannel.CLIENT2SERVER, method, null, 0, null, headers, body);
    }

    public static void closeConn(int md) {
        NetmonChannelProxy.close(md);
    }

    private static void message(int md, int direction, String method, String uri, int statusCode, String reason,
            String headers, byte[] body) {
        for (AbstractNetmonChannel channel : NetmonChannelProxy.channels(md)) {
            // Only this direction's channel is filled; the other keeps the fields of its last
            // message.
            if (channel.getDirection() == direction) {
                SipNetmonChannel sip = (SipNetmonChannel) channel;
                // Every field is set each time, null or 0 when absent, so a request's method does
                // not linger on a later response; only the URI is kept when none is given.
                sip.setMethod(method);
                if (uri != null) {
                    sip.setUri(uri);
                }
                sip.setStatusCode(statusCode);
                sip.setMessage(reason);
                sip.setHeader(parseHeaders(headers));
                try {
                    // With no body there is nothing to write, so the channel is flushed with the
                    // fields set above.
                    if (body == null || body.length == 0) {
                        sip.flush(true);
                    } else {
                        sip.write(body, 0, body.length);
                    }
                } catch (Exception e) {
                    // The failure is logged; the caller goes on as if the message were recorded.
                    LOGGER.warn("Cannot record the SIP message of " + sip, e);
                }
            }
        }
    }

    /** "Name: value" lines; a name given again adds a value. */
    private static Map<String, String[]> parseHeaders(String headers) {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        // Null headers give an empty map; lines split on LF or CRLF.
        for (String line : headers == null ? new String[0] : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            // colon > 0 skips lines without a colon and lines that start with one.
            if (colon > 0) {
                // Names are trimmed but keep their case, so Via and via are separate entries.
                String name = line.substring(0, colon).trim();
                String[] old = map.get(name);
                // "Via: a" then "Via: b" give Via -> [a, b]; the LinkedHashMap keeps names in
                // order of first appearance.
                String[] values = new String[old == null ? 1 : old.length + 1];
                if (old != null) {
                    System.arraycopy(old, 0, values, 0, old.length);
                }
                // Only the first colon splits, so "Route: a:b" keeps the value "a:b".
                values[values.length - 1] = line.substring(colon + 1).trim();
                map.put(name, values);
            }
        }
        return map;
    }
}
