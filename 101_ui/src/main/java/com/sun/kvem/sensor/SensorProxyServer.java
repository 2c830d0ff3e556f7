package com.sun.kvem.sensor;

import com.sun.kvem.sensor.api.SensorProxy;

/**
 * The emulator's sensors, which panels may bind their controls to.
 */
public interface SensorProxyServer {

    /**
     * One entry for each sensor the emulator offers.
     */
    SensorProxy[] getSensorProxy();
}
