/*
 * Pin operations reached through CopContext.getPinController: look up, create and write pins,
 * disable ports and drive the LED.
 */
package fi.elvelix.iomgr;

import java.io.IOException;

import fi.elvelix.gpio.Pin;

public interface IoPinApi {

	Pin getPin(int pinId);

    void setPinState(int pinId, boolean value) throws IOException;

	Pin createPin(int pinId, int ioType, int mode) throws IOException;

	void setEnabled(boolean copReboot);

	void setLedMode(boolean state) throws IOException;

}
