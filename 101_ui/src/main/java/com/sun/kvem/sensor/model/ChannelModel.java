package com.sun.kvem.sensor.model;

import com.sun.kvem.beansbinding.PropertyAdapter;
import com.sun.kvem.sensor.api.Channel;

import java.math.BigDecimal;

/**
 * A sensor channel whose current value can be watched and set.
 */
public class ChannelModel implements Channel {

    /**
     * Created with the model and never replaced, so listeners added to it stay attached; the value
     * starts null.
     */
    private final PropertyAdapter<BigDecimal> valueProperty = new PropertyAdapter<BigDecimal>();
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PropertyAdapter<BigDecimal> getValueProperty() {
        return valueProperty;
    }
}
