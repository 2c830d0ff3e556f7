/*
 * Sends outgoing data to the WLAN module by handing each byte array to
 * WlanModuleManager.sendDataChunk, one call at a time.
 */
package fi.elvelix.a11.system.wlan;

import java.io.IOException;

/**
 * Transmitting to Wlan Module.
 */
public class WlanModuleWriter implements IWlanModuleWriter {
    private WlanModuleManager m_moduleManager;

    private byte [] ipDataChunkHeaderBytes		= new byte[] {0x1b, 0x52, 0x3A, 0,0,0,0, 0x3A};
    
    public WlanModuleWriter(WlanModuleManager moduleManager) {
        m_moduleManager = moduleManager;
    }

    /**
     * Because the method is synchronized and sleeps for 5 ms before returning, consecutive chunks
     * are spaced at least 5 ms apart across all calling threads. An interrupt during the sleep is
     * swallowed.
     */
    public synchronized void writeToWlanModule(byte [] ipData, String destinationIpAddress) throws IOException {
        m_moduleManager.sendDataChunk(ipData, 0);

        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
        }
    }
}
