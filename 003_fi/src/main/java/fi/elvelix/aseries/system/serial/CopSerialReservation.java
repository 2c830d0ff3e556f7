/*
 * Keeps one process-wide table from cop serial port number to the CommConnection holding it, plus
 * one shared port factory, both in static fields so every caller sees the same state. A connection
 * reserves its port before configuring it and unreserves it on close.
 */
package fi.elvelix.aseries.system.serial;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.CommConnection;

public class CopSerialReservation {

		private static Hashtable reserved;
		private static ICopSerialPortFactory factory;

		static {
				reserved = new Hashtable(2);
		}

		public static void reservePort(Integer port, CommConnection ci) {
				reserved.put(port, ci);
		}

		public static ICopSerialPortFactory getFactory() {
				return factory;
		}

		public static void setSerialPortFactory(ICopSerialPortFactory factory) {
				CopSerialReservation.factory = factory;
		}

		public static boolean isPortFree(Integer port) {
				if (reserved.containsKey(port)) {
						return false;
				}
				return true;
		}

		public static void unReservePort(Integer port) {
				reserved.remove(port);
		}

		/**
		 * The entry is removed before close is tried and close errors are ignored, so the port
		 * counts as free even if closing fails.
		 */
		public static void forceRelease(int portno) {
				Integer key = new Integer(portno);
				Object o = reserved.get(key);
				if (o == null)
						return;
				reserved.remove(key);
				CommConnection cc = (CommConnection) o;
				try {
						cc.close();
				} catch (IOException e) {
				}
		}
}
