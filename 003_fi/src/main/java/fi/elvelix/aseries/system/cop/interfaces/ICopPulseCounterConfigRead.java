/*
 * An ICopCommand reporting per-index Pcnt configs plus shared Pcnt reference and hysteresis
 * levels.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopPulseCounterConfigRead extends ICopCommand{

    public int getPcntConfig(int idx);

    public int getPcntDinReferenceLevel();

    public int getPcntHysteresis();

    
}
