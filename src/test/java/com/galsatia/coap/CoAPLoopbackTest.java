package com.galsatia.coap;

import static org.junit.jupiter.api.Assertions.*;

import com.galsatia.coap.exception.CoAPMessageResetException;
import com.galsatia.coap.exception.CoAPRequestFailedException;
import com.galsatia.coap.listener.CoAPRequestListener;
import com.galsatia.coap.listener.CoAPResponseListener;
import com.galsatia.coap.message.CoAPBlockwiseRequest;
import com.galsatia.coap.message.CoAPBlockwiseResponse;
import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.coap.message.MessageHelper;
import com.galsatia.coap.utils.InetAddress;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.microedition.io.Connector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CoAP client and server of the library, opened through the host's coap: handler, on loopback. */
class CoAPLoopbackTest {

    /**
     * Method codes GET 1 and POST 2, and message types CON 0 and NON 1, as in CoAP.
     */
    static final int GET = 1, POST = 2, CON = 0, NON = 1;
    static CoAPServer server;
    static CoAPClient client;

    /** Answers "echo" with method, query, accept and payload size; "big" with 3000 bytes; nothing else. */
    static class Echo implements CoAPRequestListener {
        public boolean onRequestArrived(CoAPRequest request, InetAddress source, CoAPResponse response) {
            if (request.getURIPath().equals("big")) {
                byte[] big = new byte[3000];
                Arrays.fill(big, (byte) 'b');
                // 69 is 2.05 (2 × 32 + 5), and 68 is 2.04.
                response.setCode(69);
                response.setPayload(big);
                return true;
            }
            if (request.getURIPath().equals("reset")) {
                // The client sees this as a reset. The listener gets ERROR_CODE_REQUEST_RESET, and
                // a synchronous send throws.
                throw new CoAPMessageResetException();
            }
            if (!request.getURIPath().equals("echo")) {
                // Returning false leaves the request unhandled, which is answered 4.04.
                return false;
            }
            response.setCode(request.getMethod() == POST ? 68 : 69);
            // For example, "1 a=1 0 0" means GET, query a=1, accept 0 and an empty payload.
            response.setPayload(request.getMethod() + " " + request.getURIQuery() + " " + request.getAccept() + " "
                    + request.getPayloadLength(), 0);
            return true;
        }

        public boolean onRequestArrived(CoAPBlockwiseRequest request, InetAddress source, CoAPBlockwiseResponse response) {
            // Blockwise requests get the same answers.
            return onRequestArrived((CoAPRequest) request, source, response);
        }
    }

    @BeforeAll
    static void open() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
        server = (CoAPServer) Connector.open("coap://:0");
        server.addRequestListener(new Echo());
        client = (CoAPClient) Connector.open("coap://127.0.0.1:5683");
    }

    @AfterAll
    static void close() throws Exception {
        client.close();
        server.close();
    }

    CoAPResponse send(CoAPRequest request) throws Exception {
        return client.send(request, "127.0.0.1", server.getLocalPort());
    }

    @Test
    void getAndPostConfirmableOrNotWithOptionsAndToken() throws Exception {
        CoAPRequest get = MessageHelper.newRequest(GET, NON);
        get.setURI("/echo?a=1");
        get.setAccept(0);
        get.setToken("tk01");
        CoAPResponse response = send(get);
        assertEquals("2.05", response.getCode().toString());
        // The token comes back unchanged.
        assertEquals("tk01", new String(response.getTokenByteArray(), "UTF-8"));
        // A NON request gets a NON response.
        assertEquals(NON, response.getType());
        assertEquals("1 a=1 0 0", response.getPayloadString());
        assertEquals(0, response.getContentFormat());

        CoAPRequest post = MessageHelper.newRequest(POST);
        post.setURIPath("echo");
        post.setPayload("hello");
        response = send(post);
        // Without a type the request is confirmable, so the answer comes as an acknowledgement,
        // type 2.
        assertEquals(68, response.getCodeInteger());
        assertEquals(2, response.getType());
        // The empty query leaves two spaces, and an unset accept reads -1.
        assertEquals("2  -1 5", response.getPayloadString());
    }

    @Test
    void blockwiseTransfersArriveWhole() throws Exception {
        CoAPRequest post = MessageHelper.newRequest(POST);
        post.setURIPath("echo");
        // 2500 bytes take several blocks, and the server still sees the whole payload.
        post.setPayload(new byte[2500]);
        assertEquals("2  -1 2500", send(post).getPayloadString());

        CoAPRequest get = MessageHelper.newRequest(GET);
        get.setURIPath("big");
        assertEquals(3000, send(get).getPayloadLength());

        CoAPBlockwiseRequest part = MessageHelper.newBlockwiseRequest(GET);
        part.setURIPath("big");
        // Block 5 of 512 bytes starts at byte 2560, so the 3000-byte resource leaves 440 bytes and
        // no more blocks.
        part.setRequiredBlock(5, 512);
        CoAPBlockwiseResponse last = (CoAPBlockwiseResponse) send(part);
        assertEquals(5, last.getBlockNum());
        assertFalse(last.hasMoreBlock());
        assertEquals(3000 - 2560, last.getPayloadLength());
    }

    @Test
    void unknownResourceGetsNotFound() throws Exception {
        CoAPRequest get = MessageHelper.newRequest(GET);
        get.setURIPath("nothing");
        assertEquals("4.04", send(get).getCode().toString());
    }

    @Test
    void listenerGetsResponseOrReset() throws Exception {
        // With capacity 2, a third event would make add throw.
        BlockingQueue<String> events = new ArrayBlockingQueue<>(2);
        CoAPResponseListener listener = new CoAPResponseListener() {
            public void onResponseArrived(CoAPResponse response) {
                events.add(response.getCode() + " " + response.getPayloadString());
            }

            public void onResponseArrived(CoAPBlockwiseResponse response) {
                events.add("blockwise");
            }

            public void onResponseTimeout() {
                events.add("timeout");
            }

            public void onResponseFailed(int errorCode, String errorMessage) {
                events.add("failed " + errorCode);
            }

            public void onChannelFailed(int errorCode, String errorMessage) {
                events.add("channel " + errorCode);
            }
        };
        CoAPRequest get = MessageHelper.newRequest(GET);
        get.setURIPath("echo");
        client.send(get, new InetAddress("127.0.0.1", server.getLocalPort()), listener);
        // The code 2.05 is followed by the echo of a GET with no query, no accept and no payload.
        assertEquals("2.05 1  -1 0", events.poll(10, TimeUnit.SECONDS));

        CoAPRequest reset = MessageHelper.newRequest(GET);
        reset.setURIPath("reset");
        client.send(reset, "127.0.0.1", server.getLocalPort(), listener);
        assertEquals("failed " + CoAPResultCode.ERROR_CODE_REQUEST_RESET, events.poll(10, TimeUnit.SECONDS));
        assertThrows(CoAPRequestFailedException.class, () -> send(reset));
    }
}
