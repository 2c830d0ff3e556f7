package com.sun.impngemulator;

/**
 * A GPIO pin of the emulated device, configured as a bean (id, name, output mode, initial value).
 * A value set from the emulator's window is an input for the IMlet, which is notified through
 * {@link GpioBridge}; a value set by the IMlet is an output.
 */
public class Pin {

    private int id;
    private String name;
    private boolean outputMode;
    /**
     * Volatile, so a value set on one thread is seen on others without locking.
     */
    private volatile boolean value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(boolean outputMode) {
        this.outputMode = outputMode;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * Unlike setBoolValueFromEmulator, this tells nobody.
     */
    public void setBoolValueFromIMlet(boolean value) {
        this.value = value;
    }

    public void setBoolValueFromEmulator(boolean value) {
        // The value is stored before GpioBridge is told, so a read from there sees the new one.
        this.value = value;
        GpioBridge.pinChangedValue(id, value);
    }
}
