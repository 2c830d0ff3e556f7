package com.sun.jme.toolkit.deviceadapter.api;

import java.io.Serializable;

/**
 * The properties of an adapted device (smallest form; its members come with the device adapters).
 */
public class DeviceProperties implements Serializable {
}
