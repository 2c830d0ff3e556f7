package fi.elvelix.aseries.system.io;

import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigurer;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwdDataRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwrOutWrite;
import fi.elvelix.aseries.system.io.ad.IAdReader;

/**
 * Each getter is documented to return a new command object, so one caller's command settings do
 * not leak into another's.
 */
public interface ICopIoCommandFactory {
    /**
     * Returns a new IO Write command for coprocessor
     * @return
     */
    public ICopIoWrite getOutputWriteCommand();

    /**
     * Returns a new LED Write command for coprocessor
     * @return
     */
    public ICopLedWrite getLedWriteCommand();

    /**
     * Returns a new LED READ command for coprocessor
     * @return
     */
    public ICopLedRead getLedReadCommand();

    /**
     * Returns a new IO READ command for coprocessor
     * @return
     */
    public ICopIoRead getIoReadCommand();

    /**
     * Returns a new PWROUT command for coprocessor
     * @return
     */
    public ICopPwrOutWrite getPwrOutWriteCommand();

    /**
     * Returns a new {@link IPowerOutSetter}
     * @return IPowerOutSetter
     */
    public IPowerOutSetter getPowerOutSetter();

    /**
     * Returns a new configuration reader/writer command for coprocessor
     * @return
     */
    public ICopIoConfigurer getIoConfigurationInterface();

    /**
     * Returns a new ADReader, which can read ADChannels from coprocessor
     * @param onChange Meaning: read just once.
     * @return
     */
    public IAdReader getAdReader(boolean onChange);

    /**
     * Returns a new COP IO Config Read command.
     * @return ICopIoConfigRead
     */
    public ICopIoConfigRead getIoConfigReadCommand();

    /**
     * Returns a new COP IO Config Write command.
     * @return ICopIoConfigWrite
     */
    public ICopIoConfigWrite getIoConfigWriteCommand();

    /**
     * Returns a new IOPulseCounters, which can get pulse widhts from coprocessor
     * @return
     */
    public IPulseCounterReader getPulseCounterReader();

    /**
     * Returns a new ICopPwdDataRead command reader
     * @param event This event will be set to the command for comparison with source IEvent
     * @return
     */
    public ICopPwdDataRead getPulseWidthReadCommand(IEvent event);
}
