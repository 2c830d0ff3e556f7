/*
 * Extends the V1 COP driver with V2 command transport and general-status event handling.
 * sendCommand passes V2-marked commands to the connection's serial sender, retrying requests and
 * acknowledged commands, and hands all other commands to the V1 driver. The polling loop in run
 * waits on COP_LOCK until a deadline or a pending interrupt, then reads the general status.
 * handleGeneralStatus then turns each event bit into an action or a dispatched SimpleEvent. Serial
 * exchanges hold COPEV, which release also takes before closing the connection.
 */
package fi.elvelix.a11.system.cop;

import fi.elvelix.a1.system.StaticStrings;
import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.cop.CopV1Driver;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopV1Command;
import fi.elvelix.a1.system.cop.ICopV1TwoPhaseReadCommand;
import fi.elvelix.a1.system.cop.commands.CopSysErrorRead;
import fi.elvelix.a1.system.cop.commands.CopTaggedGeneralStatus;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.spi.ISpiConnection;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a11.system.cop.commands.CopBleStatusRead;
import fi.elvelix.aseries.system.internal.ISerialSender;
import fi.bluepoint.utils.HexUtils;

import java.io.IOException;

public class CopV2Driver extends CopV1Driver
{
    public void initialize() throws IOException
    {
        // A connection must be set beforehand; failures inside initializeInterface are only
        // logged, so the pin setup below still runs.
        if(m_connection == null)
            throw new IllegalArgumentException("CopDriver needs Connection interface!");
        try
        {
            initializeInterface(m_connection);
        }
        catch (Exception e)
        {
            m_log.error("COP init error:" + e);
        }
        if(m_pin == null)
        {
            // The pin is created once, registered with this driver as listener for the event
            // interrupt, and polled; later calls reuse it.
            m_pin = m_ModemIoPin.getNewTc65Gpio(Platform.PIN_EVENT_INT, 0, 0);
            m_pin.setListener(this, Platform.PIN_EVENT_INT);
            m_pin.activatePolling();
        }
    }

    public void initializeInterface(ISpiConnection connection) throws IOException
    {
        connection.setLog(m_log);
        // Switching to a different connection closes the old one and pauses 200 ms before adopting
        // the new one; passing the current connection closes nothing.
        if((m_connection != connection) && (m_connection != null))
        {
            m_connection.close();
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        m_connection = connection;
        // MAX_DATA follows the size limit of whichever connection is now active.
        MAX_DATA = m_connection.getMaxDataSize();
    }

    public void sendCommand(ICopCommand command) throws IOException
    {
    	// Only commands whose getType returns COPV2IDENTIFIER (-2) take this path.
    	if (command.getType() == ICopV2Command.COPV2IDENTIFIER)
    	{
        	try
        	{
                ICopV2Command cmd = (ICopV2Command)command;
                int type = cmd.getCommand();
                int subType = cmd.getSubCommand();
                int additionalInfo = cmd.getAdditionalInfo(); 

                byte[] cmdData = cmd.getBuffer();
                if (cmdData != null)
                {
                    // Holding COPEV keeps this exchange from interleaving with other senders, with
                    // two-phase reads and with release closing the connection.
                    synchronized(COPEV)
                    {
                        byte[] res = null;
                        // Requests and ACK commands use up attempts: at most 3 sends when no
                        // response comes back. A command that needs an ACK is resent until the
                        // returned array is the ACK_RESP instance itself, since this is an identity
                        // comparison, or until the attempts run out. Other commands are sent once.
                        int attempts = 3;
                        do
                        {
                            res = ((ISerialSender)m_connection).sendCmd(cmdData,false,type,subType,additionalInfo);
                            // The request bit is tested before the ack bit, so additionalInfo 0x81
                            // follows the request path and never waits for ACK_RESP.
                            if ((additionalInfo & ICopV2Command.ADDITIONAL_INFO_THIS_IS_REQ) > 0)
                            { // request: response data expected..
                                if (res != null)
                                {
                                    cmd.parseResponse(res);
                                    break;
                                }
                                else
                                {
                                    // After three null responses the loop ends without an
                                    // exception, and parseResponse has not run.
                                    attempts--;
                                }
                            }
                            else if ((additionalInfo & ICopV2Command.ADDITIONAL_INFO_THIS_NEEDS_ACK) > 0)
                            { // this command needs ack at driver (serial) level, resent until acknowledged..
                                if (res == ISerialSender.ACK_RESP)
                                {
                                    break;
                                }
                                else
                                {
                                    attempts--;
                                }
                            }
                            else
                            {
                                // no response needed to command..
                                break;
                            }
                        }
                        while (attempts > 0);
                    }
                }
                else
                {
                    // With a null buffer nothing is sent and the caller gets no exception.
                    m_log.error("[COP] NULL data for " + type + "," + subType);
                }
        	}
        	catch(IOException e)
        	{
        		// IOExceptions, including those from parseResponse, pass through unchanged, while
        		// any other exception is logged and wrapped in a new IOException carrying only its
        		// message.
        		throw e;
        	}
        	catch(Exception e)
        	{
        		m_log.error("COPV2 Exception " + e);
                e.printStackTrace();
                throw new IOException(e.getMessage());
        	}
    	}
    	else
    	{
    		super.sendCommand(command);
    	}
   	}

    public ICopV1Command sendTwoPhaseReadCommand(ICopV1TwoPhaseReadCommand command) throws IOException
    {
        ICopV1Command recCommand;
        // COPEV is held across both sends so that no other command slips between the write and its
        // read. Java monitors are reentrant, so the V2 path of sendCommand can take the same lock
        // again.
        synchronized (COPEV)
        {
            sendCommand(command);
            recCommand = command.getReadCommand();
            sendCommand(recCommand);
        }
        return recCommand;
    }

    public void release()
    {
        closing = true;
        // closing is set before stop and before the listeners are removed.
        stop();
        removeAllEventListeners();
        if (m_connection != null)
        {
            // Closing under COPEV lets any exchange in progress finish first; afterwards
            // m_connection is null.
            synchronized(COPEV)
            {
                m_connection.close();
                m_connection = null;
            }
        }
        m_ModemIoPin = null;
        m_copStatus = null;
        m_log = null;
        m_thread = null;
        m_copFilter = null;
    }

    public void run()
    {
        m_doLoop = true;
        // The first deadline falls m_copActivityTimeout milliseconds after the loop starts.
        long copTimeout = System.currentTimeMillis() + m_copActivityTimeout;
        ICopGeneralStatus status = new CopTaggedGeneralStatus();

        Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 1);
        long lastTime;
        while (m_doLoop)
        {
            try
            {
                if (m_wd != null)
                {
                    // The watchdog is kicked once per pass, whether or not a status read follows.
                    m_wd.update(m_wid);
                }
                // The wait happens only when no interrupt is flagged and the pin reads 1;
                // otherwise the status is read immediately.
                if (!m_eventIntActive && m_pin.getPinState() == 1)
                { // no interrupt pending; wait until timeout before readGeneralStatus..
                    synchronized (COP_LOCK)
                    {
                        // Example: with a 5000 ms timeout and 1200 ms already elapsed, the wait is
                        // 3800 ms; a deadline already passed skips waiting.
                        long waitTime = copTimeout - System.currentTimeMillis();
                        if (waitTime > 0)
                        {
                            COP_LOCK.wait(waitTime);
                        }
                    }

                    // check reason to quit thread..
                    if (!m_doLoop)
                    {
                        // Rechecking after the wait lets a notification on COP_LOCK that clears
                        // m_doLoop end the thread without another status read.
                        break;
                    }
                }

                // The same status object is reused across passes until an error replaces it.
                readGeneralStatus(status);

                if (m_pos != null && System.currentTimeMillis() >= copTimeout)
                {
                    // The position is forwarded only when the periodic deadline has been reached,
                    // not on reads triggered early by an interrupt.
                    m_pos.updatePosition(status.getPosition());
                }
            }
            catch (InterruptedException ignore)
            {
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                m_log.error("[COP] " + e);
                // After any failure a fresh status object replaces one that may be half-filled.
                status = new CopTaggedGeneralStatus();
            }

            lastTime = System.currentTimeMillis();
            if (lastTime >= copTimeout)
            {
                // The deadline moves only once it has passed, so reads woken early keep the same
                // deadline. Example: with a 10000 ms timeout and lastTime 10005, the next deadline
                // is 20005.
                copTimeout = lastTime + m_copActivityTimeout;
            }
        }
    }

    public synchronized void readGeneralStatus(ICopGeneralStatus status) throws IOException
    {        
        // The pending-interrupt flag is cleared before the read, so only an interrupt flagged
        // after this point forces another immediate pass in run.
        m_eventIntActive = false;
        // skip this if no version read yet..
        if (CopV1Command.PROTOCOL_VERSION >= 0)
        {
            // The caller's object must be a CopTaggedGeneralStatus, or the cast throws
            // ClassCastException.
            CopTaggedGeneralStatus taggedStatus = (CopTaggedGeneralStatus)status; 
            sendCommand(taggedStatus);
            handleGeneralStatus(status);
        }
    }

    public ICopGeneralStatus readGeneralStatus() throws IOException
    {
        CopTaggedGeneralStatus status = new CopTaggedGeneralStatus();
        readGeneralStatus(status);
        return status;
    }
    
    protected void handleGeneralStatus(ICopGeneralStatus status) throws IOException
    {
        if (m_copFilter != null)
        {
            // The filter runs before any field of the status is read.
            m_copFilter.filter(status);
        }
        long newStatus = status.getStatus();
        // Fast path: with no active events, ignition already valid and the power bits under mask
        // 0x40c0 unchanged, only the stored status and the position update. Example: status 0x40C5
        // masks to 0x40C0.
        if (! status.hasActiveEvents() &&
            m_copStatus.isIgnValid &&
            m_eventBasedPwrStatus == (newStatus & 0x40c0L))
        {
            m_copStatus.status = newStatus;
            updateGeneralStatus(status);
            return;
        }
        if (m_log.isDebugEnabled())
        {
            append(status.getAllEvents());
        }
        // Each handler below runs when clearEvent on its bit returns true. Errors from the iButton
        // read are printed and not rethrown, so the remaining events are still handled.
        if (status.clearEvent(ICopGeneralStatus.EVENT_IBUTTON_ACTIVE))
        {
            try
            {
                doIButtonRead(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Ignition is processed on its event and also on every status read while ignition is not
        // yet valid.
        if (status.isEventActive(ICopGeneralStatus.EVENT_IGN_ACTIVE) || !m_copStatus.isIgnValid)
        {
            // This combination reports a forced ignition state with mode 2 first, pausing 10 ms
            // before the actual DIN 7 level is reported below.
            if (!m_copStatus.isIgnValid
                    && !status.isDinHigh(7)
                    && status.getWakeUpReason() == 2048
                    && status.getResetReason() == 0)
            { // Invalidate known ignition..
                m_ioChecker.checkIgn(null,true,2);
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                }
            }
            m_ioChecker.checkIgn(null,status.isDinHigh(7),1);
            status.clearEvent(ICopGeneralStatus.EVENT_IGN_ACTIVE);
        }

        // Power is processed on its event or whenever the masked power bits differ from the stored
        // ones. Example: stored 0x0040 and masked status 0x4040 set bit 0x4000, so charging from
        // status bit 64 goes to the modem pin, and event 16 carries 0x4040.
        if (status.clearEvent(ICopGeneralStatus.EVENT_PWR_ACTIVE) ||
                m_eventBasedPwrStatus != (newStatus & 0x40c0L))
        {
            m_eventBasedPwrStatus = (int) (newStatus & 0x40c0L);
            if ((m_eventBasedPwrStatus & 0x4000) != 0)
            {
                if (m_ModemIoPin != null)
                {
                    m_ModemIoPin.setIntBattCharging(status.isStatusSet(64));
                }
            }

            SimpleEvent ev = new SimpleEvent(16);
            ev.setDataObject(new Integer(m_eventBasedPwrStatus));
            dispatchEvent(ev);
        }

        // isEventActive does not clear the bit, which is why the SYS bit is cleared explicitly
        // after dispatching.
        if (status.isEventActive(ICopGeneralStatus.EVENT_SYS_ACTIVE))
        {
            SimpleEvent ev = new SimpleEvent(6);
            // Status bit 0x1000 clear means event 6 carries ZERO; set means the error is logged
            // and event 6 carries ONE.
            if ((newStatus & 0x1000L) == 0)
            {
                ev.setDataObject(StaticStrings.ZERO);
            }
            else
            {
                m_log.error(COPEV + "SYS ERR:" + HexUtils.convert(m_nextToLast));
                try
                {
                    // The counter is compared before it is incremented, so the error list is read
                    // only while it is below 10.
                    if (m_sysErrorCounter++ < 10)
                    {
                        CopSysErrorRead err = new CopSysErrorRead();
                        sendCommand(err);
                        int errCount = err.getErrorCount();
                        StringBuffer sb = new StringBuffer("COP SYS error count: ").append(errCount);
                        try
                        {
                            // A failure while formatting one entry stops the loop, but the entries
                            // already collected are still logged.
                            for (int ii = 0; ii < errCount; ++ii)
                            {
                                sb.append('\n').append("error:").append(HexUtils.convert(err.getErrorAtIndex(ii)));
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        m_log.error(sb);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // ONE is sent even when reading the error list failed.
                ev.setDataObject(StaticStrings.ONE);
            }
            dispatchEvent(ev);
            status.clearEvent(ICopGeneralStatus.EVENT_SYS_ACTIVE);
        }
        
        if (status.clearEvent(ICopGeneralStatus.EVENT_POS_ACTIVE))
        {
            processPos(status);
        }
        
        if (status.clearEvent(ICopGeneralStatus.EVENT_IO_ACTIVE))
        {
            m_ioChecker.readIo();
        }
        
        if (status.clearEvent(ICopGeneralStatus.EVENT_ACC))
        {
            // Event 61 carries the position object rather than a flag.
            SimpleEvent intEvent = new SimpleEvent(61);
            intEvent.setDataObject(status.getPosition());
            dispatchEvent(intEvent);
        }
        
        // dispatch all serial message events to upper level drivers. 
        sendEv(EV_USART0, status.clearEvent(ICopGeneralStatus.EVENT_USART0_ACTIVE));
        sendEv(EV_USART1, status.clearEvent(ICopGeneralStatus.EVENT_USART1_ACTIVE));
        sendEv(EV_USART2, status.clearEvent(ICopGeneralStatus.EVENT_USART2_ACTIVE));
        sendEv(EV_USART3, status.clearEvent(ICopGeneralStatus.EVENT_USART3_ACTIVE));
        sendEv(EV_USART4, status.clearEvent(ICopGeneralStatus.EVENT_USART4_ACTIVE));
        sendEv(EV_TACHO,  status.clearEvent(ICopGeneralStatus.EVENT_TACHO_ACTIVE));
        if(m_genStatusHelper != null)
        {
            // When a helper exists it handles CAN events, and mask 16640 (0x4100) is cleared
            // afterwards whatever the helper did.
            m_genStatusHelper.processCanEvent(status, this);
            status.clearEvent(16640L);
        }
        else 
        {
            // no helper handling CAN events, send CAN TX event here..
            sendEv(new SimpleEvent(24), status.clearEvent(ICopGeneralStatus.EVENT_CAN_ACTIVE) & 0 != (newStatus & 0x8000L));
        }
        

        if (status.clearEvent(ICopGeneralStatus.EVENT_CHARGING))
        {
            SimpleEvent ev = new SimpleEvent(25);
            // Event 25 carries ZERO or ONE from status bit 0x10000.
            ev.setDataObject(0 == (newStatus & 0x10000L) ? StaticStrings.ZERO : StaticStrings.ONE);
            dispatchEvent(ev);
        }

        if (status.clearEvent(ICopGeneralStatus.EVENT_MOTION))
        {
            SimpleEvent ev = new SimpleEvent(26);
            // Event 26 carries ZERO or ONE from status bit 0x20000.
            ev.setDataObject(0 == (newStatus & 0x20000L) ? StaticStrings.ZERO : StaticStrings.ONE);
            dispatchEvent(ev);
        }

        sendEv(EV_DLKP, status.clearEvent(ICopGeneralStatus.EVENT_DLKP));
        
        // v2 events..
        if(status.clearEvent(ICopGeneralStatus.EVENT_BLUETOOTH))
        {
            // Reading the BLE status sends another command while this thread still holds the
            // driver's monitor.
            checkBleStatus();
        }
        
        if(status.clearEvent(ICopGeneralStatus.EVENT_USART_VIRTUAL))
        {
            dispatchEvent(new SimpleEvent(67));
        }
        
        // finally check IO parameter activity..
        long intPrmStatus = status.getAllEvents();
        // The event snapshot is taken before this clear, so processPwd sees every bit that earlier
        // handlers left set.
        if(status.clearEvent(PWD_EVENT_MASK))
        {
            m_ioChecker.processPwd(intPrmStatus);
        }
        
        // The new status is stored only after every handler has run.
        m_copStatus.status = newStatus;
        updateGeneralStatus(status);
    }

    private void checkBleStatus() throws IOException
    {
        CopBleStatusRead status = new CopBleStatusRead();
        sendCommand(status);
        // Bits 2 and 4 are tested separately, so if both are set, event 65 is dispatched and then
        // event 66.
        if((status.getEventStatus() & 2) > 0) // client connected
        {
            dispatchEvent(new SimpleEvent(65));
        }
        if((status.getEventStatus() & 4) > 0) // client disconnected
        {
            dispatchEvent(new SimpleEvent(66));
        }
    }
    
    
    public void updateGeneralStatus(ICopGeneralStatus status)
    {
        m_copStatus.updatePositionCmd(status);

        // alarm button
        if (status.getPosition().isInfoBitActive(8))
        {
            dispatchEvent(new SimpleEvent(32));
        }
    }

    public ISerialSender getSerialSender()
    {
        // This throws ClassCastException if the current connection is not an ISerialSender;
        // sendCommand relies on the same cast.
        return (ISerialSender) m_connection;
    }
    
    public void setSpiConnection(ISerialSender sender)
    {
        // Assigns directly, so unlike initializeInterface it neither closes the previous
        // connection nor updates MAX_DATA.
        m_connection = sender;
    }
}
