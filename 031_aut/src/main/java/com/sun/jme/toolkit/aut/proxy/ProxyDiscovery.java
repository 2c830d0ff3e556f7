package com.sun.jme.toolkit.aut.proxy;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Retrieves network Proxy settings, platform independently if possible.
 * These settings are cached.
 */
public abstract class ProxyDiscovery
{
    private static final Logger LOGGER = Logger.getLogger(ProxyDiscovery.class);

    static final String EMPTY = "";

    Proxy proxyCache;

    /**
     * Discovers the proxy for this platform
     */
    public abstract Proxy findProxy();

    /**
     * Returns the discovered proxy, or null.<br>
     * The proxy Proxy may be "NO_PROXY", it is not null, if the code found out that no proxy is required by this platform<br>
     *
     * This methods caches a found proxy, i.e. once a proxy was found, repeated calls return the same result
     */
    public Proxy getProxy()
    {
        // A null result is not cached, so discovery runs again on every call until it finds
        // something; NO_PROXY is cached like any other proxy.
        if(proxyCache == null)
        {
            proxyCache = findProxy();
        }
        return proxyCache;
    }

    /**
     * Iterates all files and directories recursively by following the matcher pattern.
     * When a matched file is found, its parser is used.
     */
    Proxy scanSettingsForProxy(File aRootDirectory, final Pattern aFileOrDirNameMatch, ProxySettingsParser aParser)
    {
        // Searches this directory's own entries first, then each subdirectory depth first. The
        // first matching entry in a directory decides that directory's result, and its
        // subdirectories are then not searched.
        try
        {
            if(aRootDirectory == null)
            {
                return null;
            }
            if(!aRootDirectory.exists())
            {
                return null;
            }
            //first, search this directory for a file matching the pattern
            String[] matchingFiles = aRootDirectory.list(new FilenameFilter()
            {

                public boolean accept(File aParentDir, String aFileOrDirectoryName)
                {
                    return matches(aFileOrDirectoryName, aFileOrDirNameMatch);
                }
            });

            if(matchingFiles != null)
            {
                for(int i = 0, limes = matchingFiles.length; i < limes; i++)
                {
                    //parse the file
                    File discoveryFile = new File(aRootDirectory, matchingFiles[i]);

                    String[] serverPort = aParser.parse(discoveryFile);
                    // A short array or a missing server or port gives null for this directory
                    // without trying further matches.
                    if(serverPort == null || serverPort.length < 2)
                    {
                        return null;
                    }
                    String server = serverPort[0];
                    String port = serverPort[1];

                    if(server == null || port == null)
                    {
                        return null;
                    }
                    // Both empty is the parser's signal that no proxy is needed.
                    if(server.equals(EMPTY) && port.equals(EMPTY))
                    {
                        return Proxy.NO_PROXY;
                    }

                    // A non-numeric port throws NumberFormatException, and a port outside 0..65535
                    // makes createUnresolved throw. Both are IllegalArgumentExceptions caught
                    // below, giving null.
                    int portNumber = Integer.parseInt(port);
                    // the address is left unresolved, so the host name is looked up only when the proxy is used
                    return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(server, portNumber));
                }
            }



            //scan sub-directories for more platform specific directories, and match those after the pattern
            File[] directories = aRootDirectory.listFiles(new FileFilter()
            {

                public boolean accept(File aFileOrDirectory)
                {
                    return aFileOrDirectory.isDirectory();
                }

            });

            Proxy lastMatchedProxy = null;
            //recursively search for a matching directory or file, deep first
            for(int i = 0; directories != null && i < directories.length && lastMatchedProxy == null; i++)
            {
                Proxy proxy;
                // A non-null result from a subdirectory, NO_PROXY included, ends the search; null
                // moves on to the next subdirectory.
                if(null != (proxy = scanSettingsForProxy(directories[i], aFileOrDirNameMatch, aParser)))
                {
                    return proxy;
                }

            }

            //nothing found in this directory or below
            return null;

        }
        catch(IllegalArgumentException e)
        {
            LOGGER.error(e, e);
            return null;
        }
        catch(SecurityException e)
        {
            LOGGER.error(e, e);
            return null;
        }
    }


    /**
     * As with the String.matches method, but using a precompiled pattern
     * @param aValueOfField
     * @param pattern
     */
    private boolean matches(String aValueOfField, Pattern pattern)
    {
        return pattern.matcher(aValueOfField).matches();
    }
}
