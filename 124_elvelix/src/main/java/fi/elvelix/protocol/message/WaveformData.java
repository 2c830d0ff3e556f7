/*
 * Receives waveform data. Byte 1 mirrors the enabled flag given at construction and is re-applied
 * after each replaceData. Bytes 9 and 10 give the channel count and bytes per channel, and
 * getSamples unpacks 16-bit samples from offset 12.
 */
package fi.elvelix.protocol.message;

import fi.elvelix.atcommand.frame.Frame;

public final class WaveformData
        extends Frame {

    private boolean enabled = true;

    /**
     * doReset is not used.
     */
    public WaveformData(boolean init, boolean doReset) {
        super(0xA2, 853);
        setEnabled(init);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            data[1] = (byte) 0x01;
        } else {
            data[1] = (byte) 0x00;
        }
    }

    public final void replaceData(byte[] rep) {
        super.replaceData(rep);
        setEnabled(enabled);
        Math.max(data[10] & 0xFF, 12);
    }

    public final int getSampleCount() {
        return data[10] & 0xFF;
    }

    public final int getChannelCount() {
        return data[9] & 0xFF;
    }

    /**
     * Reads 16-bit big-endian samples, taking the channel blocks from the last one to the first.
     */
    public final short[] getSamples() {
        int lim = (data[10] & 0xFF) / 2;
        int len = (data[9] & 0xFF) * lim;
        short samples[] = new short[len];
        // Example: 2 channels and a byte 10 of 8 give lim 4 and len 8. Reading starts at byte 20,
        // and after four samples pos drops by 16, from 28 to 12.
        int pos = 12 + ((len - lim) << 1);
        int rem = 0;

        for (int i = 0; i < len; ++i) {
            samples[i] = (short) ((short) data[pos++] << 8 | ((short) data[pos++] & 0xFF));
            if (++rem == lim) {
                rem = 0;
                pos -= lim << 2;
            }
        }
        return samples;
    }
}
