/*
 * An ICopCommand whose setters mirror ICopIoConfigRead's getters, plus reset; it has one boost
 * setter, setPoweroutBoost, while the read side reports two boost statuses.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopIoConfigWrite extends ICopCommand{

    public void setDinNotificationConfig(int id, int conf);

    public void setAdDinReferenceLevel(int refLevel);

    public void setDinHysteresis(int hysLevel);

    public void setOutputConfig(int id, int conf);

    public void setPoweroutBoost(boolean enable);
    
    public void reset();
    
    public void setPwrLedControl1(boolean enable);
    
    public void setPwrLedControl2(boolean enable);
    
}
