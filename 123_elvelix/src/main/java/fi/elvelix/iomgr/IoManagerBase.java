package fi.elvelix.iomgr;

import fi.elvelix.cop.Channel;
import fi.elvelix.gpio.InputOutputPort;
import fi.elvelix.gpio.Pin;
import fi.elvelix.a.a.io.ProviderConfig;
import fi.elvelix.cop2.Session;
import fi.elvelix.modem.command.ByteStatusReader;
import fi.elvelix.modem.command.FlagChecker;
import org.apache.commons.logging.Log;

import java.io.IOException;

/**
 * Pin state and the port table are static, so every manager instance shares one table, bus and
 * context.
 */
public abstract class IoManagerBase implements InputOutputPort, IoPinApi {

    protected static Log logger;
    protected static Pin pins[];
    protected static boolean initialized;
    private static Session pinHandler;
    protected static Channel bus;
    protected static IoContext context;

    public IoManagerBase() { new IoHelper(this); }

    public final void setPinState(final int pinId, final boolean state) throws IOException {
        if (pinId < 0) return;

        // Inverted logic: true drives 0, false drives 1.
        final int value = state ? 0 : 1;
        Pin pin;

        try {
            pin = getPin(pinId);
            pin.write(value);
        } catch (final IllegalStateException e) {

            // A missing or uninitialised pin is created as an output-type (1) pin with the
            // requested value, and an already allocated one is written. Negative ids are ignored,
            // and ids beyond the table throw ArrayIndexOutOfBoundsException.
            pin = createPin(pinId, 1, value);
            pin.write(value);
        }
    }

    public Pin getPin(final int id) {
        if (!initialized) throw new IllegalStateException("[IOMgr] init");

        if (pins[id] == null) { throw new IllegalStateException(new StringBuffer().append("uninit,pin:").append(id).toString()); }

        return pins[id];
    }

    public abstract Pin createPin(int pinId, int ioType, int mode) throws IOException;

    public final void setLedMode(final boolean mode) throws IOException {
        // The LED is driven only for gsm 1, 2 or 3, and is active-low like setPinState.
        if (ProviderConfig.gsm != 1 && ProviderConfig.gsm != 2 && ProviderConfig.gsm != 3) return;

        setPinState(ProviderConfig.pinChargerControl, !mode);
    }

    public final ByteStatusReader getStatus() {
        return context.getStatus();
    }

    public final FlagChecker getConfig() {
        return context.getConfig();
    }

	public final void setCallback(ByteStatusReader handler) {
		try {
			bus.send(handler);
			pinHandler.handleFrame(handler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param handler The pinHandler to set.
	 */
	public static void setPinHandler(Session handler) {
		pinHandler = handler;
	}
}
