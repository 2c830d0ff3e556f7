package com.sun.jme.toolkit.ui.util;

import com.sun.jme.toolkit.bootstrap.StringUtils;

import java.util.List;

import javax.swing.JMenuItem;

/**
 * A menu item that {@link Menu} keeps only when one of its APIs is on the device's boot class path.
 */
public class APIDependentMenuItem extends JMenuItem {

    /**
     * Starts empty and is never null, so callers can loop over it without a check.
     */
    private String[] apiName = new String[0];

    /**
     * Sets the API names from a list string (jar names without directory and extension).
     */
    public void setAPIName(String list) {
        List<String> names = StringUtils.parseList(list);
        // Replaces the whole array, so earlier names are dropped.
        apiName = names.toArray(new String[names.size()]);
    }

    public String[] getAPIName() {
        return apiName;
    }
}
