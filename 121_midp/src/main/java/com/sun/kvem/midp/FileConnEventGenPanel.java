/*
 * Keeps static lists of mounted and unmounted file system roots, built from the subdirectories of
 * two base directories, each name stored with a trailing '/'. Mounting and unmounting move a
 * root's directory between the two bases by renaming it, update both lists and post a system event
 * through the injected event bridge. The directory setters and setEventBridge have to be called
 * before start() or any lookup, since retrieval builds Files from those paths and mount and
 * unmount call the bridge. Mounted roots are read from disk only while their list is empty, while
 * unmounted roots are reread on every request.
 */
package com.sun.kvem.midp;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Wrapper for the file connection functionality.
 */
public class FileConnEventGenPanel {
    
    /**
     * Mounted root names, each ending in '/'; once filled, changed only by mountFS and unmountFS.
     */
    static private Vector<String> roots;
    static private List<String> unmountedRoots;

    /** event bridge used to post mount and unmount events */
    private static EventManagerSpi eventBridge;
 
    /** directory holding the file system */
    private static String fileSystemDirectory;
    /**
     * Stored without a trailing '/'; unmountFS appends one when comparing and refuses to unmount
     * this root.
     */
    private static String inherentRoot;
    private static String unmountedFileSystemDirectory;
    
    static {
        roots = new Vector<String>();
        unmountedRoots = new ArrayList<String>();
    }

    public static void setFileSystemDirectory(String fileSystemDirectory) {
        FileConnEventGenPanel.fileSystemDirectory = fileSystemDirectory;
    }
    
    public static void setUnmountedFileSystemDirectory(String fileSystemDirectory) {
        FileConnEventGenPanel.unmountedFileSystemDirectory = fileSystemDirectory;
    }

    public void start() {
        retrieveRoots();
        retrieveUnmountedRoots();
        
    }

    /**
     * Injects the event bridge used to post file system events.
     */
    public static void setEventBridge(EventManagerSpi eventBridge) {
        FileConnEventGenPanel.eventBridge = eventBridge;
    }
    
    public void setInherentRoot(String inherentRoot) {
        FileConnEventGenPanel.inherentRoot = inherentRoot;
    }

    /**
     * Skips the scan once any root is known, so directories added on disk by other means are not
     * picked up later. A missing base directory is created, giving an empty scan.
     */
    private static void retrieveRoots() {
        if (roots.size() > 0)
            return;

        File root = new File(fileSystemDirectory);
        if (!root.exists()) {
            root.mkdirs();
        }

        File [] list = root.listFiles();
        int i = 0;
        for (i = 0; i < list.length; i++ ) {
            if (list[i].isDirectory()) {
                roots.addElement(list[i].getName() + '/');
            }
        }
    }
    
    /**
     * Cleared before rescanning, so a missing unmounted directory leaves the list empty.
     */
    private static void retrieveUnmountedRoots() {
        File root = new File(unmountedFileSystemDirectory);
        unmountedRoots.clear();
        if (!root.exists()) {
            return;
        }

        File [] list = root.listFiles();
        int i = 0;
        for (i = 0; i < list.length; i++ ) {
            if (list[i].isDirectory()) {
                unmountedRoots.add(list[i].getName() + '/');
            }
        }
    }
    
    public String getRootDir() {
        return fileSystemDirectory;
    }
    
    public String getUnmountedRootDir() {
        return unmountedFileSystemDirectory;
    }

    /**
     * Concatenates the names and drops only the final '/'. Example: "root1/" and "SDCard/" give
     * "root1/SDCard".
     */
    public static String getMountedRoots() {
        retrieveRoots();
        Enumeration enumeration = roots.elements();
        StringBuffer sb = new StringBuffer();
        while (enumeration.hasMoreElements()) {
            sb.append(enumeration.nextElement());
        }

        String returnValue = sb.toString();
        if (returnValue.endsWith("/")) {
            returnValue = returnValue.substring(0, returnValue.length() - 1);
        }

        return returnValue;
    }
    
    /**
     * Returns a new Vector, so callers changing it do not affect the stored roots.
     */
    public static List getMountedRootsList() {
        retrieveRoots();
        Enumeration enumeration = roots.elements();
        List sb = new Vector();
        while (enumeration.hasMoreElements()) {
            sb.add(enumeration.nextElement());
        }
        return sb;
    }
    
    public static List<String> getUnmountedRootsList() {
        retrieveUnmountedRoots();
        List<String> sb = new ArrayList<String>();
        sb.addAll(unmountedRoots);
        return sb;
    }
    
    

    public static String getInherentRoot() {
        return inherentRoot;
    }
    
    /**
     * Adds a missing '/' first, so "root1" and "root1/" both match the stored "root1/".
     */
    public static boolean isMountedRoot(String root) {
        if (!root.endsWith("/")) {
            root += "/";
        }
        
        return roots.contains(root);
    }
    
    public static boolean isUnmountedRoot(String root) {
        if (!root.endsWith("/")) {
            root += "/";
        }
        
        return unmountedRoots.contains(root);
    }

    /**
     * Null or empty names are ignored. An unmounted directory of that name is moved back into the
     * mounted base; otherwise a new directory is created if none exists.
     */
    public void mountFS(String rootName) {
        if (rootName != null && !"".equals(rootName)) {
            if (rootName.charAt(rootName.length() - 1) != '/') {
                rootName = rootName + '/';
            }
            File mountedRoot = new File(fileSystemDirectory,rootName);
            File unmountedRoot = new File(unmountedFileSystemDirectory,rootName);
            if (unmountedRoot.exists()) {
                unmountedRoot.renameTo(mountedRoot);
                unmountedRoots.remove(rootName);
            } else {
                if (!mountedRoot.exists()) {
                    mountedRoot.mkdirs();
                }
            }
            roots.addElement(rootName);
            eventBridge.injectSystemEvent(Integer.parseInt("6000"));
        }
    }

    /**
     * The name is used as given, so it must already end with '/' to match list entries and the
     * inherent root. The event is posted before the directory is renamed.
     */
    public void unmountFS(String rootName) {
        if (rootName.equals(inherentRoot + "/")) {
            return;
        }
        roots.removeElement(rootName);
        unmountedRoots.add(rootName);
        eventBridge.injectSystemEvent(Integer.parseInt("6001"));

        File mountedRoot = new File(fileSystemDirectory,rootName);
        // The unmounted base is created if missing so the rename below has a target parent.
        File unmount = new File(unmountedFileSystemDirectory);
        File unmountedRoot = new File(unmount,rootName);
        if (!unmount.exists()) {
            unmount.mkdir();
        }
           
        mountedRoot.renameTo(unmountedRoot);
    }
    
    /**
     * Only drops the name from the list; nothing is deleted on disk, and the next
     * retrieveUnmountedRoots rescan lists it again while its directory remains.
     */
    public void deleteUnmountedFS(String rootName) {
        if (!rootName.endsWith("/")) {
            rootName += "/";
        }
        unmountedRoots.remove(rootName);
    }
}
