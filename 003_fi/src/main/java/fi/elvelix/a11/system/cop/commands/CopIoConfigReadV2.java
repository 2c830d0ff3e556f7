/*
 * Reads the device IO configuration and splits it into an output table and an input table. Each
 * table is a run of fixed-size entries whose first byte is an id and second a setting. Header
 * bytes 1 to 3 carry general flags, the AD/DIN reference level and the DIN hysteresis, which
 * getters read straight from m_response. parseResponse must run before any getter, since it fills
 * the response, both tables and their entry lengths. The protected constructor lets a subclass
 * reuse this parsing with another command number and version.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a1.system.cop.commands.ICopIoConfig;
import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigRead;

import java.io.IOException;

public class CopIoConfigReadV2
        extends CopV2Command
        implements ICopIoConfig, ICopIoConfigRead {

    /**
     * Returned by both table lookups when no entry carries the requested id.
     */
    protected static final int IO_SETTING_NO_CHANGE = -1;

    private byte[] m_response;
    private byte[] m_inputConfigs;
    private byte[] m_outputConfigs;

    private int m_numOfOuts;
    private int m_outElementLen;
    private int m_numOfIns;
    private int m_inElementLen;


    public CopIoConfigReadV2() {
        super(1025, 1);
    }

    protected CopIoConfigReadV2(int command, int version) {
        super(command, version);
    }

    protected byte[] createData() {
        return NULL_DATA;
    }

    public void parseResponse(byte[] data) throws IOException {
        int inIndex;

        m_response = data;

        // Layout read here: header bytes 0–3, output count at 4, output entry length at 5, the
        // output entries, then input count, input entry length and input entries. With 2 outputs
        // of 2 bytes, the entries fill 6–9 and the input count sits at 10.
        m_numOfOuts = m_response[4] & 0xff;
        m_outElementLen = m_response[5] & 0xff;

        m_outputConfigs = new byte[m_numOfOuts * m_outElementLen];
        System.arraycopy(m_response, 6, m_outputConfigs, 0, m_outputConfigs.length);

        inIndex = 6 + m_numOfOuts * m_outElementLen; // skip the output area
        m_numOfIns = m_response[inIndex++] & 0xff;
        m_inElementLen = m_response[inIndex++] & 0xff;

        m_inputConfigs = new byte[m_numOfIns * m_inElementLen];
        // 8 + output table length equals inIndex after its two increments, i.e. the first input
        // entry byte.
        System.arraycopy(m_response, 8 + m_outputConfigs.length, m_inputConfigs, 0, m_inputConfigs.length);
    }

    public int getDinHysteresis() {
        return m_response[3] & 0xFF;
    }

    /**
     * Linear search by entry id; returns IO_SETTING_NO_CHANGE when no entry matches. No entry is
     * read when the table is empty.
     */
    public int getDinNotificationConfig(int din) {
        int tableIndex = 0;
        while (tableIndex < m_inputConfigs.length) {
            // The id byte is compared unsigned.
            if ((m_inputConfigs[tableIndex] & 0xFF) == din) {
                return m_inputConfigs[tableIndex + 1] & 0xFF;
            }
            tableIndex += m_inElementLen;
        }

        return IO_SETTING_NO_CHANGE;
    }

    public int getAdDinReferenceLevel() {
        return m_response[2] & 0xFF;
    }

    public int getOutputConfig(int index) {
        int tableIndex = 0;
        while (tableIndex < m_outputConfigs.length) {
            if ((m_outputConfigs[tableIndex] & 0xFF) == index) {
                // Same id-then-setting lookup as getDinNotificationConfig, stepping by the output
                // entry length.
                return m_outputConfigs[tableIndex + 1] & 0xFF;
            }
            tableIndex += m_outElementLen;
        }

        return IO_SETTING_NO_CHANGE;
    }

        public boolean getPowerBoostStatus() {
            boolean powerBoostActive = false;

            // Byte 1 flags as read here: bit 0 DOUT boost, bit 1 power boost, bits 2 and 3 the two
            // power LED controls.
            if (0 != (m_response[1] & 0x02)) {
                powerBoostActive = true;
            }
            return powerBoostActive;
        }

        public boolean getDoutBoostStatus() {
            boolean doutBoostActive = false;

            if (0 != (m_response[1] & 0x01)) {
                doutBoostActive = true;
            }

            return doutBoostActive;
        }

        public boolean getPwrLedControl1() {
            boolean pwrLedState = false;

            // Returns the raw bit; CopIoConfigWriteV2.setPwrLedControl1 sets this bit when called
            // with false, so true here pairs with activate=false there (same for LED 2).
            if (0 != (m_response[1] & 0x04)) {
                pwrLedState = true;
            }

            return pwrLedState;
        }

        public boolean getPwrLedControl2() {
            boolean pwrLedState = false;

            if (0 != (m_response[1] & 0x08)) {
                pwrLedState = true;
            }

            return pwrLedState;
        }
    }
