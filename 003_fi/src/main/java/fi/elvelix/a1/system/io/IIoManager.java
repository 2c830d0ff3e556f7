/*
 * Declares the I/O manager used for LEDs, ignition state, digital outputs and inputs, the power
 * output, and COP I/O read and write commands. It also acts as the factory for those COP I/O
 * commands through the interface it extends.
 */
package fi.elvelix.a1.system.io;

import fi.elvelix.a1.system.cop.commands.CopIoRead;
import fi.elvelix.a1.system.cop.commands.CopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.internal.IIoChecker;
import fi.elvelix.aseries.system.io.ICopIoCommandFactory;

import java.io.IOException;

public interface IIoManager extends ICopIoCommandFactory {

	public void initialize() throws IOException;

	public void setLed(int mode, String blinkUUID) throws IOException;
	public void setLedWithTimes(int switchonTime, int switchOffTime, int blinkCount, int mode) throws IOException;

	/**
	 * Ignition is reported as a plain boolean without IOException, unlike the output getters,
	 * which may talk to the device.
	 */
	public boolean getIgnState();

	public byte[] getIoStatus() throws IOException;

	public boolean getOutputState(int nr) throws IOException;
	public int getOutputStates(int secs) throws IOException;

	public void setOutputState(int nr, boolean ns) throws IOException;
	public void setPowerOutState(boolean highImpedance) throws IOException;
	public void setPowerOutBoost(boolean boost) throws IOException;

	public void setOutputStates(int mask, int state, int time, int boost) throws IOException;

	public boolean getPowerOutputState();
	public boolean getInputState(int nr);

	public void setIgnitionNotInput(boolean notGood);

	public void runIoWrite(ICopIoWrite adapter);
	public void runIoRead(ICopIoRead adapter);

	public ICopIoRead readIo() throws IOException;

	public void setIoChecker(IIoChecker checker);

	/**
	 * The two overloads let the result of either a COP I/O read command or a write command update
	 * the I/O status.
	 */
	public void updateIoStatus(CopIoRead reader);
	public void updateIoStatus(CopIoWrite reader);

	/**
	 * IoManager in this document returns false from both of these methods.
	 */
	public boolean isIntBattAvailable();
	public boolean isMainPowerAvailable();
}
