/*
 * Reads the live IO state and decodes it from the stored response each time a getter is called. As
 * indexed here, byte 0 holds ignition in bit 0 and byte 1 the input count, followed by one byte
 * per input. Next come a counter table (count, entry size, entries of id and transition count) and
 * an output section with its count, entry size and per-output bytes. getIoStatus packs ignition,
 * inputs and the first two outputs into a six-byte status array.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;

public class CopIoReadV2
        extends CopV2Command implements ICopIoRead {

    private byte[] m_response;
    /**
     * The same array is refilled and returned on every getIoStatus call; bytes 2–4 are never
     * written, so they stay zero.
     */
    private byte[] ioStatus = new byte[6];

    public CopIoReadV2() {
        super(1027, 1);
    }

    protected byte[] createData() {
        return NULL_DATA;
    }

    public void parseResponse(byte[] aData) {
        m_response = aData;
    }

    public int getDinTransitions(int aIndex) {
        int numOfCntr;
        int cntrItemSize;
        int index = 3;
        int start;

        // move to counter table start: count and item size precede the entries
        start = index - 1 + m_response[1];
        numOfCntr = m_response[start++];
        cntrItemSize = m_response[start++];

        // Counter ids are 1-based while aIndex is 0-based; no match, or running past the response,
        // gives 0.
        int lookupId = aIndex + 1;

        while ((start < m_response.length) && (numOfCntr-- > 0)) {

            if (lookupId == (m_response[start] & 0xFF)) {
                return m_response[start + 1] & 0xFF;
            }
            start = start + cntrItemSize;
        }
        return 0;
    }

    public boolean getIgnStatus() {
        return ((int) m_response[0] & 0x01) != 0;
    }

    public boolean getInputStatus(int aIndex) {
        int numOfIos = getNumberOfInputs();

        if ((aIndex >= numOfIos) || (aIndex < 0)) {
            System.out.println("invalid input, " + aIndex);
            return false;
        }

        return (m_response[2 + aIndex] & 0x01) != 0;
    }

    public byte[] getIoStatus() {
        // Ignition goes to bit 7 of byte 0; inputs 0–5 fill bits 0–5 and inputs from 6 on go to
        // byte 5 starting at bit 0.
        ioStatus[0] = (byte) ((m_response[0] & 0x01) == 0x01 ? 0x80 : 0x00);

        ioStatus[5] = 0;
        int numberOfInputs = getNumberOfInputs();
        for (int i = 0; i < numberOfInputs; i++) {
            if (getInputStatus(i)) {
                if (i >= 6) {
                    ioStatus[5] |= (0x01 << (i - 6));
                } else {
                    ioStatus[0] |= (0x01 << i);
                }
            }
        }
        // Two bits per output: output 0 in bits 0–1 and output 1 in bits 2–3; an output index past
        // the count contributes 0.
        ioStatus[1] = (byte) ((getOutputStatus(0) & 0x03) | ((getOutputStatus(1) & 0x03) << 2));
        return ioStatus;
    }

    public int getNumberOfInputs() {
        return m_response[1] & 0xFF;
    }

    private int getOutputCountIndex() {
        try {
            // skip inputs, then the counter table
            int outIndex = 2 + getNumberOfInputs();
            // From the counter count at 2 + inputs, skip its two header bytes, count*size entry
            // bytes and then one more byte; 4 inputs and 2 counters of 2 bytes give 6 + 2 + 4 + 1
            // = 13.
            outIndex = outIndex + 2 + m_response[outIndex] * m_response[outIndex + 1];
            outIndex++;

            // index of the output count
            return outIndex;
        } catch (ArrayIndexOutOfBoundsException exception) {
            System.out.println("Output index not found: " + exception);
            return -1;
        }
    }

    public int getNumberOfOutputs() {
        return m_response[getOutputCountIndex()];
    }

    public int getOutputStatus(int aIndex) {
        try {
            if ((aIndex >= getNumberOfOutputs()) || (aIndex < 0)) {
                System.out.println("Invalid output: " + aIndex);
                return 0;
            }

            // Output bytes start three past the count index and step by the entry size stored at
            // count index + 1; with the count at 13 and size 2, output 1 is at 13 + 3 + 2 = 18.
            int num = getOutputCountIndex() + 3 + aIndex * m_response[getOutputCountIndex() + 1];
            return m_response[num];
        } catch (ArrayIndexOutOfBoundsException exception) {
            System.out.println("Output index not found: " + exception);
            return 0;
        }
    }

    public boolean containsLedStatus() {
        return false;
    }
}
