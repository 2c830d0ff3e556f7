/*
 * Declares the file operations FileUtil provides: loading, saving, listing, deleting, copying,
 * renaming, creating directories and shared stream access. Paths are given relative, and FileUtil
 * prefixes MODULE_ROOT to each before opening it. getReservedSpace reports how much free space
 * writes must leave.
 */
package fi.elvelix.a1.system.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface IFileUtil {

	/**
	 * Interface fields are implicitly static and final, so this is a constant even without final.
	 */
	public static String TC65_FILESYSTEM_ROOT= "a:/";
	/**
	 * Every path FileUtil opens is this prefix followed by the caller's path.
	 */
	public static final String MODULE_ROOT = "file:///";

	public String loadAsString(String fname, long from, long howMany) throws IOException;

	public String loadAsString(String fname, long from) throws IOException;

	public byte[] loadAsBytes(String fname, long from, long howMany) throws IOException;

	public void saveAsString(String fname, String what, long offset) throws IOException;

	public void saveAsBytes(String fname, byte[] data, long offset) throws IOException;

	public void delete(String path) throws IOException;

	public long getSize(String fname) throws IOException;

	public Enumeration getDirList(String path) throws IOException;

	/**
	 * lists the directory entries matching the filter
	 */
	public Enumeration getDirList(String path, String filter) throws IOException;

	public boolean exists(String path);

	public boolean rename(String fileName, String newName);

	public boolean copy(String fromFileName, String newName) throws IOException;

	public OutputStream getOutputStream(String fname, long offset) throws IOException;

	public InputStream getInputStream(String fname) throws IOException;

	public void createDir(String dirName) throws IOException;

	public void closeStreamFileConnection();

	public void closeFile();

	public long availableSize(String path);

	public IFileConnection getFileConnection(String path) throws IOException;

	/**
	 * @return the amount of reserved space, never less than zero
	 */
	public int getReservedSpace();

}
