package com.galsatia.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsatia.internal.Jfw;
import com.galsatia.io.ATCommand;
import com.galsatia.io.BearerControl;
import com.galsatia.io.BearerControlListenerAT;
import com.galsatia.io.BearerControlStates;
import com.galsatia.jsec.PSKImpl;
import com.galsatia.omadm.OmadmApiMngr;
import com.galsatia.serial.SerialSettings;

import devicehost.DeviceHost;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkVendorTest {

    @BeforeAll
    static void device() {
        DeviceHost.loadNatives();
    }

    @Test
    void bearerPingAndDns() throws Exception {
        BlockingQueue<Integer> states = new ArrayBlockingQueue<>(8);
        // Packs context and state into one int as cid × 10 + state, which stays unambiguous only
        // while states are below 10. Context 2 in state s gives 20 + s.
        BearerControlListenerAT listener = (cid, state, nwCid) -> states.add(cid * 10 + state);
        BearerControl.addListenerAT(listener);
        ATCommand at = new ATCommand(false);
        try {
            at.send("ATE0\r");
            // Activating context 2 must report CONNECTING and then UP to the listener.
            assertEquals("\r\nOK\r\n", at.send("AT+CGACT=1,2\r"));
        } finally {
            at.release();
        }
        assertEquals(2 * 10 + BearerControlStates.BEARER_STATE_CONNECTING, states.poll(5, TimeUnit.SECONDS));
        assertEquals(2 * 10 + BearerControlStates.BEARER_STATE_UP, states.poll(5, TimeUnit.SECONDS));
        // The state lookup takes the "AT:2" form as well as the plain context number used below.
        assertEquals(BearerControlStates.BEARER_STATE_UP, BearerControl.GetBearerState("AT:2"));
        assertTrue(BearerControl.GetBearerV4Addr(2).length() > 0);
        BearerControl.hangUp(2);
        BearerControl.removeListenerAT(listener);
        // After hangUp the state is DOWN, and the address lookup throws.
        assertEquals(BearerControlStates.BEARER_STATE_DOWN, BearerControl.GetBearerState(2));
        assertThrows(IOException.class, () -> BearerControl.GetBearerV4Addr(2));

        // The ";profile=1" suffix is accepted, and the name before it resolves.
        assertEquals("127.0.0.1", NetExtension.Hostname("localhost;profile=1"));
        // The .invalid domain never resolves, so lookup must fail.
        assertThrows(ConnectionNotFoundException.class, () -> NetExtension.Hostname("no-such-host.invalid"));
        PingResponse response = new PingResponse();
        assertEquals(NetExtension.EOK, NetExtension.Ping("127.0.0.1", 2000, 2, 32, 10, 64, response));
        assertEquals(2, response.ping_recv);
    }

    @Test
    void settingsAndStoresKeepWhatIsSet() throws Exception {
        NetExtension.SetTcpSNR(4);
        assertEquals(4, NetExtension.GetTcpSNR());
        // IRT is not set here, and reading it throws.
        assertThrows(IOException.class, NetExtension::GetTcpIRT);

        SerialSettings serial = new SerialSettings();
        // 0 means success. Format 5 is read back for port 1, and port 7 is rejected.
        assertEquals(0, serial.SetCharacterFraming(1, 5, 1));
        assertEquals(5, serial.GetCharacterFramingFormat(1));
        assertThrows(IOException.class, () -> serial.GetCharacterFramingParity(7));

        PSKImpl psk = new PSKImpl(PSKImpl.SECURITY_STORAGE_TYPE_CUSTOMER);
        assertTrue(psk.setClientPSK("hint", "device-1", new byte[] { 1, 2, 3 }));
        assertEquals("device-1", psk.getClientPSK("hint").getIdentity());
        // Index 0 is the only entry stored at this point.
        assertArrayEquals(new byte[] { 1, 2, 3 }, psk.getPSKbyIndex(0).getKey());
        assertTrue(psk.removeClientPSK("hint"));
        assertNull(psk.getClientPSK("hint"));

        Jfw.SetRuleAppend("ACCEPT 10.0.0.1");
        // A rule put on top comes before the appended one, as the array order shows.
        Jfw.SetRuleOnTop("REJECT 10.0.0.2");
        assertArrayEquals(new String[] { "REJECT 10.0.0.2", "ACCEPT 10.0.0.1" }, Jfw.GetRules());
        // Rules are cleared so later tests start with none.
        Jfw.ClearRules();

        OmadmApiMngr omadm = new OmadmApiMngr();
        assertEquals(0, omadm.OmadmNodeConfig("./DevInfo/Lang", "fi", 0));
        assertEquals("fi", omadm.OmadmNodeValGet("./DevInfo/Lang", 0));
        // A reset drops configured node values, so the read then throws.
        omadm.OmadmClientReset();
        assertThrows(IOException.class, () -> omadm.OmadmNodeValGet("./DevInfo/Lang", 0));
    }
}
