/*
 * Builds a pulse counter configuration write whose payload uses the same offsets the read command
 * parses. It holds two big-endian general-settings bytes, then the reference level and hysteresis
 * as single bytes, then the entry count, the entry length and the queued per-counter entries.
 * Setters only store values and createData assembles the bytes, while reset clears everything and
 * drops the cached buffer so the next one is rebuilt.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;
import fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Pulse counter config write command.
 */
public class CopPulseCounterConfigWrite extends CopV2Command implements ICopPulseCounterConfigWrite {

    private static final int PCNT_SETTINGS_ENTRY_LEN = 2;
    
    /** Pulse counter settings */
    private int m_pcntGeneralSettings = 0;
    private int m_pcntRefLevel = 0;
    private int m_pcntHysteresis = 0;
    Vector pulseCounterConfigs = new Vector();
    
    /**
     * Create new CopPulseCounterConfigWrite object
     */
    public CopPulseCounterConfigWrite() {
        super(1030, 128);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite#setPcntConfig(int, int)
     */
    public void setPcntConfig(int pcntNumber, int settings) {
        // Each entry is the counter number followed by the settings bytes, least significant
        // first; with an entry length of 2 only the low byte is kept, so settings 0x0105 becomes
        // {n, 0x05}.
        byte [] config = new byte[PCNT_SETTINGS_ENTRY_LEN];
        config[0] = (byte)pcntNumber;
        for (int i = 1; i < config.length; ++i) {
            config[i] = (byte)((settings >> 8*(i-1)) & 0xff);
        }
        // Entries are appended, so calling twice for the same counter sends two entries rather
        // than replacing the first.
        pulseCounterConfigs.addElement(config);
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite#setPcntDinReferenceLevel(int)
     */
    public void setPcntDinReferenceLevel(int value) {
        m_pcntRefLevel = value;
    }
    
    /**
     * @see fi.elvelix.aseries.system.cop.interfaces.ICopPulseCounterConfigWrite#setPcntHysteresis(int)
     */
    public void setPcntHysteresis(int value) {
        m_pcntHysteresis = value;
    }

    protected byte[] createData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write((byte)((m_pcntGeneralSettings >> 8) & 0xff));
        bos.write((byte)(m_pcntGeneralSettings & 0xff));
        bos.write((byte)m_pcntRefLevel);
        bos.write((byte)m_pcntHysteresis);
        // write(int) keeps only the low eight bits, so the count wraps above 255 entries.
        bos.write(pulseCounterConfigs.size());
        bos.write(PCNT_SETTINGS_ENTRY_LEN);
        Enumeration iter = pulseCounterConfigs.elements();
        while (iter.hasMoreElements()) {
            // write(byte[]) is declared by OutputStream to throw IOException, so the call must be
            // caught even on an in-memory stream.
            try {
                byte [] config = (byte[])iter.nextElement();
                bos.write(config);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        byte [] res = bos.toByteArray();
        return res;
    }

    public void parseResponse(byte[] response) throws IOException {
    }

	public void reset() {
		pulseCounterConfigs.removeAllElements();
		
	    // Pulse counter settings
	    m_pcntGeneralSettings = 0;
	    m_pcntRefLevel = 0;
	    m_pcntHysteresis = 0;
	    pulseCounterConfigs.removeAllElements();
		bytes = null;
	}
}
