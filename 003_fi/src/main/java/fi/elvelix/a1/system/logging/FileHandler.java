/*
 * Writes messages at or above a level to a rotating set of files named log<i>.txt under path, with
 * a one-byte config file fLog.cnf holding the current index i. The constructor and setPath(String,
 * int) reopen the stored file in append mode, while log advances to the next index and truncates
 * that file once the current one passes m_logLength bytes. m_file is the open connection for the
 * current file, and m_Output is the stream written to it; logFile replaces both together.
 */
package fi.elvelix.a1.system.logging;

import fi.elvelix.a1.system.utils.IConnector;
import fi.elvelix.a1.system.utils.IFileConnection;
import fi.elvelix.a1.system.utils.Platform;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

/**
 * Handler to log data into files. Only works in devices that support file.
 * 
 */
public class FileHandler implements ILogHandler {
    private IConnector m_connector;

    private DataOutputStream m_Output;
    
    private int m_numOfRecords = 3;

    private IFileConnection m_file ;

    private String path ;
    
    private int m_logLength = 5120;
    
    private int m_level = ILogLevel.LOG_LEVEL_ERROR;
    
    /**
     * Constructor for the FileHandler.
     * 
     * @param path Directory path to store log files.
     * @param level Lowest level of the log priorty, that will be logged.
     * @throws IOException
     */
    public FileHandler(String path, int level) throws IOException {
        this(Platform.createConnector(), path, level);
    }

    public FileHandler(IConnector connector, String path, int level) throws IOException {
        m_connector = connector;
        m_level = level;
        
        if (path == null)
            throw new IllegalArgumentException("invalid path");
        this.path = path;
        
        // Opens the file whose index is stored, in append mode, so after a restart logging
        // continues in the same file.
        if (this.path != null)
        	m_Output = logFile(updateConfigfile(true), true);
    }


	/**
	 * Acts only when a path is already set: it closes the old stream and reopens in append mode
	 * under newPath, and an IOException is ignored.
	 */
	public void setPath(String newPath,int level) {
        if (this.path != null) {
            this.path = newPath;
            m_level = level;
            try {
                if (m_Output != null) {
                    m_Output.close();
                }
                m_Output = logFile(updateConfigfile(true), true);
            } catch (IOException e) {
            }
        }
	}

	public void log(int level, String msg) throws IOException {
        if (level >= m_level) {
            // Size is checked before writing, so a file can exceed the limit by one message; e.g.
            // at 5121 of 5120 bytes the next message starts the next file.
            if(m_file.fileSize()>m_logLength){
                m_Output.close();
                m_Output = logFile(updateConfigfile(false), false);
            	
            }
            // writeUTF prefixes each message with a two-byte length and uses modified UTF-8, so
            // the files are not plain text.
            m_Output.writeUTF(msg);
            m_Output.flush();
        }
    }

    public void close() {
        if (path != null) {
            try {
                m_Output.flush();
                m_Output.close();
                ((Connection)m_file).close();
            } catch (IOException e) {
            }
        }
    }

    public synchronized void setLevel(int level) {
        m_level = level;
    }

    public int getLevel() {
        return m_level;
    }
    
    /**
     * With flag false the index is advanced and wraps past m_numOfRecords back to 1; e.g. stored 3
     * with 3 records gives 1. Any exception returns 0.
     */
    private int updateConfigfile(boolean flag){
        int i=0;
        IFileConnection fc=null;
        try{
            fc = (IFileConnection)m_connector.open("file:///"+path+"fLog.cnf");
           if(!fc.exists()){
                fc.create();
               i=1;
           }
           else {
               InputStream is = fc.openInputStream();
               i = is.read();
               if(!flag){
                   i++;
               }

               if(i>m_numOfRecords)
                   i=1;
               is.close();
           }
           DataOutputStream out = fc.openDataOutputStream();
           
           // Only the low byte of i is stored, matching the single-byte read.
           out.write(i);
           out.flush();
           out.close();
           ((Connection)fc).close();
           fc=null;
           return i;
        }
        catch(Exception e){
        	e.printStackTrace();
        	if (fc != null) {
        		try {
	                ((Connection)fc).close();
        		} catch (IOException e1) {
	                e1.printStackTrace();
        		}
            }
        	return 0;
        }
    }

    /**
     * Closes the previous connection first; add appends at the current size, otherwise an existing
     * file is truncated to zero.
     */
    private DataOutputStream logFile(int i, boolean add) throws IOException{
        try{
        	if (m_file != null) {
	            ((Connection)m_file).close();
	            m_file = null;
	        }
        	
        	m_file = (IFileConnection)m_connector.open("file:///"+path+"log"+i+".txt");
            
            if(!m_file.exists()){
            	m_file.create();
        	} else {
        		if (add) {
        			// Appends by opening at the end of the file.
        			return new DataOutputStream(m_file.openOutputStream(m_file.fileSize()));
        		} else {
        			m_file.truncate(0L);
        		}
        	}
           return m_file.openDataOutputStream();
        }
        catch(Exception e){
            // Every failure, including an IOException, is rethrown as a new IOException carrying
            // only the message text.
            throw new IOException("log err:"+e);
        }
    }

    public int getNumOfRec(){
        return m_numOfRecords;
    }

    public void setNumOfRec(int i){
        m_numOfRecords=i;
    }

    public int getMaxLogLength(){
        return m_logLength;
    }
    public void setMaxLogLength(int i){
        m_logLength=i;
    }

	/**
	 * Changes only the field; the open file stays until the next rotation or reopen uses the new
	 * path.
	 */
	public void setPath(String newPath) {
		if (newPath != null) {
			this.path = newPath;
		}
	}

	public String getPath() {
		return path;
	}
}
