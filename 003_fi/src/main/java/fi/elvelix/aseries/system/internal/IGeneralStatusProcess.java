package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;
import fi.elvelix.a1.system.event.IEventDispatcher;

/**
 * Processing of a CanEvent for a A9-NEX platform
 * Implementations of this class handles platform specific
 * conversions of can data for various aec functions
 */
public interface IGeneralStatusProcess
{
    /**
     * Process the can event data
     * @param message
     * @param dispatcher
     */
    public void processCanEvent(ICopGeneralStatus message, IEventDispatcher dispatcher);
}
