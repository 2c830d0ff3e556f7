/*
 * Connects the native UTA layer to JRC by turning context and device calls into native calls keyed
 * by each device's integer context id. Native events come back through two inner listeners:
 * JRC_CommandParser for parsed commands and JRC_ContextListener for context lifecycle, command,
 * line and data notifications. Both listeners share the m_devices registry. createContext adds a
 * device only for whitelisted names, destroyContext removes it, and the other callbacks look a
 * device up by context id while holding the registry's lock. setFactoryListener must be called
 * before any context is created, because createContext calls that listener without a null check.
 */
package com.galsatia.jrc;

import com.galsatia.jat.JRC_NativeCommand;
import com.galsatia.jat.JRC_NativeContextDataExchange;
import com.galsatia.jat.JRC_NativeContextListener;
import com.galsatia.jat.JRC_NativeFactory;
import com.galsatia.jat.JRC_NativeOutputWriter;
import com.galsatia.jat.JRC_NativeParser;
import com.galsatia.jat.JRC_NativeParserListener;

import java.util.Vector;

/**
 * UTA platform implementation of the JRC_Factory.
 */
public class JRC_Factory_UTA extends JRC_Factory {

	private JRC_NativeParser m_parser;

	private JRC_NativeOutputWriter m_output;

	/**
	 * Holds JRC_IoDevice_UTA entries. createContext adds at most one per context id, and the
	 * callbacks synchronize on this Vector while reading or changing it.
	 */
	private Vector m_devices;

	/**
	 * Receives parsed commands from m_parser once start has registered it.
	 */
	private JRC_CommandParser m_parser_listener;

	private JRC_ContextListener m_context_listener;

	/**
	 * Set once by setFactoryListener; it is told about new devices and about native termination.
	 */
	private JRC_FactoryListener m_factory_listener;

	private JRC_NativeContextDataExchange m_data_exchange;

	private JRC_Log m_log;

	/**
	 * Only builds the helper objects. No native listener is installed until start is called.
	 */
	public JRC_Factory_UTA() {
		m_parser = new JRC_NativeParser();
		m_output = JRC_NativeOutputWriter.getInstance();
		m_devices = new Vector();
		m_parser_listener = new JRC_CommandParser();
		m_context_listener = new JRC_ContextListener();
		m_data_exchange = new JRC_NativeContextDataExchange();
		m_log = JRC_Log.getLogger("core.uta");
	}

	public void start() {
		// activate listeners
		m_parser.setListener(m_parser_listener);
		// Native context callbacks reach JRC_ContextListener only after this registration.
		JRC_NativeFactory.getInstance().setListener(m_context_listener);
	}

	public void stop() {
		JRC_NativeFactory.getInstance().notifyTerminate();
	}

	public void setFactoryListener(JRC_FactoryListener listener) {
		// The listener can be set only once; a second call throws even when it passes the same
		// listener.
		if (m_factory_listener == null) {
			m_factory_listener = listener;
		} else {
			throw new IllegalStateException("factory listener already set");
		}
	}

	public void enableDataMode(JRC_Context context, boolean escape_sequence_echo, byte esc_char,
			long esc_guard_time) {
		// The context's io device must be a JRC_IoDevice_UTA, or the cast throws
		// ClassCastException; every context-based method here relies on the same cast.
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		JRC_NativeFactory.getInstance().setDataMode(device.getContextId(), true, escape_sequence_echo, esc_char,
				esc_guard_time);

	}

	public void disableDataMode(JRC_Context context) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		// Disabling passes false and zeros for the echo, escape character and guard time values.
		JRC_NativeFactory.getInstance().setDataMode(device.getContextId(), false, false, (byte) 0, 0);
	}

	/**
	 * Reads data within jrc application's private buffer.
	 * 
	 * @param contextId
	 *            native context id
	 * @param buffer
	 *            jrc application's private buffer
	 * @param offset
	 *            offset
	 * @param length
	 *            size
	 * @return result of the native read
	 */
	int read(int contextId, byte[] buffer, int offset, int length) {
		return JRC_NativeFactory.getInstance().read(contextId, buffer, offset, length);
	}

	/**
	 * Writes data to ME buffer.
	 * 
	 * @param ctx_id
	 *            native context ID
	 * @param buf
	 *            data to write
	 * @param offset
	 *            offset in buf
	 * @param count
	 *            amount of bytes to write
	 * @param writeThrough
	 *            passed on to the native output writer
	 * @see JRC_NativeOutputWriter#write(int, byte[], int, int, boolean)
	 * @return result of the native write
	 */
	int write(int ctx_id, byte[] buf, int offset, int count, boolean writeThrough) {
		return m_output.write(ctx_id, buf, offset, count, writeThrough);
	}

	/**
	 * Sends unsolicited result code to ME.
	 * 
	 * @param code
	 * @param buf
	 *            data to send
	 * @param contextId
	 *            native context ID
	 * @return appropriate return code
	 * @see JRC_NativeFactory#sendUrc(JRC_Urc, String, int)
	 */
	int sendUrc(JRC_Urc code, String buf, int contextId) {
		getIoDeviceInstance(contextId);
		return JRC_NativeFactory.getInstance().sendUrc(code, buf, contextId);
	}

	private JRC_IoDevice_UTA getIoDeviceInstance(int contextId) {
		// Linear scan that returns the first device with a matching context id, or null. It takes
		// no lock itself; the listener callbacks wrap it in synchronized blocks.
		for (int i = 0; i < m_devices.size(); i++) {
			JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) m_devices.elementAt(i);

			if (device.getContextId() == contextId) {
				return device;

			}
		}
		return null;
	}

	private boolean isJRCRelatedDevice(byte[] devName) {
		// The name bytes are decoded with the platform default charset and then compared
		// case-insensitively with each DEVICE_WHITELIST entry.
		String deviceName = new String(devName);
		for (int i = 0; i < JRC_IoDevice.DEVICE_WHITELIST.length; i++) {
			if (JRC_IoDevice.DEVICE_WHITELIST[i].equalsIgnoreCase(deviceName)) {
				return true;
			}
		}
		return false;
	}

	public void setCommandResult(JRC_Context context, int offset, int result) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		int value;
		// Maps each RESULT_ constant to a native code with the same number; for example,
		// RESULT_ERROR (2) sends 2 and RESULT_DO_STANDARD (3) sends 3.
		switch (result) {
			case JRC_Factory.RESULT_ERROR:
				value = 2;
				break;
			case JRC_Factory.RESULT_DO_STANDARD:
				value = 3;
				break;
			case JRC_Factory.RESULT_OK:
				value = 1;
				break;
			case JRC_Factory.RESULT_UNKNOWN:
				// unknown result: disable the context
				setContextEnable(context, false);
				value = 0;
				break;
			default:
				// Any other value throws before anything is sent to the native parser.
				throw new RuntimeException("unhandled command result");
		}
		m_parser.setCommandResult(device.getContextId(), offset, value);
	}

	public Integer getContextDataAsInteger(JRC_IoDevice logicalDevice, String id) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) logicalDevice;
		// Unlike getDataAsInteger, a null device here throws NullPointerException instead of
		// falling back to context id -1.
		return m_data_exchange.getInteger(device.getContextId(), id);
	}

	/**
	 * Shared by continueCmdLineParsing and abortCmdLineParsing, which differ only in the abort
	 * flag.
	 */
	private void continueCmdLineParsing(JRC_Context context, boolean abort) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		JRC_NativeFactory.getInstance().continueCmdLineParsing(device.getContextId(), abort);
	}

	public void continueCmdLineParsing(JRC_Context context) {
		continueCmdLineParsing(context, false);
	}

	public void abortCmdLineParsing(JRC_Context context) {
		continueCmdLineParsing(context, true);
	}

	public void finishCmdLineParsing(JRC_Context context, boolean success, byte[] responseData) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		JRC_NativeFactory.getInstance().finishCmdLineParsing(device.getContextId(), success, responseData);
	}

	public Integer getDataAsInteger(JRC_IoDevice logicalDevice, String id) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) logicalDevice;
		// A null device is sent to the native data exchange as context id -1; the three accessors
		// below do the same.
		int contextId = -1;
		if (device != null) {
			contextId = device.getContextId();
		}
		return m_data_exchange.getInteger(contextId, id);
	}

	public boolean setDataAsInteger(JRC_IoDevice logicalDevice, String id, Integer value) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) logicalDevice;
		int contextId = -1;
		if (device != null) {
			contextId = device.getContextId();
		}
		return m_data_exchange.setInteger(contextId, id, value);
	}

	public String getDataAsString(JRC_IoDevice logicalDevice, String id) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) logicalDevice;
		int contextId = -1;
		if (device != null) {
			contextId = device.getContextId();
		}
		return m_data_exchange.getString(contextId, id);
	}

	public boolean setDataAsString(JRC_IoDevice logicalDevice, String id, String value) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) logicalDevice;
		int contextId = -1;
		if (device != null) {
			contextId = device.getContextId();
		}
		return m_data_exchange.setString(contextId, id, value);
	}

	/**
	 * The line getters and setters below take a raw context id and forward it to the native
	 * factory without checking that a device exists.
	 */
	boolean getRtsLine(int ctx_id) {
		return JRC_NativeFactory.getInstance().getRtsLine(ctx_id);
	}

	boolean getCtsLine(int ctx_id) {
		return JRC_NativeFactory.getInstance().getCtsLine(ctx_id);
	}

	boolean getDtrLine(int ctx_id) {
		return JRC_NativeFactory.getInstance().getDtrLine(ctx_id);
	}

	boolean getDsrLine(int ctx_id) {
		return JRC_NativeFactory.getInstance().getDsrLine(ctx_id);
	}

	boolean getDcdLine(int ctx_id) {
		return JRC_NativeFactory.getInstance().getDcdLine(ctx_id);
	}

	boolean getRingLine(int ctx_id) {
		return JRC_NativeFactory.getInstance().getRingLine(ctx_id);
	}

	void setCtsLine(int ctx_id, boolean status) {
		JRC_NativeFactory.getInstance().setCtsLine(ctx_id, status);
	}

	void setDsrLine(int ctx_id, boolean status) {
		JRC_NativeFactory.getInstance().setDsrLine(ctx_id, status);
	}

	void setDcdLine(int ctx_id, boolean status) {
		JRC_NativeFactory.getInstance().setDcdLine(ctx_id, status);
	}

	void setRingLine(int ctx_id, boolean status) {
		JRC_NativeFactory.getInstance().setRingLine(ctx_id, status);
	}

	void setHwakeupLine(int ctx_id, boolean status) {
		JRC_NativeFactory.getInstance().setHwakeupLine(ctx_id, status);
	}

	void setRxFlow(int ctx_id, boolean status) {
		JRC_NativeFactory.getInstance().setRxFlow(ctx_id, status);
	}

	public boolean disableScanner(JRC_Context context) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		return JRC_NativeFactory.getInstance().setScanner(device.getContextId(), false);
	}

	public boolean enableScanner(JRC_Context context) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) context.getIoDevice();
		return JRC_NativeFactory.getInstance().setScanner(device.getContextId(), true);
	}

	void setContextEnable(int ctx_id, boolean enable) {
		JRC_NativeFactory.getInstance().setContextEnable(ctx_id, enable);
	}

	void setContextEnable(JRC_Context ctx, boolean enable) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) ctx.getIoDevice();
		setContextEnable(device.getContextId(), enable);
	}

	void setUrcOutputChanged(int ctx_id, boolean enable) {
		JRC_NativeFactory.getInstance().setUrcOutputEnable(ctx_id, enable);
	}

	void runPatchedCommandLine(JRC_Context ctx, byte[] completeCmdLine, boolean echo, boolean guardTime) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) ctx.getIoDevice();
		// A null command line is sent with length 0; otherwise the whole array is sent, starting
		// at offset 0.
		int length = completeCmdLine == null ? 0 : completeCmdLine.length;
		JRC_NativeFactory.getInstance().runPatchedCmdLine(device.getContextId(), completeCmdLine, 0, length, echo,
				guardTime);
	}

	void logToJavaDebugChannel(String message) {
		JRC_NativeFactory.getInstance().logToJavaDbgChannel(message);
	}

	void setCommandLineEnd(JRC_Context ctx) {
		JRC_IoDevice_UTA device = (JRC_IoDevice_UTA) ctx.getIoDevice();
		JRC_NativeFactory.getInstance().setCommandLineEnd(device.getContextId());
	}

	/**
	 * Handles each command from the native parser. If no device matches the context id, or the
	 * device reports that no listener took the line, it sets native code 3 at offset 0, the same
	 * code setCommandResult uses for RESULT_DO_STANDARD.
	 */
	private class JRC_CommandParser implements JRC_NativeParserListener {

		public void parseCommand(JRC_NativeCommand nativeContext) {
			m_log.debug("JRC_CommandParser.parseCommand()");
			JRC_IoDevice_UTA device = getIoDeviceInstance(nativeContext.m_context_id);
			if (device == null) {
				m_log.error("parseCommand() - no device found for context id " + nativeContext.m_context_id);
				m_parser.setCommandResult(nativeContext.m_context_id, 0, 3);
			} else {
				if (!device.notifyCommandLineAvailable(nativeContext.m_cmd_line_buffer)) {
					m_log.error("parseCommand() - no IoDeviceListener registered to handle the command line");
					m_parser.setCommandResult(nativeContext.m_context_id, 0, 3);
				}
			}
		}
	}

	private class JRC_ContextListener implements JRC_NativeContextListener {

		/**
		 * Native names that are not on the whitelist are ignored, so no device is registered for
		 * them and none of the callbacks below will find one.
		 */
		public void createContext(int ctx_id, int logicalID, int type, byte[] devName) {
			if (!isJRCRelatedDevice(devName)) {
				return;
			}
			// Lookup and insert share one lock, so two creations with the same context id cannot
			// both add a device.
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);

				JRC_LogicalDevice logicalDevice = new JRC_LogicalDevice(logicalID);
				// For a duplicate context id the existing device stays registered, a warning is
				// logged and the factory listener is not told.
				if (device != null) {
					// TODO: handle multiple usage of a device; which device is
					// intended to use this context?
					m_log.warning("device already exists for context id " + ctx_id);
				} else {
					device = new JRC_IoDevice_UTA(ctx_id, devName);
					m_devices.addElement(device);
					// The factory listener runs while the m_devices lock is held, so other
					// callbacks wait until it returns.
					m_factory_listener.handleIoDeviceAvailable(device, logicalDevice, type);
				}
			}
		}

		/**
		 * Tells the device it was disconnected before removing it from the registry. When no
		 * device is found, the error is logged after the lock is released.
		 */
		public void destroyContext(int ctx_id) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					m_log.debug("TODO: disable device for context id " + ctx_id);
					device.notifyIoDeviceDisconnect();
					m_devices.removeElement(device);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		/**
		 * The callbacks below all follow one pattern: find the device under the lock, forward the
		 * event and return, or log an error if no device matches.
		 */
		public void notifyCmdLineComplete(int ctx_id, byte[] parseBuffer, boolean success) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyCommandLineComplete(parseBuffer, success);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		/**
		 * As in parseCommand, a missing device or an unhandled command makes this set native code
		 * 3 at offset 0 for the context.
		 */
		public void notifyCommandAvail(int ctx_id, int contextOffset) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				m_log.debug("JRC_ContextListener.notifyCommandAvail(), offset:" + contextOffset);
				if (device != null) {
					if (!device.notifyCommandAvailable(contextOffset)) {
						m_log.error("no IoDeviceListener registered to handle the command");
						m_parser.setCommandResult(ctx_id, 0, 3);
					}
				} else {
					m_log.error("no device found for context id " + ctx_id);
					m_parser.setCommandResult(ctx_id, 0, 3);

				}
			}
		}

		public void notifyCommandComplete(int ctx_id, byte[] parseBuffer, boolean success, boolean endsWithSemicolon) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyCommandComplete(parseBuffer, success, endsWithSemicolon);
					return;
				}
			}
			m_log.error("notifyCommandComplete() - cannot find device for context id " + ctx_id);
		}

		public void notifyTxDataEmpty(int ctx_id, boolean empty) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyTxDataEmpty(empty);
					return;
				}
			}
			m_log.error("notifyTxDataEmpty - cannot find device for context id " + ctx_id);
		}

		public void notifyRxDataAvail(int ctx_id) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyRxDataAvail();
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		public void notifyDataModeChanged(int ctx_id, boolean dataMode, boolean dataSuspended) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyDataModeChanged(dataMode, dataSuspended);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		public void notifyDtrStateChanged(int ctx_id, boolean high) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyDtrStateChanged(high);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		public void notifyEscapeDetected(int ctx_id) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyEscapeDetected();
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		public void notifyCmdLineStart(int ctx_id) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				// The debug message includes the name returned by
				// JRC.getInstance().getMidletName().
				m_log.debug(JRC.getInstance().getMidletName() + ": JRC_ContextListener.notifyCmdlineStart()");
				if (device != null) {
					device.notifyCommandLineStart();
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		/**
		 * Unlike the other callbacks, this one logs nothing when no device matches.
		 */
		public void notifyCmdLineEnd(int ctx_id) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				if (device != null) {
					device.notifyCommandLineEnd();
					return;
				}
			}
		}

		/**
		 * A command line that no listener takes is only logged here; unlike parseCommand, no
		 * native result is set.
		 */
		public void notifyCmdLineAvail(int ctx_id, byte[] parseBuffer) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				m_log.debug(JRC.getInstance().getMidletName() + ": JRC_ContextListener.notifyCmdlineAvail()");
				if (device != null) {
					if (!device.notifyCommandLineAvailable(parseBuffer)) {
						m_log.error("no IoDeviceListener registered to handle the command line");
					}
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		/**
		 * Takes no lock and looks up no device; the termination goes straight to the factory
		 * listener.
		 */
		public void notifyNativeTerminate() {
			m_factory_listener.handleTerminate();
		}

		public void notifyUserBreak(int ctx_id) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				m_log.debug("JRC_ContextListener.notifyUserBreak()");
				if (device != null) {
					device.notifyUserBreak();
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		public void notifyPatchedCmdLineComplete(int ctx_id, byte[] parseBuffer, boolean success) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				m_log.debug("JRC_ContextListener.notifyPatchedCmdLineComplete()");
				if (device != null) {
					// The context id is passed to the device along with the buffer and the success
					// flag.
					device.notifyPatchedCmdLineComplete(ctx_id, parseBuffer, success);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);

		}

		public void notifyPatchedCommandComplete(int ctx_id, byte[] parseBuffer, boolean success) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				m_log.debug("JRC_ContextListener.notifyPatchedCommandComplete()");
				if (device != null) {
					device.notifyPatchedCommandComplete(ctx_id, parseBuffer, success);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}

		public void notifyPatchedResponseAvail(int ctx_id, byte[] parseBuffer) {
			synchronized (m_devices) {
				JRC_IoDevice_UTA device = getIoDeviceInstance(ctx_id);
				m_log.debug("JRC_ContextListener.notifyPatchedResponseAvail()");
				if (device != null) {
					device.notifyPatchedResponseAvail(ctx_id, parseBuffer);
					return;
				}
			}
			m_log.error("cannot find device for context id " + ctx_id);
		}
	}
}
