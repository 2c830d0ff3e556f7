package com.galsatia.jrc.util;

import com.galsatia.jat.JRC_NativeFeatures;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * provide the functions to save and read the configuration to the file system of the phone
 */
public class ConfigPreference {
	
    /**
     * Evaluated at construction from the native file system check; every configuration file sits
     * under this directory.
     */
    private final String configPath= setConfigPath();
    private boolean changed			= false;
    private String configpath		= null;
    private String preferenceStr	= null;
    FileConnection 	fconn			= null;
	DataInputStream  bis 			= null;
	DataOutputStream bos 			= null;
	
	/**
	 * determine path depending on file system
	 * @return String filepath
	 */
	private String setConfigPath(){
        String tmpstring = "";
        if (JRC_NativeFeatures.isFileSystemFS()) {
            tmpstring = "file:///a:/cwmjava/jrc/";
        } else {
            tmpstring = "file:///a:/.galsatia.internal/jrc/";
        }
        
        return tmpstring;
    }
	
	/**
	 * create a new object of ConfigPreference
	 * @param _filename the name of the file
	 */
	public ConfigPreference(String _filename) {
		configpath = configPath + _filename;		
    }
	
	/**
	 * open all connections
	 */
	public void initProcedure() {
		// Any IOException leaves fconn null or half set up; endProcedure relies on fconn only when
		// changed is true.
		try {
			try
			{ 
				FileConnection tmpfconn =(FileConnection)Connector.open(configPath); 
				if (!tmpfconn.exists()) {
					tmpfconn.mkdir();
				}
				tmpfconn.close();
				tmpfconn = null;
			} 
			catch(IOException e)
			{
				return;
			}
			
			fconn = (FileConnection)Connector.open(configpath, Connector.READ_WRITE);
			if(!fconn.exists()) {
				fconn.create();
				fconn.setHidden(true);
				fconn.setWritable(true);
				fconn.setReadable(true);
			} else {
				bis = new DataInputStream(fconn.openDataInputStream());
				// The whole configuration is one UTF string of entries "key=value&".
				preferenceStr = new String(bis.readUTF());
			}
		} catch (EOFException e) {
			return;
		} catch (IOException e) {
			return;
		}finally{
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				// fine
			}
		}
	}
	
	/**
	 * close all connections
	 */
	public void endProcedure() {
		try {
			if (changed && fconn != null) {
				// The old content is truncated before writing so a shorter string leaves no tail
				// behind.
				if (fconn.fileSize() > 0) {
					fconn.truncate(0);
				}
				
				if (preferenceStr != null) {
					bos = new DataOutputStream(fconn.openDataOutputStream());
					bos.writeUTF(preferenceStr);
					bos.flush();
				}
			}	
		} catch (IOException e) {
			// don't save
			return;
		}finally{
			try {
				if (bos != null) {
					bos.close();
				}
				if (fconn != null) {
					fconn.close();
				}
			} catch (IOException e) {
				// fine
			}
		}
	}
	
	/**
	 * stores the value for the key; written to the file by endProcedure
	 * @param _key
	 * @param _value
	 * @return false if the key or value is missing or the value contains &
	 */
	public boolean saveInsensitiveData(String _key, String _value) {
		
		// An empty key is rejected because "=value&" could not be found again by indexOfKey.
		if (_key == null || _value == null||_key.equals("")) {
			return false;
		}
		
		// & separates entries, so a value containing it would split into a broken entry.
		if (checkIllegal(_value)) {
			return false;
		}

		int pos = -1;
		
		if (preferenceStr != null) {
			pos = indexOfKey(_key);
		} else {
			preferenceStr = "";
		}
		
		if (pos == -1) {
			preferenceStr = preferenceStr + _key + "=" + _value + "&";
		} else {
			// Example: for "a=1&b=2&" and key "b", pos is 4, pre is "a=1&b=", post is "&", and the
			// value is replaced in place.
			String pre = preferenceStr.substring(0, pos + _key.length()+1);
			String post = preferenceStr.substring(preferenceStr.indexOf("&", pos+_key.length()));
			preferenceStr = pre + _value + post;
		}
		changed = true;
		return true;
	}
	
	/**
	 * read the value for the key from the loaded configuration
	 * @param _key
	 * @return the value, or null if not found
	 */
	public String readInsensitiveData(String _key) {
		if (_key == null) {
			return null;
		}
		if (_key.equals("")) {
			return null;
		}
		
		if (preferenceStr == null||preferenceStr.equals("")) {
			return null;
		} 
		
		int pos = -1;
		if (preferenceStr != null ) {
			pos = indexOfKey(_key);
		}
		if (pos == -1) {
			return null;
		} else {
			// Every entry ends with &, so end is always found for a stored key.
			int end = preferenceStr.indexOf("&", pos);
			return preferenceStr.substring(pos + _key.length()+1, end);
		}
	}
	
	/**
	 * find the start of the entry "key=" only at an entry boundary
	 * @return position of the key or -1
	 */
	private int indexOfKey(String _key) {
		String entry = _key + "=";
		if (preferenceStr.startsWith(entry)) {
			return 0;
		}
		// Searching for "&key=" stops "ab=" from matching when the key is "b".
		int pos = preferenceStr.indexOf("&" + entry);
		return (pos == -1) ? -1 : pos + 1;
	}
	
	/**
	 * check if there is no &
	 * @return true if & ist used
	 */
	private boolean checkIllegal(String input) {
		if (input == null) {
			return false;
	    }
		
		if (input.indexOf("&") != -1) {
			return true;
	    }
	    
	    return false;
	}
	
}
