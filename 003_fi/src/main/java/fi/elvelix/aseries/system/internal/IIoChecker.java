package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.cop.CopStatus;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;

/**
 * Tracks CoP input, output and LED state, and works out the ignition and input status from it.
 */
public interface IIoChecker
{
    /**
     * Set state of ignition to "not input"
     * @param notInput
     */
    public void setIgnitionNotInput(boolean notInput);
    
    /**
     * Sets start data for input checks
     * @param lastRead
     * @param isLogin
     * @param debounce
     */
    public void checkIgn(ICopIoRead lastRead, boolean isLogin, int debounce);
    
    /**
     * Read inputs
     * @return
     */
    public ICopIoRead readIo();
    
    /**
     * Update current / last ioRead
     * @param ioRead
     */
    public void updateIoStatus(ICopIoRead ioRead);
    
    /**
     * Update current/last ioWrite
     * @param ioWrite
     */
    public void updateIoStatus(ICopIoWrite ioWrite);
    
    /**
     * Update current led status
     * @param ledWrite
     */
    public void updateLedStatus(ICopLedWrite ledWrite);
    
    /**
     * Handles ioRead and sets internal states
     * @param status
     */
    public void handleIoRead(ICopIoRead status);
    
    /**
     * Returns the latest cop status event from the COP
     * @return
     */
    public CopStatus getCopStatus();
    
    /**
     * Get current internal IO overview
     * @return
     */
    public byte[] getIoStatus();
    
    /**
     * Get a specific digital input state
     * @param input
     * @return
     */
    public boolean getInputState(int input);
    
    /**
     * Get current ignition status
     * @return true if on, false if off
     */
    public boolean getIgnStatus();
    
    /**
     * Handle incoming power events from ICopDriver
     * @param timestamp
     */
    public void processPwd(long timestamp);
}
