/*
 * Performs file operations through a pluggable IConnector, prefixing MODULE_ROOT to each relative
 * path before opening it. Most methods open a connection, do one job (load, save, list, size,
 * delete, copy or rename) and close it in a finally block. The stream methods instead share one
 * long-lived connection, m_streamFileConnection. It is reused while the same file name is
 * requested and replaced when a different one is asked for; callers end it with
 * closeStreamFileConnection or closeFile. Writes that may need space first check that
 * m_availableSpaceRequired bytes stay free. Names containing .jar take separate branches, several
 * of which open in Connector.WRITE mode.
 */
package fi.elvelix.a1.system.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

public class FileUtil implements IFileUtil {

	/**
	 * Opens every URL in this class. Results are cast to IFileConnection, so the connector must
	 * return such connections.
	 */
	public IConnector connector;
	/**
	 * Shared by getInputStream and getOutputStream; asking for a different file name closes it and
	 * opens a new one.
	 */
	IFileConnection m_streamFileConnection;
    private OutputStream m_outputStream;
    protected InputStream m_inputStream;
    /**
     * Bytes that must stay free on the volume beyond what a write needs. It is changed only
     * through setReservedSpace, which ignores negative values.
     */
    int m_availableSpaceRequired = 1000000;//reserved for managent of files

    public FileUtil() {
    	// Uses the connector supplied by Platform.createConnector().
    	this(Platform.createConnector());
    }

    public FileUtil(IConnector connector) {
    	this.connector = connector;
    }

    public String loadAsString(String fname, long from, long howMany) throws IOException {
        // The bytes are decoded with the platform default charset.
        return new String(loadAsBytes(fname, from, howMany));
    }

    public String loadAsString(String fname, long from) throws IOException {
        // Requests the whole file size, and loadAsBytes clamps the count to size - from: from 10
        // on a 50-byte file returns 40 bytes. getSize opens its own separate connection first.
        return new String(loadAsBytes(fname, from, getSize(fname)));
    }

    public byte[] loadAsBytes(String fname, long from, long howMany) throws IOException {
        IFileConnection fc = null;
        InputStream is = null;
        try {
        	fname = MODULE_ROOT + fname;
            fc = (IFileConnection) connector.open(fname);
            if (!fc.exists())
                throw new IOException("no File:" + fname);
            is = fc.openInputStream();
            long size = fc.fileSize();
            // Clamps the range to the file: size 100, from 90 and howMany 20 give howMany 10. If
            // from exceeds the size, the count goes negative, the array allocation throws, and the
            // catch reports it as a Load err.
            if (from + howMany > size)
                howMany = size - from;
            is.skip(from);
            byte data[] = new byte[(int) howMany];
            int read = 0;
            // The loop stops at the end of the stream, so the returned array can end with
            // unfilled zero bytes only if the stream ends early.
            while (howMany - read > 0) {
                int n = is.read(data, read, (int)(howMany - read));
                if (n < 1)
                    break;
                read += n;
            }
            return data;
        } catch (Exception e) {
            // Every failure, including the missing-file case above, leaves as an IOException whose
            // message starts with Load err.
            throw new IOException("Load err:" + e);
        } finally {
            if (is != null)
                is.close();
            // The connection is closed after the stream, and its close errors are ignored.
            if (fc != null)
                try {
                    fc.close();
                } catch (Exception e1) {
                }
            fc = null;
        }
    }
    
    
    public void saveAsString(String fname, String what, long offset) throws IOException {
        saveAsBytes(fname, what.getBytes(), offset);
    }

    public void saveAsBytes(String fname, byte[] data, long offset) throws IOException {
        OutputStream os = null;
        IFileConnection fc = null;
        try {
            fc = (IFileConnection) connector.open(MODULE_ROOT + fname);
            // This check runs before the existence check, so overwriting also needs the reserve
            // plus the full data length free: with the default reserve, 500 bytes need 1,000,500
            // available.
            if (fc.availableSize() < m_availableSpaceRequired+data.length) {
                throw new IOException("No available space! reserved for management:" + m_availableSpaceRequired);
            }
            if (!fc.exists()) {
                // Only names whose last slash is past index 2 get parent folders. createDir builds
                // only segments followed by a slash, so the file name itself never becomes a
                // directory.
                if (fname.lastIndexOf('/') > 2)
                    createDir(fname);
                fc.create();
            }
            os = fc.openOutputStream(offset);
            piecewiseWrite(os, data);
            os.flush();            
        } catch (Exception e) {
            // Every failure, including the space check, is rethrown with a Save err prefix and the
            // file name.
            throw new IOException("Save err:" + fname+e);
        } finally {
            if (os != null)
                os.close();
            os = null;
            if (fc != null) {
                fc.close();
                fc = null;
            }
        }
    }

	private void piecewiseWrite(OutputStream os, byte[] data)
			throws IOException {
		//write in parts of at most 32 KB
    	for (int i=0;i<data.length;i+=32768) {
    		// A 70,000-byte array is written as 32,768, 32,768 and 4,464 bytes; an empty array
    		// writes nothing.
    		os.write(data,i,Math.min(32768,data.length-i));
    	}
	}

    public synchronized OutputStream getOutputStream(String fname, long offset) throws IOException {
        // At most one output stream is kept; any previous one is closed before another is handed
        // out.
        closeOutStream();
        if (!createStreamFileConnection(fname)) {
            // Starts above the reserve so that, if reading the free space fails, the check below
            // passes and the file is still created.
            long avail=m_availableSpaceRequired+10000;
            try {
                avail = m_streamFileConnection.availableSize();
            } catch (Exception ignored) {
                
            }
            // This compares only against the reserve, because the amount to be written is unknown,
            // and the check runs only when the file must be created.
            if (avail < m_availableSpaceRequired) {
                throw new IOException("No available space! reserved for management:" + m_availableSpaceRequired);
            }
            if (fname.lastIndexOf('/') > 2)
                createDir(fname);
            m_streamFileConnection.create();
        }
        // The returned stream stays recorded here; the next getOutputStream or
        // closeStreamFileConnection closes it.
        m_outputStream = m_streamFileConnection.openOutputStream(offset);
        return m_outputStream;
    }

    private void closeOutStream() {
        try {
            if (m_outputStream != null) {
                // If close throws, the field keeps the stream, so a later call tries again.
                m_outputStream.close();
                m_outputStream = null;
            }
        } catch (Exception ignored) {

        }
    }

    protected void closeInStream() {
        try {
            if (m_inputStream != null) {
                m_inputStream.close();
                m_inputStream = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * returns true if the file exists; always false for .jar paths
     */
    protected boolean createStreamFileConnection(String fname) throws IOException {
        if (m_streamFileConnection != null) { //connection established
            if ((MODULE_ROOT+fname).equals(m_streamFileConnection.getURL())) { //same connection wanted
                try {
                    return m_streamFileConnection.exists();  //file opened already, just check if it exists.
                } catch (Exception ex) {
                    return false;           //strange errors, assume not connected.
                }
            } else {
                m_streamFileConnection.close();        //other filename wanted, close old connection
            }
        }
        // Any name with .jar after its first character is opened in WRITE mode and reported as
        // missing without a check, so callers treat it as a file to create.
        if (fname.indexOf(".jar")>0) {
            m_streamFileConnection = (IFileConnection) connector.open(MODULE_ROOT + fname, Connector.WRITE);
            return false;
        } else {
            m_streamFileConnection = (IFileConnection) connector.open(MODULE_ROOT + fname);
            return m_streamFileConnection.exists();
        }
    }


    public synchronized InputStream getInputStream(String fname) throws IOException {
        closeInStream();
        // For .jar names createStreamFileConnection always returns false, so this method throws No
        // file for them.
        if (createStreamFileConnection(fname)) {
            m_inputStream = m_streamFileConnection.openInputStream();
            return m_inputStream;
        } else {
            throw new IOException("No file: "+fname);
        }
    }

    public synchronized void closeStreamFileConnection() {
        // Streams are closed before the connection they were opened on.
        closeOutStream();
        closeInStream();
        if (m_streamFileConnection != null) {
            try {
                m_streamFileConnection.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is cleared even when close fails, so the next stream request opens a fresh
            // connection.
            m_streamFileConnection = null;
        }
    }

    public void closeFile() {
        closeStreamFileConnection();
    }

    public void delete(String path) throws IOException {
    	if (path.endsWith(".jar") || path.endsWith(".jad")) {
            IFileConnection jarConnection = null;
            IFileConnection jadConnection = null;
            //delete jad as well as jar
    		try {
                // Both names come from the text before the first .ja: apps/x.jad yields apps/x.jad
                // and apps/x.jar.
                String jadFile = path.substring(0, path.indexOf(".ja")) + ".jad";
                String jarFile = path.substring(0, path.indexOf(".ja")) + ".jar";
                // The jar is opened in WRITE mode, while the jad is opened without a mode
                // argument.
                jarConnection = (IFileConnection) connector.open(MODULE_ROOT+jarFile, Connector.WRITE);
                jadConnection = (IFileConnection) connector.open(MODULE_ROOT+jadFile);
    			if (jadConnection.exists()) { //only when the jad exists
                    try {
                        System.out.println("[Warning] Deleting jar...");
                        // A failure of either deletion is printed and not thrown, and the second
                        // deletion is still tried.
                        jarConnection.delete();
                    } catch (Exception e1) {
                        System.out.println("[Error] Cannot delete jar!");
                        e1.printStackTrace();
                    }
                    try {
                        System.out.println("[Warning] Deleting jad...");
                        jadConnection.delete();
                    } catch (Exception e2) {
                        System.out.println("[Error] Cannot delete jad!");
                        e2.printStackTrace();
                    }
    			}
            
			} finally {
                if (jadConnection != null) {
                    jadConnection.close();
    				jadConnection = null;
                }
                if (jarConnection != null) {
                    jarConnection.close();
    				jarConnection = null;
                }
    		}
    		// Jar and jad names never reach the generic deletion below.
    		return;
    	}
    	IFileConnection focusFileConnection = (IFileConnection) connector.open(MODULE_ROOT+path);
    	try {
    		if (focusFileConnection.exists()) {
    			if (focusFileConnection.isDirectory()) {
    				// Entry names are appended straight to path, so a directory path needs a
    				// trailing slash, as JSR-75 directory URLs do. Listed subdirectories end in a
    				// slash, which lets the recursion continue.
    				Enumeration dirItemEnum = focusFileConnection.list();
    				String curFile = "";
    				while (dirItemEnum.hasMoreElements()) {
    					try {
    						curFile = (String) dirItemEnum.nextElement();
    						delete(path + curFile);	// delete file or dir
    					} catch (IOException ex) {
                            // A failing child is reported and skipped; the later delete of this
                            // directory then throws if the directory is not empty.
                            System.out.println("[Error] Cannot delete file "+curFile);
    					}
    				}

    			}
    			focusFileConnection.delete(); // delete self
    		}
    	} finally {
            focusFileConnection.close();
    		focusFileConnection = null;
    	}     
    }

    public long getSize(String fname) throws IOException {
        IFileConnection fc = null;
        try {
            fname = MODULE_ROOT + fname;
            fc = (IFileConnection) connector.open(fname);
            if (fc.isDirectory()) {
                // For a directory, the size includes all subdirectories.
                return fc.directorySize(true);
            } else {
                return fc.fileSize();
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            try {
                // If open threw, fc is null and the NullPointerException here is swallowed, so the
                // original IOException still propagates.
                fc.close();
                fc = null;
            } catch (NullPointerException e) {

            }
        }
    }

    public synchronized Enumeration getDirList(String path) throws IOException {
        IFileConnection fc = null;
        try {
			if (path.endsWith(".jar")) {
				// Jar paths are opened in WRITE mode; anything that is not a directory gives null.
				fc = (IFileConnection) connector.open(MODULE_ROOT + path, Connector.WRITE);
			} else {
            	fc = (IFileConnection) connector.open(MODULE_ROOT + path);
			}
            if (fc.isDirectory()) {
                return fc.list();
            } else {
                return null;
            }
        } finally {
            if (fc != null) {
                fc.close();
				fc = null;
            }
        }
    }

    public synchronized Enumeration getDirList(String path, String filter) throws IOException {
        IFileConnection fc = null;
        try {
			if (path.endsWith(".jar")) {
				// With a filter, jar paths give null without opening anything, and hidden entries
				// are left out.
				return null;
			}
            fc = (IFileConnection) connector.open(MODULE_ROOT + path);
            if (fc.isDirectory()) {
                return fc.list(filter, false);
            } else {
                return null;
            }
        } finally {
            if (fc != null) {
                fc.close();
				fc = null;
			}
        }
    }

	public boolean exists(String path) {
		if (path==null) return false;
		IFileConnection fc = null;
		try {
			if (path.indexOf(".jar")>=0) {
				//it's a jar, look it up in its parent directory
				int indexOfLast = path.lastIndexOf('/')+1;
				fc = (IFileConnection)connector.open(MODULE_ROOT + path.substring(0,indexOfLast));
				return fc.list(path.substring(indexOfLast), true).hasMoreElements(); //include hidden files
			} else {
				//ordinary file
				fc = (IFileConnection)connector.open(MODULE_ROOT + path);
				return fc.exists();
			}
		} catch (Exception e) {
			// Any failure counts as not existing.
			return false;
		} finally {
			try { if (fc!=null) fc.close();	} catch (Exception e2) {}
		}
	}

	/*****************************
	 * rename implemented copy file into new location and remove old
	 *
	 */
	public boolean rename(String fileName, String newName) {
		boolean copied = false;
		IFileConnection fr = null;
		IFileConnection fw = null;
		InputStream fs = null;
		OutputStream out = null;
		try {
			//delete new path if existing
			try {
				// An existing target is removed first; if that removal fails, the copy still goes
				// ahead.
				if (exists(newName)) {
					fr = (IFileConnection) connector.open(MODULE_ROOT + newName, Connector.WRITE);
					fr.delete();
				}
			} catch (Exception e) {
				System.out.println("rename exists-delete failed");
                e.printStackTrace();
			} finally {
				if (fr != null)
					fr.close();
				fr = null;
			}
			//get original file
			fr = (IFileConnection) connector.open(MODULE_ROOT+ fileName);
			fs = fr.openInputStream();
			byte[] data = new byte[4 * 1024];
			//create new destination file
			fw = (IFileConnection) connector.open(MODULE_ROOT+ newName, Connector.WRITE);
			fw.create();
			out = fw.openOutputStream();
			// Copies until the end of the source stream.
			int n;
			// Reads up to 4 KB at a time and writes exactly the count read.
			while ((n = fs.read(data)) > 0) {
				out.write(data, 0, n);
			}
			out.flush();
			copied = true;
		} catch (Exception e) {
			//some fatal error
			if (newName.indexOf(".jar")>0)
				System.out.println("FILE RENAME FAIL:"+newName);
			e.printStackTrace();
			// On failure the partly written target stays, and the source is kept because copied is
			// still false.
			return false;
		}  finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (out != null) {
					out.close();
				}
				//remove original file
				try {
					// The source is deleted in finally only when the copy completed; if fr was
					// never opened the NullPointerException is swallowed.
					if (copied)
						fr.delete();
					fr.close();
					fr=null;
				} catch (IOException e) {
					System.out.println("rename sourcefile delete failed "+fileName);
	                e.printStackTrace();
				}
				if (fw != null) {
				  fw.close();
				  fw = null;
				}
			} catch (Exception ex1) {
				//never mind
			}
		}
		// Reached only after a completed copy; a failed delete of the source still gives true.
		return true;
	}

	/**
	 * copies file from some storagespace to another fast, uses largish (4K) buffer 
	 * to perform actual copy
	 */
	public boolean copy(String fromFileName, String newName) throws IOException {
		IFileConnection fr = null;
		IFileConnection fw = null;
		InputStream fs = null;
		OutputStream out = null;
		try {
			//get source file
			fr = (IFileConnection) connector.open(MODULE_ROOT+ fromFileName);
			if (!fr.exists()) {
				fr.close();
				// A missing source returns false without touching the target.
				return false;
			} else {
                // The free space is read from the source connection and must cover the reserve
                // plus the whole source file.
                if (fr.availableSize() < m_availableSpaceRequired+fr.fileSize()) {
                    throw new IOException("No available space! reserved for management:" + m_availableSpaceRequired);
                }
            }
			fs = fr.openInputStream();
			byte[] data = new byte[4 * 1024];
			//create new or overwrite new destination file
			boolean newExists = exists(newName);
			fw = (IFileConnection) connector.open(MODULE_ROOT+ newName, Connector.WRITE);
			// An existing target is emptied rather than deleted, so the same connection can write
			// it.
			if (newExists)
				fw.truncate(0);
			else {
				if (newName.lastIndexOf('/')>2)
					createDir(newName);
				fw.create();
			}
			out = fw.openOutputStream();
			int filled = 0;
			do {
				filled = 0;
				while (filled < data.length) {
					int amount = fs.read(data, filled, data.length - filled);
					if (amount < 1)
						break;
					filled += amount;
				}				
				// A 10,000-byte file is written as 4,096, 4,096 and 1,808 bytes. An 8,192-byte
				// file ends with an extra empty write, because only a short chunk stops the loop.
				out.write(data, 0, filled);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			} while (filled == data.length);
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (out != null) {
					out.close();
				}
				if (fr != null) {
					fr.close();
					fr=null;
				}
				if (fw != null) {
				  fw.close();
				  fw = null;
				}
			} catch (Exception ex1) {
				//never mind
			}
		}
		// Errors other than a missing source are thrown rather than turned into false.
		return true;
	}

	/**
	 * creates every missing directory on the path, pausing briefly after each one
	 */
	public void createDir(String dirName) throws IOException {
		// Strips the 8-character MODULE_ROOT prefix, then any leading slash, so the name starts at
		// the drive.
		if (dirName.startsWith(MODULE_ROOT))
			dirName = dirName.substring(8,dirName.length());
		if (dirName.startsWith("/"))
			dirName = dirName.substring(1,dirName.length());
        // The drive ends two characters after the colon: for a:/logs/day/x.txt, pos is 3 and
        // curPos is a:/.
        int pos = dirName.indexOf(':') + 2;
        IFileConnection fc = null;
        String curPos = dirName.substring(0, pos);
        String dirPart = null;
        try {
            // Tracing a:/logs/day/x.txt: logs/ is made at pos 3 and day/ at pos 8. No slash
            // remains after that, so pos moves from 12 to 16, and 16 < 16 ends the loop without
            // creating x.txt.
            while (pos < dirName.length() - 1) {
                if (dirName.indexOf("/", pos) != -1) {
                    dirPart = dirName.substring(pos, dirName.indexOf("/", pos));
                    if (curPos != null)
                        curPos = curPos + dirPart + "/";
                    else
                        curPos = dirPart + "/";
                    fc = (IFileConnection) connector.open(MODULE_ROOT+ curPos);
                    if (!fc.exists()) {
                        fc.mkdir();
						// Pauses 10 ms after each new directory.
						try {Thread.sleep(10);} catch (InterruptedException ex) {}						
                    }
                    fc.close();
                    fc = null;
                }
				if (dirPart !=null && dirPart.length()>0)
					pos+=dirPart.length()+1;
				else
					pos++;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (fc != null)
                fc.close();
            fc = null;
        }
    }

    /**
     * returns -1 if the size could not be read
     */
    public long availableSize(String path) {
        // The value -1 is also returned when the open fails.
        long avail = -1;
        try {
            IFileConnection fc = (IFileConnection) connector.open(MODULE_ROOT + path);
            avail = fc.availableSize();
            fc.close();
            fc = null;
        } catch (IOException e) {

        }
        return avail;
    }

    public int getReservedSpace() {
        return m_availableSpaceRequired;
    }

    public void setReservedSpace(int m_availableSpaceRequired) {
        // Negative values are ignored, so the previous reserve is kept.
        if (m_availableSpaceRequired >= 0) {
            this.m_availableSpaceRequired = m_availableSpaceRequired;
        }
    }

    public IFileConnection getFileConnection(String path) throws IOException {
        // The connection is returned open, and the caller must close it.
        return (IFileConnection) connector.open(MODULE_ROOT + path);
    }
}
