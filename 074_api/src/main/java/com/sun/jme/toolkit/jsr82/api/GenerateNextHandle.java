package com.sun.jme.toolkit.jsr82.api;

/**
 * Class to generate connections for L2CAP/RFCOMM - connections.
 */
class GenerateNextHandle implements BTConnectionInterface {

    protected static final int L2CAP = 0;
    protected static final int RFCOMM = 1;
    /**
     * Handle of this connection.
     */
    private int handle = nextHandle++;
    /**
     * Default Receiving MTU.
     */
    private static final int DEFAULT_IMTU = 512;
    /**
     * Default Transmitting MTU.
     */
    private static final int DEFAULT_OMTU = 512;
    /**
     * To generate the next available handle.
     */
    private static int nextHandle = 1;
    /**
     * To generate the next available PSM.
     */
    private static short nextL2CAPPsm = 4095;
    /**
     * To generate the next available Channel.
     */
    private static short nextChannel = 0;
    /**
     * Indicates the channel (L2CAP PSM or RFCOMM channel).
     */
    private short psm;
    /**
     * Current protocol - RFCOMM or L2CAP.
     */
    private int protocol;
    /**
     * Indicates whether authentication should be required for this connection.
     */
    private boolean auth;
    /**
     * Indicates whether authorization should be required for this service.
     */
    private boolean authz;
    /**
     * Indicates whether encryption should be required for this connection.
     */
    private boolean enc;
    /**
     * Indicates whether this side must be a master in the piconet
     * for the remote device to access this service.
     */
    private boolean master;
    /**
     * 'imtu' (incoming max transmit unit) indicates the maximum data size
     * that can be used in a bluetooth packet sent to this device.
     */
    protected int imtu;
    /**
     * 'omtu' (outgoing max transmit unit) indicates the maximum data size
     * that this device will be sending in a packet.
     */
    protected int omtu;
    /**
     * Address of local device
     */
    private long localAddress;
    /**
     * Constructor for generating a connection with the next available handle.
     *
     * @param inMtu indicates the maximum transmit unit for incoming connections, -1 for the default.
     * @param outMtu indicates the maximum transmit unit for outgoing connections, -1 for the default.
     * @param auth indicates whether authentication should be required for this connection.
     * @param enc indicates whether encryption should be used for this connection.
     * @param master indicates whether this side must be the master of the piconet.
     */
    protected GenerateNextHandle(long localAddress, int protocol, int inMtu, int outMtu, boolean auth, boolean authz, boolean enc, boolean master) {
        this.protocol = protocol;
        this.localAddress = localAddress;
        // A value of -1 selects the 512-byte default. Any other value, including 0 or a negative
        // value, is stored as given.
        this.imtu = (inMtu == -1) ? DEFAULT_IMTU : inMtu;
        this.omtu = (outMtu == -1) ? DEFAULT_OMTU : outMtu;
        this.auth = auth;
        this.authz = authz;
        this.enc = enc;
        this.master = master;
        // Runs last, after protocol is assigned, because refreshPsm picks the PSM or channel
        // sequence based on it.
        refreshPsm();
    }

    /**
     * Advances a counter shared by every instance of the same protocol, so each call hands this
     * connection a new PSM or channel and moves the sequence on for later connections.
     */
    public final void refreshPsm() {
        if (protocol == L2CAP) {
            /*
             * PSM values start at 4097 (0x1001) and only odd values
             * are handed out.
             */
            nextL2CAPPsm += 2;
            // Takes the upper byte of the PSM. For example, 0x10FF + 2 = 0x1101 has upper byte
            // 0x11, which is odd, so the value becomes 0x1201 (4609). The low byte stays odd
            // throughout.
            byte psmULB = (byte) ((nextL2CAPPsm & 0xFF00) >> 8);
            // Just making sure that we are setting into an even psm number.
            if ((psmULB & 0x01) != 0) {
                psmULB++;
                // Rebuilds the PSM from the bumped upper byte and the unchanged low byte. An upper
                // byte of 0x7F becomes 0x80 here, which makes the short negative.
                nextL2CAPPsm = (short) ((psmULB << 8) | (nextL2CAPPsm & 0x00FF));
            }
            // Catches values that wrapped negative, either by short overflow after += 2 or by the
            // upper-byte bump, and restarts the sequence at the first PSM handed out, 4097.
            if (nextL2CAPPsm < 4097) {
                nextL2CAPPsm = 4097;
            }
            psm = nextL2CAPPsm;
        } else {
            // RFCOMM channels run from 1 to 30. The first call yields 1, and the channel after 30
            // is 1 again, so channels repeat after 30 connections.
            nextChannel++;
            if (nextChannel > 30) {
                nextChannel = 1;
            }
            psm = nextChannel;
        }
    }

    /**
     * Returns the handle of this connection.
     *
     * @return  the handle
     */
    @Override
    public int getHandle() {
        return handle;
    }

    /**
     * Gets the identifier (PSM or channel)
     * of this connection.
     * @return the psm or channel of this
     * connection.
     */
    @Override
    public int getPsm() {
        return psm;
    }

    /**
     * Gets the address of the
     * local device.
     *
     * @return the address of the
     * local device.
     */
    @Override
    public long getLocalAddress() {
        return localAddress;
    }

    /**
     * Receiving MTU
     */
    @Override
    public int getImtu() {
        return imtu;
    }

    /**
     * Replaces the MTU without the -1 default handling that the constructor applies.
     */
    void setImtu(int imtu) {
        this.imtu = imtu;
    }

    /**
     * Transmiting MTU
     */
    @Override
    public int getOmtu() {
        return omtu;
    }

    void setOmtu(int omtu) {
        this.omtu = omtu;
    }

    /**
     * Gets the lastError
     */
    @Override
    public String getLastError() {
        return lastError;
    }
    /**
     * If the connection open fails, this may
     * be set to an error message describing
     * reason for failure
     */
    private String lastError;
    /**
     * State of this connection
     */
    protected ConnectionState state;

    /**
     * Closes the connection.
     */
    @Override
    public void close() {
        // Only the state changes here. The handle, PSM and MTUs are left as they are.
        state = ConnectionState.BT_DISCONNECTED_STATE;
    }

    @Override
    public boolean isClosed() {
        // Before any state is assigned, state is null, so a new connection reports that it is not
        // closed.
        return state == ConnectionState.BT_DISCONNECTED_STATE;
    }

    /**
     * Returns: true if authentication should be
     * required for connections using this connection.
     */
    @Override
    public boolean getAuth() {
        return auth;
    }

    @Override
    public void setAuth(boolean b) {
        this.auth = b;
    }

    /**
     * Gets whether encryption should be required for
     * connections using this connection.
     */
    @Override
    public boolean getEncrypt() {
        return enc;
    }

    /**
     * Gets whether the local device must be the master of
     * the piconet when connections using this connections
     * are made.
     */
    public boolean getMaster() {
        return master;
    }

    /**
     * Sets whether the local device must be the master of
     * the piconet when connections using this connection
     * are made.
     */
    public void setMaster(boolean b) {
        this.master = b;
    }
}
