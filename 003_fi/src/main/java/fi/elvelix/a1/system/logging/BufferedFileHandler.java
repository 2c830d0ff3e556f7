package fi.elvelix.a1.system.logging;

import fi.elvelix.a1.system.utils.DateNameCreator;
import fi.elvelix.a1.system.utils.FileUtil;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.IResourceUtil;
import fi.elvelix.a1.system.utils.Properties;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the latest messages in a ring buffer and writes the whole buffer to file only when a
 * message reaches the trigger level.
 */
public class BufferedFileHandler implements ILogHandler, Runnable {

    public String handlerName = "buffered";

    /** Buffer for logs */
    protected String[] m_logBuffer;

    protected int m_currentIdx;

    protected int m_logBufferSize;

    /** Maximum number of logs stored */
    private int m_maxLogs;

    /** Maximum size of file */
    private int m_maxFileSize;

    /** Log level when to write the buffer to file */
    protected int m_triggerLevel = -1;

    /** Path of the directory where the log files are stored */
    String m_storagePath;

    /** Logging manager for handler enabling/disabling */
    protected ILogManager m_log;

    /** Configuration file for writing triggerLevel changes on the fly */
    protected IResourceUtil m_res;

    /** Main lock object */
    private Object LOCK;

    /** File name of latest (key = current) file*/
    private String m_latestFile;
    
    /** File utility used for writing the log files */
    IFileUtil m_file;

    /**
     * If set, getNamesAndDelete lists and deletes through this instead of a fresh FileUtil.
     */
    IFileUtil m_file2;

    /**
     * Stream for storing logs
     */
    protected OutputStream m_out;

    /** Bytes written to the current file */
    private int m_bytesWritten;

    /** FlashSpace left when stopping the logging */
    private int m_flashLeft;

    /**
     * Asynchronic deleting mechanism.
     * Started when the current file exceeds the maximum size
     * and ends itself.
     */
    private Thread m_deleter;

    public BufferedFileHandler(ILogManager log, IResourceUtil res,
            String storagePath) {
        m_log = log;
        m_res = res;
        m_storagePath = storagePath;
        m_file = new FileUtil();
        LOCK = new Object();
    }

    /**
     * Values found in p are also written back into m_res and stored, so they persist over the
     * built-in configuration.
     */
    public void configure(Properties p) {

        synchronized (LOCK) {
            m_res.load();
            m_triggerLevel = Integer.parseInt(replaceProperty("triggerLevel",
                    p, "-1"));

            m_logBufferSize = Integer.parseInt(replaceProperty(
                    "logBufferSize", p, "60"));

            m_maxLogs = Integer.parseInt(replaceProperty("maxLogs", p, "10"));

            m_maxFileSize = Integer
                    .parseInt(replaceProperty("maxSize", p, "15000"));

            m_flashLeft = Integer.parseInt(replaceProperty("flashLeft", p,
                    "280000"));

            // The buffer only grows on reconfiguration; a smaller logBufferSize keeps the old,
            // larger array until printLog replaces it.
            if (m_logBuffer == null) {
                m_logBuffer = new String[m_logBufferSize];
                m_currentIdx = 0;
            } else if (m_logBufferSize > m_logBuffer.length) {
                String temp[] = new String[m_logBufferSize];
                System.arraycopy(m_logBuffer, 0, temp, 0, m_logBuffer.length);
                m_logBuffer = temp;
            }

            try {
                // Prunes old files and finds the latest name before opening the new file, since
                // getNewFile derives its name from m_latestFile.
                getNamesAndDelete(true);
                m_out = getNewFile(m_latestFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Registers only for trigger levels 1 to 6; the default of -1 leaves the handler
            // unregistered.
            if (m_triggerLevel > 0 && m_triggerLevel <= ILogLevel.LOG_LEVEL_FATAL) {
                m_log.addHandler(this, handlerName);
            }

            m_res.store(false);

        }
    }

    private void deleteFiles() {
        // At most one deleter thread runs at a time; run clears m_deleter when it finishes.
        if (m_deleter == null) {
            m_deleter = new Thread(this);
            m_deleter.start();
        }

    }

    /**
     * Replace built-in property if other source is given.
     * @param name name of property
     * @param p Properties-source
     * @param def Default value if no other value is found
     * @return value from source, built-in or default
     *         in this respective order.
     */
    protected String replaceProperty(String name, Properties p, String def) {
        String value = null;
        // When p is m_res itself, only the stored value or the default is used.
        if (p != m_res) {
            value = p != null ? p.getProperty(name) : null;

            if (value != null) {
                m_res.setProperty(name, value);
                return value;
            }
        }

        value = m_res.getProperty(name);
        return value == null ? def : value;
    }

    public void log(int level, String msg) {

        synchronized (LOCK) {
            pushToBuffer(msg);

            // Every message is buffered, but only one at or above the trigger level flushes the
            // buffer.
            if (level >= m_triggerLevel) {
                try {
                    printLog();
                    flashCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void pushToBuffer(String msg) {
        // Overwrites the oldest entry once full, so with the default size of 60 only the last 60
        // messages survive.
        m_logBuffer[m_currentIdx++] = msg;

        if (m_currentIdx >= m_logBuffer.length) {
            m_currentIdx = 0;
        }
    }

    /**
     * Print the log buffer to file and clean out the buffer.
     * @throws IOException
     */
    protected void printLog() throws IOException {
        // Starts at the slot after the newest entry, i.e. the oldest one, so the output is in
        // chronological order.
        int i = m_currentIdx;
        writeIndex(i++);

        for (; i != m_currentIdx; i++) {
            if (i >= m_logBuffer.length) {
                i = 0;

                //wrapped around to the start index
                if (i == m_currentIdx)
                    break;
            }

            if (m_logBuffer[i] != null) {
                writeIndex(i);
            }

        }

        m_out.write("\n---\n\n".getBytes());
        m_out.flush();

        // A fresh array of m_logBufferSize, so a shrink from configure takes effect here.
        m_logBuffer = new String[m_logBufferSize];
        m_currentIdx = 0;

    }

    /**
     * Check file size, if size goes out of balance, create a new file
     * and try to delete old ones.
     * 
     * @throws IOException
     */
    private boolean flashCheck() throws IOException {
        /*
         * Check if log-file is getting bigger than limit, open a new one if so.
         */
        if (m_bytesWritten > m_maxFileSize) {

            try {
                m_out.flush();
                m_out.close();
                m_out = null;
            }

            catch (Exception e) {
            }

            m_file.closeStreamFileConnection();

            try {
                m_out = getNewFile(m_latestFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            deleteFiles();
            m_bytesWritten = 0;
        }

        if (m_out == null) {
            return false;
        }

        // Compared with flashLeft (default 280000); when less space than that remains, logging
        // stops.
        long size = m_file.availableSize(m_storagePath);

        /*
         * If there is not enough free space left, write a note to the file
         * and turn the logger off.
         */
        if (m_flashLeft > size) {
            System.out.println("LOG:not enough space!");
            m_out.write("LOG:not enough space!".getBytes());
            m_out.close();

            m_file.closeStreamFileConnection();
            m_out = null;

            // shutdown this handler
            m_log.removeHandler(handlerName);
            return false;
        }
        return true;
    }

    /**
     * Write single indexed element to file
     * @param index
     * @throws IOException
     */
    private void writeIndex(int index) throws IOException {
        if (m_logBuffer[index] != null) {

            byte[] data = m_logBuffer[index].getBytes();
            m_bytesWritten += data.length;
            m_out.write(data);
        }

    }

    public void close() {
        if (m_out != null) {
            try {
                m_out.flush();
                m_out.close();
                m_out = null;
            } catch (Exception e) {
            }

            m_file.closeStreamFileConnection();
        }

    }

    public void setLevel(int level) {
        m_triggerLevel = level;

        m_res.setProperty("triggerLevel", Integer.toString(m_triggerLevel));
        m_res.store(false);

        if (m_triggerLevel > 0 && m_triggerLevel <= ILogLevel.LOG_LEVEL_FATAL) {
            m_log.addHandler(this, handlerName);
        }

    }

    private OutputStream getNewFile(String lastFile) throws IOException {
        OutputStream out = null;
        try {
        	String filename = DateNameCreator.getName(lastFile);
            out = m_file.getOutputStream(m_storagePath + filename + ".log", 0L);
        } catch (NumberFormatException e) {
            out = m_file.getOutputStream(
                    m_storagePath + "loggerFailure.txt", 0L);
            out.write(("File creation failure:" + e +"\n").getBytes());

        }


        return out;

    }

    public int getLevel() {
        return m_triggerLevel;
    }

    /**
     * Run the deleting mechanism.
     */
    public void run() {
        try{

			getNamesAndDelete(true);
			}catch (IOException e) {
				e.printStackTrace();
			}
        m_deleter = null;
    }

    /**
     * Delete the oldest log files over the limit and remember the latest one.
     * 
     * @param deleteOld
     * @throws IOException
     */
    private synchronized void getNamesAndDelete(boolean deleteOld)
            throws IOException {

        // Runs on both the configure thread and the deleter thread, serialised by synchronizing on
        // this rather than on LOCK.
        IFileUtil file = m_file2;

        if (file == null)
            file = new FileUtil();

        // list the existing log files
        Enumeration dirList = file.getDirList(m_storagePath, "*.log");

        if (dirList == null)
            return;

        // filter out and sort filter into name order 
        Vector names = new DateNameCreator().orderByName(dirList);
        
        if (deleteOld) {
            
        	// check how much files needs to be removed
            int over = names.size() - m_maxLogs;
            int idx = 0;
            Object temp = null;

            if (over > 0) {
            
            	//remove the oldest files over the limit
            	while(over-- >0){
	                try {
	                    temp = names.elementAt(idx++);
	                    file.delete(m_storagePath + temp);
	                } catch (Exception e) {
	                }
	            }
            }
        }

        // The names list still holds the deleted entries, so the last name is the latest file
        // either way.
        if (names.size() > 0) {
            //go from last to first log
            for (int i = names.size() - 1; i >= 0; i--) {
            	String name = (String) names.elementAt(i);
                
            	if (name.indexOf(".log") > 0) {
                    m_latestFile = name;
                    return;
                }
            }
        }
       
    }
}
