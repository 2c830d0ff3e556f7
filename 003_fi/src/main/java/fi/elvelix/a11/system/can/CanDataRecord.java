/*
 * Holds one CAN data record as filled in by CanDataParser: port, protocol id and the bus status
 * byte shared by the whole message, plus the record's data-info bytes and its payload, which stays
 * null when the record's length field is zero.
 */
package fi.elvelix.a11.system.can;

public class CanDataRecord implements ICanDataRecord {

    private int m_canPort;
    private int m_protocolId;
    private int status;
    private byte[] m_data;
    private byte[] m_info;

    public int getCanPort() {
        return m_canPort;
    }

    public void setCanPort(int canPort) {
        m_canPort = canPort;
    }

    public int getProtocolId() {
        return m_protocolId;
    }

    public void setProtocolId(int protocolId) {
        m_protocolId = protocolId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Each status getter tests one bit: 0x01 port active, 0x02 protocol active, 0x04 Tx error,
     * 0x08 bus error, 0x10 overflow, 0x20 Tx ongoing.
     */
    public boolean getPortActiveStatus() {
        return (status & 0x01) != 0;
    }

    public boolean getProtocolActiveStatus() {
        return (status & 0x02) != 0;
    }

    public boolean getTxErrorStatus() {
        return (status & 0x04) != 0;
    }

    public boolean getBusErrorStatus() {
        return (status & 0x08) != 0;
    }

    public boolean getOverFlowStatus() {
        return (status & 0x10) != 0;
    }

    public boolean getTxOngoingStatus() {
        return (status & 0x20) != 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    void setData(byte[] data) {
        this.m_data = data;
    }

    public byte[] getData() {
        return m_data;
    }

    void setDataInfo(byte[] info) {
        this.m_info = info;
    }

    public byte[] getDataInfo() {
        return m_info;
    }
}
