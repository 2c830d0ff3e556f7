/*
 * Opens the about dialog. The dialog is built once, on first use, from the frame, layout and
 * components set beforehand, and is then reused for every later action.
 */
package com.sun.jme.toolkit.ui.actions;

import com.sun.jme.toolkit.ui.about.AboutDialog;
import com.sun.jme.toolkit.ui.util.LocalizedAction;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class OpenAboutDialogAction extends LocalizedAction {
    
    private JFrame frame;
    private String productName;    
    
    private Component centerComponent;
    private Component westComponent;
    private transient JDialog aboutDialog;
    /**
     * The gap setters change this same object, which the dialog keeps as its layout, so gaps set
     * after the dialog is created still reach it. Components set after creation do not.
     */
    private BorderLayout layout = new BorderLayout();
    
    public void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
    
     public void setCenterComponent(Component centerComponent) {
        this.centerComponent = centerComponent;
    }
    
    public void setWestComponent(Component westComponent) {
        this.westComponent = westComponent;
    }
    
    public void setHgap(int hgap) {
        layout.setHgap(hgap);
    }
    
    public void setVgap(int vgap) {
        layout.setVgap(vgap);
    }
    
    public void actionPerformed(ActionEvent e) {
        aboutDialog();
        // The title is formatted again on each action from the DIALOG.TITLE.ABOUT pattern, so a
        // changed product name appears the next time the dialog opens.
        aboutDialog.setTitle(MessageFormat.format(ToolkitResources.getString("DIALOG.TITLE.ABOUT"),
                                                  productName));
        aboutDialog.setVisible(true);
    }
    
    /**
     * The method is synchronized so that two callers cannot each create a dialog; together with
     * the null check, this means the dialog is created only once.
     */
    private synchronized JDialog aboutDialog() {
        if (aboutDialog == null) {
            aboutDialog = new AboutDialog(frame, layout, centerComponent, westComponent);            
        }
        return aboutDialog;
    }
}
