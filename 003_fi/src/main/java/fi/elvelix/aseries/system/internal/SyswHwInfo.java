/*
 * Holds what the COP reports about itself (software and hardware version, SPI generation, build,
 * processor version, feature bits and capabilities) and formats it as text.
 * processVersionInformation decodes the version reply. It should run before processFeatureInfo,
 * whose platform fallback reads the software major version. Both also write values into static
 * fields of CopV1Command or Platform. Empty protected hooks let subclasses add serial and FMS
 * output and serial handling.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a11.system.cop.commands.CopCapabilitiesRead;

import java.io.IOException;

public class SyswHwInfo{
    
    /**
     * Slots hold software major, minor and third part, hardware major and minor, and build number;
     * all stay -1 until processVersionInformation fills them.
     */
    protected int[] m_copSwVersion = new int[]{-1,-1,-1,-1,-1,-1};
    private int m_copLevel;
    private int m_copBuild;
    private String m_bootLoaderVersion;
    private int m_processorVersion;
    protected int m_swFeatures;
    protected boolean m_comStatus;
    private CopCapabilitiesRead m_capabilities;
    
    /**
     * Package-private, so instances come from this package, e.g. the factory's getHwInfoObject.
     */
    SyswHwInfo(){
    }

    public void setCopSwVersion( int[] m_copSwVersion ) {
        this.m_copSwVersion = m_copSwVersion;
    }

    public int[] getCopSwVersion() {
        return m_copSwVersion;
    }

    public void setCopGeneration( int m_copLevel ) {
        this.m_copLevel = m_copLevel;
    }

    public int getCopGeneration() {
        return m_copLevel;
    }

    void setCopBuild( int m_copBuild ) {
        this.m_copBuild = m_copBuild;
    }

    public int getCopBuild() {
        return m_copBuild;
    }

    void setCopBootLoaderVersion( String m_bootLoaderVersion ) {
        this.m_bootLoaderVersion = m_bootLoaderVersion;
    }

    public String getCopBootLoaderVersion() {
        return m_bootLoaderVersion;
    }

    void setCopProcessorVersion( int m_processorVersion ) {
        this.m_processorVersion = m_processorVersion;
    }

    public int getCopProcessorVersion() {
        return m_processorVersion;
    }

    void setFeatures( int m_swFeatures ) {
        this.m_swFeatures = m_swFeatures;
    }

    public int getFeatures() {
        return m_swFeatures;
    }
    
    public void setCapablities(CopCapabilitiesRead o) {
        m_capabilities = o;
    }
    
    public CopCapabilitiesRead getCapabilities() {
        return m_capabilities;
    }
    
    /**
     * Reports false until setCapablities has supplied a capabilities object.
     */
    public boolean isWlanAvailable() {
        if ( m_capabilities != null )
            return m_capabilities.isWlanAvailable();
        return false;
    }
    
    public boolean isBleAvailable() {
        if ( m_capabilities != null )
            return m_capabilities.isBleAvailable();
        return false;
    }
    
    /**
     * Returns the index of the first port whose capability has bit 4 set, e.g. capabilities
     * {0,5,4} give 1, or -1 when none has it; capabilities must already be set.
     */
    public int getKLinePortNumber() {
        int [] caps = getSerialPortCapabilities();
        for (int i=0; i<caps.length; i++) {
            if ( (caps[i] & 4) != 0 )
                return i;
        }
        return -1;
    }
    
    public int [] getSerialPortCapabilities() {
        // Dereferences m_capabilities directly, so setCapablities must have run or this throws a
        // NullPointerException.
        int[] caps = new int[ m_capabilities.getSerialPortCount() ];
        for (int i=0; i<caps.length; i++)
            caps[i] = m_capabilities.getSerialCapabilities(i);
        return caps;
    }
    
    public void printFeatures( final StringBuffer td ) {
        td.append("\r\nCOPSW (");
        td.append( m_copSwVersion[0] );
        td.append('.');
        td.append( m_copSwVersion[1] );
        td.append('.');
        td.append( m_copSwVersion[2] );
        td.append(") protocol:");
        td.append( CopV1Command.PROTOCOL_VERSION );
        td.append("\r\n");
        td.append("COP SPI gen: ");
        td.append( m_copLevel );
        td.append("\r\n");
        td.append("COP build: ");
        td.append( m_copBuild );
        td.append("\r\n");
        td.append("BootLoader:");
        td.append( m_bootLoaderVersion );
        td.append("\r\n");
        td.append("\r\nHW ");
        td.append( m_copSwVersion[3] );
        td.append('.');
        td.append( m_copSwVersion[4] );
        // Versions below 2 print 'a', higher ones count on from 'a', e.g. processor version 3
        // prints 'c'.
        if (m_processorVersion < 2)
            td.append('a');
        else
            td.append( (char)('a'+(m_processorVersion-1)) );
        td.append("\r\n");

        // Both bits 0x1 and 0x10 give "CAN send", and bit 0x1 alone gives "CAN"; CAN2 below
        // follows the same pattern with 0x10000 and 0x20000.
        if ( (m_swFeatures & 0x11) == 0x11 ){
            td.append("CAN send\r\n");
        }else
        if ( (m_swFeatures & 1) == 1 ){
            td.append("CAN\r\n");
        }
        if ( (m_swFeatures & 2) == 2 ){
            td.append("Tacho\r\n");
        }
        if ( (m_swFeatures & 0x100) == 0x100 ){
            td.append("RDL\r\n");
        }
        if ((m_swFeatures & 0x20) != 0){
            td.append("ACC sensor\r\n");
        }
        if ((m_swFeatures & 0x80) != 0){
            td.append("Glonass\r\n");
        }
        printSerial(td);
        printFms(td);
        if ((m_swFeatures & 0x800) != 0){
            td.append("Trip startup reject\r\n");
        }
        if ((m_swFeatures & 0x30000) == 0x30000){
            td.append("CAN2 send\r\n");
        }else
        if ((m_swFeatures & 0x20000) != 0){
            td.append("CAN2\r\n");
        }
        td.append("SPI gen:");
        td.append(m_copLevel);
    }
    
    protected void printFms( StringBuffer td ) {
    }

    protected void printSerial( StringBuffer td ) {
    }

    void runExtraStartUpCommands( final ICopDriver cd ) {
    }

    void processVersionInformation( final byte[] data) {
        // The first byte gives the protocol version, capped at 5, e.g. 7 becomes 5.
        CopV1Command.PROTOCOL_VERSION = data[0]&0xFF;
        if (data[0]>=5)
            CopV1Command.PROTOCOL_VERSION = 5;
        // The current array is written in place, so an array passed to setCopSwVersion is changed
        // too.
        final int[] swVersion = getCopSwVersion();
        // A byte holds two decimal digits, e.g. 23 becomes version 2.3; byte 5 encodes the
        // hardware version the same way.
        swVersion[0] = (data[3]&0xFF) / 10;
        swVersion[1] = (data[3]&0xFF) % 10;
        swVersion[2] = data[4]&0xFF;
        swVersion[3] = (data[5]&0xFF) / 10;
        swVersion[4] = (data[5]&0xFF) % 10;

        // Bytes 10 to 13 form a big-endian int, which also becomes the shared SPI_VERSION.
        final int spiGen = ((data[10]&0xFF) << 24) | ((data[11]&0xFF) << 16) | ((data[12]&0xFF) << 8) | (data[13]&0xFF);
        this.setCopGeneration( spiGen );
        CopV1Command.SPI_VERSION = spiGen;

        // The processor byte is read only when the SPI generation is above 4, otherwise it is 0.
        this.setCopProcessorVersion( (spiGen > 4)? data[14]&0xFF:0 );
        
        // The build number is big-endian in bytes 15 to 18, so the reply needs at least 19 bytes.
        final int buildNum = ((data[15]&0xFF) << 24) | ((data[16]&0xFF) << 16) | ((data[17]&0xFF) << 8) | (data[18]&0xFF);
        swVersion[5] = buildNum;
        this.setCopBuild(buildNum);
    }
    
    void processFeatureInfo( final byte[] data, final byte[] hwInfo ) throws IOException {
        // data[7] gives the low feature byte; the upper bytes come from hwInfo only when its byte
        // 3 matches it.
        m_swFeatures = data[7] & 0xFF;
        if ((data[7]&0xFF) ==
                (hwInfo[3]&0xFF) )
        {
            // Bytes 4, 5 and 6 of hwInfo fill bits 8 to 31, e.g. byte 4 = 0x40 sets feature
            // 0x4000.
            m_swFeatures |= ((hwInfo[4]&0xFF) << 8);
            m_swFeatures |= ((hwInfo[5]&0xFF) <<16);
            m_swFeatures |= ((hwInfo[6]&0xFF) <<24 );
            Platform.HW = hwInfo[7];
        }
        // If no positive platform type was set, it becomes 9 when hwInfo[0] is at least 4 and the
        // software major is below 2, otherwise 1.
        if (Platform.HW <= 0 ){
            if ( (hwInfo[0]&0xFF) >= 4 && m_copSwVersion[0] < 2 ){
                Platform.HW = 9;
            }else{
                Platform.HW = 1;
            }
        }
        // The combined bits are published to CopV1Command, communication is marked as working, and
        // the serial hook runs last.
        CopV1Command.COP_FEATURES = m_swFeatures;
        m_comStatus = true;
        handleSerial();
    }
    
    protected void handleSerial() {
    }
    
    public boolean getComStatus() {
        return m_comStatus;
    }

}
