/*
 * Builds the IO configuration write payload using the read command number with version 128. Scalar
 * setters overwrite fields, while each setOutputConfig or setDinNotificationConfig call appends a
 * two-byte id/setting entry, so repeated calls for one id add duplicates until reset clears all
 * state. createData writes the general settings word high byte first, the reference level and
 * hysteresis, then both tables, each preceded by its entry count and entry length. Every mutator
 * nulls the inherited bytes field, and the response is ignored.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CopIoConfigWriteV2
        extends CopIoConfigReadV2
        implements ICopIoConfigWrite {

    private int m_dinRefLevel;
    private int m_dinHysteresis;

    // number of bytes per output and input configuration table entry
    private final static int SUPPORTED_OUTPUT_CONFIG_LENGTH = 2;
    private final static int SUPPORTED_INPUT_CONFIG_LENGTH = 2;

    /**
     * Each element is a byte[2] {id, setting}; createData writes them in insertion order.
     */
    private Vector m_outputItems = new Vector();
    private Vector m_inputItems = new Vector();

    /**
     * Bit 15 is set by any of the three general-setting setters; bits 1–3 hold power boost and the
     * two LED transistor flags.
     */
    private int m_outputGeneralSettings;

    public CopIoConfigWriteV2() {
        super(1025, 128);
    }

    protected byte[] createData() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Example: settings 0x8002, level 10, hysteresis 3, one output {1,5} and no inputs
            // give 80 02 0A 03 01 02 01 05 00 02.
            int listSize = 0;
            // write general settings
            output.write((m_outputGeneralSettings >> 8) & 0xFF);
            output.write(m_outputGeneralSettings & 0xFF);
            // write Din reference level
            output.write(m_dinRefLevel);
            // write Din hysteresis
            output.write(m_dinHysteresis);
            listSize = m_outputItems.size();
            // write number of entries in output config table
            output.write(listSize);
            // write each entry's size of output config table
            output.write(SUPPORTED_OUTPUT_CONFIG_LENGTH);
            // write output config table
            Enumeration e = m_outputItems.elements();
            while (e.hasMoreElements()) {
                output.write((byte[]) e.nextElement());
            }

            listSize = m_inputItems.size();
            // write number of entries in input config table
            output.write(listSize);
            // write each entry's size of input config table
            output.write(SUPPORTED_INPUT_CONFIG_LENGTH);
            // write input config table
            e = m_inputItems.elements();
            while (e.hasMoreElements()) {
                output.write((byte[]) e.nextElement());
            }
            return output.toByteArray();
        } catch (IOException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    public void reset() {
        m_outputGeneralSettings = 0;
        m_dinRefLevel = 0;
        m_dinHysteresis = 0;
        m_inputItems.removeAllElements();
        m_outputItems.removeAllElements();
        bytes = null;
    }

    public void parseResponse(byte[] data) throws IOException {
    }

    public void setDinNotificationConfig(int index, int setting) {
        bytes = null;
        // The (byte) casts keep only the low eight bits of index and setting; existing entries
        // with the same index are not checked.
        m_inputItems.addElement(new byte[]{(byte) index, (byte) setting});
    }

    public void setAdDinReferenceLevel(int level) {
        m_dinRefLevel = level;
        bytes = null;
    }

    public void setDinHysteresis(int hysteresis) {
        m_dinHysteresis = hysteresis;
        bytes = null;
    }

    public void setOutputConfig(int index, int setting) {
        m_outputItems.addElement(new byte[]{(byte) index, (byte) setting});
        bytes = null;
    }

    public void setPoweroutBoost(boolean activate) {
        final int BOOST_ENABLED = 0x02;

        m_outputGeneralSettings &= ~BOOST_ENABLED;
        // Bit 15 is set on every call and is cleared only by reset.
        m_outputGeneralSettings |= 0x8000;

        if (activate) {
            m_outputGeneralSettings |= BOOST_ENABLED;
        }
        bytes = null;
    }

    public void setPwrLedControl1(boolean activate) {
        final int POWER_LED1_TRANSISTOR = 0x04;

        m_outputGeneralSettings &= ~POWER_LED1_TRANSISTOR;
        m_outputGeneralSettings |= 0x8000;

        // Inverted: false sets the transistor bit and true clears it.
        if (!activate) {
            m_outputGeneralSettings |= POWER_LED1_TRANSISTOR;
        }
        bytes = null;
    }

    public void setPwrLedControl2(boolean activate) {
        final int POWER_LED2_TRANSISTOR = 0x08;

        m_outputGeneralSettings &= ~POWER_LED2_TRANSISTOR;
        m_outputGeneralSettings |= 0x8000;

        if (!activate) {
            m_outputGeneralSettings |= POWER_LED2_TRANSISTOR;
        }
        bytes = null;
    }
}
