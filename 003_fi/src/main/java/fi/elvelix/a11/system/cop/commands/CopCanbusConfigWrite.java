/*
 * Builds the ten-byte payload of a CAN bus configuration write. Each setter patches bytes of the
 * shared settings array and nulls the inherited bytes field, createData hands the array over as
 * the payload, and the response is ignored.
 */
package fi.elvelix.a11.system.cop.commands;

import fi.elvelix.a11.system.cop.CopV2Command;

import java.io.IOException;

public class CopCanbusConfigWrite extends CopV2Command {

    /**
     * As written here, byte 0 holds the port, byte 1 bit 0 the active flag, bytes 4–7 the bus
     * speed and byte 9 bits 0 and 1 auto power-up and auto shutdown; bytes 2, 3 and 8 stay zero.
     */
    byte[] settings = new byte[10];

    public CopCanbusConfigWrite(int CopCanbusSettingsGet_Command) {
        super(769, 128);
        setPort(CopCanbusSettingsGet_Command);
    }

    public void setPort(int value) {
        settings[0] = (byte) (value & 0xff);
        bytes = null;
    }

    public void activate(boolean activate) {
        settings[1] &= ~(1);
        if (activate) {
            settings[1] |= (1);
        }
        bytes = null;
    }

    public void setBusSpeed(int busSettings) {
        // Big-endian split, e.g. 500000 (0x0007A120) becomes 00 07 A1 20.
        settings[4] = (byte) ((busSettings >> 24) & 0xff);
        settings[5] = (byte) ((busSettings >> 16) & 0xff);
        settings[6] = (byte) ((busSettings >> 8) & 0xff);
        settings[7] = (byte) ((busSettings) & 0xff);
        bytes = null;
    }

    public void setAutoshutdown(boolean activate) {
        settings[9] &= ~(0x02);
        if (activate) {
            settings[9] |= (0x02);
        }
        bytes = null;
    }

    public void setAutoPowerUp(boolean activate) {
        settings[9] &= ~(0x01);
        if (activate) {
            settings[9] |= (0x01);
        }
        bytes = null;
    }

    protected byte[] createData() {
        // The field itself is returned, so later setter calls change the same array.
        return settings;
    }

    public void parseResponse(byte[] aData) throws IOException {
    }
}
