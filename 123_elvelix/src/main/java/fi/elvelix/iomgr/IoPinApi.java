package fi.elvelix.iomgr;

import fi.elvelix.gpio.Port;

/**
 * Pin access by numeric id; setEnabled takes a reboot flag.
 */
public interface IoPinApi {

	Port getPin(int pinId);

    void setPinState(int pinId, boolean value);

	Port createPin(int pinId, int ioType, int mode);

	void setEnabled(boolean copReboot);

	void setLedMode(boolean state);

}
