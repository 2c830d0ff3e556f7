/*
 * Single-method hook that is handed a general status to filter.
 */
package fi.elvelix.a1.system.cop;

import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;

public interface ICopFilter {
    /**
     * Filter status
     * @param status
     */
    public void filter(ICopGeneralStatus status);

}
