package fi.elvelix.modem.command;

/**
 * Maps one boolean source state to a boolean result.
 */
public interface FlagChecker {

    boolean write(boolean source);    

}
