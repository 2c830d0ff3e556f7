/*
 * Counts the files and folders beneath a path by listing it through a file connection and
 * recursing into each entry whose name ends in '/'. One connector is shared by all instances; the
 * first constructor call creates it unless setConnector supplied one.
 */
package fi.elvelix.aseries.system.file;

import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a1.system.utils.IFileConnection;
import fi.elvelix.a1.system.utils.Platform;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public class FileCounter
{
    private static final String MODULE_ROOT = "file:///";

    private static IConnector connector;

    public FileCounter()
    {
        if (connector == null)
        {
            connector = Platform.createConnector();
        }
    }

    public static void setConnector(IConnector cl)
    {
        connector = cl;
    }

    // [0]:files, [1]:folders
    public int[] countFilesAndFolders(String path) throws IOException
    {
        // Each subfolder is counted as a folder and also through its own contents. Example: a path
        // holding b/ and c.txt, where b/ holds d.txt, gives {2, 1}. A path that is not a directory
        // gives {0, 0}.
        int[] result = new int[2];
        Enumeration list = getDirList(path);
        if (list != null)
        {
            while (list.hasMoreElements())
            {
                String element = (String) list.nextElement();
                if (isDirectory(element))
                {
                    result[1]++;
                    // The entry already ends in '/', so appending it gives the child path for the
                    // next level.
                    int[] temp = countFilesAndFolders(path + element);
                    result[0] += temp[0];
                    result[1] += temp[1];
                }
                else
                {
                    result[0]++;
                }
            }
        }
        return result;
    }

    private boolean isDirectory(String element)
    {
        if(element.charAt(element.length()-1) == '/')
            {
            return true;
        }
        return false;
    }

    private Enumeration getDirList(String name) throws IOException
    {
        IFileConnection fc = null;
        try
        {
            if (name.endsWith(".jar"))
            {
                fc = (IFileConnection) connector.open(
                        MODULE_ROOT + name, 2);
            }
            else
            {
                fc = (IFileConnection) connector.open(MODULE_ROOT + name);
            }
            if (fc.isDirectory())
                return fc.list();
            else
                return null;
        }
        finally
        {
            if (fc != null)
            {
                ((Connection) fc).close();
                fc = null;
            }
        }
    }
}
