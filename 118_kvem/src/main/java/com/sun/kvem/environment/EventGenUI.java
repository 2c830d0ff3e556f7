package com.sun.kvem.environment;

import com.sun.jme.emulator.events.spi.EventDataProvider;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A tab of the external events window ({@link com.sun.kvem.ExternalEventManager}): it generates
 * events for one or more APIs and answers the device's questions about their data.
 */
public interface EventGenUI extends EventDataProvider {

    /** The window that holds the tab, the owner of its dialogs. */
    void setParent(JFrame parent);

    /** The tab's title. */
    String getTitle();

    /** The component shown in the tab. */
    JPanel getGUI();

    /** The APIs the tab generates events for, as a list string. */
    void setAPIName(String apiName);

    /**
     * The APIs the tab generates events for, as an array of names.
     */
    String[] getAPIName();
}
