package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;

/**
 * Callback for each received general status.
 */
public interface IProcessCopGeneralStatusEvent {
    /**
     * @param generalStatus process received general status
     */
    public void processGeneralStatus(ICopGeneralStatus generalStatus);
}
