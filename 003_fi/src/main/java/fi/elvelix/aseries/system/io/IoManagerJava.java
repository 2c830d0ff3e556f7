package fi.elvelix.aseries.system.io;

import fi.elvelix.a1.system.cop.ICopDriver;
import fi.elvelix.a1.system.io.IGpio;
import fi.elvelix.a1.system.io.IInPort;
import fi.elvelix.a1.system.io.IOutPort;
import fi.elvelix.a1.system.io.PortFactory;
import fi.elvelix.a1.system.io.PortGpio;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.aseries.system.cop.interfaces.ICopIoConfigurer;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * <p>
 * Class that handles IO from and to the GSM modem and the coprocessor.
 * </p>
 */
public final class IoManagerJava extends AbstractIoManager {

    // Input port on GSM modem with pins that are used for listening.
    IInPort m_inPort;
    // Output port on GSM modem with pins that are used for writing.
    IOutPort m_outPort;

    /**
     * Portlistener for dynamic input port that is not set in beginning port setup.
     */
    IInPort m_dynamicInport;

    /**
     * List of gpios using dynamic input port.
     */
    Vector m_dynamicInPortListeners;

    /**
     * Output port used for dynamically assigned gpio pin(s).
     */
    IOutPort m_dynamicOutPort;

    /**
     * List of gpios using dynamic output port, initialized when first dynamic gpio is creating output port.
     */
    Vector m_dynamicOutPortUsers;
    
    // Initial output values; ZERO also serves as the lock for dynamic port creation
    Integer ZERO = new Integer(0);
    /**
     * The boxed values are shared as initial output levels for port creation.
     */
    Integer ONE = new Integer(1);

    /**
     * An interface for reading and writing the configuration values of coprocessor.
     */
    ICopIoConfigurer m_ioconf;

    private PortFactory fac;

    /**
     * Constructor for IoManagerJava.
     * @param log       Log used for this IO Manager.
     * @param driver    COP Driver.
     * @param ioCmdFactory  IO Command Facrory.
     */
    public IoManagerJava(Log log, ICopDriver driver, ICopIoCommandFactory ioCmdFactory) {
        // The GPIO table, driver and factory are static, so building a second manager replaces
        // them for all instances.
        this.setObjects(log, new PortFactory());
        m_gpios = new PortGpio[NUM_GPIOS];
        m_copDriver = driver;
        m_ioCmdFactory = ioCmdFactory;
    }

    public void setObjects(Log log, PortFactory fac) {
        m_log = log;
        this.fac = fac;
    }

    /**
     * Creates GPIO ports with configured pins and initializes the created GPIOs with new port.
     * @throws IOException  Pin initialization fails.
     */
    public void initialize() throws IOException {
        try {
            
            // Existing ports are released first so that calling initialize again rebuilds them
            // instead of holding the pins twice.
            if (m_inPort != null) {
                m_inPort.release();
                m_inPort = null;
            }
            if (m_outPort != null) {
                m_outPort.release();
                m_outPort = null;
            }

            Vector v = new Vector();
            // Input pins are added without an init vector, which makes them inputs.
            addPinToVectorIfValid(Platform.PIN_EVENT_INT, v, null, 0);
            addPinToVectorIfValid(Platform.PIN_WD_CPU, v, null, 0);

            m_inPort = fac.createInport(v);
            // Wd modem output takes its initial value from the input port state
            int inPortState = m_inPort.getValue();

            v = new Vector();
            Vector vInit = new Vector();
            
            addPinToVectorIfValid(Platform.PIN_APPL_RUNNING, v, vInit, (Platform.GSM == 5 ? 1 : 0));
            // The second bit of the input port value is taken as the initial watchdog modem level.
            // It is the watchdog CPU input's bit only when the event interrupt pin was valid and
            // took bit 0.
            addPinToVectorIfValid(Platform.PIN_WD_MODEM, v, vInit, ((inPortState >> 1) & 1));
            addPinToVectorIfValid(Platform.PIN_CHARGER_CONTROL, v, vInit, 0);
            addPinToVectorIfValid(Platform.PIN_COPROCESSOR_RESET, v, vInit, 0);
            addPinToVectorIfValid(Platform.PIN_ASC0_CONTROL, v, vInit, 0);
            m_outPort = fac.createOutPort(v, vInit);

            // Every GPIO created so far, except dynamic ones that keep their own ports, is rebound
            // to the new fixed port that matches its direction. A failing pin is logged and
            // skipped, so the others still get bound.
            for (int i = 0; i < m_gpios.length; i++) {
                try {
                    if (m_gpios[i] != null
                            && !(m_dynamicInPortListeners != null && m_dynamicInPortListeners.contains(m_gpios[i]))
                            && !(m_dynamicOutPortUsers != null && m_dynamicOutPortUsers.contains(m_gpios[i]))) {
                        if (m_gpios[i].getDirection() == 0) {
                            ((PortGpio)m_gpios[i]).initialize(m_inPort);
                        } else {
                            ((PortGpio)m_gpios[i]).initialize(m_outPort);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    m_log.error("invalid PIN:" + i);
                }
            }

            // This is set only after both ports were created, so pin lookups fail until then.
            IO_DRIVER_ENABLED = true;
        } catch (IOException e) {
            m_log.error("IOPOrt:" + e);
            throw e;
        }
    }

    /**
     * Adds pin to pin vector if the pin is valid and vector has under 10 pins saved.
     * @param pin   Pin id.
     * @param v     Vector that stores out pins.
     * @param vInit Vector that stores out pins' initial state.
     * @param level Initial state level in case it is output pin.
     * @throws IOException
     */
    private void addPinToVectorIfValid(int pin, Vector v, Vector vInit, int level) throws IOException {
        // maximum 10 pins are allowed
        if (pin >= 0 && v.size() < 10) {
            if (vInit != null) {
                // The mask is the pin's bit position within its port, taken from the order it was
                // added; for example, the third pin gets mask 4.
                m_gpios[pin] = new PortGpio(pin, 1, 1 << v.size());
                // v is pins-vector, vInit is statesvector
                // state is level here
                vInit.addElement(level == 1 ? ONE : ZERO);
            } else {
                m_gpios[pin] = new PortGpio(pin, 0, 1 << v.size());
            }
            // The pin list and the init list grow together, so init values line up with pins by
            // position.
            v.addElement(((PortGpio)m_gpios[pin]).getPinString());
        }
    }

    /**
     * Creates new Gpio and initializes it with new or existing port.
     * @param id        Pin ID
     * @param direction Pin desired direction
     * @param level     Pin's level. Not initial state.
     * @throws IOException
     */
    public IGpio getNewTc65Gpio(int id, int direction, int level) throws IOException {
        // Returns early for existing pins, which also covers pins of the fixed ports.
        if (m_gpios[id] != null) return m_gpios[id];

        // Dynamic ports are rebuilt under this lock so that concurrent creators do not each
        // release the port the other is using.
        synchronized (this.ZERO) {
            // DYNAMIC
            Vector v, vInit;
            if (direction == 0) {
                if (m_dynamicInPortListeners == null) {
                    m_dynamicInPortListeners = new Vector(1);
                    v = new Vector(1);
                } else {
                    // A port cannot grow, so its pin list is reused: the old port is released and
                    // a new one is built with the added pin.
                    v = m_dynamicInport.getPins();
                    m_dynamicInport.clearListener();
                    m_dynamicInport.release();
                    m_dynamicInport = null;
                }
                addPinToVectorIfValid(id, v, null, 0);
                m_dynamicInPortListeners.addElement(m_gpios[id]);
                m_dynamicInport = fac.createInport(v);
                for (int i = 0; i < m_dynamicInPortListeners.size(); i++) {
                    ((PortGpio)m_dynamicInPortListeners.elementAt(i)).initialize(m_dynamicInport);
                }
            } else if (direction == 1) {
                if (m_dynamicOutPortUsers == null) {
                    m_dynamicOutPortUsers = new Vector(1);
                    v = new Vector(1);
                } else {
                    v = m_dynamicOutPort.getPins();
                    m_dynamicOutPort.release();
                    m_dynamicOutPort = null;
                }
                // The current levels of existing users are kept so that rebuilding the port does
                // not change their outputs.
                vInit = new Vector(m_dynamicOutPortUsers.size() + 1);
                for (int i = 0; i < m_dynamicOutPortUsers.size(); i++) {
                    vInit.addElement(new Integer(((PortGpio)m_dynamicOutPortUsers.elementAt(i)).getPinState()));
                }
                addPinToVectorIfValid(id, v, vInit, level);
                m_dynamicOutPortUsers.addElement(m_gpios[id]);
                m_dynamicOutPort = fac.createOutPort(v, vInit);
                // All users are rebound, because the port they held before has been released.
                for (int i = 0; i < m_dynamicOutPortUsers.size(); i++) {
                    ((PortGpio)m_dynamicOutPortUsers.elementAt(i)).initialize(m_dynamicOutPort);
                }
            } else {
                throw new IllegalArgumentException("Pin must be either input (1) or output (0)");
            }

            return m_gpios[id];
        }
    }

    /**
     * Gives us a reference to a previously created GPIO.
     * @param id Id of the GPIO.
     * @return IGpio.
     */
    public IGpio getTc65Gpio(int id) {
        if (!IO_DRIVER_ENABLED) throw new IllegalStateException(IO + "init");
        if (m_gpios[id] == null) throw new IllegalStateException("uninit,pin:"+id);
        return m_gpios[id];
    }

    /**
     * Releases the IN & OUT Ports.
     */
    public void release(boolean releaseOutPort) {
        try {
            if (m_inPort!=null) {
                m_inPort.clearListener();
                m_inPort.release();
                m_inPort = null;
            }
            // The output port is released only when asked, so outputs can keep their levels. The
            // driver is still marked disabled either way.
            if (releaseOutPort && m_outPort!=null) {
                m_outPort.release();
                m_outPort=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IO_DRIVER_ENABLED = false;
    }

    /**
     * Returns whether internal battery is available.
     */
    public boolean isIntBattAvailable() {
        return m_copDriver.isIntBattAvailable();
    }

    /**
     * Returns whether main power is available.
     */
    public boolean isMainPowerAvailable() {
        return m_copDriver.isMainPowerAvailable();
    }
}
