/*
 * Holds the fixed file paths, report size and application name of the coprocessor loader software.
 * It reads the update report left by that loader and can delete the report and the loader files
 * afterwards. Every delete ignores IOException, so missing files are not an error.
 */
package fi.elvelix.aseries.system.internal;

import fi.elvelix.a1.system.ICopUpdateIdentifier;
import fi.elvelix.a1.system.utils.IFileUtil;

import java.io.IOException;

public class CopUpdateIdentifierA1 implements ICopUpdateIdentifier {

    /**
     * A report is made of whole 8-byte records.
     */
    private final static int COP_UPDATE_REPORT_SIZE = 8;
    private final static String COP_UPDATE_COPSWID_PATH = "a:/A1CopLoaderSw/a1copsw.id";
    private final static String COP_UPDATE_REPORT_PATH = "a:/A1CopLoaderSw/report";
    private final static String COP_LOADER_SW_JAD_PATH = "a:/bin/D224015-A1-COP-Loader-SW.jad";
    private final static String COP_LOADER_SW_JAR_PATH = "a:/bin/D224015-A1-COP-Loader-SW.jar";
    private final static String COP_LOADER_SW_PROP_PATH = "a:/A1CopLoaderSw/a1coploadersw.properties";
    private final static String COP_SW_BINARY_PATH = "a:/A1CopLoaderSw/D224007_A1_COP_SW.exe.bin";
    private final static String COP_LOADER_FLAG = "a:/CopLoaderFlagFile.tmp";
    private final static String COP_LOADER_MIDLET_NAME = "A1-COP-Ldr-SW";
    private IFileUtil m_file;

    public CopUpdateIdentifierA1(IFileUtil uploadFile) {
        m_file = uploadFile;
    }

    public String getCopUpdateFlagPath() {
        return COP_LOADER_FLAG;
    }

    public String getCopUpdateJadPath() {
        return COP_LOADER_SW_JAD_PATH;
    }

    public String getCopUpdateJarPath() {
        return COP_LOADER_SW_JAR_PATH;
    }

    public String getCopUpdatePropPath() {
        return COP_LOADER_SW_PROP_PATH;
    }

    public String getCopUpdateBinPath() {
        return COP_SW_BINARY_PATH;
    }

    public int getCopUpdateReportSize() {
        return COP_UPDATE_REPORT_SIZE;
    }

    public String getCopUpdateMidletName() {
        return COP_LOADER_MIDLET_NAME;
    }

    public String getCopUpdateCopSwIdPath() {
        return COP_UPDATE_COPSWID_PATH;
    }

    public String getCopUpdateReportPath() {
        return COP_UPDATE_REPORT_PATH;
    }

    /**
     * Removes the report and the software id file.
     */
    public void delReport() {
        deleteFile(getCopUpdateReportPath());
        deleteFile(getCopUpdateCopSwIdPath());
    }


    /**
     * Removes the loader JAR, JAD, properties file and the coprocessor binary.
     */
    public void delUpdater() {
        deleteFile(getCopUpdateJarPath());
        deleteFile(getCopUpdateJadPath());
        deleteFile(getCopUpdatePropPath());
        deleteFile(getCopUpdateBinPath());
    }

    private void deleteFile(String f) {
        try {
            m_file.delete(f);
        } catch (IOException ex) {
        }
    }

    /**
     * Loads the whole report and keeps only complete 8-byte records. For example, 20 bytes give 2
     * records, so 16 bytes are returned; fewer than 8 bytes, or any read error, return null. The
     * requested deletions run after the read, whether or not it succeeded.
     */
    public byte[] readCopUpdateReportFile(boolean delReport, boolean delUpdater) {
        byte[] returnArray = null;
        try {
            returnArray = m_file.loadAsBytes(getCopUpdateReportPath(), 0, m_file.getSize(getCopUpdateReportPath()));
            int multiplier = returnArray.length / getCopUpdateReportSize();
            if(multiplier < 1) {
                returnArray = null;
            } else if(returnArray.length != getCopUpdateReportSize() * multiplier) {
                // Truncate to a whole number of report records
                byte[] returnArrayT = new byte[getCopUpdateReportSize() * multiplier];
                System.arraycopy(returnArray, 0, returnArrayT, 0, returnArrayT.length);
                returnArray = returnArrayT;
            }
        } catch (Exception ex) {
            returnArray = null;
        }
        if(delReport) {
            delReport();
        }
        if(delUpdater) {
            delUpdater();
        }
        return returnArray;
    }

}
