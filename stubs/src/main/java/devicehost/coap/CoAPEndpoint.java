// Stand-in: the module firmware's CoAP/CoAPs engine behind Connector.open("coap://..."/"coaps://..."); the protocol is handed on to Californium (DTLS to Scandium).
package devicehost.coap;

import com.galsatia.coap.CoAPClient;
import com.galsatia.coap.CoAPResultCode;
import com.galsatia.coap.CoAPServer;
import com.galsatia.coap.exception.CoAPChannelFailedException;
import com.galsatia.coap.exception.CoAPMessageFormatException;
import com.galsatia.coap.exception.CoAPMessageResetException;
import com.galsatia.coap.exception.CoAPRequestFailedException;
import com.galsatia.coap.exception.CoAPRequestTimeoutException;
import com.galsatia.coap.exception.CoAPResponseFailedException;
import com.galsatia.coap.exception.CoAPResponseTimeoutException;
import com.galsatia.coap.listener.CoAPListener;
import com.galsatia.coap.listener.CoAPRequestListener;
import com.galsatia.coap.listener.CoAPResponseListener;
import com.galsatia.coap.listener.CoAPResponseSendingListener;
import com.galsatia.coap.message.CoAPBlockwiseRequest;
import com.galsatia.coap.message.CoAPBlockwiseResponse;
import com.galsatia.coap.message.CoAPBlockwiseResponseImpl;
import com.galsatia.coap.message.CoAPRequest;
import com.galsatia.coap.message.CoAPResponse;
import com.galsatia.coap.message.CoAPResponseImpl;
import com.galsatia.coap.message.Message;
import com.galsatia.coap.message.MessageHelper;
import com.galsatia.coap.message.core.Code;
import com.galsatia.coap.message.core.OptionSet;
import com.galsatia.coap.message.core.Token;
import com.galsatia.coap.utils.InetAddress;
import com.galsatia.coaps.SecureCoAPClient;
import com.galsatia.coaps.SecureCoAPServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.io.SecurityInfo;
import javax.microedition.pki.Certificate;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MessageObserverAdapter;
import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.config.CoapConfig;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.server.MessageDeliverer;
import org.eclipse.californium.elements.AddressEndpointContext;
import org.eclipse.californium.elements.DtlsEndpointContext;
import org.eclipse.californium.elements.EndpointContext;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.eclipse.californium.scandium.DTLSConnector;
import org.eclipse.californium.scandium.config.DtlsConfig;
import org.eclipse.californium.scandium.config.DtlsConnectorConfig;
import org.eclipse.californium.scandium.dtls.ProtocolVersion;

/**
 * One local CoAP endpoint (UDP port) with its client and server ends.
 * "coap://:port" opens the server end on that port (the scheme's default port if none),
 * "coap://host[:port]" the client end on a free port; engrave() gives the other end.
 */
public final class CoAPEndpoint implements MessageDeliverer {

    private static final int CON = 0, NON = 1, ACK = 2;
    private static final int TIMEOUT = -1;

    static {
        CoapConfig.register();
        UdpConfig.register();
        DtlsConfig.register();
    }

    private final Configuration config = Configuration.createStandardWithoutFile();
    private final CoapEndpoint endpoint;
    private final boolean secure;
    private final Vector listeners = new Vector();
    /** requests that wait for their response, by token and source */
    private final Map<String, Exchange> pending = new ConcurrentHashMap<>();
    private volatile String cipherSuite;

    private CoAPEndpoint(int port, boolean secure) throws IOException {
        this.secure = secure;
        CoapEndpoint.Builder builder = new CoapEndpoint.Builder().setConfiguration(config);
        if (secure) {
            StorePskStore store = new StorePskStore();
            store.connector = new DTLSConnector(DtlsConnectorConfig.builder(config)
                    .setAddress(new InetSocketAddress(port)).setAdvancedPskStore(store).build());
            builder.setConnector(store.connector);
        } else {
            builder.setInetSocketAddress(new InetSocketAddress(port));
        }
        endpoint = builder.build();
        endpoint.setMessageDeliverer(this);
        endpoint.start();
    }

    /** Opens the end named by a coap: or coaps: URL. */
    public static CoAPConnectionEnd open(String name, boolean secure) throws IOException {
        String address = name.substring(name.indexOf("://") + 3);
        if (address.indexOf(';') >= 0) {
            address = address.substring(0, address.indexOf(';'));
        }
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? CoAP.getDefaultPort(secure ? "coaps" : "coap") : Integer.parseInt(address.substring(colon + 1));
        if (host.length() == 0) {
            return new CoAPEndpoint(port, secure).server();
        }
        return new CoAPEndpoint(0, secure).client();
    }

    Client client() {
        return secure ? new SecureClient() : new Client();
    }

    Server server() {
        return secure ? new SecureServer() : new Server();
    }

    // ---- requests from peers ----

    public void deliverRequest(Exchange exchange) {
        Request in = exchange.getRequest();
        boolean blockwise = in.getOptions().hasBlock1() || in.getOptions().hasBlock2();
        CoAPRequest request = blockwise ? MessageHelper.newBlockwiseRequest(in.getRawCode(), in.getType().value)
                : MessageHelper.newRequest(in.getRawCode(), in.getType().value);
        request.setToken(new Token(in.getTokenBytes()));
        fill(request, in);
        InetSocketAddress peer = in.getSourceContext().getPeerAddress();
        InetAddress source = new InetAddress(peer.getAddress().getHostAddress(), peer.getPort());
        cipherOf(in.getSourceContext());
        CoAPResponse response = blockwise ? MessageHelper.newBlockwiseResponse((CoAPBlockwiseRequest) request)
                : MessageHelper.newResponse(request);
        response.setType(in.isConfirmable() ? ACK : NON);
        String key = key(response, source.getIP(), source.getPort());
        pending.put(key, exchange);
        boolean handled = false;
        try {
            Object[] all = listeners.toArray();
            for (int i = 0; i < all.length && !handled; i++) {
                CoAPRequestListener listener = (CoAPRequestListener) all[i];
                handled = blockwise
                        ? listener.onRequestArrived((CoAPBlockwiseRequest) request, source, (CoAPBlockwiseResponse) response)
                        : listener.onRequestArrived(request, source, response);
            }
        } catch (CoAPMessageResetException e) {
            pending.remove(key);
            exchange.sendReject();
            return;
        }
        if (!handled) {
            response.setCode(CoAP.ResponseCode.NOT_FOUND.value);
            response.setPayload(new byte[0]);
        }
        if (pending.containsKey(key)) {
            sendResponse(response, source.getIP(), source.getPort(), null);
        }
    }

    public void deliverResponse(Exchange exchange, Response response) {
        exchange.getRequest().setResponse(response);
    }

    // ---- sending ----

    private Watch sendRequest(CoAPRequest request, String host, int port, CoAPResponseListener listener) {
        Request out;
        try {
            out = new Request(CoAP.Code.valueOf(request.getCodeInteger()), CoAP.Type.valueOf(request.getType()));
        } catch (RuntimeException e) {
            throw new CoAPMessageFormatException("not a request: " + e.getMessage());
        }
        if (request.getToken() != null) {
            out.setToken(request.getToken());
        }
        copy(request, out);
        Watch watch = new Watch(listener, true, request instanceof CoAPBlockwiseRequest, false);
        InetSocketAddress target = new InetSocketAddress(host, port);
        if (target.isUnresolved()) {
            watch.finish(CoAPResultCode.ERROR_CODE_PARSE_ADDRESS_FAILED, "unknown host " + host);
            return watch;
        }
        out.setDestinationContext(new AddressEndpointContext(target));
        out.addMessageObserver(watch);
        endpoint.sendRequest(out);
        return watch;
    }

    private Watch sendResponse(CoAPResponse response, String host, int port, CoAPResponseSendingListener listener) {
        if (!CoAP.isResponse(response.getCodeInteger())) {
            throw new CoAPMessageFormatException("not a response code " + response.getCode());
        }
        Exchange exchange = pending.remove(key(response, host, port));
        if (exchange == null) {
            throw new CoAPMessageFormatException("no request waits for this response");
        }
        Response out = new Response(CoAP.ResponseCode.valueOf(response.getCodeInteger()));
        if (response.getType() != ACK) {
            out.setType(CoAP.Type.valueOf(response.getType()));
        }
        out.setToken(exchange.getRequest().getToken());
        copy(response, out);
        Watch watch = new Watch(listener, false, false, response.getType() == CON);
        out.addMessageObserver(watch);
        exchange.sendResponse(out);
        return watch;
    }

    // ---- conversion ----

    private static void copy(Message from, org.eclipse.californium.core.coap.Message to) {
        if (from.getMessageId() >= 0) {
            to.setMID(from.getMessageId());
        }
        to.setOptions(from.getOptions().getOptions());
        to.setPayload(from.getPayloadByteArray());
    }

    private static void fill(Message to, org.eclipse.californium.core.coap.Message from) {
        to.setMessageId(from.getMID());
        to.setOptions(new OptionSet(new org.eclipse.californium.core.coap.OptionSet(from.getOptions())));
        to.setPayload(from.getPayload());
    }

    private static String key(Message message, String host, int port) {
        return message.getTokenString() + "@" + host + ":" + port;
    }

    private void cipherOf(EndpointContext context) {
        if (context != null && context.get(DtlsEndpointContext.KEY_CIPHER) != null) {
            cipherSuite = context.get(DtlsEndpointContext.KEY_CIPHER);
        }
    }

    /** Follows one sent message to its end and tells the listener, or the waiting sender. */
    private final class Watch extends MessageObserverAdapter {
        private final CoAPListener listener;
        private final boolean client;
        private final boolean blockwise;
        private final boolean confirmable;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile int result = CoAPResultCode.ERROR_CODE_NONE;
        private volatile String reason;
        private volatile CoAPResponse response;

        Watch(CoAPListener listener, boolean client, boolean blockwise, boolean confirmable) {
            this.listener = listener;
            this.client = client;
            this.blockwise = blockwise;
            this.confirmable = confirmable;
        }

        public void onResponse(Response in) {
            cipherOf(in.getSourceContext());
            Token token = new Token(in.getTokenBytes());
            Code code = Code.parseCode(in.getRawCode());
            response = blockwise ? new CoAPBlockwiseResponseImpl(token, code, in.getType().value)
                    : new CoAPResponseImpl(token, code, in.getType().value);
            fill(response, in);
            finish(CoAPResultCode.ERROR_CODE_NONE, null);
        }

        public void onAcknowledgement() {
            if (!client && confirmable) {
                finish(CoAPResultCode.ERROR_CODE_NONE, null);
            }
        }

        public void onSent(boolean retransmission) {
            if (!client && !confirmable) {
                finish(CoAPResultCode.ERROR_CODE_NONE, null);
            }
        }

        public void onTimeout() {
            finish(TIMEOUT, "timeout");
        }

        public void onReject() {
            finish(client ? CoAPResultCode.ERROR_CODE_REQUEST_RESET
                    : CoAPResultCode.ERROR_CODE_RESPONSE_RESET, "reset");
        }

        public void onSendError(Throwable error) {
            finish(CoAPResultCode.ERROR_CODE_SEND_FAILED, error.toString());
        }

        synchronized void finish(int result, String reason) {
            if (done.getCount() == 0) {
                return;
            }
            this.result = result;
            this.reason = reason;
            done.countDown();
            if (listener instanceof CoAPResponseListener) {
                CoAPResponseListener l = (CoAPResponseListener) listener;
                if (result == CoAPResultCode.ERROR_CODE_NONE) {
                    if (blockwise) {
                        l.onResponseArrived((CoAPBlockwiseResponse) response);
                    } else {
                        l.onResponseArrived(response);
                    }
                } else if (result == TIMEOUT) {
                    l.onResponseTimeout();
                } else if (result == CoAPResultCode.ERROR_CODE_REQUEST_RESET) {
                    l.onResponseFailed(result, reason);
                } else {
                    l.onChannelFailed(result, reason);
                }
            } else if (listener instanceof CoAPResponseSendingListener) {
                CoAPResponseSendingListener l = (CoAPResponseSendingListener) listener;
                if (result == CoAPResultCode.ERROR_CODE_NONE) {
                    l.onResponseSent();
                } else if (result == TIMEOUT) {
                    l.onResponseSendingTimeout();
                } else if (result == CoAPResultCode.ERROR_CODE_RESPONSE_RESET) {
                    l.onResponseSendingFailed(result, reason);
                } else {
                    l.onChannelFailed(result, reason);
                }
            }
        }

        /** Waits up to the exchange lifetime; no end in that time counts as timeout. */
        int await() {
            try {
                if (!done.await(config.get(CoapConfig.EXCHANGE_LIFETIME, TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS)) {
                    finish(TIMEOUT, "timeout");
                }
            } catch (InterruptedException e) {
                finish(TIMEOUT, "interrupted");
            }
            if (result != CoAPResultCode.ERROR_CODE_NONE && result != TIMEOUT
                    && result != CoAPResultCode.ERROR_CODE_REQUEST_RESET && result != CoAPResultCode.ERROR_CODE_RESPONSE_RESET) {
                throw new CoAPChannelFailedException(reason);
            }
            return result;
        }
    }

    // ---- the two ends ----

    /** What both ends share. */
    public abstract class CoAPConnectionEnd implements javax.microedition.io.Connection {

        public String getLocalIP() {
            return endpoint.getAddress().getAddress().getHostAddress();
        }

        public int getLocalPort() {
            return endpoint.getAddress().getPort();
        }

        public void close() {
            endpoint.destroy();
        }

        public SecurityInfo getSecurityInfo() throws IOException {
            if (cipherSuite == null) {
                throw new IOException("no secured exchange yet");
            }
            final String suite = cipherSuite;
            return new SecurityInfo() {
                public String getCipherSuite() {
                    return suite;
                }

                public String getProtocolName() {
                    return "DTLS";
                }

                /** the only version the DTLS engine speaks */
                public String getProtocolVersion() {
                    return ProtocolVersion.VERSION_DTLS_1_2.toString();
                }

                /** pre-shared keys: no certificate */
                public Certificate getServerCertificate() {
                    return null;
                }
            };
        }
    }

    class Client extends CoAPConnectionEnd implements CoAPClient {

        public CoAPServer engrave() {
            return server();
        }

        public CoAPResponse send(CoAPRequest request, String host, int port) throws CoAPRequestFailedException, CoAPRequestTimeoutException {
            Watch watch = sendRequest(request, host, port, null);
            int result = watch.await();
            if (result == TIMEOUT) {
                throw new CoAPRequestTimeoutException(watch.reason);
            } else if (result != CoAPResultCode.ERROR_CODE_NONE) {
                throw new CoAPRequestFailedException(watch.reason);
            }
            return watch.response;
        }

        public CoAPResponse send(CoAPRequest request, InetAddress address) throws CoAPRequestFailedException, CoAPRequestTimeoutException {
            return send(request, address.getIP(), address.getPort());
        }

        public void send(CoAPRequest request, String host, int port, CoAPResponseListener listener) {
            sendRequest(request, host, port, listener);
        }

        public void send(CoAPRequest request, InetAddress address, CoAPResponseListener listener) {
            sendRequest(request, address.getIP(), address.getPort(), listener);
        }
    }

    class Server extends CoAPConnectionEnd implements CoAPServer {

        public void addRequestListener(CoAPRequestListener listener) {
            listeners.addElement(listener);
        }

        public void removeRequestListener(CoAPRequestListener listener) {
            listeners.removeElement(listener);
        }

        public void removeAllRequestListeners() {
            listeners.removeAllElements();
        }

        public CoAPClient engrave() {
            return client();
        }

        public void send(CoAPResponse response, String host, int port) throws CoAPResponseFailedException, CoAPResponseTimeoutException {
            Watch watch = sendResponse(response, host, port, null);
            int result = watch.await();
            if (result == TIMEOUT) {
                throw new CoAPResponseTimeoutException(watch.reason);
            } else if (result != CoAPResultCode.ERROR_CODE_NONE) {
                throw new CoAPResponseFailedException(watch.reason);
            }
        }

        public void send(CoAPResponse response, InetAddress address) throws CoAPResponseFailedException, CoAPResponseTimeoutException {
            send(response, address.getIP(), address.getPort());
        }

        public void send(CoAPResponse response, String host, int port, CoAPResponseSendingListener listener) {
            sendResponse(response, host, port, listener);
        }

        public void send(CoAPResponse response, InetAddress address, CoAPResponseSendingListener listener) {
            sendResponse(response, address.getIP(), address.getPort(), listener);
        }
    }

    final class SecureClient extends Client implements SecureCoAPClient {
    }

    final class SecureServer extends Server implements SecureCoAPServer {
    }
}
