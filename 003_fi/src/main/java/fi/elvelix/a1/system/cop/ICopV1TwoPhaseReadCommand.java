/*
 * Command taken by ICopDriver.sendTwoPhaseReadCommand, which also supplies a separate read
 * command.
 */
package fi.elvelix.a1.system.cop;

public interface ICopV1TwoPhaseReadCommand extends ICopCommand {
    public ICopV1Command getReadCommand();
}
