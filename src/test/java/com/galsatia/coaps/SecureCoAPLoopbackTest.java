package com.galsatia.coaps;

import static org.junit.jupiter.api.Assertions.*;

import com.galsatia.coap.exception.CoAPChannelFailedException;
import com.galsatia.coap.listener.CoAPRequestListener;
import com.galsatia.coap.message.CoAPBlockwiseRequest;
import com.galsatia.coap.message.CoAPBlockwiseResponse;
import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.coap.message.MessageHelper;
import com.galsatia.coap.utils.InetAddress;
import com.galsatia.jsec.PSK;
import devicehost.DeviceHost;
import javax.microedition.io.Connector;
import javax.microedition.io.SecurityInfo;
import org.junit.jupiter.api.Test;

/** CoAP over DTLS with keys from the library's PSK store, on loopback. */
class SecureCoAPLoopbackTest {

    @Test
    void requestOverDtlsWithStoredPsk() throws Exception {
        DeviceHost.loadNatives();
        // Port 0 lets the system pick a free port. The real port is read back below, and both
        // stored keys are filed under it.
        SecureCoAPServer server = (SecureCoAPServer) Connector.open("coaps://:0");
        int port = server.getLocalPort();
        server.addRequestListener(new CoAPRequestListener() {
            public boolean onRequestArrived(CoAPRequest request, InetAddress source, CoAPResponse response) {
                response.setCode(69);
                response.setPayload("secret " + request.getURIPath());
                return true;
            }

            // This listener handles only plain requests. The blockwise form declines by returning
            // false.
            public boolean onRequestArrived(CoAPBlockwiseRequest request, InetAddress source, CoAPBlockwiseResponse response) {
                return false;
            }
        });
        PSK store = PSK.getCustomerPSK();
        // The server key is filed under the port string alone, and the client key under
        // "host:port". Both carry the same identity and key, so the handshake can agree on them.
        assertTrue(store.setServerPSK(String.valueOf(port), "device-1", "00112233445566778899aabbccddeeff"));
        assertTrue(store.setClientPSK("127.0.0.1:" + port, "device-1", "00112233445566778899aabbccddeeff"));
        SecureCoAPClient client = (SecureCoAPClient) Connector.open("coaps://127.0.0.1:" + port);
        try {
            CoAPRequest get = MessageHelper.newRequest(1);
            get.setURIPath("door");
            CoAPResponse response = client.send(get, "127.0.0.1", port);
            assertEquals("secret door", response.getPayloadString());
            SecurityInfo security = client.getSecurityInfo();
            assertEquals("DTLS", security.getProtocolName());
            // Only a PSK suite with ECDHE key agreement is expected, so any other negotiated suite
            // fails the test.
            assertEquals("TLS_ECDHE_PSK_WITH_AES_128_GCM_SHA256", security.getCipherSuite());

            // With the client key removed, a newly opened client has no key for this server, so
            // its send must fail at the channel.
            assertTrue(store.removeClientPSK("127.0.0.1:" + port));
            SecureCoAPClient stranger = (SecureCoAPClient) Connector.open("coaps://127.0.0.1:" + port);
            assertThrows(CoAPChannelFailedException.class, () -> stranger.send(get, "127.0.0.1", port));
            stranger.close();
        } finally {
            client.close();
            server.close();
        }
    }
}
