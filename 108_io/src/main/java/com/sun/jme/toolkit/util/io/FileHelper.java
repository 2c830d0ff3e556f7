package com.sun.jme.toolkit.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Helper methods for creating and removing folders, and reading files.
 */
public class FileHelper {

	/**
	 * Creates the folder and any missing parents; an existing path, file or folder, is left as it
	 * is.
	 */
	public static void createFolder(File f) {
		if(!f.exists()) {
	        if(!f.mkdirs()) {
	          throw new Error("Could not create directory " + f);            
	        }
	    }
	}
	    
	/**
	 * File.delete reports failure by returning false, so the Error here is only raised if delete
	 * throws.
	 */
	public static void removeFolder(File f) {
	       try {
	           //
	           // Sanity - should be an empty directory
	           //
	            f.delete();    
	    	} catch(Exception e) {
	    		throw new Error("Could not delete directory " + f + ". Please check if it's empty.");
	    	}
	}

	/**
	 * Reads the whole file.
	 */
	public static byte[] readFile(String fileName) throws IOException {
		return Files.readAllBytes(new File(fileName).toPath());
	}

}
