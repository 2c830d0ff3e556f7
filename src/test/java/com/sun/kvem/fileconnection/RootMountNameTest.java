package com.sun.kvem.fileconnection;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.kvem.midp.EventBridge;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The File Connection tab mounts and unmounts roots; an empty or taken root name is refused. */
class RootMountNameTest {

    @TempDir File dir;

    @Test
    void refusesEmptyAndTakenNamesAndMountsNewOnes() {
        File root = new File(dir, "root"), unmounted = new File(dir, "unmounted");
        new File(root, "SDCard").mkdirs();
        new File(unmounted, "photos").mkdirs();
        com.sun.kvem.midp.FileConnEventGenPanel bridge = new com.sun.kvem.midp.FileConnEventGenPanel();
        com.sun.kvem.midp.FileConnEventGenPanel.setFileSystemDirectory(root.getPath());
        com.sun.kvem.midp.FileConnEventGenPanel.setUnmountedFileSystemDirectory(unmounted.getPath());
        com.sun.kvem.midp.FileConnEventGenPanel.setEventBridge(new EventBridge());
        bridge.start();
        FileConnEventGenPanel panel = new FileConnEventGenPanel();
        panel.setBridge(bridge);
        panel.start();
        RootMountName names = new RootMountName(null, panel, root, unmounted);

        // Spaces and slashes are trimmed first, so " / " counts as empty.
        assertEquals("The name of the root must not be empty.", names.refusal(" / "));
        // A trailing slash is ignored, and SDCard already exists as a mounted root.
        assertEquals("A root named SDCard already exists.", names.refusal("SDCard/"));
        // Names of unmounted roots are taken as well.
        assertEquals("A root named photos already exists.", names.refusal("photos"));
        new File(root, "stray").mkdir();
        // A directory added on disk after start-up is also refused.
        assertNotNull(names.refusal("stray"));
        // null means the name is accepted.
        assertNull(names.refusal("music"));

        bridge.mountFS("music");
        assertTrue(new File(root, "music").isDirectory());
        bridge.unmountFS("music/");
        assertTrue(new File(unmounted, "music").isDirectory());
        // The unmounted list keeps the name with its trailing slash.
        assertTrue(com.sun.kvem.midp.FileConnEventGenPanel.getUnmountedRootsList().contains("music/"));
    }
}
