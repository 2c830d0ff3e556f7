package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.cop.commands.CopGeneralStatus;
import fi.elvelix.a1.system.cop.commands.CopIoRead;
import fi.elvelix.a1.system.cop.commands.CopIoWrite;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.cop.commands.ICopIButtonRead;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.ISwWatchdog;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.internal.IGeneralStatusProcess;

import java.io.IOException;

/**
 * Driver for the coprocessor, which also dispatches its events, for example the iButton events
 * built by IButtonEventHandlerImpl.
 */
public interface ICopDriver extends IEventDispatcher {
    
    /**
     * sends command to cop and waits response
     * 
     * @param commandToSend
     * @throws IOException
     */
    public abstract void sendCommand(ICopCommand commandToSend) throws IOException;
    
    
    /**
     * sends two phase read command method
     * 
     * @param commandToSend
     * @throws IOException
     */
    public abstract ICopV1Command sendTwoPhaseReadCommand(ICopV1TwoPhaseReadCommand commandToSend) throws IOException;
    
    
    /**
     * Call this to clear the card's internal interrupt line
     */
    public abstract void eventIntActive() ;


    /**
     *  Check ign status from cop general status
     * @return true if currently ignition
     */
    public abstract boolean getIgnStatus();
    
    /**
     * Raw bytes of the last known IO status.
     */
    public abstract byte[] getIoStatus();
    
    public abstract byte[] getStatus();
    
    /**
     * The status packed into a long.
     */
    public long getStatusAsLong();
    
    /**
     * Initialize cop driver and listen cop events.
     */
    public abstract void start();
    
    /**
     * Stops cop driver from processing events
     */
    public abstract void stop(); 
    
    /** 
     * Frees up resources used by the cop driver object.
     * Driver can't be used after this.
     */
    public void release();
    

    /**
     * reads general status from cop and parses buffers
     * 
     * @return ICopGeneralStatus
     * @throws IOException
     */
    public abstract ICopGeneralStatus readGeneralStatus() throws IOException;

    
    /**
     * reads general status from cop and parses buffers
     * @param existingInstance - reads the on-wire data into existingInstance buffer.
     * @throws IOException in case of trouble
     */
    public abstract void readGeneralStatus(CopGeneralStatus existingInstance) throws IOException; 
    
    
    /**
     * Cached state, filled by update1WireStatus; no device read is made.
     */
    public abstract ICopIButtonRead get1WireStatus();
    
    public abstract ICopIButtonRead getIButtonStatus();
   
    /**
     * Update 1-wire status 
     * @param update status to be updated
     */
    public abstract void update1WireStatus(ICopIButtonRead update);
  
    /**
     * Update iButton status 
     * @param update status to be updated
     */
    public abstract void updateIButtonStatus(ICopIButtonRead update);
    
    
    /**
     * Update io status 
     * @param update status to be updated
     */
    public abstract void updateIoStatus(CopIoRead update);
    
    /**
     * Update io status (by ouput data)
     * @param update status to be updated
     */
    public abstract void updateIoStatus(CopIoWrite update);    
    
    
    /**
     * Update general status
     * @param update status to be updated
     */
    public abstract void updateGeneralStatus(ICopGeneralStatus update);
    
    
    /**
     * Activate watchdog
     * @param watchdog watchdog to be manipulated
     * @param swWatchdogTime watchdog time
     */
    public abstract void setSwWatchdog(ISwWatchdog watchdog, int swWatchdogTime);
    
    
    /**
     * Set cop filter
     * @param filter filter to be fitted
     */
    public abstract void setCopFilter(ICopFilter filter);
    
    
    /**
     * Check if cop driver is initialized and ready to be used
     */
    public abstract boolean isInitialized();


    /**
     * 
     * @return ctatus object
     */
    public abstract CopStatus getStatusObject();


    /**
     * Read iButton status 
     * @return status status read
     * @throws IOException 
     */
    public abstract ICopIButtonRead readIButton() throws IOException;
    
    /**
     * Read cop io status 
     * @return iostatus read
     * @throws IOException 
     */
    public abstract ICopIoRead readIO() throws IOException;


    /**
     * Sets can general status process to decide if it's needed to read can 
     * general status or not while querying cop general status
     * @param canGeneralStatusProcess (null means not to be used).
     */
    public abstract void setCanGeneralStatusProcess(IGeneralStatusProcess canGeneralStatusProcess);


	/**
	 * Must be called with an SPI connection before commands can be sent.
	 */
	public abstract void initializeInterface(ISpiConnection connection) throws IOException;
	
	/**
	 * 
	 * @param ignitionNotInput if true stops ignition input monitoring from cop status
	 */
	public abstract void setIgnitionNotInput(boolean ignitionNotInput);


	/**
	 * @return the intBattAvailable
	 */
	public abstract boolean isIntBattAvailable();


	/**
	 * @return the mainPowerAvailable
	 */
	public abstract boolean isMainPowerAvailable();
}
