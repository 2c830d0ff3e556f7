// Stand-in: hands the library's PSK store (com.galsatia.jsec.PSK, customer area) to the DTLS handshake of the coaps: engine.
package devicehost.coap;

import com.galsatia.jsec.PSK;
import com.galsatia.jsec.PSKInfo;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.SecretKey;
import org.eclipse.californium.scandium.DTLSConnector;
import org.eclipse.californium.scandium.dtls.ConnectionId;
import org.eclipse.californium.scandium.dtls.HandshakeResultHandler;
import org.eclipse.californium.scandium.dtls.PskPublicInformation;
import org.eclipse.californium.scandium.dtls.PskSecretResult;
import org.eclipse.californium.scandium.dtls.pskstore.AdvancedPskStore;
import org.eclipse.californium.scandium.util.SecretUtil;
import org.eclipse.californium.scandium.util.ServerNames;

/**
 * As client, the key for a server is the client PSK of hint "ip:port", else of hint "DEFAULT".
 * As server, the key for a client identity is the server PSK of that identity under the hint
 * of the local port number.
 */
final class StorePskStore implements AdvancedPskStore {

    /** the connector this store serves, whose local port is the server hint */
    DTLSConnector connector;
    /** identities this end offered as client, with their keys */
    private final Map<String, byte[]> offered = new ConcurrentHashMap<>();

    public boolean hasEcdhePskSupported() {
        return true;
    }

    public PskPublicInformation getIdentity(InetSocketAddress peer, ServerNames virtualHost) {
        PSK store = PSK.getCustomerPSK();
        PSKInfo psk = store.getClientPSK(peer.getAddress().getHostAddress() + ":" + peer.getPort());
        if (psk == null) {
            psk = store.getClientPSK(PSKInfo.DEFAULT_NAME);
        }
        if (psk == null) {
            return null;
        }
        offered.put(psk.getIdentity(), psk.getKey());
        return new PskPublicInformation(psk.getIdentity());
    }

    public PskSecretResult requestPskSecretResult(ConnectionId cid, ServerNames serverName, PskPublicInformation identity,
            String hmacAlgorithm, SecretKey otherSecret, byte[] seed, boolean useExtendedMasterSecret) {
        byte[] key = offered.get(identity.getPublicInfoAsString());
        if (key == null) {
            PSKInfo psk = PSK.getCustomerPSK().getServerPSK(String.valueOf(connector.getAddress().getPort()), identity.getPublicInfoAsString());
            key = psk == null ? null : psk.getKey();
        }
        return new PskSecretResult(cid, identity, key == null ? null : SecretUtil.create(key, "PSK"));
    }

    public void setResultHandler(HandshakeResultHandler resultHandler) {
        // results are returned at once
    }
}
