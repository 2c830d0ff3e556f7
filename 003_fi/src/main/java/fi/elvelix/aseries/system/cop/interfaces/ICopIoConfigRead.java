/*
 * An ICopCommand reporting the shared Din hysteresis and Ad Din reference level, per-id
 * notification and output configs, and four boolean boost and PwrLed flags.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopIoConfigRead extends ICopCommand{

    public int getDinHysteresis();

    public int getDinNotificationConfig(int id);

    public int getAdDinReferenceLevel();

    public int getOutputConfig(int id);

    public boolean getPowerBoostStatus();
    
    public boolean getDoutBoostStatus();
    
    public boolean getPwrLedControl1();
    
    public boolean getPwrLedControl2();
    
}
