package com.sun.kvem.sensor.api;

/**
 * The emulator's side of one sensor.
 */
public interface SensorProxy {

    Sensor getSensorInfo();
}
