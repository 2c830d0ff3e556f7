/*
 * Builds the button row of the about dialog and the pop-up that lists the Java runtime's platform
 * settings. The constructor always adds an OK button that hides the owning dialog, and adds a More
 * button only when the resource bundle has a MORE_INFORMATION entry. The More button opens a modal
 * dialog whose text area and Copy button both take their text from configString, so the shown text
 * and the copied text use the same formatting. The buttons are ResourceButtons, and the pop-up's
 * single listener tells them apart by their action commands.
 */
package com.sun.jme.toolkit.ui.about;

import com.sun.kvem.util.ClipboardUtils;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;

import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ButtonPanel extends JPanel {
    
    /**
     * This is the dialog that OK hides and that owns the configuration pop-up. setOwnerFrame can
     * replace it after construction, and later clicks use the new value because the listeners read
     * the field when they run.
     */
    private Dialog ownerFrame;
    
    public void setOwnerFrame(Dialog ownerFrame) {
        this.ownerFrame = ownerFrame;
    }
    
    public ButtonPanel(Dialog ownerFrame) {
        this.ownerFrame = ownerFrame;
        add(okButton());    
        // The looked-up string is discarded, because this line only tests whether the key exists.
        // getString throws MissingResourceException when the key is absent, and that skips adding
        // the More button.
        try {
            ToolkitResources.getBundle().getString("MORE_INFORMATION");
            add(buttonMore());
        } catch (MissingResourceException mre) {
            
        }    
    }
    
    private JButton okButton() {
        JButton ok = buttonOk();                
        ok.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent e) {
                // The owner is only hidden, not disposed, so it can be shown again.
                ownerFrame.setVisible(false);
            }
        });
        return ok;
    }    
        
    private JButton buttonMore() {
        JButton buttonMore = 
            new ResourceButton("MORE_INFORMATION", "showConfiguration");        
        buttonMore.setFocusable(true);
        buttonMore.setToolTipText(ToolkitResources.getString("MORE_INFORMATION_HELP"));
        buttonMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showConfiguration();
            }
        });
        return buttonMore;
    }
            
    
    /**
     * Displays the platform configuration in a pop-up dialog
     */
    public void showConfiguration() {
        // The pop-up is modal, so the setVisible(true) call at the end blocks until the pop-up is
        // closed.
        final JDialog dialog = new JDialog(ownerFrame, true);
        dialog.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
        dialog.setTitle(ToolkitResources.getString("CONFIG_DIALOG_TITLE"));
        
        AccessibleContext ac = dialog.getAccessibleContext();
        ac.setAccessibleName("About dialog");
        ac.setAccessibleDescription("A dialog with information about the CDC Toolkit");
        
        
        JButton buttonCopy = buttonCopy();                               
        JButton buttonOk = buttonOk();                
        
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(buttonOk);
        buttonPanel.add(buttonCopy);
        
        // One listener serves both buttons and branches on the command strings "ok" and "copy"
        // that buttonOk and buttonCopy assign. Any other command is ignored.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (ae.getActionCommand().equals("ok")) {
                    dialog.setVisible(false);
                    dialog.dispose();
                } else if (ae.getActionCommand().equals("copy")) {
                    // The text is built again here rather than read from the text area, so it
                    // matches the displayed text unless system properties changed in between.
                    ClipboardUtils.copy(configString());
                }
            }
        };
        buttonOk.addActionListener(al);
        buttonCopy.addActionListener(al);
        dialog.getContentPane().add("South", buttonPanel);
        dialog.getContentPane().add(scrollPane());        
        dialog.pack();
        WindowUtils.center(dialog, dialog);
        dialog.setVisible(true);        
        buttonOk.requestFocus();
    }            
    
    /**
     *  Returns a string summary of the platform configuration.
     */
    static String configString() {
        // The array holds pairs: each even index is a system property name, and the entry after it
        // is the resource key of that property's label.
        String[] PROPERTIES = new String[] {
            "java.vendor", "JAVA_VENDOR", 
            "java.version", "JAVA_VERSION",
            "os.name", "OS_NAME", 
            "os.version", "OS_VERSION",
            "os.arch", "OS_ARCH",
            "user.region", "REGION", 
            "user.language", "LANGUAGE",
            "emulator.home", "INSTALL_DIR"
        };
        
        // The text starts with the VERSION_HTML resource. Each property that is set adds a new
        // line formatted by PROPERTY_FORMAT with the arguments {label, value}. For example,
        // os.name set to Linux passes the OS_NAME label and "Linux".
        StringBuffer text = new StringBuffer(ToolkitResources.getString("VERSION_HTML"));
        
        Object[] format = new Object[2];
        for (int i = 0, length = PROPERTIES.length; i < length; i++) {
            String property = System.getProperty(PROPERTIES[i]);
            if (property != null) {
                // The pre-increment moves i onto the label key paired with the found property, so
                // the loop's own increment then lands on the next property name.
                String propertyText = ToolkitResources.getString(PROPERTIES[++i]);
                text.append("\n");
                format[0] = propertyText;
                format[1] = property;
                text.append(ToolkitResources.format("PROPERTY_FORMAT", format));
            }
        }
        return text.toString();
    }
    
    
    private JButton buttonOk() {
        JButton buttonOk = new ResourceButton("OK", "ok");        
        buttonOk.setFocusable(true);
        buttonOk.setToolTipText(ToolkitResources.getString("OK_HELP"));
        
        return buttonOk;
    }        
    
    private JButton buttonCopy() {                
        JButton buttonCopy = 
            new ResourceButton("COPY_TO_CLIPBOARD", "copy");        
        buttonCopy.setFocusable(true);
        buttonCopy.setToolTipText(ToolkitResources.getString("COPY_TO_CLIPBOARD_HELP"));
        
        return buttonCopy;
    }
    
    private JScrollPane scrollPane() {
        return new JScrollPane(configArea(), 
                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    private JTextArea configArea() {
        // The 9 rows by 50 columns set the preferred size that pack uses for the pop-up; longer
        // text is handled by the scroll bars.
        JTextArea dialopgText = new JTextArea(9, 50);                 
        dialopgText.setText(configString());
        // The caret is moved back to the start so the scroll pane opens at the top of the text.
        dialopgText.setCaretPosition(0);
        dialopgText.setEditable(false);                
        
        return dialopgText;
    } 
}
