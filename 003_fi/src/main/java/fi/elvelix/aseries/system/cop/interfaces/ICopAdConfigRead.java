/*
 * An ICopCommand exposing one int Ad configuration through getAdConfig.
 */
package fi.elvelix.aseries.system.cop.interfaces;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ICopAdConfigRead extends ICopCommand{

    public int getAdConfig();

}
