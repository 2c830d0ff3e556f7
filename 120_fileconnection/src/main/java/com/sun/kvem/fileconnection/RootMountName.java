package com.sun.kvem.fileconnection;

import com.sun.kvem.util.ToolkitResources;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Asks for the name of a new file system root. An empty name, or the name of a root that is
 * mounted, unmounted or already a directory of either root directory, is refused and asked again.
 */
public class RootMountName {

    private final JFrame parent;
    private final FileConnEventGenPanel panel;
    private final File rootDir;
    private final File unmountedDir;

    public RootMountName(JFrame parent, FileConnEventGenPanel panel, File rootDir, File unmountedDir) {
        this.parent = parent;
        this.panel = panel;
        this.rootDir = rootDir;
        this.unmountedDir = unmountedDir;
    }

    /**
     * @return the name the user chose, or null when the dialog was cancelled
     */
    public String getNewRootName() {
        return getNewRootName("");
    }

    /**
     * @param defaultName the name the dialog proposes
     * @return the name the user chose, or null when the dialog was cancelled
     */
    public String getNewRootName(String defaultName) {
        String title = ToolkitResources.getString("FILE_CONN.ROOT_NAME_TITLE");
        String name = defaultName;
        while (true) {
            // After a refusal the refused name is proposed again so it can be corrected.
            name = (String) JOptionPane.showInputDialog(parent,
                    ToolkitResources.getString("FILE_CONN.ROOT_NAME"), title,
                    JOptionPane.QUESTION_MESSAGE, null, null, name);
            // Cancel or closing the dialog gives null and ends the loop.
            if (name == null) {
                return null;
            }
            String refusal = refusal(name);
            if (refusal == null) {
                // Returned trimmed; a trailing '/' stays in the result even though the checks ran
                // without it.
                return name.trim();
            }
            JOptionPane.showMessageDialog(parent, refusal, title, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @return why the name is refused, or null when it may be mounted
     */
    String refusal(String name) {
        String root = name.trim();
        // Only one trailing '/' is dropped: "sd/" is checked as "sd", "sd//" as "sd/".
        if (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        // Whitespace-only names and a lone "/" are empty by now.
        if (root.length() == 0) {
            return ToolkitResources.getString("FILE_CONN.ROOT_NAME_EMPTY");
        }
        // The panel's lists and both directories on disk are checked, so a directory the panel
        // does not know still blocks the name.
        if (panel.isMountedRoot(root) || panel.isUnmountedRoot(root)
                || new File(rootDir, root).exists() || new File(unmountedDir, root).exists()) {
            return ToolkitResources.format("FILE_CONN.ROOT_NAME_EXISTS", root);
        }
        return null;
    }
}
