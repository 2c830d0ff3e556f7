/*
 * Connects the emulated GPIO pins and ports of a TabGPIO to code that calls its static methods.
 * Reads and writes go to the Pin and Port objects held by the tab's PinsPorts, and writes made
 * through setPinValue and setPortValue are passed on to the registered change listeners. All state
 * sits on one shared instance, which the constructor stores, so a GpioBridge must be constructed
 * and given its tab with setTabGPIO before any static method runs. Value changes for ids
 * registered with startPinNotifications or startPortNotifications are queued as int arrays and
 * handed out one at a time by pollNextMessage, which blocks until a message arrives.
 */
package com.sun.impngemulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

public class GpioBridge {

    /**
     * Set by each constructor call, so the most recently built bridge serves every static method.
     */
    static GpioBridge INSTANCE;
    private TabGPIO tabGPIO;
    private static final int INVALID_HANDLE = 0;
    /**
     * Holds at most 100 messages, and each one starts with one of the EVENT_GPIO codes below; put
     * blocks its caller while the queue is full.
     */
    private ArrayBlockingQueue<int[]> queue = new ArrayBlockingQueue<int[]>(100);
    /**
     * Ids whose value changes are queued. A pin is added only if the tab knows its id.
     */
    private HashMap<java.lang.Integer, Pin> pinsNotificators = new HashMap<Integer, Pin>();
    private HashMap<java.lang.Integer, Port> portsNotificators = new HashMap<Integer, Port>();
    private ArrayList<PinChangeValueListener> pinChangeListeners = new ArrayList<PinChangeValueListener>();
    private ArrayList<PortChangeValueListener> portChangeListeners = new ArrayList<PortChangeValueListener>();
    private static final int EVENT_GPIO_STOP_NOTIFICATIONS = 0;
    private static final int EVENT_GPIO_PIN_VALUE_CHANGED = 1;
    private static final int EVENT_GPIO_PORT_VALUE_CHANGED = 2;
    
    public GpioBridge() {
        INSTANCE = this;
    }
    
    public void setTabGPIO(TabGPIO gpio) {
        // Writes through INSTANCE rather than this, so the tab always lands on the shared instance
        // that the static methods read.
        INSTANCE.tabGPIO = gpio;
    }
    
    public static boolean isValidPinId(int id) {
        return INSTANCE.tabGPIO.getPinsPorts().getPinsMap().containsKey(id);
    }
    
    public static boolean isValidPortId(int id) {
        return INSTANCE.tabGPIO.getPinsPorts().getPortsMap().containsKey(id);
    }    
    
    /**
     * Decodes the name with the platform default charset and compares it case-insensitively,
     * returning the id of the first matching pin; for example, "led1" matches a pin named "LED1".
     * With no match it returns INVALID_HANDLE, which is 0.
     */
    public static int pinIdByName(byte[] name) {
        int id = INVALID_HANDLE;
        Pin[] pins = INSTANCE.tabGPIO.getPinsPorts().getPins();
        String pinName = new String(name);
        for (int index = 0; index < pins.length; index++) {
            if (pinName.equalsIgnoreCase(pins[index].getName())) {
                id = pins[index].getId();
                break;
            }
        }
        return id;
    }

    public static int portIdByName(byte[] name) {
        int id = INVALID_HANDLE;
        Port[] ports = INSTANCE.tabGPIO.getPinsPorts().getPorts();
        String portName = new String(name);
        for (int index = 0; index < ports.length; index++) {
            if (portName.equalsIgnoreCase(ports[index].getName())) {
                id = ports[index].getId();
                break;
            }
        }
        return id;
    }    
    
    public static String getPinName(int id) {        
        Pin pin = INSTANCE.tabGPIO.getPinsPorts().getPinsMap().get(id);
        if (pin==null) {
            return null;
        }
        return pin.getName();
    }

    public static String getPortName(int id) {        
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port==null) {
            return null;
        }
        return port.getName();
    }    
    
    /**
     * An unknown id gives 0, the same result as a port whose maximum is 0.
     */
    public static int getPortMaxValue(int id) {
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port==null) {
            return 0;
        }
        return port.getMaxValue();
    }
    
    public static boolean getPinValue(int id) {
        Pin pin = INSTANCE.tabGPIO.getPinsPorts().getPinsMap().get(id);
        if (pin == null) {
            return false;
        }
        return pin.getValue() ;
    }

    /**
     * Records the pin change as an iMlet write and then tells every pin listener, such as
     * GpioEventGenPanel, so that its buttons follow. An unknown id is ignored and nothing is
     * reported.
     */
    public static void setPinValue(int id, boolean value) {
        Pin pin = INSTANCE.tabGPIO.getPinsPorts().getPinsMap().get(id);
        if (pin != null) {
            pin.setBoolValueFromIMlet(value);
            notifyPinValueChanged(id, value);
        }
    }
    
    /**
     * GpioEventGenPanel also calls this after the user toggles a pin, so listeners hear about
     * changes from both sides. Listeners run on the caller's thread, in the order they were added.
     */
    static void notifyPinValueChanged (int id, boolean value) {
        if (!INSTANCE.pinChangeListeners.isEmpty()) {
            for (int index = 0; index < INSTANCE.pinChangeListeners.size(); index++) {
                PinChangeValueListener listener = INSTANCE.pinChangeListeners.get(index);
                listener.pinValueChanged(id, value);
            }
        }
    }
    
    public static int getPortValue(int id) {
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port==null) {
            return 0;
        }
        return port.getValue();
    }

    /**
     * A value above the port's maximum is dropped and no listener is told; for a maximum of 15, a
     * value of 16 leaves the port unchanged.
     */
    public static void setPortValue(int id, int value) {
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port==null) {
            return;
        } else if (port.getMaxValue()<value) {
            return;
        } else {
            port.setIntValueFromIMlet(value);
            notifyPortValueChanged(id, value);
        }
    }
    
    static void notifyPortValueChanged (int id, int port) {
        if (!INSTANCE.portChangeListeners.isEmpty()) {
            for (int index = 0; index < INSTANCE.portChangeListeners.size(); index++) {
                PortChangeValueListener listener = INSTANCE.portChangeListeners.get(index);
                listener.portValueChanged(id, port);
            }
        }        
    }
    
    public static void setPinOutputMode(int id, boolean value) {
        Pin pin = INSTANCE.tabGPIO.getPinsPorts().getPinsMap().get(id);
        if (pin != null) {
            pin.setOutputMode(value);
        }
    }
    
    public static boolean getPinOutputMode(int id) {
        Pin pin = INSTANCE.tabGPIO.getPinsPorts().getPinsMap().get(id);
        if (pin == null) {
            return false;
        }
        return pin.getOutputMode();
    }    

    public static void setPortOutputMode(int id, boolean value) {
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port != null) {
            port.setOutputMode(value);
        }
    }
    
    public static boolean getPortOutputMode(int id) {
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port == null) {
            return false;
        }
        
        return port.getOutputMode();
    }    

    public static void startPinNotifications(int id) {
        Pin pin = INSTANCE.tabGPIO.getPinsPorts().getPinsMap().get(id);
        if (pin != null) {
            INSTANCE.pinsNotificators.put(id, pin);
        }
    }

    /**
     * When this removes the last registered pin or port, a single stop message {0} is queued, and
     * pollNextMessage later hands it to its caller. Removing an id that was never registered
     * queues nothing.
     */
    public static void stopPinNotifications(int id) {
        if (INSTANCE.pinsNotificators.containsKey(id)) {
            INSTANCE.pinsNotificators.remove(id);
            if (INSTANCE.pinsNotificators.isEmpty() && INSTANCE.portsNotificators.isEmpty()) {
                try {
                    // If the put is interrupted, the stop message is lost and the interrupt is
                    // swallowed.
                    INSTANCE.queue.put(new int[] {EVENT_GPIO_STOP_NOTIFICATIONS});
                } catch (InterruptedException eIE) {
                }                
            }
        }
    }
    
    public static void startPortNotifications(int id) {
        Port port = INSTANCE.tabGPIO.getPinsPorts().getPortsMap().get(id);
        if (port != null) {
            INSTANCE.portsNotificators.put(id, port);
        }
    }

    public static void stopPortNotifications(int id) {
        if (INSTANCE.portsNotificators.containsKey(id)) {
            INSTANCE.portsNotificators.remove(id);
            if (INSTANCE.pinsNotificators.isEmpty() && INSTANCE.portsNotificators.isEmpty()) {
                try {
                    INSTANCE.queue.put(new int[] {EVENT_GPIO_STOP_NOTIFICATIONS});
                } catch (InterruptedException eIE) {
                }                
            }
        }
    }    
    
    /**
     * Queues {1, id, 1} for true or {1, id, 0} for false, but only for pins registered with
     * startPinNotifications; changes on other ids are dropped.
     */
    public static void pinChangedValue(int id, boolean value) {
        if (INSTANCE.pinsNotificators.containsKey(id)) {
            try {
                INSTANCE.queue.put(new int[] {EVENT_GPIO_PIN_VALUE_CHANGED, id, value ? 1 : 0});
            } catch (InterruptedException eIE) {
            }           
        }        
    }

    /**
     * Queues {2, id, value}, but only for ports registered with startPortNotifications.
     */
    public static void portChangedValue(int id, int value) {
        if (INSTANCE.portsNotificators.containsKey(id)) {
            try {
                INSTANCE.queue.put(new int[] {EVENT_GPIO_PORT_VALUE_CHANGED, id, value});
            } catch (InterruptedException eIE) {
            }           
        }                
    }
    
    /**
     * Blocks until a message is available. If the wait is interrupted, it returns the empty array
     * instead, so that result has no event code at index 0.
     */
    public static int[] pollNextMessage() {
        int message[] = new int[] {};
        try {
            message = INSTANCE.queue.take();
        } catch (InterruptedException eIE) {
        }
        return message;
    }
    
    /**
     * Adds the listener only once, judged by equals, so a repeated registration does not produce
     * duplicate notifications.
     */
    void addPinChangeListener(PinChangeValueListener listener) {
        if (!pinChangeListeners.contains(listener)) {
            pinChangeListeners.add(listener);
        }
    }
    
    void addPortChangeListener(PortChangeValueListener listener) {
        if (!portChangeListeners.contains(listener)) {
            portChangeListeners.add(listener);
        }
    }
}
