package com.sun.kvem.sensor.api;

/**
 * One measured quantity of a sensor.
 */
public interface Channel {

    String getName();
}
