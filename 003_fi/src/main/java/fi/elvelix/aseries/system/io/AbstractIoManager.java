package fi.elvelix.aseries.system.io;

import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.cop.ICopCommand;
import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.cop.commands.CopIoRead;
import fi.elvelix.a1.system.cop.commands.CopIoWrite;
import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.io.IIoManager;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigurer;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopLedWrite;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwdDataRead;
import fi.elvelix.aseries.system.cop.interfaces.ICopPwrOutWrite;
import fi.elvelix.aseries.system.internal.IIoChecker;
import fi.elvelix.aseries.system.io.ad.IAdReader;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**
 * <p>Class that handles IO from and to the GSM modem and the coprocessor</p>
 */
public abstract class AbstractIoManager implements IIoManager, IModemPins {

    /**
     * Reference to the IoChecker, which checks the IO states read and written.
     */
    protected static IIoChecker m_ioChecker;

    /**
     * Reference to the IO Command factory.
     */
    protected static ICopIoCommandFactory m_ioCmdFactory;

    /**
     * Reference to the COP Driver.
     */
    protected static ICopDriver m_copDriver;

    protected static Log m_log;

    protected static IAtManager m_atManager;

    /**
     * Debug identifier string.
     */
    protected static final String IO = "[IOMgr] ";

    /**
     * State of IO Driver.
     */
    protected static boolean IO_DRIVER_ENABLED = false;

    // GPIO Pins and other IO pins
    protected static IGpio[] m_gpios;
    protected static final int NUM_GPIOS = 24;

    /**
     * Holder for current main power output state.
     */
    OutputStateHolder m_pwrOutputStateHolder = new OutputStateHolder();

    /* !!!!!!!!!!!!!! COP COMMANDS !!!!!!!!!!!!!!!!!!!!!! */

    /**
     * Sets the copdriver.
     * @param driver    Driver to set.
     */
    public void setCopDriver(ICopDriver driver) {
        // The driver is held in a static field, so setting it on one manager changes it for every
        // instance.
        m_copDriver = driver;
    }

    /**
     * Returns new ICopIoConfigurer.
     * @return ICopIoConfigurer.
     */
    public ICopIoConfigurer getIoConfigurationInterface() {
        return m_ioCmdFactory.getIoConfigurationInterface();
    }

    /**
     * Returns new ICopIoRead.
     * @return ICopIoRead.
     */
    public ICopIoRead getIoReadCommand() {
        return m_ioCmdFactory.getIoReadCommand();
    }

    /**
     * Returns new ICopLedWrite.
     * @return ICopLedWrite.
     */
    public ICopLedWrite getLedWriteCommand() {
        return m_ioCmdFactory.getLedWriteCommand();
    }

    /**
     * Returns new ICopLedRead.
     * @return ICopLedRead.
     */
    public ICopLedRead getLedReadCommand() {
        return m_ioCmdFactory.getLedReadCommand();
    }

    /**
     * Returns new ICopIoWrite.
     * @return ICopIoWrite.
     */
    public ICopIoWrite getOutputWriteCommand() {
        return m_ioCmdFactory.getOutputWriteCommand();
    }

    /**
     * Returns new ICopPwrOutWrite.
     * @return ICopPwrOutWrite.
     */
    public ICopPwrOutWrite getPwrOutWriteCommand() {
        return m_ioCmdFactory.getPwrOutWriteCommand();
    }

    /**
     * Returns new IpulseCounterReader.
     * @return IpulseCounterReader.
     */
    public IPulseCounterReader getPulseCounterReader() {
        // Pulse counter readers need the driver to refresh their counters, so it is attached
        // before the reader is handed out.
        IPulseCounterReader pulseCounterReader = m_ioCmdFactory.getPulseCounterReader();
        pulseCounterReader.setCopDriver(m_copDriver);
        return pulseCounterReader;
    }

    /**
     * Returns new ICopPwdDataRead.
     * @param event This event will be set to the command for comparison with source IEvent
     * @return ICopPwdDataRead.
     */
    public ICopPwdDataRead getPulseWidthReadCommand(IEvent event) {
        return m_ioCmdFactory.getPulseWidthReadCommand(event);
    }

    /**
     * Returns a new {@link IAdReader}.
     * @param onChange Whether the reader should read only on change.
     * @return IAdReader.
     */
    public IAdReader getAdReader(boolean onChange) {
        // AD readers also need the driver attached before they are returned; the factory result is
        // not used as is.
        IAdReader adReader = m_ioCmdFactory.getAdReader(onChange);
        adReader.setCopDriver(m_copDriver);
        return adReader;
    }

    /**
     * Returns new ICopIoConfigRead.
     * @return ICopIoConfigRead.
     */
    public ICopIoConfigRead getIoConfigReadCommand() {
        return m_ioCmdFactory.getIoConfigReadCommand();
    }

    /**
     * Returns new ICopIoConfigWrite.
     * @return ICopIoConfigWrite.
     */
    public ICopIoConfigWrite getIoConfigWriteCommand() {
        return m_ioCmdFactory.getIoConfigWriteCommand();
    }

    /**
     * Returns a new instance of {@link IPowerOutSetter}
     * @return IPowerOutSetter
     */
    public IPowerOutSetter getPowerOutSetter() {
        return m_ioCmdFactory.getPowerOutSetter();
    }

    /**
     * Sets the IoChecker.
     * @param ioChecker Checker to set.
     */
    public void setIoChecker(IIoChecker ioChecker) {
        m_ioChecker = ioChecker;
    }

    /**
     * Sets IgnInput inverse.
     * @param ignInputInverse   Whether the input should be inverted.
     */
    public void setIgnitionNotInput(boolean ignInputInverse) {
        // This needs a checker already set with setIoChecker; otherwise the call fails.
        m_ioChecker.setIgnitionNotInput(ignInputInverse);
    }

    /**
     * Sends a IO Write command to coprocessor and updates IO status to ioChecker.
     * @param ioWrite   Command to run.
     */
    public void runIoWrite(ICopIoWrite ioWrite) {
        ICopIoWrite cmd = ioWrite;
        try {
            // The status is passed to the checker only after a successful send. An IOException is
            // printed and swallowed, so callers cannot tell that the write failed.
            m_copDriver.sendCommand((ICopCommand)cmd);
            m_ioChecker.updateIoStatus(ioWrite);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a IO Read command to coprocessor and updates IO status to ioChecker.
     * @param ioRead
     */
    public void runIoRead(ICopIoRead ioRead) {
        try {
            // As with writes, the checker sees the read only if the send succeeded, and failures
            // are not passed on to the caller.
            m_copDriver.sendCommand(ioRead);
            m_ioChecker.updateIoStatus(ioRead);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Reads the status of whole IO.</p>
     * @throws IOException in case reading from COP failed
     */
    public ICopIoRead readIo() throws IOException {
        ICopIoRead ioRead = m_ioCmdFactory.getIoReadCommand();
        m_copDriver.sendCommand(ioRead);
        m_ioChecker.updateIoStatus(ioRead);
        return ioRead;
    }

    /**
     *  Sets the state of internal battery charging.
     *  @param charge Inverted earlier/legacy charge status
     *  @throws IOException
     */
    public void setIntBattCharging(boolean charge) throws IOException {
        // Charger control is driven only on GSM platforms 1 to 3; on other platforms this does
        // nothing.
        if (Platform.GSM == 1 || Platform.GSM == 2
                || Platform.GSM == 3) {
                // The pin level is the inverse of the charge flag, and setGpioPin inverts it again
                // before writing.
                setGpioPin(Platform.PIN_CHARGER_CONTROL, !charge);
        }
    }

    /**
     * Sets a output state via @see ICopIoWrite. This method sets the state of all
     * three outputs in one command.
     * @param out1 Whether to enable output 1.
     * @param out2 Whether to enable output 2.
     * @param out3 Whether to enable output 3.
     * @param out4 Whether to enable output 4.
     * @throws IOException
     */
    public void setOutputStates(int out1, int out2, int out3, int out4) throws IOException {
        // One command carries all four outputs, so each call overwrites the state of every output.
        ICopIoWrite outputWriteCommand = m_ioCmdFactory.getOutputWriteCommand();
        outputWriteCommand.setOutWithTimes(out1, out2, out3, out4);
        m_copDriver.sendCommand((ICopCommand)outputWriteCommand);
    }


    /**
     * Sets GPIO pin state.
     * @param pinIndex  Index of pin to set.
     * @param high      True to set pin high, false to set pin low.
     */
    public void setGpioPin(int pinIndex, boolean high) throws IOException {
        // A negative index means the pin is not configured on this platform, and it is skipped
        // without an error.
        if (pinIndex < 0) return;
        // pin value is inverted: true writes 0, false writes 1
        int val = high ? 0 : 1;
        try {
            // An IllegalStateException here means the driver is not enabled or the pin has no GPIO
            // yet; both cases go to creating a dynamic output pin.
            getTc65Gpio(pinIndex).setPinState(val);
        } catch (IllegalStateException e) {
            // Pin has not been created yet, create it as an output with the wanted value
            getNewTc65Gpio(pinIndex, 1, val);
        }
    }

    /**
     * Sets the state of the desired LED.
     * @param led Number of LED to adjust.
     * @param state State of LED to set.
     * @throws IOException This exception may be thrown when input stream reading  or ouput stream writing fails,
     * or when serial port driver cannot be found or serial port cannot be opened.
     */
    public void setLed(int led, String state) throws IOException {
        // User LED 1 maps to coprocessor index 3, and every other number is shifted down by two.
        // So 2 to 6 become 0 to 4, and anything else is rejected by the range check.
        if (led == 1) {
            led = 3; // LEDs in coprocessor are in different indexes.
        } else {
            led -= 2;
        }
        if (led < 0 || led > 4) { // Maximum amount of led's is 5
            throw new IllegalArgumentException("LED ID " + led);
        }

        int ledState=0;
        // The state name is matched on the hash of its lowercase form, so matching ignores case.
        // Any name whose hash is not listed throws IllegalArgumentException before any command is
        // sent.
        switch (state.toLowerCase().hashCode()) {
            case 109935: ledState = 1; break;
            case 98619139: ledState = 5; break;
            case 112785: ledState = 6; break;
            case -1008851410: ledState = 7; break;
            default: throw new IllegalArgumentException("LED state " + state);
        }

        ICopLedWrite ledWriteCommand = m_ioCmdFactory.getLedWriteCommand();
        // The chosen state code goes into the on-time slot, and the off time and cycle count are
        // zero.
        ledWriteCommand.setLedWithTimes(led, ledState, 0, 0);
        m_copDriver.sendCommand((ICopCommand) ledWriteCommand);
        m_ioChecker.updateLedStatus(ledWriteCommand);
    }

    /**
     * Sets the state of the desired LED.
     * @param led Number of LED to adjust.
     * @param onTime On time of LED flash cycle in milliseconds.
     * @param offTime Off time of LED flash cycle in milliseconds.
     * @param cycles How many times the flash cycle should be repeated.
     * @throws IOException This exception may be thrown when input stream reading  or ouput stream writing fails,
     * or when serial port driver cannot be found or serial port cannot be opened.
     */
    public void setLedWithTimes(int led, int onTime, int offTime, int cycles) throws IOException {
        // This uses the same LED index mapping and range check as setLed.
        if (led == 1) {
            led = 3; // LEDs in coprocessor are in different indexes.
        } else {
            led -= 2;
        }
        if (led < 0 || led > 4) { // Maximum amount of led's is 5
            throw new IllegalArgumentException("LED ID " + led);
        }

        ICopLedWrite ledWriteCommand = m_ioCmdFactory.getLedWriteCommand();
        ledWriteCommand.setLedWithTimes(led, onTime, offTime, cycles);
        m_copDriver.sendCommand((ICopCommand) ledWriteCommand);
        m_ioChecker.updateLedStatus(ledWriteCommand);
    }

    /**
     * Returns the current status of the ignition pin
     * @return True if ignition pin is high, false if low.
     */
    public boolean getIgnState() { return m_ioChecker.getIgnStatus(); }

    /**
     * Returns the current status of the desired IO pin
     * @param id Output ID.
     * @return True if state is switched active, False if off.
     * @throws IOException in case reading from COP failed
     */
    public boolean getOutputState(int id) throws IOException {
        // Returns if it is ON
        return getOutputStates(id) == 3;
    }

    /**
     * Returns the current status of the desired IO pin
     * @param id Output ID.
     * @return Output state value read from the coprocessor.
     * @throws IOException in case reading from COP failed
     */
    public int getOutputStates(int id) throws IOException {
        // The read command indexes outputs from zero, while callers number them from one.
        return readIo().getOutputStatus(id - 1);
    }

    /**
     * Returns the state of power output.
     * @return State of power output.
     */
    public boolean getPowerOutputState() {
        // This reports the last state set through setPowerOutState and does not read the
        // coprocessor; it is false until that has been called.
        return m_pwrOutputStateHolder.getState() == 3;
    }

    /**
     * Gets the digital input state.
     * @param pinIndex Index of ignition pin to check.
     * @return True if pin is high. False if pin is low.
     */
    public boolean getInputState(int pinIndex) {
        return m_ioChecker.getInputState(pinIndex);
    }

    /**
     * Returns a new byte array representing the target {@link IIoChecker}'s
     * IO status.
     * @return new IO status array.
     */
    public byte[] getIoStatus()
    {
        return m_ioChecker.getIoStatus();
    }

    /* !!!!!!!! Tiny helper classes !!!!!!!!! */

    private class OutputStateHolder {
        private int m_state = 0;
        public OutputStateHolder() {}

        public int getState() { return m_state; }
        public void setState(int state) { m_state = state; }
    }


    /**
     * Creates the pin with the given direction and initial state, or returns it if it already
     * exists.
     */
    abstract public IGpio getNewTc65Gpio(int id, int direction, int state) throws IOException;

    public IGpio getTc65Gpio(int id) {
        // Pins can be looked up only between initialize and release.
        if (!IO_DRIVER_ENABLED) throw new IllegalStateException(IO + "init");
        if (m_gpios[id] == null) throw new IllegalStateException("uninit,pin:"+id);
        return m_gpios[id];
    }

    public void setIoCmdFactory(ICopIoCommandFactory factory) {
        m_ioCmdFactory = factory;
    }

    /**
     * Updates IoCheck's internal table about the IO read event.
     * Reads how long ignition pin is down and if it has changed.
     * IoChecker fires ignition event.
     * @param ioRead ICopIoRead calling this method's ioRead interface.
     */
    public void updateIoStatus(CopIoRead ioRead) {
        // An ignition change is evaluated only when the coprocessor reports a valid ignition
        // value, but the read is always passed on to the checker.
        if (m_ioChecker.getCopStatus().isIgnValid) {
            m_ioChecker.checkIgn(ioRead, ioRead.getIgnStatus(), 1);
        }
        m_ioChecker.handleIoRead(ioRead);
    }

    /**
     * Updates IoCheck's internal table about the given IO write event.
     * @param ioWrite ICopIoWrite calling this method's ioWrite interface.
     */
    public void updateIoStatus(CopIoWrite ioWrite) {
        m_ioChecker.updateIoStatus(ioWrite);
    }

    /**
     * Sets power output state to on or off.
     * @param state  State to set
     */
    public void setPowerOutState(boolean state) throws IOException {
        m_ioCmdFactory.getPowerOutSetter().setPowerOutState(state);
        // The holder keeps 3 for on and 2 for off, matching the output status codes used by
        // getOutputState.
        m_pwrOutputStateHolder.setState(state ? 3 : 2);
    }

    /**
     * Enables or disables IO output 5 voltage boost.
     * @param enabled True if boost is to be enabled, false if not.
     */
    public void setPowerOutBoost(boolean enabled) throws IOException
    {
        m_ioCmdFactory.getPowerOutSetter().setPowerOutBoost(enabled);
    }

    /**
     * Do not use if other states may have switched in the meantime, or you don't know for sure the status of other states after reboot
     * @param outIdx index of the output to set 1-3
     * @param state  state to set
     * @throws IOException
     */
    public void setOutputState(int outIdx, boolean state) throws IOException {
        // Each output has two bits in the second status byte; output n uses bits 2n-2 and 2n-1.
        // For example, with outIdx 2, on, and a current byte of 49: the mask clears bits 2 and 3
        // (49&~12 = 49), and ORing 12 gives 61.
        int stateVal=state?3:2;
        if(outIdx>3) throw new IllegalArgumentException("Out idx");
        // This is read, modify, write. Outputs changed by others between this read and the send
        // below are overwritten with the values read here.
        int fullState=readIo().getIoStatus()[1];
        int bitMask=~(3<<((outIdx<<1)-2));stateVal=stateVal<<((outIdx-1)<<1);
        fullState=(fullState&bitMask)|stateVal;
        ICopIoWrite outputWriteCommand = m_ioCmdFactory.getOutputWriteCommand();
        outputWriteCommand.setOutputStatus(fullState);
        m_copDriver.sendCommand((ICopCommand)outputWriteCommand);
        m_ioChecker.updateIoStatus(outputWriteCommand);
    }

    /**
     * Returns whether main power is available.
     * @return True if main power is available. False if not.
     */
    public abstract boolean isMainPowerAvailable();

    /**
     * Returns whether internal battery is available.
     * @return True is internal battery is available,or false not.
     */
    public abstract boolean isIntBattAvailable();

    /**
     * Initializes the GPIO Pins.
     * @throws IOException in case reading from COP failed
     **/
    public abstract void initialize() throws IOException;

    /**
     * Releases the IN & OUT Ports.
     */
    public abstract void release(boolean release);
}
