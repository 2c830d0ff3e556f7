/*
 * Feeds device network events through NetworkMonitorEventTask one by one and collects the channels
 * that NetmonChannelProxy posts to its listener. event builds a NetworkMonitorEvent from its
 * arguments, runs the task and returns its int result; for NEW_STREAM, open, notifier connect and
 * send-MMS commands that result is the connection's message descriptor, which later events of the
 * same connection pass back in. next waits up to 5 s for the next posted channel, so a missing
 * post fails the test rather than hanging it. The tests then check the decoded channel: protocol,
 * direction, ids, data buffer, static data or protocol-specific fields. A new proxy with instance
 * id 7 is attached before each test and stopped after it.
 */
package com.sun.jme.toolkit.bridge.profiler;

import static com.sun.jme.toolkit.bridge.profiler.NetworkMonitorEventTask.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.services.profiler.NetworkMonitorEvent;
import com.sun.jme.toolkit.netmon.channel.BTSPPNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.CommNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.JCRMINetmonChannel;
import com.sun.jme.toolkit.netmon.channel.MMSNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannel;
import com.sun.jme.toolkit.netmon.channel.NetmonChannelProxy;
import com.sun.jme.toolkit.netmon.channel.SipNetmonChannel;
import com.sun.jme.toolkit.netmon.channel.SocketNetmonChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: each kind of network event of the device reaches the attached monitor as a decoded netmon channel. */
class NetworkMonitorEventTaskTest {

    /**
     * A blocking queue lets next() wait, with a timeout, for channels the proxy posts.
     */
    private final BlockingQueue<NetmonChannel> posted = new LinkedBlockingQueue<>();
    private NetmonChannelProxy proxy;

    @BeforeEach
    void attach() {
        // The AtomicInteger gives the proxy its instance id; the http test reads 7 back from
        // getInstanceId.
        proxy = new NetmonChannelProxy(new AtomicInteger(7));
        proxy.addProtocolListener(posted::add);
    }

    @AfterEach
    void detach() {
        proxy.stop();
    }

    /**
     * The meaning of i1 depends on the command: direction, mode or port on NEW_STREAM, the option
     * on SET_OPTION, the baud rate, the byte read, or the SIP status code. l1 is the group id (the
     * http test passes 3 and reads 3 back), intParam2 is the buffer length or 0 when there is no
     * buffer, and s fills the second and third string parameters only when given.
     */
    private static int event(int connection, int command, int md, String s1, int i1, long l1, byte[] buffer, String... s) {
        NetworkMonitorEvent e = new NetworkMonitorEvent();
        e.setConnectionType((byte) connection);
        e.setCommandType((byte) command);
        e.setMessageDescriptor(md);
        e.setStringParam1(s1);
        e.setStringParam2(s.length > 0 ? s[0] : null);
        e.setStringParam3(s.length > 1 ? s[1] : null);
        e.setIntParam1(i1);
        e.setIntParam2(buffer == null ? 0 : buffer.length);
        e.setLongParam1(l1);
        e.setBuffer(buffer);
        return new NetworkMonitorEventTask(e).call();
    }

    private NetmonChannel next() throws InterruptedException {
        NetmonChannel c = posted.poll(5, TimeUnit.SECONDS);
        assertNotNull(c);
        return c;
    }

    private static String data(NetmonChannel c) {
        // Only the first getLength bytes of the buffer are data.
        return new String(c.getDataBuffer().getBuffer(), 0, c.getDataBuffer().getLength());
    }

    @Test
    void httpStreamCollectsBytesUntilClosed() throws Exception {
        // -1 because no descriptor exists yet; i1 sets the stream's direction to SERVER2CLIENT.
        int md = event(HTTP_CONNECTION, NEW_STREAM_COMMAND, -1, "http://h/x", NetmonChannel.SERVER2CLIENT, 3, null);
        event(HTTP_CONNECTION, WRITE_BUFFER_COMMAND, md, null, 0, 0, "HTTP/1.1 200".getBytes());
        // A single-byte read passes its byte in i1, so ! ends up after HTTP/1.1 200.
        event(HTTP_CONNECTION, READ_BYTE_COMMAND, md, null, '!', 0, null);
        // The close returns -1 instead of a descriptor.
        assertEquals(-1, event(HTTP_CONNECTION, CLOSE_COMMAND, md, null, 0, 0, null));
        StringBuilder all = new StringBuilder();
        NetmonChannel c;
        // The stream may be posted in several snapshots; their data pieces are joined until the
        // snapshot marked inactive.
        do {
            c = next();
            all.append(data(c));
        } while (c.isActive());
        assertEquals("HTTP/1.1 200!", all.toString());
        assertEquals("http", c.getProtocol());
        assertEquals(7, c.getInstanceId());
        assertEquals(3, c.getGroupId());
        assertEquals(NetmonChannel.SERVER2CLIENT, c.getDirection());
        assertEquals(md, c.getMd());
    }

    @Test
    void socketAndSerialTrafficKeepTheirDirectionAndSettings() throws Exception {
        int md = event(SOCKET_CONNECTION, NEW_STREAM_COMMAND, -1, "socket://h:9", 3, 1, null);
        event(SOCKET_CONNECTION, SET_OPTION_COMMAND, md, null, 0x102, 0, null);
        event(SOCKET_CONNECTION, WRITE_BUFFER_COMMAND, md, null, 0, 0, "ping".getBytes());
        // The write is posted as CLIENT2SERVER, and the read of pong further down as
        // SERVER2CLIENT.
        SocketNetmonChannel out = (SocketNetmonChannel) next();
        assertEquals("ping", data(out));
        assertEquals(NetmonChannel.CLIENT2SERVER, out.getDirection());
        assertEquals(3, out.getMode());
        assertEquals(0, out.getOption((byte) 2)); // the option code is the low byte; the value came as 0
        event(SOCKET_CONNECTION, READ_BUFFER_COMMAND, md, null, 0, 0, "pong".getBytes());
        assertEquals(NetmonChannel.SERVER2CLIENT, next().getDirection());

        // The URL sets 9600 baud and odd parity; the SET_BAUD_RATE event then makes the second int
        // of the static data 115200.
        md = event(COMM_CONNECTION, NEW_STREAM_COMMAND, -1, "comm:COM1;baudrate=9600;parity=odd", 3, 2, null);
        event(COMM_CONNECTION, SET_BAUD_RATE_COMMAND, md, null, 115200, 0, null);
        event(COMM_CONNECTION, READ_BUFFER_COMMAND, md, null, 0, 0, "AT".getBytes());
        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(((CommNetmonChannel) next()).getStaticData()));
        assertEquals(1 | 2 | CommNetmonChannel.PARITY_ODD << 2 | 0x70, settings.readInt());
        assertEquals(115200, settings.readInt());
    }

    @Test
    void messagesAreDecoded() throws Exception {
        int md = event(SMS_CONNECTION, NEW_STREAM_COMMAND, -1, "sms://+5550000", NetmonChannel.CLIENT2SERVER, 4, null);
        event(SMS_CONNECTION, WRITE_BUFFER_COMMAND, md, null, 0, 0, "hi".getBytes());
        event(SMS_CONNECTION, CLOSE_COMMAND, md, null, 0, 0, null);
        NetmonChannel sms = next();
        assertEquals("sms", sms.getProtocol());
        assertEquals("hi", data(sms));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream mms = new DataOutputStream(bytes);
        // The MMS payload as UTF strings: the content type, header name and value pairs, then
        // nEntries 1, then the part's id p1, an empty string, its MIME type and its encoding.
        for (String s : new String[] {"application/vnd.wap.mms-message", "X-Mms-Message-Type", "m-send-req",
                "X-Mms-Transaction-ID", "1", "X-Mms-Version", "1.0", "X-Mms-Priority", "High", "To", "mms://+5551",
                "Subject", "Hello", "Content-Type", "application/vnd.wap.multipart.related; start = <p1>; type = text/plain",
                "nEntries", "1", "p1", "", "text/plain", "UTF-8"}) {
            mms.writeUTF(s);
        }
        // The part's content: the length 2, then its bytes.
        mms.writeInt(2);
        mms.write("hi".getBytes());
        // A send with descriptor -1 opens the connection itself and returns a new positive
        // descriptor.
        md = event(MMS_CONNECTION, SEND_MMS_COMMAND, -1, "mms://+5551", 0, 0, bytes.toByteArray());
        assertTrue(md > 0);
        event(MMS_CONNECTION, CLOSE_COMMAND, md, null, 0, 0, null);
        MMSNetmonChannel channel = (MMSNetmonChannel) next();
        assertEquals("Hello", channel.getMmsMessage().getSubject());
        assertEquals("p1", channel.getMmsMessage().getStartContentID());
        assertEquals("text/plain", channel.getMmsMessage().getMessagePart("p1").getMIMEType());
        assertEquals("High", channel.getMmsMessage().getHeaderValues()[1]);

        md = event(SIP_CONNECTION, OPEN_CLIENT_CONNECTION_COMMAND, -1, "sip:bob@h", 5, 0, null);
        // The header lines are split at newlines, and both Via lines end up in one array under
        // Via.
        event(SIP_CONNECTION, SEND_SIP_MESSAGE_COMMAND, md, "INVITE", 0, 0, null, "sip:bob@h", "Via: a\nVia: b\nTo: bob");
        SipNetmonChannel invite = (SipNetmonChannel) next();
        assertEquals("INVITE", invite.getMethod());
        assertArrayEquals(new String[] {"a", "b"}, invite.getHeader().get("Via"));
        // A received response is posted as SERVER2CLIENT, with the status from i1 and the body
        // from the buffer.
        event(SIP_CONNECTION, SIP_RESPONSE_RECEIVED_COMMAND, md, "OK", 200, 0, "v=0".getBytes(), "Content-Type: application/sdp");
        SipNetmonChannel ok = (SipNetmonChannel) next();
        assertEquals(200, ok.getStatusCode());
        assertEquals(NetmonChannel.SERVER2CLIENT, ok.getDirection());
        assertEquals("v=0", data(ok));
    }

    @Test
    void sipAcceptedRequestAndSdpKeepTheirCodes() throws Exception {
        int md = event(SIP_CONNECTION, NEW_STREAM_COMMAND, -1, "sip:5060", 5060, 0, null);
        // A request accepted on the server stream is posted as CLIENT2SERVER.
        event(SIP_CONNECTION, ACCEPT_AND_OPEN_COMMAND, md, "INVITE", 0, 0, null, "To: me");
        SipNetmonChannel invite = (SipNetmonChannel) next();
        assertEquals("INVITE", invite.getMethod());
        assertEquals(NetmonChannel.CLIENT2SERVER, invite.getDirection());
        event(SIP_CONNECTION, SDP_SEND_COMMAND, md, "ACK", 0, 0, null, "Content-Type: application/sdp");
        assertArrayEquals(new String[] {"application/sdp"}, ((SipNetmonChannel) next()).getHeader().get("Content-Type"));
    }

    @Test
    void bluetoothCardAndDatagramTraffic() throws Exception {
        int md = event(BLUETOOTH_CONNECTION, NOTIFIER_CONNECT_COMMAND, -1, "btspp://localhost:1", 0, 6, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(bytes);
        // Service record entry: the attribute id, the type, then the value as UTF.
        record.writeInt(0x100);
        record.writeInt(0x20); // STRING
        record.writeUTF("Chat");
        event(BLUETOOTH_CONNECTION, UPDATE_SERVICE_RECORD_COMMAND, md, null, 0, 0, bytes.toByteArray());
        event(BLUETOOTH_CONNECTION, READ_BUFFER_COMMAND, md, null, 0, 0, "hey".getBytes());
        event(BLUETOOTH_CONNECTION, NOTIFIER_DISCONNECT_COMMAND, md, null, 0, 0, null);
        BTSPPNetmonChannel bt = (BTSPPNetmonChannel) next();
        assertEquals("hey", data(bt));
        // the device serves: what it reads comes from the client
        assertEquals(NetmonChannel.CLIENT2SERVER, bt.getDirection());
        assertTrue(bt.hasServiceRecord());
        // Drops the snapshots posted by the notifier disconnect, so the next next() returns the
        // JCRMI channel.
        posted.clear(); // the closing snapshots

        md = event(JCRMI_CONNECTION, NEW_STREAM_COMMAND, -1, "jcrmi:0;AID=a0.0.0.0.62.3.1.c.8.1", 0, 7, null);
        event(JCRMI_CONNECTION, INVOKE_COMMAND, md, "getBalance", 0, 0, new byte[] {1, 2});
        JCRMINetmonChannel call = (JCRMINetmonChannel) next();
        // The static data holds the connection URL and then the invoked method's name, both as
        // UTF.
        DataInputStream info = new DataInputStream(new ByteArrayInputStream(call.getStaticData()));
        assertEquals("jcrmi:0;AID=a0.0.0.0.62.3.1.c.8.1", info.readUTF());
        assertEquals("getBalance", info.readUTF());

        md = event(APDU_CONNECTION, NEW_STREAM_COMMAND, -1, "apdu:0;target=SAT", 0, 8, null);
        event(APDU_CONNECTION, WRITE_BUFFER_COMMAND, md, null, 0, 0, new byte[] {(byte) 0x80, 0x10});
        assertEquals(0, next().getSpecialId());

        md = event(DATAGRAM_CONNECTION, NEW_STREAM_COMMAND, -1, "datagram://h:7", 3, 9, null);
        event(DATAGRAM_CONNECTION, WRITE_BUFFER_COMMAND, md, null, 0, 0, "d1".getBytes());
        event(DATAGRAM_CONNECTION, READ_BUFFER_COMMAND, md, null, 0, 0, "d2".getBytes());
        NetmonChannel sent = next();
        assertEquals("d1", data(sent));
        assertEquals(NetmonChannel.CLIENT2SERVER, sent.getDirection());
        assertEquals("d2", data(next()));
        // an event of a connection the monitor does not know is dropped
        event(SOCKET_CONNECTION, WRITE_BUFFER_COMMAND, 9999, null, 0, 0, "x".getBytes());
        assertNull(posted.poll(300, TimeUnit.MILLISECONDS));
    }
}
