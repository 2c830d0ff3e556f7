/*
 * Asks the default ProxySelector which proxies apply to a fixed HTTP address and returns the first
 * non-null one, which ProxyDiscovery.getProxy caches; a null result lets later calls retry.
 */
package com.sun.jme.toolkit.aut.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Retrieves Proxy settings from Java Proxy Settings Discovery
 * @see ProxyDiscovery#getProxy()
 */
public class JavaProxyDiscovery extends ProxyDiscovery
{

    private static final Logger LOGGER = Logger.getLogger(JavaProxyDiscovery.class);

    @Override
    public Proxy findProxy()
    {
        try
        {
            // If no default selector is set, the resulting exception is caught below, so null is
            // returned.
            for(Proxy proxy : ProxySelector.getDefault().select(new URI("http://java.sun.com")))
            {
                if(proxy == null)
                {
                    continue;
                }
                return proxy;
            }

        }
        catch (Throwable t)
        {
            LOGGER.debug(t);
        }
        return null;
    }

}
