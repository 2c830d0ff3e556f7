/*
 * Reports one int status per led, without extending ICopCommand.
 */
package fi.elvelix.aseries.system.cop.interfaces;

public interface ICopLedRead {

    public int getLedStatus(int led);
    
}
