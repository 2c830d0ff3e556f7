package fi.elvelix.modem.command;

/**
 * Writes pending settings; the result tells whether the device took them.
 */
public interface FlagChecker {

    boolean write(boolean source);    

}
