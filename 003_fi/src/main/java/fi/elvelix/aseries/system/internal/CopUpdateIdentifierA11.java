package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.ICopUpdateIdentifier;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.Properties;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Supplies the fixed file paths and midlet name for updating the CoP software on A11 and deletes
 * them afterwards. All paths sit under a:/A11CopLoaderSw except the jad, jar and flag file.
 */
public class CopUpdateIdentifierA11 implements ICopUpdateIdentifier
{
    /**
     * Length in bytes of one report entry. Reads are cut down to a multiple of it.
     */
    private static final int COP_UPDATE_REPORT_SIZE = 8;
    private static final String COP_LOADER_DIR = "a:/A11CopLoaderSw"; ///< Base dir for a11 cop update files
    private static final String COP_UPDATE_COPSWID_PATH = COP_LOADER_DIR + "/a11copsw.id"; ///< Full path to CoP update id file
    private static final String COP_UPDATE_REPORT_PATH = COP_LOADER_DIR + "/report";
    private static final String COP_LOADER_SW_JAD_PATH = "a:/bin/D208010-A11-COP-Ldr-SW.jad"; ///< Full path to jad file for cop loader sw
    private static final String COP_LOADER_SW_JAR_PATH = "a:/bin/D208010-A11-COP-Ldr-SW.jar"; ///< full path to jar file for coploader sw
    private static final String COP_LOADER_SW_PROP_PATH = COP_LOADER_DIR + "/a11coploadersw.properties"; ///< Full path to file with properties for the COP loader
    private static final String COP_SW_BINARY_PATH = COP_LOADER_DIR + "/D208001_A11_COP_SW.dfu"; ///< Full path to CoP sw binary
    private static final String COP_LOADER_FLAG = "a:/CopLoaderFlagFile.tmp"; ///< Flag file for the cop loader
    private static final String COP_LOADER_MIDLET_NAME = "A11-COP-Ldr-SW"; ///< Midlet name of the cop loader
    
    private IFileUtil m_file;
    private IAtManager m_atManager;
    private Timer m_timer;
    
    public CopUpdateIdentifierA11(IFileUtil file, IAtManager atManager, Timer timer)
    {
        m_file = file;
        m_atManager = atManager;
        m_timer = timer;
    }
    
    public String getCopUpdateFlagPath()
    {
        return COP_LOADER_FLAG;
    }

    public String getCopUpdateJadPath()
    {
        return COP_LOADER_SW_JAD_PATH;
    }

    public String getCopUpdateJarPath()
    {
        return COP_LOADER_SW_JAR_PATH;
    }

    public String getCopUpdatePropPath()
    {
        return COP_LOADER_SW_PROP_PATH;
    }

    public String getCopUpdateBinPath()
    {
        return COP_SW_BINARY_PATH;
    }

    public int getCopUpdateReportSize()
    {
        return COP_UPDATE_REPORT_SIZE;
    }

    public String getCopUpdateMidletName()
    {
        return COP_LOADER_MIDLET_NAME;
    }

	public String getCopUpdateCopSwIdPath()
	{
		return COP_UPDATE_COPSWID_PATH;
	}

	public String getCopUpdateReportPath()
	{
		return COP_UPDATE_REPORT_PATH;
	}

	/**
	 * Removes the report and the CoP software id file. A missing file is ignored.
	 */
	public void delReport()
	{
	    deleteFile(getCopUpdateReportPath());
	    deleteFile(getCopUpdateCopSwIdPath());
	}

	/**
	 * Deletes the loader files, the flag file and the loader directory, then uninstalls the loader
	 * midlet with AT^SJAM. Any exception is caught, so callers never see a failure.
	 */
	public void delUpdater()
	{
	    deleteFile(getCopUpdateJarPath());
        deleteFile(getCopUpdateJadPath());
        deleteFile(getCopUpdatePropPath());
        deleteFile(getCopUpdateBinPath());
        deleteFile(getCopUpdateFlagPath());
        
        // The directory goes last, after the files inside it, so it is already empty when deleted.
        deleteFile(COP_LOADER_DIR);
        
        // For the jam deletion, we must search for the specific loader name          
        String ret = null;
        
        try {
            // Lists the installed midlets. A null reply throws and ends in the catch below.
            ret = m_atManager.sendAt("AT^SJAM=4");
            if (ret.indexOf("OK") >= 0)
            {
                String name = "";
                ObjectArrayList list = Properties.getLines(ret);      
                for (int i = 0; i < list.size(); i++) {
                    name = (String)list.get(i);
                    if (name.indexOf(getCopUpdateMidletName()) >= 0)
                    {
                        // Takes the text from index 8 up to two characters before the first comma
                        // as the midlet name. A matching line with no comma gives a negative end
                        // index and throws.
                        name = name.substring(8, name.indexOf(",") - 1);
                        // Tries the uninstall up to 4 times and stops early once the reply has OK
                        // after its first character.
                        for (int j = 0; j < 4; j++) {                   
                            ret = m_atManager.sendAt("AT^SJAM=3,\"" + name + "\",\"\"");
                            if (ret.indexOf("OK") >  0)
                                break;
                        }
                    }
                }
            }            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception during coploader appName detection");
        }
	}
	
	/**
	 * Deletes one path and ignores IOException, so missing files do not stop the rest of the
	 * cleanup.
	 */
	private void deleteFile(String path)
	{
	    try {
	        m_file.delete(path);
        } catch (IOException e) {
            // failure is ok
        }
	}

	/**
	 * Reads the report and uses a timer task running with a predefined timeout to delete
	 * the report and/or any updater parts
	 * @param delRep delete the report
	 * @param delUpd delete the updater parts
	 * @return the report truncated to whole entries, or null if none
	 */
	public byte[] readCopUpdateReportFile(boolean delRep, boolean delUpd)
	{
	    byte[] ret = null;
	    
	    try {
            // Loads the whole report. A missing file or read error makes the result null.
            ret = m_file.loadAsBytes(getCopUpdateReportPath(), 0, m_file.getSize(getCopUpdateReportPath()));
            
            // Example: 20 bytes give 2 entries, so 16 bytes are kept. Fewer than 8 bytes give
            // null.
            int num = ret.length / getCopUpdateReportSize();
            if (num < 1) // Accept report to be shown if there's at least one log line
                ret = null;
            else {
	            if (ret.length != num * getCopUpdateReportSize())
	            {
	                byte[] newRet = new byte[num * getCopUpdateReportSize()];
	                System.arraycopy(ret, 0, newRet, 0, newRet.length);
	                ret = newRet;
	            }
            }
        } catch (Exception e) {
            ret = null;
        }
	    
        // Cleanup is always scheduled 90 seconds later, even when reading failed, so the caller
        // can still use the files meanwhile.
        TimerTask tt = new DeleterTask(this, delRep, delUpd);
        m_timer.schedule(tt, 90000);
	    
	    return ret;
	}
	
	/**
	 * TimerTask to delete update stuff after a specified period
	 */
	private static class DeleterTask extends TimerTask
	{
	    private boolean del, delUpd;
	    private final CopUpdateIdentifierA11 owner;
	    
	    public DeleterTask(CopUpdateIdentifierA11 owner, boolean del, boolean delUpd)
        {
            this.owner = owner;
            this.del = del;
            this.delUpd = delUpd;
        }
	    
        public void run()
        {
            if (del)
                owner.delReport();
            if (delUpd)
                owner.delUpdater();
        }
	}

}
