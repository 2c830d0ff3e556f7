/*
 * An ICopCommand that sets per-index Pcnt configs and the shared Pcnt Din reference and hysteresis
 * levels.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopPulseCounterConfigWrite extends ICopCommand{

    public void setPcntConfig(int idx, int conf);

    public void setPcntDinReferenceLevel(int level);

    public void setPcntHysteresis(int level);

}
