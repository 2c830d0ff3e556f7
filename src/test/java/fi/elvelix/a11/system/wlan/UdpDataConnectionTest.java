/*
 * Sends through UdpDataConnection to a loopback DatagramSocket and checks that a 1200-byte reply
 * reaches the client callback as one packet. The IConnector proxy answers every call by opening a
 * MicroEmulator datagram connection for the URL in its first argument.
 */
package fi.elvelix.a11.system.wlan;

import static org.junit.jupiter.api.Assertions.*;

import fi.elvelix.a1.system.utils.IConnector;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class UdpDataConnectionTest {

	@Test
	void mtuSizedReplyReachesTheClientWhole() throws Exception {
		// Port 0 takes any free port; the 5 s timeout keeps receive from blocking forever.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			BlockingQueue<byte[]> toClient = new LinkedBlockingQueue<byte[]>();
			IConnector connector = (IConnector) Proxy.newProxyInstance(IConnector.class.getClassLoader(), new Class[] { IConnector.class },
					(proxy, method, args) -> new org.microemu.cldc.datagram.Connection().openConnection((String) args[0], 3, false));
			UdpDataConnection udp = new UdpDataConnection((packet, name) -> toClient.add(packet), connector, "127.0.0.1", "192.168.8.10", server.getLocalPort(), 5000);
			udp.open(false);
			udp.writeToServer("ask".getBytes());
			DatagramPacket asked = new DatagramPacket(new byte[16], 16);
			server.receive(asked);
			server.send(new DatagramPacket(new byte[1200], 1200, asked.getSocketAddress()));
			// The expected length is 8 + 20 + 8 + 1200 = 1236; poll gives null if nothing arrives
			// within 5 s.
			byte[] packet = toClient.poll(5, TimeUnit.SECONDS);
			udp.close();
			// prefix 8, IP header 20, UDP header 8, then the whole reply
			assertEquals(8 + 20 + 8 + 1200, packet.length);
		}
	}
}
