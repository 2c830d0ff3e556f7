package com.sun.jme.toolkit.jsr257.script;

import com.sun.jme.toolkit.jsr257.NfcPanel;
import com.sun.jme.toolkit.jsr257.NfcTag;
import com.sun.kvem.util.ToolkitResources;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The part of the contactless tab that runs a {@link ContactlessScript}; it keeps the tags the
 * scripts created, so the device can still read them.
 */
public class ScriptPanel extends JPanel {

    /** Ids of script tags start here, above those of the tags the user creates. */
    private static final int FIRST_SCRIPT_TAG_ID = 10000;

    private final NfcPanel panel;
    private final ContactlessScript.TagListener listener;
    private final List<NfcTag> tags = Collections.synchronizedList(new LinkedList<NfcTag>());
    private final JButton runButton = new JButton();

    public ScriptPanel(NfcPanel panel, ContactlessScript.TagListener listener) {
        super(new FlowLayout(FlowLayout.LEFT));
        this.panel = panel;
        this.listener = listener;
        setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("CONTACTLESS.SCRIPT.PANEL")));
        ToolkitResources.setLocalizedText(runButton, ToolkitResources.getString("CONTACTLESS.SCRIPT.RUN"));
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                if (chooser.showOpenDialog(ScriptPanel.this.panel) == JFileChooser.APPROVE_OPTION) {
                    run(chooser.getSelectedFile());
                }
            }
        });
        add(runButton);
    }

    /**
     * Runs the script on its own thread; the button is disabled until it ends.
     */
    public void run(final File script) {
        runButton.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                listener.print(ToolkitResources.format("CONTACTLESS.SCRIPT.STARTED", script.getName()));
                try {
                    new ContactlessScript(script, tags, FIRST_SCRIPT_TAG_ID + tags.size(), listener).run();
                    listener.print(ToolkitResources.format("CONTACTLESS.SCRIPT.FINISHED", script.getName()));
                } catch (Exception e) {
                    listener.print(ToolkitResources.format("CONTACTLESS.SCRIPT.ERROR", e.getMessage()));
                } finally {
                    runButton.setEnabled(true);
                }
            }
        }, "contactless script").start();
    }

    public List<NfcTag> getTags() {
        synchronized (tags) {
            return new LinkedList<NfcTag>(tags);
        }
    }
}
