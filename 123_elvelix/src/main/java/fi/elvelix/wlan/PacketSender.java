package fi.elvelix.wlan;

/**
 * Handlers for the module's packet kinds, called by ReaderThread.
 */
interface PacketSender {

    public void handleTcpDataBlock(final byte[] data);
    public void handleHttpDataBlock(final byte[] data);
    public void handleModuleMessage(final byte[] data, final int length);
    public void handleDataChunkResponse(final byte[] data);
    public void handleBinaryChunkResponse(final byte[] data);
    public void handleIpPacket(final byte[] data);
}
