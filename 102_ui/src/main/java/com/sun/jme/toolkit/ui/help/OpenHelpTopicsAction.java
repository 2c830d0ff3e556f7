/*
 * Shows a help viewer window over a master help set that merges every Helpset passed to
 * addHelpSet. The viewer is bound to the master when the action is created. The window around it
 * is built on the first action and reused afterwards.
 */
package com.sun.jme.toolkit.ui.help;

import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.kvem.util.ToolkitResources;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class OpenHelpTopicsAction extends LocalizedAction{
    
    public static final Logger LOGGER = Logger.getLogger(OpenHelpTopicsAction.class);
        
    private String productName;
    private transient HelpSet master = new HelpSet();
    private transient JHelp helpViewer = new JHelp(master);
    private transient JFrame frame; 
    
    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public void addHelpSet(Helpset helpset) throws HelpSetException {
        master.add(helpset.helpSet());
    }
    
    /**
     * Sets the topic the viewer shows. It may be called before the window exists, because the
     * viewer is built together with the action.
     */
    public void setHelpId(String helpId) {        
        helpViewer.setCurrentID(helpId);
    }
    
    public void actionPerformed(ActionEvent e) {        
        if (frame == null) {
            try {
                frame = new JFrame();                
                frame.setTitle(MessageFormat.format(ToolkitResources.getString("DIALOG.TITLE.HELP"),
                                                    productName));
                frame.setSize(600, 600);
                frame.getContentPane().add(helpViewer);                
                // Closing disposes the frame but keeps the reference, so the next action shows the
                // same frame and viewer again.
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);  
            } catch (Exception ex) {                
                // Failures while building the window are logged rather than thrown.
                LOGGER.error(ex, ex);        
            }
        }        
        frame.setVisible(true);
    }
}
