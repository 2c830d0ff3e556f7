/*
 * Handles status frames: takes them, processes them, sets the active state and reports flags.
 */
package fi.elvelix.cop2;

import fi.elvelix.modem.command.ByteStatusReader;

public interface Session {

    void handleFrame(ByteStatusReader status);

    void reportFlags(long flags);

    void setActive(ByteStatusReader status, boolean b);

    ByteStatusReader takeFrame();
}
