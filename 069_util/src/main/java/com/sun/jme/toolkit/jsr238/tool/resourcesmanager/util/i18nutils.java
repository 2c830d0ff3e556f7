package com.sun.jme.toolkit.jsr238.tool.resourcesmanager.util;

import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.DefaultMetafile;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.Metafile;
import com.sun.jme.toolkit.jsr238.tool.resourcesmanager.ResourceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class i18nutils
{
    // reserved locale name for resources available globally
    private static final String GLOBAL = "global";

    /*
     * Only accepts files that have an extension *.res ( for Resource ).
     */
    public static FilenameFilter resourceFilter = new FilenameFilter()
    {
        public boolean accept( File dir, String name )
        {
            // The check is case-sensitive, so "TITLES.RES" is not accepted.
            return name.endsWith( ".res" );
        }
    };

    // Only accepts directories
    public static FilenameFilter directoryFilter = new FilenameFilter()
    {
        public boolean accept( File dir, String name )
        {
            File file = new File( dir, name );
            return file.isDirectory();
        }
    };

    // Accepts only valid locale directories
    public static FilenameFilter localeFilter = new FilenameFilter()
    {
        public boolean accept( File dir, String name )
        {
            File file = new File( dir, name );

            // The directory must exist and also carry a name accepted by isValidLocale.
            return ( file.isDirectory() && isValidLocale( name ) );
        }
    };

    // Accepts only metafiles
    public static FilenameFilter metafileFilter = new FilenameFilter()
    {
        public boolean accept( File dir, String name )
        {
            int length = name.length();

            // An extension here means a dot in the fourth-last position, so "_titles" is accepted
            // while "_titles.res" is rejected.
            boolean hasExtension =
                ( ( length > 4 ) && name.charAt( length - 4 ) == '.' ) ? true : false;

            return name.startsWith( "_" ) && !hasExtension;
        }
    };

    /**
     * Decodes escape sequences (\\uxxxx, \\t, \\r, \\n, \\f and escaped
     * characters) in a part of the input character array.
     *
     * @param characters
     *            the input character array
     * @param off
     *            index of the first valid character in the array
     * @param len
     *            number of valid characters in the array
     */
    public static final String decode(char[]characters, int off, int len)
    {
	// Twice the input length is allocated, and when len * 2 overflows to a negative int the size
	// is capped at Integer.MAX_VALUE instead.
	char[]out = new char[len * 2 < 0 ? Integer.MAX_VALUE : len * 2];
        int outLength = 0;
	int end = off + len;

	while (off < end) {
            char aChar = characters[off++];

	    // A backslash consumes the next character too, so "\\t" yields a tab and an unrecognised
	    // escape such as "\\:" yields the character after the backslash unchanged.
	    if (aChar== '\\') {
		aChar = characters[off++];
		if (aChar == 'u') {
		    // Read the xxxx
		    int value = 0;
		    for (int i = 0; i < 4; i++) {
			aChar = characters[off++];
			switch (aChar) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			    value = (value << 4) + aChar - '0';
			    break;
			case 'a':
			case 'b':
			case 'c':
			case 'd':
			case 'e':
			case 'f':
			    value = (value << 4) + 10 + aChar - 'a';
			    break;
			case 'A':
			case 'B':
			case 'C':
			case 'D':
			case 'E':
			case 'F':
			    value = (value << 4) + 10 + aChar - 'A';
			    break;
			default:
			    throw new IllegalArgumentException(
					 "Malformed \\uxxxx encoding.");
			}
		    }
		    out[outLength++] = (char)value;
		} else {
		    if (aChar == 't') {
			aChar = '\t';
		    } else if (aChar == 'r') {
			aChar = '\r';
		    } else if (aChar == 'n') {
			aChar = '\n';
		    } else if (aChar == 'f') {
			aChar = '\f';
		    }
		    out[outLength++] = aChar;
		}
	    } else {
		out[outLength++] = aChar;
	    }
	}

        return new String(out, 0, outLength);
    }

    /**
     * Checks if a locale string is valid.
     * Valid locales are in the format:
     *  xx-XX-someting, where xx is the language,
     *     XX is the country and someting is a custom variant string.
     * Examples of valid locales: en-US-win, pl, jp-JP
     */
    public static boolean isValidLocale( String locale )
    {
        // null locale is not valid
	if ( locale == null )
	{
	    return false;
	}

        // empty locale is valid
	if ( locale.length() == 0 )
	{
	    return true;
	}
	int length = locale.length();

        // locality part must be at least 2 characters long
	if ( length < 2 )
	{
	    return false;
	}

        // the first characters of the locale must be
        // in range a-z (lowercase)
        char c = locale.charAt( 0 );
	if ( c < 'a' || c > 'z' )
	{
	    return false;
        }

        c = locale.charAt( 1 );
        if ( c < 'a' || c > 'z' )
	{
	    return false;
        }

        // Accepted lengths are therefore 0, 2, 5 and 7 or more: "en", "en-US" or "en_US" and
        // "en-US-win"; lengths 1, 3, 4 and 6 always fail.
        if ( length > 2 )
        {
            // locale cannot be 3 or 4 characters long,
            //  i.e. after locality part there should be 3 more characters
            if ( length < 5 )
            {
                return false;
            }

            // locale of length 6 is invalid: a separator with no variant
            if ( length == 6 )
            {
                return false;
            }

            // we know that locale has at least 5 entries
            // the 3rd entry should be either '-' or '_'
            c = locale.charAt( 2 );
            if ( c != '-' && c != '_' )
	    {
	        return false;
            }

            // after separator there should be 2 characters
            // in uppercase
            c = locale.charAt( 3 );
            if ( c < 'A' || c > 'Z' )
	    {
	        return false;
            }

            c = locale.charAt( 4 );
            if ( c < 'A' || c > 'Z' )
	    {
	        return false;
            }

            // if there are more than 6 chars in the locales then
            // character of index 5 must be a proper separator
            if ( length > 6 )
            {
                c = locale.charAt( 5 );
                if ( c != '-' && c != '_' )
	        {
	            return false;
                }
            }
        }

        return true;
    }

    public static String normalizeLocale( String locale )
    {
        if ( locale == null ) return null;

        int length = locale.length();

        // Characters at index 2 and 5 are overwritten with '-' whatever they hold, so "en_US_win"
        // becomes "en-US-win"; the input is expected to have passed isValidLocale.
        if ( length > 3 )
        {
            locale = locale.substring( 0, 2 ) + '-' + locale.substring( 3 );

            if ( length > 6 )
            {
               locale = locale.substring( 0, 5 ) + '-' + locale.substring( 6 );
            }
        }

        return locale;
    }

    /**
     *  For the given locale string returns the name of the parent locale,
     *  or an empty string if it has no parent
     */
    public static String getParentLocale( String locale )
    {
        // Null is returned for both null and empty input, keeping "" as the parent of a top-level
        // locale only.
        if ( locale == null || locale.length() == 0 )
            return null;

        String ret = "";

        // getting last index of the separator
        int index = locale.lastIndexOf( '-' );

        if ( index > 0 )
        {
            ret = locale.substring( 0, index );
        }

        return ret;
    }

    /**
     * Get str name of locale and return indexOf this name or -1
     */
    public static int indexInSupportedLocales( String locale, String[] locales )
    {
        if ( locale == null || locales == null || locales.length == 0 )
        {
            return -1;
        }

        for ( int i = 0; i < locales.length; i++ )
        {
            // Matching is exact and case-sensitive, and the first matching index wins when names
            // repeat.
            if ( locale.compareTo( locales[i] ) == 0 ) return i;
        }

        return -1;
    }

    /**
     * Returns true if resource folder structure is valid in terms of file names
     * and metafiles: folders should have valid names, each resource must be
     * listed in metafile, and vice versa
     *
     * @param location the path to resource folder
     * @param fix if true then unused metafiles are deleted and resources
     * missing from metafiles are not reported
     * @throws com.sun.jme.toolkit.jsr238.tool.resourcesmanager.ResourceException
     */
    public static boolean isResourceStructureValid( String location, boolean fix )
                                   throws ResourceException, IOException
    {
        StringBuffer buffer = new StringBuffer();

        Map directories = new HashMap();

        // maps metafile names (e.g. "_titles") to Metafile instances
        Map metafiles = new HashMap();

        File dir = new File( location );

        String[] listOfLocales = dir.list( directoryFilter );

        // Slot 0 holds the empty locale, which stands for the global resources in the root folder;
        // each subdirectory follows it in listing order.
        String[] localesWithGlobal = new String[ listOfLocales.length + 1 ];
        System.arraycopy( listOfLocales, 0, localesWithGlobal, 1,
            listOfLocales.length );

        // setting global resource locale
        localesWithGlobal[0] = "";

        String[] metafileNames = dir.list( metafileFilter );

        if ( localesWithGlobal != null && localesWithGlobal.length > 0 )
        {
            for ( int i = 0; i < localesWithGlobal.length; i++ )
            {
                String locale = localesWithGlobal[i];

                // An invalid locale name is reported but its directory is still scanned, so all
                // problems reach the single exception at the end.
                if ( !isValidLocale( locale ) )
                {
                    buffer.append( "Invalid locale: " );
		    buffer.append( locale );
		    buffer.append( '\n' );
                }

                // get directory for locale i
                File localeDir = (File) directories.get( locale );

                if ( null == localeDir )
                {
                    localeDir = new File( dir, locale );

                    // put directory into locale : directory map
                    directories.put( locale, localeDir );
                }

                // get list of resources in current locale
                String[] listOfResources = localeDir.list( resourceFilter );

                // for each resource check if its metafile exists
                if ( listOfResources != null && listOfResources.length > 0 )
                {
                     for ( int j = 0; j < listOfResources.length; j++ )
                     {
                         String resource = listOfResources[j];

                         String mfile = getMetafileNameForResource( resource );

                         // get metafile contained in metafiles map
                         Metafile metafile = (Metafile) metafiles.get( mfile );

                         // Each metafile is read at most once and then shared by every locale
                         // holding a resource of the same base name.
                         if ( null == metafile )
                         {
                           // create DefaultMetafile instance and read it
                                metafile =
                                  new DefaultMetafile( dir, getResourceFileName( resource ) );

                            metafile.read();

                            metafiles.put( mfile, metafile );
                         }

                         // With fix set, resources missing from their metafile are passed over
                         // silently instead of reported.
                         if ( !metafile.contains( locale ) && ! fix )
                         {
                           buffer.append( "Resource file \"");
                           buffer.append( locale );
                           buffer.append( "/" );
                           buffer.append( resource );
                           buffer.append( "\"" );
                           buffer.append( " is not listed in metafile \"" );
                           buffer.append( mfile );
                           buffer.append( "\"" );
                           buffer.append( '\n' );
                         }
                     } // end of for j
                }
            }
        }

        if ( metafileNames != null )
        {
            for ( int i = 0; i < metafileNames.length; i++ )
            {
               String mfileName = metafileNames[i];

               // get metafile contained in metafiles map
               Metafile metafile = (Metafile) metafiles.get( mfileName );

               // A metafile is only in the map if some scanned locale holds its matching .res
               // file, so a miss means no resource uses it.
               if ( metafile == null )
               {
                   if ( fix )
                   {
                       // delete mfileName file
                       new File( dir, mfileName ).delete();
                   }
                   else
                   {
                       // metafile is not connected to any resource
                       buffer.append( "Unused metafile \"" );
                       buffer.append( mfileName );
                       buffer.append( "\"" );
                       buffer.append( '\n' );
                   }
               }
               else
               {
                   String[] locales = metafile.getLocales();

                   for ( int i2 = 0; i2 < locales.length; i2++ )
                   {
                        // Every locale named by a metafile must have a directory that was scanned
                        // above, otherwise it is reported as nonexistent.
                        File localeDirectoryFile = (File) directories.get( locales[i2] );

                        if ( localeDirectoryFile == null )
                        {
                          // locale listed in metafile has no directory
                          buffer.append( "Locale \"" );
                          buffer.append( locales[i2] );
                          buffer.append( "\" does not exist." );
                          buffer.append( '\n' );
                        }
                        else
                        {
                            String resourcename =
                                getResourceFileForMetafile( mfileName );

                            if ( ! ( new File( localeDirectoryFile, resourcename ).exists() ) )
                            {
                               // resource listed in metafile is missing for the locale
                               buffer.append( "Resource file \"" );
                               buffer.append( resourcename );
                               buffer.append( "\" does not exist for locale \"" );
                               buffer.append( locales[i2] );
                               buffer.append( "\"" );
                               buffer.append( '\n' );
                            }
                        }
                   }
               }
            }
        }

        // All problems are gathered first and thrown together with code 5, so this method either
        // returns true or throws.
        if ( buffer.length() > 0 )
        {
            throw new ResourceException( 5, buffer.toString() );
        }

        return true;
    }

    /**
     * Creates a name for metafile basing on resource name
     *
     * @param name Resource Bundle name
     *
     */
    public static String getMetafileNameForResource( String name )
    {
       // Names without the ".res" suffix give null; "titles.res" maps to "_titles".
       if ( ! name.endsWith( ".res" ) )
       {
          return null;
       }

       return "_" +
           name.substring( 0, name.length() - ".res".length() );
    }

    /**
     * Gets resource filename out of metafile name
     */
    public static String getResourceFileForMetafile( String name )
    {
        // This is the inverse of getMetafileNameForResource: "_titles" maps to "titles.res", and
        // names without the leading underscore give null.
        if ( !name.startsWith( "_" ) ) return null;

        return name.substring( 1 ) + ".res";
    }

    /**
     * Strips resource file's extension.
     */
    public static String getResourceFileName( String filename )
    {
        // The last four characters are removed without checking the suffix, so callers must pass a
        // name ending in ".res".
        return filename.substring( 0,
            filename.length() - ".res".length() );
    }

    /**
     * Returns a byte array with the content of the given file.
     */
    public static byte[] getImageBytes( File file ) throws IOException
    {
        BufferedInputStream bis = null;
        // The file is read in chunks of up to 10000 bytes and appended to an in-memory buffer
        // until read returns -1.
        byte[] buf = new byte[10000];

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            bis = new BufferedInputStream( new FileInputStream( file ) );
            int count = 0;

            while ( -1 != ( count = bis.read( buf ) ) )
            {
                baos.write( buf, 0, count );
            }
        }
        finally
        {
            // The stream is closed even when reading fails, and the read exception still
            // propagates to the caller.
            if ( bis != null )
            {
                bis.close();
                bis = null;
            }
        }

        return baos.toByteArray();
    }
}
