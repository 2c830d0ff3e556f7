// Stand-in for the module's network natives (BearerControl, NetExtension, Jfw, PSKImpl, OmadmApiMngr, cwm_net_stat): bearer states, ping and DNS over this machine's network, firewall rules, PSK store, OMA-DM nodes.
package devicestub.module;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Network {

    /** PDP contexts 1..CONTEXTS. */
    static final int CONTEXTS = 3;
    private static final int UNKNOWN = 0, DOWN = 1, CONNECTING = 2, UP = 3, CLOSING = 4;
    private static final int IPV6 = 2, IP_ADDR = 0;
    private static final int EOK = 0, ETIMEDOUT = 20, EHOST_NOT_FOUND = 24;
    private static final String[] TCP = { "Tcp/NR", "Tcp/OT", "Tcp/SNR", "Tcp/SMRT", "Tcp/IRT" };

    private static final int[] state = { UNKNOWN, DOWN, DOWN, DOWN };
    private static final Deque<int[]> changes = new ArrayDeque<>();
    private static int lastNetError;
    private static final List<String> rules = new ArrayList<>();
    private static final int[] defaultPolicy = { 1, 1 };
    private static final Map<Integer, Map<String, Object[]>> clientKeys = new HashMap<>();
    private static final Map<Integer, Map<String, byte[]>> serverKeys = new HashMap<>();
    private static final Map<String, String> omadmNodes = new HashMap<>();
    private static final List<int[]> omadmActions = new ArrayList<>();
    private static int omadmAccount = 1;

    private Network() {
    }

    // ---- bearers ----

    static synchronized boolean isUp(int cid) {
        return state[cid] == UP;
    }

    /** +CGACT and the bearer natives bring a context up or down; each step goes to waitStateChange. */
    static synchronized void activate(int cid, boolean up) {
        if (up && state[cid] == DOWN) {
            change(cid, CONNECTING);
            change(cid, UP);
        } else if (!up && state[cid] == UP) {
            change(cid, CLOSING);
            change(cid, DOWN);
        }
    }

    static synchronized void networkLost() {
        for (int cid = 1; cid <= CONTEXTS; cid++) {
            activate(cid, false);
        }
    }

    private static void change(int cid, int newState) {
        state[cid] = newState;
        changes.addLast(new int[] { newState, cid });
        Network.class.notifyAll();
    }

    /** cid > 0 names the context; else the interface "AT:cid" does. */
    private static int cid(String iface, int cid) {
        if (cid > 0) {
            return cid <= CONTEXTS ? cid : 0;
        }
        if (iface != null && iface.startsWith("AT:")) {
            try {
                int n = Integer.parseInt(iface.substring(3));
                return n >= 1 && n <= CONTEXTS ? n : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** cid -2 hangs up all contexts. */
    public static synchronized void hangUp(String iface, int ipVersion, String user, String password, int cid) {
        if (cid == -2) {
            networkLost();
        } else {
            activate(cid(iface, cid), false);
        }
    }

    public static synchronized int GetBearerState(String iface, int ipVersion, String user, String password, int cid) {
        return state[cid(iface, cid)];
    }

    /** The bearer's address is this machine's; the resolvers are the ones it uses. */
    public static String GetBearerAddr(String iface, int ipVersion, String user, String password, int cid, int addrType)
            throws IOException {
        if (!isUp(cid(iface, cid))) {
            throw new IOException("bearer is not up");
        }
        List<String> addresses = new ArrayList<>();
        if (addrType == IP_ADDR) {
            for (InetAddress a : InetAddress.getAllByName(InetAddress.getLocalHost().getHostName())) {
                addresses.add(a.getHostAddress());
            }
        } else if (Files.isReadable(Paths.get("/etc/resolv.conf"))) {
            for (String line : Files.readAllLines(Paths.get("/etc/resolv.conf"))) {
                if (line.startsWith("nameserver")) {
                    addresses.add(line.substring("nameserver".length()).trim());
                }
            }
        }
        int wanted = addrType == IP_ADDR ? 0 : addrType - 1;
        for (String a : addresses) {
            if ((ipVersion == IPV6) == a.contains(":") && wanted-- == 0) {
                return a;
            }
        }
        throw new IOException("address cannot be determined");
    }

    public static synchronized String[] GetBearerList() {
        List<String> names = new ArrayList<>();
        for (int cid = 1; cid <= CONTEXTS; cid++) {
            if (state[cid] != DOWN) {
                names.add("AT:" + cid);
            }
        }
        return names.toArray(new String[0]);
    }

    /** 0: a packet data (IP) context; -1: no such context. */
    public static int GetConnectionType(int cid) {
        return cid(null, cid) > 0 ? 0 : -1;
    }

    public static int GetConnectionActivationStatus(int cid) {
        return isUp(cid(null, cid)) ? 1 : 0;
    }

    public static synchronized int waitStateChange(String[] iface, int[] cid, int[] nwCid) {
        while (changes.isEmpty()) {
            try {
                Network.class.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return UNKNOWN;
            }
        }
        int[] change = changes.removeFirst();
        iface[0] = "AT:" + change[1];
        cid[0] = change[1];
        nwCid[0] = change[1];
        return change[0];
    }

    public static void finalize_2(Object bearerControl) {
    }

    // ---- NetExtension ----

    /** Pings through this machine's network; fills res and returns its result (0 or ETIMEDOUT). */
    public static int nativePing(String host, int profileId, int maxwait, int times, int length, int interval, int ttl,
            com.galsatia.misc.PingResponse res) {
        long start = System.currentTimeMillis();
        res.ping_send = 0;
        res.ping_recv = 0;
        res.rtt_min = Integer.MAX_VALUE;
        res.rtt_max = 0;
        long total = 0;
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                sleep(interval);
            }
            res.ping_send++;
            long sent = System.currentTimeMillis();
            try {
                if (InetAddress.getByName(host).isReachable(null, ttl, maxwait == 0 ? 60000 : maxwait)) {
                    int rtt = (int) (System.currentTimeMillis() - sent);
                    res.ping_recv++;
                    total += rtt;
                    res.rtt_min = Math.min(res.rtt_min, rtt);
                    res.rtt_max = Math.max(res.rtt_max, rtt);
                }
            } catch (IOException e) {
                // counted as lost
            }
        }
        res.ping_lost = res.ping_send - res.ping_recv;
        res.pkt_rcvd = res.ping_recv;
        res.seq_err = 0;
        res.rtt_avg = res.ping_recv == 0 ? 0 : (int) (total / res.ping_recv);
        if (res.ping_recv == 0) {
            res.rtt_min = 0;
        }
        res.runtime = (int) (System.currentTimeMillis() - start);
        res.result = res.ping_recv > 0 ? EOK : ETIMEDOUT;
        synchronized (Network.class) {
            lastNetError = res.result;
        }
        return res.result;
    }

    public static synchronized int nativeLastNetError() {
        return lastNetError;
    }

    public static String nativeHostByAddr(String hostaddr, int profileId) {
        try {
            return InetAddress.getByName(hostaddr).getHostName();
        } catch (IOException e) {
            synchronized (Network.class) {
                lastNetError = EHOST_NOT_FOUND;
            }
            return null;
        }
    }

    /** The TCP settings are ^SCFG values ("Tcp/NR", ...); -1 while one is unset. */
    public static void nativeSetTcpNr(int value) {
        Modem.config(TCP[0], String.valueOf(value));
    }

    public static void nativeSetTcpOt(int value) {
        Modem.config(TCP[1], String.valueOf(value));
    }

    public static void nativeSetTcpSnr(int value) {
        Modem.config(TCP[2], String.valueOf(value));
    }

    public static void nativeSetTcpSmrt(int value) {
        Modem.config(TCP[3], String.valueOf(value));
    }

    public static void nativeSetTcpIrt(int value) {
        Modem.config(TCP[4], String.valueOf(value));
    }

    public static int nativeGetTcpNr() {
        return tcp(0);
    }

    public static int nativeGetTcpOt() {
        return tcp(1);
    }

    public static int nativeGetTcpSnr() {
        return tcp(2);
    }

    public static int nativeGetTcpSmrt() {
        return tcp(3);
    }

    public static int nativeGetTcpIrt() {
        return tcp(4);
    }

    private static int tcp(int i) {
        String value = Modem.config(TCP[i]);
        return value == null ? -1 : Integer.parseInt(value);
    }

    // ---- Jfw, the module's firewall ----

    public static boolean nativeIsEnabled() {
        return true;
    }

    public static synchronized int nativeSetRuleOnTop(String rule) {
        rules.add(0, rule);
        return 0;
    }

    public static synchronized int nativeSetRuleAppend(String rule) {
        rules.add(rule);
        return 0;
    }

    public static synchronized String[] nativeGetRules() {
        return rules.toArray(new String[0]);
    }

    public static synchronized int nativeClearRules() {
        rules.clear();
        return 0;
    }

    public static synchronized int nativeSetDefaultPol(int direction, int policy) {
        if (direction < 0 || direction > 1 || policy < 0 || policy > 1) {
            return -1;
        }
        defaultPolicy[direction] = policy;
        return 0;
    }

    // ---- PSKImpl: client keys by hint, server keys by hint and identity, per storage type ----

    private static Map<String, Object[]> clients(int storage) {
        return clientKeys.computeIfAbsent(storage, s -> new LinkedHashMap<>());
    }

    private static Map<String, byte[]> servers(int storage) {
        return serverKeys.computeIfAbsent(storage, s -> new LinkedHashMap<>());
    }

    /** The store lives as long as the module; there is nothing more to write. */
    public static boolean native_save(Object psk, int storage) {
        return true;
    }

    public static synchronized boolean native_get_client_key(Object psk, int storage, String hint, Object[] identityKey) {
        Object[] entry = clients(storage).get(hint);
        if (entry == null) {
            return false;
        }
        System.arraycopy(entry, 0, identityKey, 0, 2);
        return true;
    }

    public static synchronized boolean native_set_client_key(Object psk, int storage, String hint, String identity, byte[] key) {
        clients(storage).put(hint, new Object[] { identity, key.clone() });
        return true;
    }

    public static synchronized boolean native_remove_client_key(Object psk, int storage, String hint) {
        return clients(storage).remove(hint) != null;
    }

    public static synchronized byte[] native_get_server_key(Object psk, int storage, String hint, String identity) {
        return servers(storage).get(hint + "\n" + identity);
    }

    public static synchronized boolean native_set_server_key(Object psk, int storage, String hint, String identity, byte[] key) {
        servers(storage).put(hint + "\n" + identity, key.clone());
        return true;
    }

    public static synchronized boolean native_remove_server_key(Object psk, int storage, String hint, String identity) {
        return servers(storage).remove(hint + "\n" + identity) != null;
    }

    /** Client keys first, then server keys, in the order they were set. */
    public static synchronized boolean native_get_psk_by_index(Object psk, int storage, int index, Object[] hintIdentityKey) {
        List<Object[]> all = new ArrayList<>();
        clients(storage).forEach((hint, entry) -> all.add(new Object[] { hint, entry[0], entry[1] }));
        servers(storage).forEach((id, key) -> all.add(new Object[] { id.split("\n")[0], id.split("\n")[1], key }));
        if (index < 0 || index >= all.size()) {
            return false;
        }
        System.arraycopy(all.get(index), 0, hintIdentityKey, 0, 3);
        return true;
    }

    public static synchronized int native_get_psk_num(Object psk, int storage) {
        return clients(storage).size() + servers(storage).size();
    }

    // ---- OmadmApiMngr: node values per value set, actions, the active account ----

    public static boolean isOmadmEnabled() {
        return true;
    }

    public static synchronized int setOmadmAction(int type, int settingIdx, int settingProf) {
        omadmActions.add(new int[] { type, settingIdx, settingProf });
        return 0;
    }

    public static synchronized int setOmadmNode(byte[] nodeName, int len, byte[] nodeVal, int lenVal, int nodeValSet) {
        omadmNodes.put(nodeValSet + ":" + new String(nodeName, 0, len), new String(nodeVal, 0, lenVal));
        return 0;
    }

    public static synchronized String getOmadmNodeVal(byte[] nodeName, int len, int nodeValSet) throws IOException {
        String value = omadmNodes.get(nodeValSet + ":" + new String(nodeName, 0, len));
        if (value == null) {
            throw new IOException("no OMA-DM node " + new String(nodeName, 0, len));
        }
        return value;
    }

    public static synchronized int resetOmadmCli() {
        omadmNodes.clear();
        omadmActions.clear();
        return 0;
    }

    public static synchronized int switchOmadmAcc(int account) {
        omadmAccount = account;
        return 0;
    }

    public static synchronized int getCurrentOmadmAcc() {
        return omadmAccount;
    }

    // ---- cwm_net_stat: the stand-in's bearers carry no traffic of their own ----

    public static long cwm_get_tx(Object netStat) {
        return 0;
    }

    public static long cwm_get_rx(Object netStat) {
        return 0;
    }

    public static long cwm_get_tx_count(Object netStat) {
        return 0;
    }

    public static long cwm_get_rx_count(Object netStat) {
        return 0;
    }

    public static void cwm_reset_max_rx(Object netStat) {
    }

    public static void cwm_reset_max_tx(Object netStat) {
    }

    public static long cwm_get_max_rx(Object netStat) {
        return 0;
    }

    public static long cwm_get_max_tx(Object netStat) {
        return 0;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
