/*
 * Creates a folder, with any missing parents, when it is absent, throwing Error if that fails;
 * also deletes a folder.
 */
package com.sun.jme.toolkit.util;

import java.io.File;

public class FileHelper {

    public static void createFolder(File folder) {
        // An existing folder is left untouched, so repeated calls are harmless.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                throw new Error("Could not create directory "
                        + folder);
            }
        }
    }
    
	public static void removeFolder(File folder) {
		try {
			folder.delete();
		} catch (Exception e) {
			throw new Error("Could not delete directory "
					+ folder
					+ ". Please check if it's empty.");
		}
	}

}
