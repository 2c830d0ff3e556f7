/*
 * JAXB-bound holder for the always-on-top flag, written as an attribute of the view element.
 */
package com.sun.jme.toolkit.ui.actions;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="view")
public class AlwaysOnTopState {
    @XmlAttribute
    public boolean alwaysOnTop;
}
