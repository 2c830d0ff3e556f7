package com.sun.jme.emulator.ui.frame;

import com.sun.kvem.util.ToolkitResources;

import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The status line of the device window: one icon for each key. A key may carry a value after
 * '#' ("AUDIO.SYSTEM.VOLUME#50%"): the part before it names the icon and the tooltip text, the
 * value fills the tooltip's {0}.
 */
public class StatusBar extends JPanel {

    /**
     * Keyed by the part of the key before '#', so "AUDIO.SYSTEM.VOLUME#50%" and
     * "AUDIO.SYSTEM.VOLUME#60%" share one label. The map is read and changed only on the event
     * dispatch thread.
     */
    private final Map<String, JLabel> icons = new HashMap<String, JLabel>();

    public StatusBar() {
        super(new FlowLayout(FlowLayout.RIGHT, 4, 1));
        setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * Shows the image file iconUrl under the key, replacing the key's earlier image; a null
     * iconUrl hides the key's icon.
     */
    public void addIcon(String key, String iconUrl) {
        addIcon(key, iconUrl != null, iconUrl);
    }

    /**
     * Sets the key's icon to the image file iconUrl, shown or hidden as visible says.
     */
    public void addIcon(final String key, final boolean visible, final String iconUrl) {
        // All work runs later on the event dispatch thread, so callers on any thread get the same
        // order of changes as their calls.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int index = key.indexOf('#');
                String id = index < 0 ? key : key.substring(0, index);
                JLabel label = icons.get(id);
                if (label == null) {
                    label = new JLabel();
                    icons.put(id, label);
                    add(label);
                }
                // A null iconUrl keeps the label's earlier image.
                if (iconUrl != null) {
                    label.setIcon(new ImageIcon(iconUrl));
                }
                label.setToolTipText(index < 0 ? ToolkitResources.getString(id)
                        : ToolkitResources.format(id, key.substring(index + 1)));
                // With a null iconUrl the label stays hidden whatever visible says.
                label.setVisible(visible && iconUrl != null);
                revalidate();
                repaint();
            }
        });
    }

    public void hideIcon(final String key) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int index = key.indexOf('#');
                // An unknown key does nothing; hiding never creates a label.
                JLabel label = icons.get(index < 0 ? key : key.substring(0, index));
                if (label != null) {
                    label.setVisible(false);
                }
            }
        });
    }
}
