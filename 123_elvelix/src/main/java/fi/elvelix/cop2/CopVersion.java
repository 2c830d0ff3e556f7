/*
 * Holds the coprocessor version numbers and feature bits. parseFeatures assembles the feature word
 * from two byte arrays, sets ProviderConfig.hw and publishes the word to Packet.copFeatures.
 * describe renders the versions, hardware revision and features as text, and version slots never
 * set print as -1.
 */
package fi.elvelix.cop2;

import fi.elvelix.cop.cache.message.DeviceStatus;
import fi.elvelix.cop.Packet;
import fi.elvelix.a.a.io.ProviderConfig;

public final class CopVersion {

    // COPSW version in 0..2, hardware version in 3..4
    private int[] protocolVersion = {-1, -1, -1, -1, -1, -1};
    int spiGen;

    int copBuild;
    String bootLoader;
    int hwRevision;

    /**
     * Feature set.
     * <pre>
     * 1 CAN
     * 2 Tacho
     * 16 SendCAN
     * 32 ACC sensor
     * 128 Glonass
     * 256 RDL
     * 2048 Trip startup reject
     * </pre>
     */
    private int features;

	private boolean parsed;

    CopVersion() {}

    public final int[] getProtocolVersion() { return protocolVersion; }

    final void clearFeatures(int code) { features = 0; }

    public DeviceStatus capabilities;

    public final void describe(final StringBuffer buffer) {

    	buffer.append("\r\nCOPSW (");
    	buffer.append(protocolVersion[0]);
    	buffer.append('.');
    	buffer.append(protocolVersion[1]);
    	buffer.append('.');
    	buffer.append(protocolVersion[2]);
    	buffer.append(") protocol:");
    	buffer.append(Packet.protocolVersion);
    	buffer.append("\r\n");
    	buffer.append("COP SPI gen: ");
    	buffer.append(spiGen);
    	buffer.append("\r\n");
    	buffer.append("COP build: ");
    	buffer.append(copBuild);
    	buffer.append("\r\n");
        buffer.append("BootLoader:");
        buffer.append(bootLoader);
        buffer.append("\r\n\r\nHW ");
    	buffer.append(protocolVersion[3]);
    	buffer.append('.');
    	buffer.append(protocolVersion[4]);

    	// Revision 0 or 1 prints a; higher revisions count up from a, so revision 3 gives 97 + 2,
    	// which is c.
    	if (hwRevision < 2)
    		buffer.append('a');
    	else
    		buffer.append((char)(97 + hwRevision - 1));

    	buffer.append("\r\n");

    	// 17 is CAN plus SendCAN: both bits print CAN send, and CAN alone prints CAN.
    	if ((features & 17) == 17) {
        	buffer.append("CAN send\r\n");
    	} else if ((features & 1) == 1) {
        	buffer.append("CAN\r\n");
    	}

    	if ((features & 2) == 2) {
    		buffer.append("Tacho\r\n");
    	}

    	if ((features & 256) == 256) {
        	buffer.append("RDL\r\n");
    	}

    	if ((features & 32) != 0) {
        	buffer.append("ACC sensor\r\n");
    	}

    	if ((features & 128) != 0) {
        	buffer.append("Glonass\r\n");
    	}

    	if ((features & 2048) != 0) {
        	buffer.append("Trip startup reject\r\n");
    	}

    	// 196608 is 65536 + 131072, so either of those bits prints CAN2 send.
    	if ((features & 196608) != 0)
        	buffer.append("CAN2 send\r\n");
    	else if ((features & 131072) != 0)
    		buffer.append("CAN2\r\n");

    	buffer.append("SPI gen:");
    	buffer.append(spiGen);
    }

    /**
	 * Parse cop features.
	 */
	final void parseFeatures(byte[] features, byte[] buffer) {
		// Both arrays need at least 8 bytes. The upper bytes are added only when features[7]
		// equals buffer[3]; for example, both 0x21 with buffer[4] 0x01 give 0x121, which describe
		// prints as CAN, RDL and ACC sensor.
		this.features = features[7] & 0xFF;
		if ((features[7] & 0xFF) == (buffer[3] & 0xFF)) {
			this.features |= (buffer[4] & 0xFF) << 8;

			this.features |= (buffer[5] & 0xFF) << 16;
			this.features |= (buffer[6] & 0xFF) << 24;
			ProviderConfig.hw = buffer[7];
		}

		// Default when buffer supplied no positive hw value: 1 for buffer[0] below 4 or major
		// version 2 and up, else 9.
		if (ProviderConfig.hw <= 0) {
			if ((buffer[0] & 0xFF) < 4 || protocolVersion[0] >= 2) {
				ProviderConfig.hw = 1;
			} else {
				ProviderConfig.hw = 9;
			}
		}

		// The word also goes to the static Packet.copFeatures, and isParsed turns true.
		Packet.copFeatures = this.features;
		parsed = true;
	}

	public final boolean isParsed() { return parsed; }

}
