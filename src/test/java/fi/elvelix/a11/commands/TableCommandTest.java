package fi.elvelix.a11.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The IO configuration command: what TableWriteCommand sends, TableCommand reads back the same. */
class TableCommandTest {

	@Test
	void referenceLevelAndHysteresisReadBackAsWritten() {
		TableWriteCommand write = new TableWriteCommand();
		write.setDinReferenceLevel(5);
		write.setDinHysteresis(1);
		TableCommand read = new TableCommand();
		read.parseResponse(write.getBuffer());
		assertEquals(5, read.getDinReferenceLevel());
		assertEquals(1, read.getDinHysteresis());
	}
}
