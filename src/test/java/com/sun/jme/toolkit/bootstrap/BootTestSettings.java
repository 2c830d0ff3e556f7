package com.sun.jme.toolkit.bootstrap;

import javax.xml.bind.annotation.XmlRootElement;

/** JAXB-bound object of the container test's .jaxb file. */
@XmlRootElement
public class BootTestSettings {
    /**
     * Public fields are bound by JAXB. The test expects count 7 to be written back to the file on
     * stop.
     */
    public String value;
    public int count;

    public void setCount(int count) { this.count = count; }
}
