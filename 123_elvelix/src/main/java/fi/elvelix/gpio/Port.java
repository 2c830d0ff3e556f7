/*
 * Contract implemented by GpioPin for reading, writing and listening to a pin.
 */
package fi.elvelix.gpio;

import fi.elvelix.a1.system.utils.IExecuteInt;

public interface Port{
	int getValue();
	void setValue(int v);
	void clearListeners();
	void getPins();
	int release();
	void setListener(IExecuteInt l, int s);
}
