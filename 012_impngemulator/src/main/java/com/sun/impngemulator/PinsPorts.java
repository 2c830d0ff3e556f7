package com.sun.impngemulator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The GPIO pins and ports of the emulated device, added as child beans.
 */
public class PinsPorts {

    private final Map<Integer, Pin> pins = new LinkedHashMap<Integer, Pin>();
    private final Map<Integer, Port> ports = new LinkedHashMap<Integer, Port>();

    public void addPin(Pin pin) {
        // Keyed by id, so a second pin with the same id replaces the first. Insertion order is
        // kept.
        pins.put(pin.getId(), pin);
    }

    public void addPort(Port port) {
        ports.put(port.getId(), port);
    }

    public Pin[] getPins() {
        return pins.values().toArray(new Pin[pins.size()]);
    }

    public Port[] getPorts() {
        return ports.values().toArray(new Port[ports.size()]);
    }

    public Map<Integer, Pin> getPinsMap() {
        // This is the live map, not a copy, and changes to it show in getPins.
        return pins;
    }

    public Map<Integer, Port> getPortsMap() {
        return ports;
    }
}
