package fi.elvelix.wlan;

/**
 * Send operations for the module's packet kinds.
 */
interface PacketSender {

    public void sendCommand(final byte[] data);
    public void sendData(final byte[] data);
    public void sendFrame(final byte[] data, final int length);
    public void sendAck(final byte[] data);
    public void sendReset(final byte[] data);
    public void sendStatus(final byte[] status);
}
