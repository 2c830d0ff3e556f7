/*
 * Command IoController sends on the bus, then reads for current I/O, reference level, hysteresis
 * and boost settings.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface IoConfigReader extends ICopCommand {

    int getDinHysteresis();

    int getInputSetting(int idx);

    int getDinReferenceLevel();

    int getOutputSetting(int idx);

    boolean isPowBoost();
}
