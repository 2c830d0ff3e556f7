package com.galsatia.misc;

/**
 * Class to access additional file functionality
 */
public class FileExtension{

	/** private constructor to allow use of class as static only */
	private FileExtension(){};

	/** RESULT_OK, no error occurred */
	public static final int RESULT_OK = 0;
	/** RESULT_EPATHNOTFOUND, file not found or no further file system is selected (use drive:/path/filename) */
	public static final int RESULT_EPATHNOTFOUND = 1;
	/** RESULT_EFILENOTFOUND, Cannot access the file. It may be opened or locked */
	public static final int RESULT_EFILENOTFOUND = 2;
	/** RESULT_EFILEOPEN, could not open file */
	public static final int RESULT_EFILEOPEN = 3;
	/** RESULT_EFILECLOSE, could not close a file */
	public static final int RESULT_EFILECLOSE = 4;
	/** RESULT_EFILECREATE, could not create file */
	public static final int RESULT_EFILECREATE = 5;
	/** RESULT_EFILEDELETE, could not delete file */
	public static final int RESULT_EFILEDELETE = 6;
	/** RESULT_EFILETRUNCATE, could not resize file */
	public static final int RESULT_EFILETRUNCATE = 7;
	/** RESULT_EFILERENAME, could not rename the file */
	public static final int RESULT_EFILERENAME = 8;
	/** RESULT_EINVAL, invalid parameter */
	public static final int RESULT_EINVAL = 9;
	/** RESULT_EFILESIZE, could not access file size */
	public static final int RESULT_EFILESIZE = 10;
	/** RESULT_EFILECHANGEATTRIBUTE, could not change the attributes of a file */
	public static final int RESULT_EFILECHANGEATTRIBUTE = 11;
	/** RESULT_EFILELIST, could not list root directories */
	public static final int RESULT_EFILELIST = 12;
	/** RESULT_EACCESS, access restriction */
	public static final int RESULT_EACCESS = 13;
	/** RESULT_EDIRECTORYCREATE, could not create directory */
	public static final int RESULT_EDIRECTORYCREATE = 14;
	/** RESULT_EDIRECTORYREMOVE, could not delete directory */
	public static final int RESULT_EDIRECTORYREMOVE = 15;
	/** RESULT_EPATHEXISTS, path already exists and it should not */
	public static final int RESULT_EPATHEXISTS = 16;
	/** RESULT_EFILEEXISTS, file already exists and it should not */
	public static final int RESULT_EFILEEXISTS = 17;
	/** RESULT_ESEEK, seek invalid */
	public static final int RESULT_ESEEK = 22;
	/** RESULT_ENOMOREDESCR, no more file descriptors (handles) available */
	public static final int RESULT_ENOMOREDESCR = 24;
	/** RESULT_EMEM, not enough memory */
	public static final int RESULT_EMEM = 28;
	/** RESULT_ESHARE, file opening conflicts with existing access */
	public static final int RESULT_ESHARE = 30;
	/** RESULT_EDRIVE, drive not ready or not existing */
	public static final int RESULT_EDRIVE = 100;
	/** RESULT_EINVALIDPATH, badly formed path specified */
	public static final int RESULT_EINVALIDPATH = 101;
	/** RESULT_EFILE, general file handling error */
	public static final int RESULT_EFILE = 102;
	/** RESULT_EINTERNAL, internal error.*/
	public static final int RESULT_EINTERNAL = 103;
	/** RESULT_EPATHTOOLONG, path is too long (ie. greater than PATH_MAX) */
	public static final int RESULT_EPATHTOOLONG = 104;
	/** RESULT_EFILENAMETOOLONG, the filename is too long and is greater than FILENAME_MAX */
	public static final int RESULT_EFILENAMETOOLONG = 105;
	/** RESULT_ERANGE, result or parameter out of range */
	public static final int RESULT_ERANGE = 204;
	/** RESULT_EFILEINPUTSTREAMOPEN, could not open java input stream */
	public static final int RESULT_EFILEINPUTSTREAMOPEN = 205;
	/** RESULT_EFILEOUTPUTSTREAMOPEN, could not open java output stream */
	public static final int RESULT_EFILEOUTPUTSTREAMOPEN = 206;
	/** RESULT_EFILEINPUTSTREAMREAD, could not read from java input stream */
	public static final int RESULT_EFILEINPUTSTREAMREAD = 207;
	/** RESULT_EFILEOUTPUTSTREAMWRITE, could not write to java output stream */
	public static final int RESULT_EFILEOUTPUTSTREAMWRITE = 208;
	/** RESULT_EFILEINPUTSTREAMCLOSE, could not close java input stream */
	public static final int RESULT_EFILEINPUTSTREAMCLOSE = 209;
	/** RESULT_EFILEOUTPUTSTREAMCLOSE, could not close java output stream */
	public static final int RESULT_EFILEOUTPUTSTREAMCLOSE = 210;
	/** RESULT_ETIMEOUT, file functions timed out */
	public static final int RESULT_ETIMEOUT = 214;

	/**
	 * Returns the last occured fs error
	 */
	public static int GetLastError(){
		// The code comes from native state shared by every file call, so read it right after the
		// failing call, before another file operation overwrites it. A value of RESULT_OK (0)
		// means no error; the other values match the RESULT_ constants above, which are not
		// contiguous (e.g. 17 is followed by 22, then 204 to 210).
		return nativeLastError();
	}
	// -----------------------------------
	// ---- private native methods
	// -----------------------------------
	private static native int 		nativeLastError();
}
