package com.sun.kvem.sensor.api;

/**
 * The description of an emulated sensor: its URL and its channels.
 */
public interface Sensor {

    String getURL();

    Channel[] getChannels();
}
