package com.sun.jme.toolkit.jsr120.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.sun.jme.toolkit.jsr120.shared.Constants;
import com.sun.jme.toolkit.jsr120.shared.WmaClientCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class WmaServerRoutingTest {

    private static WmaClientCallback client(WmaServer server, String number, AtomicReference<byte[]> received) {
        // The number is a send-and-receive client. A null receiver makes a silent client that
        // never reports ready for a broadcast.
        server.setClientType(number, Constants.SEND_AND_RECEIVE);
        WmaClientCallback callback = new WmaClientCallback() {
            public void startSMSMessageReceiving(long id, String e, String s, int sp, int dp, int l, long t) {
            }

            public void startCBSMessageReceiving(long id, String encoding, int port, int length) {
                // Only a receiving client answers the broadcast with notifyReceiverReady.
                if (received != null) {
                    server.notifyReceiverReady(id, number);
                }
            }

            public void startMMSMessageReceiving(long id, String s, String d, String r, int l) {
            }

            public void receiveMessageFragment(long id, byte[] fragment) {
                received.set(fragment);
            }
        };
        server.registerWmaClientCallback(number, callback);
        return callback;
    }

    @Test
    void numberFreedWhileBroadcastWaitsForIt() throws Exception {
        WmaServer server = new WmaServer();
        AtomicReference<byte[]> received = new AtomicReference<byte[]>();
        client(server, server.allocatePhoneNumber(), received);
        String silent = server.allocatePhoneNumber();
        client(server, silent, null);
        long id = server.startSendCBS("gsm7bit", 6000, 1);
        // The silent number is freed after 500 ms while the fragment send is waiting for it. The
        // send must then finish and deliver to the ready client.
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            server.freePhoneNumber(silent);
        }).start();
        server.sendMessageFragment(id, new byte[] {42});
        assertArrayEquals(new byte[] {42}, received.get());
    }
}
