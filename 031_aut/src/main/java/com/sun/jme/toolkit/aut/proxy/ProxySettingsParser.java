package com.sun.jme.toolkit.aut.proxy;

import java.io.File;

/**
 * Parses a platform-dependent file for Proxy settings
 */
public interface ProxySettingsParser
{
    /**
     * Index 0 is the server and index 1 the port; both empty means no proxy.
     */
    public String[] parse(File aPropertiesFile);

}
