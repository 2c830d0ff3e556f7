/*
 * Parses a tagged general status reply into events, status, I/O and raw position and accuracy
 * fields. From byte 2, each field is a tag byte, a length byte and that many data bytes, read in
 * the fixed order events, status, I/O, position, accuracy, with each offset moved past the
 * previous field's length plus two. Event and status bytes are reordered into long values, and
 * getPosition later combines the stored position bytes with the fix and accuracy bits of the
 * status. Every query reads only these parsed fields, so parseResponse must run first.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.gps.IPosition;
import fi.elvelix.a1.system.gps.Position;

public class CopTaggedGeneralStatus extends CopV1Command implements ICopGeneralStatus, ICopPosStatus {
	private static final int TAG_EVENTS = 1;
	private static final int TAG_STATUS = 2;
	private static final int TAG_IO_STATUS = 3;
	private static final int TAG_POSITION = 4;
	private static final int TAG_ACC = 5;
	
	private long m_events;
	private long m_status;
	private int m_ioStatus;
	private byte[] m_position;
	private byte[] m_acc;

	public CopTaggedGeneralStatus() {
		setBuffer(new byte[2+69+2]); // 2 bytes for each header
		setType(COP_TAGGED_GENERAL_STATUS);
	}

	public void parseResponse(byte[] buffer) {
		// Init
		m_events = 0;
		m_status = 0;
		m_ioStatus = 0;

		// Skip response byte (1), and the first data byte which is flags
		byte[] eventField;
		byte[] statusField;
		byte[] ioField;

		int offset = 2;
		
		eventField = parseField(buffer, TAG_EVENTS, offset);
		// Moves past the data plus its two header bytes; a 5-byte event field at offset 2 puts the
		// next tag at 9.
		offset += eventField.length+2;
		statusField = parseField(buffer, TAG_STATUS, offset);
		offset += statusField.length+2;
		ioField = parseField(buffer, TAG_IO_STATUS, offset);
		offset +=ioField.length+2;

		// Reverse important byte for all:
		m_events |= (eventField[4]&0xff);
		m_events <<= 8;
		m_events |= (eventField[3]&0xff);
		m_events <<= 8;
		m_events |= (eventField[2]&0xff);
		m_events <<= 8;
		m_events |= (eventField[0]&0xff);
		m_events <<= 8;
		m_events |= (eventField[1]&0xff);

		// The six status bytes are packed in the order 5, 4, 2, 3, 0, 1 into the low 48 bits, with
		// byte 1 lowest.
		m_status |= (statusField[5]&0xff);
		m_status <<= 8;
		m_status |= (statusField[4]&0xff);
		m_status <<= 8;
		m_status |= (statusField[2]&0xff);
		m_status <<= 8;
		m_status |= (statusField[3]&0xff);
		m_status <<= 8;
		m_status |= (statusField[0]&0xff);
		m_status <<= 8;
		m_status |= (statusField[1]&0xff);

		// Two I/O bytes in little-endian order: byte 0 is the low eight bits.
		m_ioStatus |= (ioField[1]&0xff);
		m_ioStatus <<= 8;
		m_ioStatus |= (ioField[0]&0xff);

		// Position (keep in byte format...
		m_position = parseField(buffer, TAG_POSITION, offset);
		offset +=m_position.length+2;
		
		m_acc = parseField(buffer, TAG_ACC, offset);
	}

	private byte[] parseField(byte[] buffer, int tag, int offset) {
		byte[] field = null;
		// A tag mismatch prints a message and returns null; parseResponse reads the returned
		// length at once, so parsing then stops with a NullPointerException.
		if (buffer[offset] == tag) {
			// The length is a signed byte, so a value above 127 gives a negative array size and
			// the allocation throws.
			byte len = buffer[offset+1];
			field = new byte[len];
			System.arraycopy(buffer, offset+2, field, 0, len);
		} else {
			System.out.println("Invalid tagged general status!");
		}
		return field;
	}

	public boolean isDinHigh(int din) {
		// Inputs above 7 move up one bit, so din 8 tests bit 9 and bit 8 is never tested.
		if (din > 7)
			++din; // Not there
		int v1 = 1<<din;
		return ((m_ioStatus&v1) == v1);
	}

	public boolean isEventActive(int event) {
		// True only when all bits of the mask are set, whereas hasActiveEvents checks for any bit.
		return (m_events&event)==event;
	}

	public boolean isStatusSet(int status) {
		return ((getStatus()&status) == status);
	}

	public IPosition getPosition() {
		int pos_offset = 0;
		Position pos = new Position();
		pos.parse(m_position, pos_offset);
		// The lowest two status bits give the fix value.
		pos.setCurrentFix((int)(m_status&0x3));
		
		// Accuracy bytes are parsed only when status bit 28 is set, and bit 29 is passed to
		// parseAcc as its flag.
		if ((m_status&0x10000000) != 0) {
			pos.parseAcc((m_status&0x20000000)!=0,/*quality byte*/  m_acc);
		}
	return pos;
	}

	public boolean hasActiveEvents() {
		return (m_events != 0);
	}

	public boolean clearEvent(long eventMask) {
		// Reports whether any masked bit was set, then clears those bits in m_events.
		boolean ret = (m_events&eventMask) != 0;
		m_events = m_events &= ~eventMask;
		return ret;
	}

	public int getCurrentFix() {
		return (int)(getStatus()&0x3L);
	}

	public int getWakeUpReason() {
		// Mask 0xe000c00 keeps status bits 10, 11 and 25–27.
		return (int)(getStatus()&(0xe000c00L));
	}

	public int getResetReason() {
		// Mask 0x300 keeps status bits 8 and 9.
		return (int)(getStatus()&(0x300L));
	}

	public long getStatus() {
		return m_status;
	}

	public int getIoStatus() {
		return m_ioStatus;
	}

	public int getEvents() {
		// Cast keeps only the low 32 bits; getAllEvents returns all of them.
		return (int)m_events;
	}

	/**
	 * @return a long containing all events
	 */
	public long getAllEvents() {
		return m_events;
	}

	public void setEvents(int events) {
		m_events = events;
	}

	public boolean isPositionEnabled() {
		// Always true for this status type.
		return true;
	}
}
