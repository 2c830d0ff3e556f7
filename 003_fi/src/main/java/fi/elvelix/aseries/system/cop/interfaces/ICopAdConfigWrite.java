/*
 * An ICopCommand that carries one int Ad configuration, set through setAdConfig.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopAdConfigWrite extends ICopCommand{

    public void setAdConfig(int conf);

}
