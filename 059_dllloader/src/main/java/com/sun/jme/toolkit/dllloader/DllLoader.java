package com.sun.jme.toolkit.dllloader;

import org.apache.log4j.Logger;

/**
 * Provides support for loading architecture-specific dlls that aren't
 * detected by the JVM (e.g. uncommonly used ISAs, SoC processor, etc)
 */
public final class DllLoader
{
    private static final Logger LOGGER=Logger.getLogger( DllLoader.class );

    private DllLoader(){
    }

    /**
     * Loads and links the library with name <em>libname</em>.
     *
     * @param libname
     *  the name of the file containing the native code to load
     * @throws UnsatisfiedLinkError
     *  if the native code to load could not be loaded and linked
     */
    public static void loadLibrary(final String libname) throws UnsatisfiedLinkError
    {
        final String archSpecificDllSuffix=DllLoader.getArchSpecificDllSuffix();

        // Try loading dll with arch-specific suffix
        if (null!=archSpecificDllSuffix)
        {
            final String decoratedLibName=libname+archSpecificDllSuffix;
            try
            {
                System.loadLibrary( decoratedLibName );
                return;
            }
            catch (UnsatisfiedLinkError ule)
            {
                // The failure is swallowed so the plain name is tried; only that second failure
                // reaches the caller.
                LOGGER.debug( "Failed to load "+decoratedLibName );
            }
        }

        // Arch-specific dll wasn't found, try standard name
        System.loadLibrary( libname );
    }

    private static String archSpecificDllSuffix;
    private static boolean initialized=false;
    
    private static synchronized String getArchSpecificDllSuffix()
    {
        if (!initialized)
        {
            final String osArch=System.getProperty( "os.arch" );
            final String dllSuffixes=System.getProperty( "os.arch.dll.suffix" );

            if (null!=osArch && null!=dllSuffixes)
            {
                // Rules are separated by semicolons with surrounding spaces ignored, e.g. "x86.*
                // -> _x86; arm.* -> _arm" gives two rules, tried in order.
                final String[] suffixArray=dllSuffixes.trim().split( "\\s*;\\s*" );
                DllLoader.archSpecificDllSuffix=DllLoader.getArchSpecificDllSuffix( osArch, suffixArray );
            }
            //todo: warning here if no applicable rule was found?

            LOGGER.debug( "Using \""+DllLoader.archSpecificDllSuffix+"\" dll suffix for "+osArch );
            // A null result is cached too, so the properties are read only once.
            initialized=true;
        }
        
        return DllLoader.archSpecificDllSuffix;
    }

    private static String getArchSpecificDllSuffix(final String arch,final String[] rules)
    {
        for (final String rule : rules)
        {
            // A limit of 2 lets the suffix itself contain "->"; entries without an arrow are
            // skipped.
            final String[] tokens=rule.split( "\\s*->\\s*",2 );
            if (2==tokens.length)
            {
                final String regex=tokens[0];
                final String suffix=tokens[1];
                // The regex must match the whole os.arch value; the first matching rule wins.
                if (arch.matches( regex ))
                {
                    return suffix;
                }
            }
        }
        // No rule was found
        return null;
    }

}
