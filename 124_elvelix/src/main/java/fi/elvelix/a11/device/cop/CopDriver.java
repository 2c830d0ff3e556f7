/*
 * Drives a COP controller over a FrameCodec connection. Block commands go out under a shared lock
 * with response and padding retries, and a polling loop reads status records and turns their flag
 * bits into events. init installs the connection and starts a queue once; run calls pump on an
 * interval, and pump, poll and transact all go through process. close resets the connection and
 * drops the driver's references.
 */
package fi.elvelix.a11.device.cop;

import fi.elvelix.a1.core.event.Event;
import fi.elvelix.a1.core.driver.BaseDriver;
import fi.elvelix.a1.core.driver.FrameFormat;
import fi.elvelix.atcommand.frame.Header;
import fi.elvelix.atcommand.frame.InfoProvider;
import fi.elvelix.a1.core.driver.Message;
import fi.elvelix.atcommand.session.ByteUtils;
import fi.elvelix.device.control.FrameCodec;
import fi.elvelix.file.error.Processor;
import fi.elvelix.a1.core.settings.Modes;
import fi.elvelix.a1.core.driver.record.RecordBuffer;
import fi.elvelix.protocol.message.RecordSource;
import fi.elvelix.protocol.message.RevisionMessage;
import fi.elvelix.protocol.message.Versioned;
import fi.elvelix.a1.core.SysStateFlags;
import fi.elvelix.a11.device.cop.frames.CopStatusFrame;
import lombok.SneakyThrows;

import java.io.IOException;

public final class CopDriver extends BaseDriver {
	public final void init() {
		if (connection == null)
			throw new IllegalArgumentException("CopDriver needs Connection interface!");

		try {
			// Passes the connection already held, so setConnection skips the reset and only sets
			// the log and a 2048-byte buffer size.
			setConnection(connection);
		} catch (Exception e) {
			log.error("COP init error:" + e);
		}

		if (queue == null) {
			queue = factory.create(Modes.audioMode,0,0);
			queue.attach(this, Modes.audioMode);
			queue.start();
		}
	}

	public void setConnection(Processor proc) {
		proc.setLog(log);
		// A replaced connection is reset and given 200 ms before the new one is stored;
		// reinstalling the same one does neither.
		if (connection != proc) {
			if (connection != null) {
				connection.reset();
				try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
		connection = proc;
		bufferSize = 2048;
	}

	@SneakyThrows
	public void process(Message frame) {
		int kind = frame.getKind();

		if (kind == -2) {
			try {
				BlockHeader blockHeader = ((BlockHeader)frame);

				int block = blockHeader.getSubtype();
				int lowByte = blockHeader.getLowByte();
				int size = blockHeader.getSize();
				byte[] data = blockHeader.getData();

				if (data != null) {
					synchronized (lock) {
						// bit 0 of the size retries until a response arrives, bit 7 waits for the padding reply
						for (int retries = 3; retries > 0;) {
							byte[] ack = ((FrameCodec)connection).encodeFrame(data,false,block,lowByte,size);
							if ((size & 1) > 0) {
								if(ack != null) {
									blockHeader.setResponse(ack);
									break;
								}
								retries--;
							}else if((size & 0x80) <= 0 || ack == FrameCodec.padBytes) {
								break;
							}
						}
					}
				}else {
					log.error("[COP] NULL data for " + block + "," + lowByte);
				}

			}catch (IOException e) {
				// Any other failure is logged and rethrown as an IOException carrying only its
				// message, which SneakyThrows lets escape without a throws clause.
				throw e;
			}catch (Exception e) {
				log.error("COPV2 Exception " + e);
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}else {
			super.process(frame);
		}
	}

	public

	Header transact(InfoProvider frame) {
		Header header;
		// Holding the lock across process and handleHeader keeps another block exchange from
		// running between the send and the header handling.
		synchronized (lock) {
			process((Message) frame);
			header = frame.getHeader();
			handleHeader(header);
		}
		return header;
	}

	public void close() {
		closed = true;
		stopPolling();
		clearState();

		if (connection != null) {
			synchronized (lock) {
				connection.reset();
				connection = null;
			}
		}
		factory = null;
		store = null;
		log = null;
		cache = null;
		pending = null;
	}

	public void run() {
		running = true;
		long target = System.currentTimeMillis() + interval;
		RecordBuffer record = new RecordBuffer();

		Thread.currentThread().setPriority(Thread.NORM_PRIORITY+1);
		while (running) {
			try {
				// Waits only when no ready signal is pending and the queue state is 1, and only
				// until the target; e.g. target 1100 at time 1040 waits at most 60 ms.
				if (!ready && queue.getState() == 1) {
					synchronized (monitor) {
						long wait = target - System.currentTimeMillis();
						if (wait > 0) monitor.wait(wait);
					}
					if (!running) {
						break;
					}
				}
				pump(record);

				if (listener != null && System.currentTimeMillis() >= target) {
					listener.onRevision(record.getBody());
				}
			}catch (InterruptedException e) {
			}catch (Throwable e) {
				e.printStackTrace();
				log.error("[COP] " + e);
				record = new RecordBuffer();
			}

			// The target moves only once reached, so with interval 100 a pass finishing at 1105
			// sets the next target to 1205.
			if (System.currentTimeMillis() >= target) {
				target = System.currentTimeMillis() + interval;
			}
		}
	}

	/**
	 * Reads the controller status record and dispatches events for its flags.
	 */
	private synchronized void pump(RecordSource record) {
		ready = false;

		if (FrameFormat.formatVersion < 0) return;

		process((RecordBuffer) record);

		long flags = record.getFlags();

		// Flag handling runs for local records, while the store is not flagged, or when bits 6, 7
		// or 14 (mask 0x40c0) differ from the last poll; otherwise only handle runs.
		if (record.isLocal() || !store.flagged || lastFlags != (flags & 0x40c0L)) {
			if (log.isEnabled()) {
				trace(record.getStatus());
			}

			if (record.has(4L)) {
				try {
					flushOutput(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (record.hasChange(64) || !store.flagged) {
				// Only for an unflagged store, bit 7 clear, type 2048 and code 0 does the
				// transport first get a send with true and 10 ms before the send that follows.
				if (!(store.flagged) && !record.testBit(7)
					&& record.getType() == 2048 && record.getCode() == 0) {
					transport.send(null, true);
					try {Thread.sleep(10);}catch (InterruptedException e) {
					}
				}
				transport.send(null, record.testBit(7));

				record.has(64L);
			}

			if (record.has(128L) || lastFlags != (flags & 0x40c0L)) {
				// Storing the masked value makes the change test at the top false next time until
				// those bits move again; the event carries the same value.
				lastFlags = (int)(flags & 0x40c0L);

				if ((lastFlags & 0x4000) != 0 && factory != null) {
					factory.update(record.getValue(64));
				}

				Event event = new Event(16);

				event.setValue(new Integer(lastFlags));
				send(event);
			}

			if (record.hasChange(32)) {
				Event event = new Event(6);

				if ((flags & 0x1000L) != 0) {
					log.error(lock + "SYS ERR:" + ByteUtils.describe(errorCode));

					try {
						// Details are logged only for the first ten system errors, counts 0
						// through 9, but the event is sent every time.
						if (errorCount++ < 10) {
							RevisionMessage frame = new RevisionMessage();
							process(frame);

							int sz = frame.getRevision();
							StringBuffer sb = new StringBuffer("COP SYS error count: ");
							sb.append(sz);

							try {
								for (int i = 0; i < sz; i++) {
									sb.append('\n');
									sb.append("error:");
									sb.append(ByteUtils.describe(frame.getEntry(i)));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							log.error(sb);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					event.setValue(SysStateFlags.ON_VALUE);
				} else event.setValue(SysStateFlags.OFF_VALUE);
				send(event);
				record.has(32L);
			}

			if (record.has(2L)) {
				sendVersioned((Versioned) record);
			}

			if (record.has(1L)) {
				transport.pump();
			}

			if (record.has(4194304L)) {
				Event event = new Event(61);

				event.setValue(record.getBody());
				send(event);
			}

			setFlag(bit3Event, record.has(8L));
			setFlag(bit4Event, record.has(16L));
			setFlag(bit13Event, record.has(8192L));
			setFlag(bit31Event, record.has(2147483648L));
			setFlag(bit29Event, record.has(536870912L));
			setFlag(bit9Event, record.has(512L));

			if (extension != null) {
				extension.apply(record, this);
				record.has(16640L);
			}else {
				// The single & evaluates record.has(256L) even when bit 15 of flags is clear.
				setFlag(new Event(24), record.has(256L) & (flags & 0x8000L) != 0);
			}

			if (record.has(1024L)) {
				Event event = new Event(25);

				event.setValue((flags & 0x10000L) == 0 ? SysStateFlags.OFF_VALUE : SysStateFlags.ON_VALUE);
				send(event);
			}

			if (record.has(2048L)) {
				Event event = new Event(26);

				event.setValue((flags & 0x20000L) == 0 ? SysStateFlags.OFF_VALUE : SysStateFlags.ON_VALUE);
				send(event);
			}

			setFlag(bit12Event, record.has(4096L));

			if (record.has(274877906944L)) {
				CopStatusFrame frame = new CopStatusFrame();
				process(frame);

				if ((frame.getStatus() & 2) > 0) {
					send(new Event(65));
				}

				if ((frame.getStatus() & 4) > 0) {
					send(new Event(66));
				}
			}

			long status = record.getStatus();

			if (record.has(255787008L)) {
				transport.update(status);
			}

			handle(record);
		} else {
			// flags unchanged since the last poll
			handle(record);
		}
	}

	public RecordSource poll() {
		RecordBuffer record = new RecordBuffer();

		pump(record);
		return record;
	}

	public void handle(RecordSource record) {
		store.record = record;

		// check events
		if (record.getBody().has(8)) {
			send(new Event(32));
		}
	}

	public static void installConnection(FrameCodec connection) {
		// Static field, so every BaseDriver instance sees the connection set here.
		BaseDriver.connection = connection;
	}
}
