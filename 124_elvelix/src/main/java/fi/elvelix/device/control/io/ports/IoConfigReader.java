package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message from which the current I/O configuration is read back.
 */
public interface IoConfigReader extends BusMessage {

    int getDinHysteresis();

    int getInputSetting(int idx);

    int getDinReferenceLevel();

    int getOutputSetting(int idx);

    boolean isPowBoost();
}
