package com.sun.impngemulator;

import com.sun.jme.toolkit.environment.WorkdirHelper;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Reads the I2C slaves of the emulated device from {@code device.properties} in its work
 * directory: {@code runtime.internal.deviceaccess.i2c.slaveCount} and
 * {@code runtime.internal.deviceaccess.i2c.slave<i>.id} / {@code .name}.
 */
public class SlavesConfigurationHolder {

    private static final String PREFIX_KEY = "runtime.internal.deviceaccess.i2c.";
    private static final Logger LOGGER = Logger.getLogger(SlavesConfigurationHolder.class);

    private WorkdirHelper workdirHelper;
    private String emulatorId;
    private SlavesConfiguration configuration;

    public void setWorkdirHelper(WorkdirHelper workdirHelper) {
        this.workdirHelper = workdirHelper;
    }

    public void setEmulatorId(String emulatorId) {
        this.emulatorId = emulatorId;
    }

    /**
     * The file is read once, and later calls return the cached result.
     */
    public synchronized SlavesConfiguration getConfiguration() {
        if (configuration == null) {
            File file = new File(workdirHelper.deviceWorkDirectory(emulatorId), "device.properties");
            try {
                DeviceConfigReader reader = new DeviceConfigReader(file.getAbsolutePath(), PREFIX_KEY);
                // A missing slaveCount gives zero slaves, an empty configuration.
                I2CSlaveWrapper[] slaves = new I2CSlaveWrapper[reader.getIntValue(PREFIX_KEY + "slaveCount", 0)];
                for (int i = 0; i < slaves.length; i++) {
                    // Slave i's id has no default, while its name defaults to empty.
                    slaves[i] = new I2CSlaveWrapper(reader.getIntValue(PREFIX_KEY + "slave" + i + ".id"),
                            reader.getValue(PREFIX_KEY + "slave" + i + ".name", ""));
                }
                configuration = new SlavesConfiguration(slaves);
            } catch (FileNotFoundException e) {
                LOGGER.error("Can't read I2C configuration from: " + file, e);
            }
        }
        return configuration;
    }
}
