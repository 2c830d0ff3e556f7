package com.sun.kvem;

import com.sun.jme.emulator.events.spi.EventDataProvider;
import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.util.ToolkitResources;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The external events window: one tab for each event generator that registers. As an action it
 * opens the window; as an event data provider it answers for its tabs, the first answer wins.
 */
public class ExternalEventManager extends LocalizedAction implements EventDataProvider {

    private final List<EventGenUI> generators = new ArrayList<EventGenUI>();
    private final JFrame frame = new JFrame(ToolkitResources.getString("EXTERNAL_EVENTS.TITLE"));
    private final JTabbedPane tabs = new JTabbedPane();

    public ExternalEventManager() {
        // Closing only hides the window, so actionPerformed can show it again; only stop disposes
        // it.
        frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        frame.getContentPane().add(tabs);
    }

    /**
     * Takes a generator in; its tab is added when the window starts, after all setters ran.
     */
    public synchronized void register(EventGenUI generator) {
        generators.add(generator);
        // The frame becomes the parent at registration, before the tab exists, so the generator's
        // dialogs have an owner from the start.
        generator.setParent(frame);
    }

    public synchronized void start() {
        for (EventGenUI generator : generators) {
            // Each call adds one tab per registered generator, in registration order.
            tabs.addTab(generator.getTitle(), generator.getGUI());
        }
    }

    public void stop() {
        frame.dispose();
    }

    public void actionPerformed(ActionEvent e) {
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        frame.toFront();
    }

    public synchronized String getEventData(String name) {
        // Generators are asked in registration order; null from all of them means no tab knows the
        // name.
        for (EventGenUI generator : generators) {
            String data = generator.getEventData(name);
            if (data != null) {
                return data;
            }
        }
        return null;
    }
}
