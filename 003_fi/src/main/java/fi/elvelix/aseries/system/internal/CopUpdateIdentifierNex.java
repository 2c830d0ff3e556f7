/*
 * Finds the A9-NEX coprocessor loader's files on the a: drive and cleans them up after a CoP
 * update. readCopUpdateReportFile loads the report, trims it to whole fixed-size entries, then
 * deletes the report and/or the loader, either at once or later through a DeleterTask on the
 * injected Timer. Removing the loader deletes its files through IFileUtil, then uses AT commands
 * to find and remove the installed midlet by name. Every file delete ignores IOException, so files
 * that are already missing do not stop the rest.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.ICopUpdateIdentifier;
import fi.elvelix.a1.system.at.IAtManager;
import fi.elvelix.a1.system.utils.IFileUtil;
import fi.elvelix.a1.system.utils.Platform;
import fi.elvelix.a1.system.utils.Properties;
import fi.calnovan.collect.ObjectArrayList;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CopUpdateIdentifierNex implements ICopUpdateIdentifier
{
    /**
     * Bytes per report entry; the report length is cut down to a multiple of this.
     */
    private static final int COP_UPDATE_REPORT_SIZE = 8;
    private static final String COP_UPDATE_COPSWID_PATH = "a:/A9CopLoaderSw/a9nexcopsw.id"; ///< Full path to CoP update id file
    private static final String COP_UPDATE_REPORT_PATH = "a:/A9CopLoaderSw/report"; ///< Full path to COP update report file
    private static final String COP_LOADER_SW_JAD_PATH = "a:/bin/D205011-A9-NEX-COP-Ldr-SW.jad"; ///< Full path to jad file for A-Series cop loader sw
    private static final String COP_LOADER_SW_JAR_PATH = "a:/bin/D205011-A9-NEX-COP-Ldr-SW.jar"; ///< Full path to jar file for A-Series coploader sw
    private static final String COP_LOADER_SW_PROP_PATH = "a:/A9CopLoaderSw/a9nexcoploadersw.properties"; ///< full path to file with A-Series properties for the COP loader
    private static final String COP_SW_BINARY_PATH = "a:/A9CopLoaderSw/D205002_A9_NEX_COP_SW.exe.bin"; ///< Full path to A9-NEX CoP sw binary
    /**
     * Same flag path as in the A11 identifier, so either loader variant can use one flag file.
     */
    private static final String COP_LOADER_FLAG = "a:/CopLoaderFlagFile.tmp"; ///< Flag file for the cop loader
    private static final String COP_LOADER_MIDLET_NAME = "A9-NEX-COP-Ldr-SW"; ///< Name of the midlet
    
    private IFileUtil m_file;
    private IAtManager m_atManager;
    /**
     * Shared timer that runs the delayed DeleterTask; each report read schedules a new task on it.
     */
    private Timer m_timer;
    
    public CopUpdateIdentifierNex(IFileUtil file, IAtManager atManager, Timer timer)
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

	public void delReport()
	{
	    // The report and the id file are removed together, so a later read finds neither.
	    deleteFile(getCopUpdateReportPath());
	    deleteFile(getCopUpdateCopSwIdPath());
	}

	public void delUpdater()
	{
	    deleteFile(getCopUpdateJarPath());
        deleteFile(getCopUpdateJadPath());
        deleteFile(getCopUpdatePropPath());
        deleteFile(getCopUpdateBinPath());
        // Each file delete stands alone, so one failure does not skip the others.
        deleteFile(getCopUpdateFlagPath());
        
        // For the jam deletion, we must search for the specific loader name          
        String ret = null;
        
        try {
            // A reply without OK skips the midlet search entirely; a null reply throws and ends up
            // in the catch below.
            ret = m_atManager.sendAt("AT^SJAM=4,\"\",\"\"");
            if (ret.indexOf("OK") >= 0)
            {
                String name = "";
                ObjectArrayList list = Properties.getLines(ret);
                for (int i = 0; i < list.size(); i++) {
                    name = (String)list.get(i);
                    // Every line that contains the midlet name is handled, so more than one match
                    // means more than one removal.
                    if (name.indexOf(getCopUpdateMidletName()) >= 0)
                    {
                        // Keeps text from index 8 up to one character before the first comma; for
                        // a line shaped like ^SJAM: "x.jar","..." this yields x.jar without its
                        // quotes.
                        name = name.substring(8, name.indexOf(",") - 1);
                        // Tries the removal at most four times, stopping once the reply contains
                        // OK past its first character.
                        for (int j = 0; j < 4; j++) {					
                            ret = m_atManager.sendAt("AT^SJAM=3,\"" + name + "\",\"\"");
                            if (ret.indexOf("OK") > 0)
                                break;
                        }
                    }
                }
            }            
        } catch (Exception e) {
            System.out.println("Exception during coploader appName detection");
        }
	}
	
	private void deleteFile(String path)
	{
	    try {
	        m_file.delete(path);
        } catch (IOException e) {
            // failure is ok
        }
	}

	/**
	 * Reads the report and deletes the report and/or updater parts,
	 * delayed by a timer task on GSM platform 6, at once otherwise
	 */
	public byte[] readCopUpdateReportFile(boolean delRep, boolean delUpd)
	{
	    byte[] ret = null;
	    
	    try {
            // A missing report or a failed read throws and is caught below, giving null.
            ret = m_file.loadAsBytes(getCopUpdateReportPath(), 0, m_file.getSize(getCopUpdateReportPath()));
            
            // Example: a 21-byte report gives 2 entries and is cut to 16 bytes; a 5-byte report
            // gives 0 entries and returns null.
            int num = ret.length / getCopUpdateReportSize();
            if (num < 1)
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
            // Deletion below still runs even when the report could not be read.
            ret = null;
        }
	    
        // Only when Platform.GSM is 6 is deletion put off for 90 seconds, so the returned bytes
        // are never affected by it.
        if(Platform.GSM == 6) {
	        TimerTask tt = new DeleterTask(this, delRep, delUpd);
	        // Delete after 90 seconds
	        m_timer.schedule(tt, 90000);
        } else {
            // Otherwise deletion happens on the caller's thread before the report is returned.
            if (delRep)
                delReport();
            if (delUpd)
                delUpdater();
        }
	    
	    return ret;
	}
	
	/**
	 * TimerTask to delete update stuff after a specified period
	 */
	private static class DeleterTask extends TimerTask
	{
	    /**
	     * Flags copied at scheduling time; later calls do not change what an already scheduled
	     * task deletes.
	     */
	    private boolean del, delUpd;
	    private final CopUpdateIdentifierNex owner;
	    
	    public DeleterTask(CopUpdateIdentifierNex owner, boolean del, boolean delUpd)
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
