/*
 * Keeps a set of placeholder files and folders under one directory, built to requested counts and
 * shrunk on demand. The class-wide state holds the file helper and the counts last recorded. When
 * either requested count exceeds the recorded one, initialize rebuilds the set to the requested
 * counts; freeFiles and freeDirs delete entries and lower the recorded counts. Files are one-byte
 * entries named by number with a .dum ending, and folders are named folder followed by a number.
 * Each deletion keeps a leading part of the directory listing and removes the rest.
 */
package fi.elvelix.aseries.system.file;

import fi.elvelix.a1.system.utils.FileUtil;
import fi.elvelix.a1.system.utils.IFileUtil;

import java.io.IOException;
import java.util.Enumeration;

public class DummyFiles
{
    /**
     * Counts recorded by initialize or setFileUtil; initialize changes nothing while neither
     * request exceeds them.
     */
    private static int          m_files   = 0;
    private static int          m_dirs    = 0;
    private static IFileUtil    m_file;
    
    /**
     * Every placeholder path is formed by appending to this value, so it must end with '/'.
     */
    public static String dummyPath  = "a:/dummy/";
    
    /**
     * Lets a caller inject the helper and declare counts already present, so later initialize
     * calls that ask for no more than these make no changes.
     */
    public static void setFileUtil(IFileUtil file_util, int files, int dirs)
    {
        m_file = file_util;
        m_files = files;
        m_dirs = dirs;
    }

    /**
     * Returns {files, folders}. When a request exceeds a recorded count, the array holds how many
     * entries were newly created, not totals; otherwise it holds the recorded counts. Example:
     * with 3 files and 4 folders recorded, initialize(5, 1) deletes the folders listed after the
     * first one and creates folder0 only if it is absent. If 0.dum to 2.dum already exist it
     * creates 3.dum and 4.dum, giving {2, 0} or {2, 1}.
     */
    public static int[] initialize(int files, int dirs)
    {
        int[] result = new int[2];
        if((files > m_files) || (dirs > m_dirs))
        {
            if(m_file == null)
            {
                m_file = new FileUtil();
            }
            m_files = files;
            m_dirs = dirs;
            try
            { //create dummy directory
                if(!m_file.exists(dummyPath))
                {
                    m_file.createDir(dummyPath);
                }
                delExtraFolders(dirs);
                result[1] = createFolders(dirs);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // A separate try lets files still be created when the folder steps throw.
            try
            {
                result[0] = createFiles(files);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            result[0] = m_files;
            result[1] = m_dirs;
        }
        return result;
    }

    //delete folders beyond the first extra ones
    private static int delExtraFolders(int extra) throws IOException
    {
        // Keeps the first extra entries of the folder* listing, in whatever order getDirList
        // returns them, and deletes the rest, returning how many were deleted; an extra of zero or
        // less deletes every match.
        int count = 0;
        Enumeration dirList = m_file.getDirList(dummyPath, "folder*");
        if(dirList != null)
        {
            for(int i = 0; i < extra; i++)
            {
                if(dirList.hasMoreElements())
                {
                    dirList.nextElement();
                }
            }
            while(dirList.hasMoreElements())
            {
                m_file.delete(dummyPath + dirList.nextElement());
                count++;
            }
        }
        return count;
    }



    //delete files beyond the first extra ones
    private static int delExtraFiles(int extra) throws IOException
    {
        // Same keep-then-delete walk as delExtraFolders, applied to the *.dum files.
        int count = 0;
        Enumeration dirList = m_file.getDirList(dummyPath, "*.dum");
        for(int i = 0; i < extra; i++)
        {
            if(dirList.hasMoreElements())
            {
                dirList.nextElement();
            }
        }
        while(dirList.hasMoreElements())
        {
            m_file.delete(dummyPath + dirList.nextElement());
            count++;
        }
        return count;
    }



    /**
     * Creates folder0 to folder(dirs-1) where absent and counts only the new ones; the first
     * exception stops the loop and the count so far is returned.
     */
    private static int createFolders(int dirs)
    {
        int count = 0;
        try
        {
            String path;
            for(int i = 0; i < dirs; i++)
            {
                path = dummyPath + "folder" + i + "/";
                if(!m_file.exists(path))
                {
                    m_file.createDir(path);
                    count++;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }



    /**
     * Creates 0.dum to (files-1).dum as one-byte files where absent and counts only the new ones;
     * an exception ends the loop early.
     */
    private static int createFiles(int files)
    {
        int count = 0;
        try
        {
            String path;
            for(int i = 0; i < files; i++)
            {
                path = dummyPath + i + ".dum";
                if(!m_file.exists(path))
                {
                    m_file.saveAsBytes(path, new byte[1], 0);
                    count++;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return count;
    }



    /**
     * Tries to delete N placeholder files, deleting more on each pass by lowering the number kept.
     * Example: with m_files 10 and N 3, the first pass keeps 7 and deletes the rest; if 3 go, the
     * loop ends with retries at 6 and m_files becomes 6. If N exceeds m_files, the kept count
     * starts negative, so one pass deletes every .dum file. Returns false when no files are
     * recorded or fewer than N were deleted, and in the second case m_files becomes 0.
     */
    public static boolean freeFiles(int N)
    {
        boolean result = true;
        if(m_files > 0)
        {
            int retries = m_files - N;
            int deletedFiles = 0;
            try
            {
                do
                {
                    // The post-decrement means the kept count falls by one on each pass until
                    // enough are deleted, a pass keeps none, or an exception ends the loop.
                    deletedFiles += delExtraFiles(retries--);
                }
                while(deletedFiles < N && retries >= 0);
            }
            catch(Exception e)
            {
                // An exception ends the loop silently; deletedFiles still holds what was removed
                // before it.
                ;
            }
            m_files = retries;
            if(deletedFiles < N)
            {
                m_files = 0;
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }



    /**
     * Same scheme as freeFiles, applied to the folder* directories and m_dirs.
     */
    public static boolean freeDirs(int N)
    {
        boolean result = true;
        if(m_dirs > 0)
        {
            int retries = m_dirs - N;
            int deletedDirs = 0;
            try
            {
                do
                {
                    deletedDirs += delExtraFolders(retries--);
                }
                while(deletedDirs < N && retries >= 0);
            }
            catch(Exception e)
            {
                ;
            }
            m_dirs = retries;
            if(deletedDirs < N)
            {
                m_dirs = 0;
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }
}
