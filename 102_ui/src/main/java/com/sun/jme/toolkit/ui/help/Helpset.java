package com.sun.jme.toolkit.ui.help;

import javax.help.HelpSet;
import javax.help.HelpSetException;

/** 
 * Wraps an instance of HelpSet.
 * This class is used by OpenHelpTopicsAction
 * to open the help 
 */
public class Helpset {   
    
    /**
     * Stays null until setHelpSet succeeds; adding it to the master before then passes null.
     */
    private HelpSet helpSet;
    
    public void setHelpSet(String helpSetName) 
        throws HelpSetException {
        // returns a ClassLoader
        ClassLoader loader = OpenHelpTopicsAction.class.getClassLoader();
        helpSet = new HelpSet(loader, HelpSet.findHelpSet(loader, helpSetName));
    }
    
    protected HelpSet helpSet() {
        return helpSet;
    }
}
