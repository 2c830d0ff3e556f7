package com.sun.impngemulator;

/**
 * A GPIO port of the emulated device, configured as a bean (id, name, output mode, maximal value,
 * initial value). A value set from the emulator's window is an input for the IMlet, which is
 * notified through {@link GpioBridge}; a value set by the IMlet is an output.
 */
public class Port {

    private int id;
    private String name;
    private boolean outputMode;
    private int maxValue;
    /**
     * Volatile, so a value set on one thread is seen on others without locking.
     */
    private volatile int value;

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

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // No check against maxValue; any int is stored.
        this.value = value;
    }

    public void setIntValueFromIMlet(int value) {
        this.value = value;
    }

    public void setIntValueFromEmulator(int value) {
        // Stored before GpioBridge is told. setValue and setIntValueFromIMlet tell nobody.
        this.value = value;
        GpioBridge.portChangedValue(id, value);
    }
}
